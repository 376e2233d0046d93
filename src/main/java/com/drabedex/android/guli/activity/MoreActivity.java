/*
 * Settings screen that lists toggles and links and shows their stored state. initData shows the
 * cache size from CacheUtil and sets the two switch images from the AppUtils mobile-data and
 * list-download flags; each toggle listener flips the image and the stored flag together so the
 * two stay in step. onResume reloads the storage entries into saveList, shows the title of the
 * selected entry, and the save row later passes that list in a DownListEntity to DownSaveActivity.
 * The other rows open the sleep timer, the about screen, the store page or MeWebActivity with the
 * agreement and privacy pages, copy a support number to the clipboard, or clear the cache and
 * report the result.
 */
package com.drabedex.android.guli.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.DownListEntity;
import com.drabedex.android.guli.domain.DownSave;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CacheUtil;
import com.drabedex.android.guli.view.StokeTextView;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity{

	StokeTextView titleView;
	ImageView backImg;
	RelativeLayout playRel;
	RelativeLayout downRel;
	RelativeLayout saveRel;
	RelativeLayout aboutRel;
	RelativeLayout feedbackRel;
	RelativeLayout userAgreementRel;
	RelativeLayout privacyRel;
	RelativeLayout appRel;
	RelativeLayout goodReputationRel;
	RelativeLayout cleanCacheRel;
	ImageView playImg;
	ImageView downImg;
	TextView saveCollectTv;
	TextView cleanCacheNum;
	Context context;
	/**
	 * Filled in onResume rather than initData, so it reflects storage changes each time the screen
	 * comes back; the same list object is handed to DownListEntity on click.
	 */
	List<DownSave> saveList;
	RelativeLayout sleepRel;
	/**
	 * Stays null if getCacheSize throws, and the label is then given null.
	 */
	String cacheSize = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_more);
		context = this;
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		titleView = (StokeTextView) findViewById(R.id.tv_title);
		backImg =  (ImageView) findViewById(R.id.back_img);
		playRel =  (RelativeLayout) findViewById(R.id.play_rel);
		downRel =  (RelativeLayout) findViewById(R.id.down_rel);
		saveRel =  (RelativeLayout) findViewById(R.id.save_rel);
		aboutRel =  (RelativeLayout) findViewById(R.id.about_rel);
		appRel =  (RelativeLayout) findViewById(R.id.app_rel);
		goodReputationRel =  (RelativeLayout) findViewById(R.id.good_reputation_rel);
		cleanCacheRel =  (RelativeLayout) findViewById(R.id.clean_cache_rel);
		feedbackRel =  (RelativeLayout) findViewById(R.id.feedback_rel);
		playImg =  (ImageView) findViewById(R.id.play_img);
		downImg =  (ImageView) findViewById(R.id.down_img);
		saveCollectTv =  (TextView) findViewById(R.id.save_collect_tv);
		cleanCacheNum =  (TextView) findViewById(R.id.clean_cache_num1);
		sleepRel =  (RelativeLayout) findViewById(R.id.relativelayout_sleep);
		userAgreementRel =  (RelativeLayout) findViewById(R.id.user_xy_rel);
		privacyRel =  (RelativeLayout) findViewById(R.id.user_zc_rel);
	}

	@Override
	protected void initData() {
		// Created here because onResume, which runs after onCreate, clears and refills it.
		saveList = new ArrayList<DownSave>();
		backImg.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("设置");
		try {
			cacheSize = CacheUtil.getCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cleanCacheNum.setText(cacheSize);

		// Each switch image mirrors the stored flag, and the click listeners below flip the image
		// and the flag together.
		if (AppUtils.isMobileDataAllowed(context)) {
			playImg.setImageResource(R.drawable.g3_on);
		} else {
			playImg.setImageResource(R.drawable.g3_off);
		}
		if (AppUtils.isListDown(context)) {
			downImg.setImageResource(R.drawable.g3_on);
		} else {
			downImg.setImageResource(R.drawable.g3_off);
		}
	}

	@Override
	protected void initListeners() {
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap reads the stored flag rather than the image, so it always inverts the
				// saved value: for example, allowed becomes forbidden and the image shows g3_off.
				if (AppUtils.isMobileDataAllowed(context)) {
					playImg.setImageResource(R.drawable.g3_off);
					AppUtils.forbidMobileData(context);
				} else {
					playImg.setImageResource(R.drawable.g3_on);
					AppUtils.allowMobileData(context);
				}
			}
		});
		sleepRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(context, SleepTimeActivity.class);
                startActivity(intent);
			}
		});
		downRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle pattern as playRel, applied to the list-download flag.
				if (AppUtils.isListDown(context)) {
					downImg.setImageResource(R.drawable.g3_off);
					AppUtils.disableListDown(context);
				} else {
					downImg.setImageResource(R.drawable.g3_on);
					AppUtils.enableListDown(context);
				}
			}
		});
		saveRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps the current saveList so it can travel as an Intent extra under "savelist";
				// its contents are whatever the last onResume loaded.
				DownListEntity entity = new DownListEntity();
				entity.setSavelist(saveList);
				Intent intent = new Intent(context, DownSaveActivity.class);
				intent.putExtra("savelist", entity);
				startActivity(intent);
			}
		});
		feedbackRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The toast repeats this number so the user knows what was copied.
				clipboard.setText("100000000");// 将内容放入剪贴板
				Toast.makeText(context, "客服QQ群:100000000,复制成功", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Tapping this row does nothing.
		appRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		aboutRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
			}
		});
		goodReputationRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Builds a store details URI for this package; if starting it throws, for instance
				// when no app handles the URI, a toast is shown instead.
				String url="market://details?id=" + getPackageName() + "&referrer=utm_source=appvendor&utm_medium=mobile";
				try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				} catch (Exception e) {
				e.printStackTrace();
					AppUtils.showToast("该应用市场搜索不到", context);
				}
			}

		});
		cleanCacheRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Success is judged by reading the size again: a value starting with "0" counts as
				// fully cleared and resets the label. Any other value shows a partial-clear toast
				// and leaves the old label. A null size or an exception from getCacheSize ends in
				// the catch, which reports failure.
				CacheUtil.clearCache(context);
				try {
					cacheSize = CacheUtil.getCacheSize(context);
					if (cacheSize.startsWith("0")) {
						cleanCacheNum.setText("0M");
						AppUtils.showToast("已清除", context);
					} else {
						AppUtils.showToast("没有完全清除", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast("清除失败", context);
				}
			}
		});
		userAgreementRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MeWebActivity reads these two extras, "title" and "loadURL", in its onCreate.
				Intent intent = new Intent(context, MeWebActivity.class);
				intent.putExtra("title", "用户协议");
            	intent.putExtra("loadURL", "http://m.kidsapp.example/about/c/agreement.html");
            	startActivity(intent);
			}
		});
		privacyRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MeWebActivity.class);
				intent.putExtra("title", "隐私政策");
            	intent.putExtra("loadURL", "http://m.kidsapp.example/about/c/privacy.html");
            	startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops repeated resumes from appending the storage entries again.
		saveList.clear();
		saveList.addAll(AppUtils.getStorageInfos(context));
		// With getDownloadSave at 0, the first entry is shown. Otherwise the second is shown when
		// there are two or more, else the first. An empty list leaves the label unchanged.
		if (saveList.size() > 0) {
			if (AppUtils.getDownloadSave(context) == 0) {
				saveCollectTv.setText(saveList.get(0).getTitle());
			} else {
				if (saveList.size() > 1) {
					if (AppUtils.getDownloadSave(context) == 0) {
						System.out.println("=====0=====");
						saveCollectTv.setText(saveList.get(0).getTitle());
					} else {
						System.out.println("=====1=====");
						saveCollectTv.setText(saveList.get(1).getTitle());
					}
				} else {
					saveCollectTv.setText(saveList.get(0).getTitle());
				}
			}
		}
    }
}
