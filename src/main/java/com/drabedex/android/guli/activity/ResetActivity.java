/*
 * Collects a phone number, verification code and new password, and runs SendCodeTask to send a
 * code and ResetPasswordTask to submit the reset. Both tasks report back through onTaskResult,
 * which tells them apart by task type 6 or 14. Sending a code disables the code button and starts
 * a 30-tick countdown: countdownRunnable is posted on the handler field, removed in onPause and
 * onDestroy, and posted again in onResume while the button is still disabled. A successful reset
 * calls setIntPref with 1 and "isLogin", then opens UserActivity with the "type" extra this screen
 * received.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.ResetPasswordTask;
import com.drabedex.android.guli.proguard.SendCodeTask;
import com.drabedex.android.guli.proguard.TaskCallback;

/**
 * 重置密码
 */
public class ResetActivity extends BaseActivity implements View.OnClickListener,TaskCallback {
	Context context;
	TextView titleView;
	ImageView backImg;
	TextView codeBtn;
	TextView okBtn;
	EditText phoneEdit;
	EditText codeEdit;
	EditText passwordEdit;
	InputMethodManager inputMethodManager;
	SendCodeTask sendCodeTask;
	ResetPasswordTask resetTask;
	/**
	 * These three hold the trimmed field text and are refreshed on every click, so the tasks
	 * always send what is currently typed.
	 */
	String phoneNumber = "";
	String verifyCode = "";
	String password = "";
	int intervalMs = 1000;
	/**
	 * Seconds left before the code button comes back; reset to 30 on each send.
	 */
	int countdown = 30;
	/**
	 * Read from the intent in initData and only passed on to UserActivity after a successful
	 * reset.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_reset);
		context = this;
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backImg = (ImageView) findViewById(R.id.back_img);
		codeBtn = (TextView) findViewById(R.id.code_btn);
		okBtn = (TextView) findViewById(R.id.ok_btn);
		phoneEdit = (EditText) findViewById(R.id.phone_number_et);
		codeEdit = (EditText) findViewById(R.id.code_et);
		passwordEdit = (EditText) findViewById(R.id.password_et);

	}

	@Override
	protected void initData() {
		// Defaults to 0 when the caller gave no "type" extra.
		type = getIntent().getIntExtra("type", 0);
		backImg.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("重置密码");

		codeEdit.requestFocus();
		// The phone field is only prefilled; onClick reads it back from the field, so any edit the
		// user makes is what gets sent.
		phoneNumber = getIntent().getStringExtra("phoneNums");
		phoneEdit.setText(phoneNumber);

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

	}

	@Override
	protected void initListeners() {

		backImg.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// All three fields are read before the branch, even for the back button, so every branch
		// sees current values.
		phoneNumber = phoneEdit.getText().toString().trim();
		verifyCode = codeEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (view.getId() == R.id.back_img) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// This local handler only delays finish by 300 ms after the keyboard is hidden; it
			// does not touch the handler field that drives the countdown.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 300);
		} else if (view.getId() == R.id.code_btn) {
			// An invalid number stops here, before any code is sent or the countdown starts.
			if (!AppUtils.validatePhoneNumber(context, phoneNumber)) {
				return;
			}
			sendVerifyCode();
			// The button shows 30 at once and the first tick comes intervalMs later, so the text
			// reads 29 after one second.
			countdown = 30;
			codeBtn.setEnabled(false);
			codeBtn.setText("重新发送(" + countdown + ")");
			// This is the handler field, so onPause, onResume and onDestroy can remove or repost
			// this same runnable.
			handler.postDelayed(countdownRunnable, intervalMs);

		} else if (view.getId() == R.id.ok_btn) {
			if (!AppUtils.validatePhoneNumber(context, phoneNumber)) {
				phoneEdit.requestFocus();
				return;
			}
			// Checks run in the order phone, code, password, and focus moves to the first field
			// that fails: a code must have at least 4 characters and a password at least 6.
			if (verifyCode.length() < 4) {
				AppUtils.showToast("验证号输入有误", context);
				codeEdit.requestFocus();
				return;
			}
			if (password.length() < 6) {
				AppUtils.showToast("密码输入有误", context);
				passwordEdit.requestFocus();
				return;
			}
			submitReset();
		}
	}

	void sendVerifyCode() {
		// Type 6 selects the send-code branch in onTaskResult; no progress dialog is shown for
		// this task.
		sendCodeTask = new SendCodeTask(this, context, 6);
		sendCodeTask.setShowProgress(false);
		sendCodeTask.execute(phoneNumber);
	}

	void submitReset() {
		// Type 14 selects the reset branch in onTaskResult; the task's parameters are phone, code
		// and password, in that order.
		resetTask = new ResetPasswordTask(this, context, 14);

		resetTask.setShowProgress(true);
		resetTask.execute(phoneNumber, verifyCode, password);

	}

	/**
	 * Each tick reposts itself before counting down; when countdown reaches 0 the just-posted copy
	 * is removed, so after 30 ticks (about 30 s) the button is enabled and restored.
	 */
	Runnable countdownRunnable = new Runnable() {
		public void run() {
			handler.postDelayed(this, intervalMs);
			countdown--;
			codeBtn.setText("重新发送(" + countdown + ")");
			if (countdown == 0) {
				handler.removeCallbacks(countdownRunnable);
				codeBtn.setEnabled(true);
				codeBtn.setBackgroundResource(R.drawable.button_item_selector);
				codeBtn.setText("获取验证码");
			}
		}
	};

	protected void onPause() {
		super.onPause();
		// Only the pending tick is dropped; countdown keeps its value, so onResume continues from
		// where it stopped.
		handler.removeCallbacks(countdownRunnable);
	}

	protected void onResume() {
		super.onResume();
		// A countdown stopped by onPause goes on from where it stopped.
		if (!codeBtn.isEnabled()) {
			handler.postDelayed(countdownRunnable, intervalMs);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(countdownRunnable);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * runnables posted on it run there and may update views; handleMessage is empty because only
	 * runnables are posted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}

	};

	@SuppressWarnings("deprecation")
	@Override
	public void onTaskResult(int taskType, int code) {
		if (taskType == 6) {
			// A successful send shows nothing, since the countdown is already running.
			if (code == GenericTask.SUCCESS) {

			} else if (code == GenericTask.NO_NETWORK) {
				AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
			} else {
				AppUtils.showToast("验证码发送失败", context);
			}
		} else if (taskType == 14) {
			// The keyboard is hidden for every reset outcome, before any toast appears or the
			// screen changes.
			inputMethodManager.hideSoftInputFromWindow(backImg.getWindowToken(), 0);
			if (code == GenericTask.SUCCESS) {
				Handler handler = new Handler();
				// Success waits 300 ms, then stores the login flag, opens UserActivity and
				// finishes this screen.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppUtils.setIntPref(context, 1, "isLogin");
						Intent intent = new Intent(context, UserActivity.class);
						intent.putExtra("type", type);
						startActivity(intent);
						finish();
					}
				}, 300);
			} else if (code == GenericTask.NO_NETWORK) {
				AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
			} else {
				AppUtils.showToast("重置失败", context);
			}
		}
	}
}
