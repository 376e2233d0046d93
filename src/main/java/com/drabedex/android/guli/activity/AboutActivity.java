/*
 * Shows the about screen. onCreate binds the views first, then fills in the title and a version
 * line read from the package manager, then wires the click listeners; initData and initListeners
 * depend on the fields initViews sets. Logo clicks append "1," and title-label clicks append "2,"
 * to clickCode. Each title-label click compares the whole sequence with a fixed pattern and writes
 * the int preference "isShow" as 1 on a match and 0 otherwise.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.proguard.AppUtils;

public class AboutActivity extends BaseActivity {
	// 声明标题栏对象
	TextView titleText;
	TextView titleLabel;
	// 声明后退按钮对象
	ImageView backImage;
	// 声明图片层对象
	ImageView logoImage;
	// 声明软件名称
	TextView nameText;
	Context context;
	// 点击 logo 与标题记录下的序列
	String clickCode="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		context=this;
		initViews();
		initData();
		initListeners();
	}


	@Override
	protected void initViews() {

		titleText = (TextView) findViewById(R.id.tv_title);
		titleLabel = (TextView) findViewById(R.id.title_txt);
		backImage = (ImageView) findViewById(R.id.back_img);
		logoImage = (ImageView) findViewById(R.id.logo_iv);
		nameText = (TextView) findViewById(R.id.tv_name);

	}

	@Override
	protected void initData() {
		backImage.setVisibility(View.VISIBLE);

		titleText.setVisibility(View.VISIBLE);
		titleText.setText("关于我们");

		// 软件版本
		Drawable logo = getResources().getDrawable(R.drawable.logo);
		AppUtils.drawableToBitmap(logo);
		String text = " @" + this.getResources().getString(R.string.app_name) + " 2021";
		String versionName = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, versionName stays empty and the text starts with "V @".
		nameText.setText("V" + versionName + text);
	}

	@Override
	protected void initListeners() {
		// 后退按钮
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickCode=clickCode+"1,";
			}
		});
		titleLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCode=clickCode+"2,";
				// Matches four logo clicks, three title clicks, two logo clicks, then one title
				// click. Any later title click no longer matches the grown string and writes 0
				// again.
				if(clickCode.equals("1,1,1,1,2,2,2,1,1,2,")){
					AppUtils.showToast("开启无广告模式",context);
					AppUtils.setIntPref(context, 1, "isShow");
				}else {
					AppUtils.setIntPref(context, 0, "isShow");
				}
			}
		});
	}

	

}
