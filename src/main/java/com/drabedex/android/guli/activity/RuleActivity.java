/*
 * Shows a static points-rule screen: it sets the title, makes the back button visible, and
 * finishes when that button is clicked.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;

/**
 * 积分规则
 */
public class RuleActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	TextView titleView;
	ImageView backImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_rule);
		context = this;
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backImg = (ImageView) findViewById(R.id.back_img);
	}

	@Override
	protected void initData() {
		backImg.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("积分规则");
	}

	@Override
	protected void initListeners() {

		backImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Compares the view object itself rather than its id; backImg is the only view with this
		// listener.
		if (view.equals(backImg)) {
			finish();
		}
	}
}
