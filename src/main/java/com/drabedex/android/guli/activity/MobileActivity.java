/*
 * Asks for a phone number and checks it with a server task before moving on to the password reset
 * or registration screen. The Intent's "types" extra sets the mode, where 0 means reset and
 * anything else means registration, and the "type" extra is only passed on to the next screen.
 * Pressing ok validates the number locally, then runs CheckMobileTask with id 13, whose result
 * returns through onTaskResult. That callback chooses between a toast and navigateNext from the
 * mode and the result: reset continues only for a number already known, and registration only for
 * a new one.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CheckMobileTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.TaskCallback;

public class MobileActivity extends BaseActivity implements View.OnClickListener,
		TaskCallback {

	TextView titleView;
	ImageView backImg;
	EditText phoneEdit;
	TextView okBtn;
	InputMethodManager inputManager;
	String phoneNumber = "";
	CheckMobileTask checkMobileTask;
	public MobileActivity self;
	Context context;
	int mode = 0; // 0:重置密码，其他:注册
	/**
	 * Read from the "type" extra and only forwarded to the next screen.
	 */
	int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mobile);
		context=this;
		self=this;
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backImg = (ImageView) findViewById(R.id.back_img);
		okBtn = (TextView) findViewById(R.id.ok_btn);
		phoneEdit = (EditText) findViewById(R.id.phone_number_et);
	}

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", 0);
		backImg.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("手机号验证");
		mode= getIntent().getIntExtra("types", 0);
		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initListeners() {
		backImg.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back, so navigateNext later sends the number as it stood
		// when ok was last pressed.
		phoneNumber = phoneEdit.getText().toString().trim();
		if (v.getId() == R.id.back_img) {
			// Hides the keyboard first and finishes 200 ms later, which gives the keyboard time to
			// close before the activity goes.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MobileActivity.this.finish();
				}
			}, 200);
		} else if (v.getId() == R.id.ok_btn) {
			// An invalid number ends the click with focus back on the field and no request sent.
			if (!AppUtils
					.validatePhoneNumber(context, phoneNumber)) {
				phoneEdit.requestFocus();
				return;
			}
			sendCode();
		}
	}

	void sendCode() { // 验证手机号码是否存在
		// The id 13 lets onTaskResult recognise this task's callback.
		checkMobileTask = new CheckMobileTask(MobileActivity.this, context, 13);
		checkMobileTask.setShowProgress(true);
		checkMobileTask.execute(phoneNumber);
	}
	/**
	 * Both branches pass the same extras, type and phoneNums; only the target activity depends on
	 * mode.
	 */
	void navigateNext() {
		if (mode == 0) {
		Intent intent = new Intent(context,ResetActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("phoneNums", phoneNumber);
		startActivity(intent);
		}else{
		Intent intent = new Intent(context,RegisterActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("phoneNums", phoneNumber);
		startActivity(intent);
		}
	}

	@Override
	public void onTaskResult(int taskId, int result) {
		// Callbacks with any other task id are ignored.
		if (taskId == 13) {
			try {
				if (result == GenericTask.SUCCESS) { // 号码未注册
					if (mode == 0) {
					AppUtils.showToast("手机号码不存在", context);
					}else{
					navigateNext();
					}
				} else if (result == GenericTask.NO_NETWORK) {
					AppUtils.showToast("没有可用的网络," + "请检查网络后操作!",
							context);
				} else {
					// Any result other than SUCCESS or NO_NETWORK is treated as the number already
					// existing: reset continues, while registration shows the server's message, or
					// a default text when that is null or empty.
					if (mode == 0) {
					navigateNext();
					} else {
					String message = "";
					try {
						// If getResult or getMsg throws, the exception is swallowed and the
						// default message is used.
						message = checkMobileTask.getResult().getMsg();
					} catch (Exception e) {
					}
					if (message == null || message.length() == 0) {
						message = "手机号验证失败";
					}
					AppUtils.showToast(message, context);
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
