/*
 * Takes a code's text from an input field and hands it on. onCreate runs the three BaseActivity
 * hooks. The confirm button sends the trimmed text to ResultActivity as the "result" extra and
 * then closes this screen.
 */
package com.drabedex.android.guli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;

/**
 * QR-code scan screen. The camera and decoder are a device: this stand-in takes the decoded text in
 * a field and hands it to ResultActivity as the "result" extra.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImg;
    TextView titleView, okBtn;
    EditText resultEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_capture);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        resultEdit = (EditText) findViewById(R.id.capture_result_et);
    }

    @Override
    protected void initData() {
        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("扫一扫");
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
            // Trimmed so leading or trailing spaces typed in the field are not part of the result.
            String result = resultEdit.getText().toString().trim();
            // Blank or whitespace-only input does nothing, so this screen never sends an empty
            // result.
            if (result.length() == 0) {
                return;
            }
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("result", result);
            startActivity(intent);
            // Closing here means that going back from the result screen skips this one.
            finish();
        }
    }
}
