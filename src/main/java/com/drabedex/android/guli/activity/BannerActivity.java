/*
 * Shows a fixed screen with a back arrow and one button. onCreate sets the layout, then runs the
 * BaseActivity hooks so views are found before data and listeners use them.
 */
package com.drabedex.android.guli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;

/**
 * 去广告: members see no banner ads; the button opens the member centre.
 */
public class BannerActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImg;
    TextView titleView, okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_banner);
        // Order matters: initData and initListeners read the fields that initViews fills, and
        // would throw on null views otherwise.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        okBtn = (TextView) findViewById(R.id.ok_btn);
    }

    @Override
    protected void initData() {
        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("去广告");
    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.ok_btn) {
            // The button opens NumberCenterActivity on top, leaving this screen open beneath it.
            startActivity(new Intent(this, NumberCenterActivity.class));
        }
    }
}
