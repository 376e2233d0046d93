/*
 * Phone-number registration: the user asks for an SMS code, then submits phone, code and password.
 * Three tasks share onTaskResult and are told apart by id: SendCodeTask 6, RegisterTask 7 and
 * AddPointsTask 15. A successful register shows a dialog and starts the points task. That task's
 * result, success or not, marks the user logged in, opens UserUpdateActivity and finishes this
 * screen. Both actions require the agreement flag stored under user_xyys_ok2, and the resend
 * button is held disabled by a 30-tick countdown run on countdownHandler.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppDataCleaner;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.proguard.SendCodeTask;
import com.drabedex.android.guli.proguard.RegisterTask;
import com.drabedex.android.guli.proguard.AddPointsTask;

import java.io.IOException;

/**
 * 手机号注册页面
 */
public class RegisterActivity extends BaseActivity implements OnClickListener,TaskCallback {
	Context context;
	TextView titleText,codeButton,okButton,agreementText, privacyText;
	EditText phoneInput,codeInput,passwordInput;
	SendCodeTask sendCodeTask;
	RegisterTask registerTask;
	AddPointsTask pointsTask;
	AlertDialog linkDialog;

	InputMethodManager inputManager;
	ImageView backImg;
	private ImageView agreeImg;
	
	/**
	 * Refreshed from the inputs at the start of every onClick, so the tasks always get the current
	 * trimmed text.
	 */
	String phone="",code="",password="";

	/**
	 * The countdown moves one tick per intervalMs, so 30 ticks of 1000 ms keep the resend button
	 * disabled for about 30 seconds.
	 */
	int intervalMs=1000;//毫秒
	int countdown=30;
	
	int type=0;//由 Intent 传入，注册后传给 UserUpdateActivity
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		context=this;
		initViews();
		initData();

		initListeners();
	}

	@Override
	protected void initViews() {
		agreeImg=(ImageView) findViewById(R.id.iv_btn_xyzc);
		titleText=(TextView) findViewById(R.id.tv_title);
		backImg=(ImageView) findViewById(R.id.back_img);
		codeButton=(TextView) findViewById(R.id.code_btn);
		okButton=(TextView) findViewById(R.id.ok_btn);
		phoneInput=(EditText) findViewById(R.id.phone_number_et);
		codeInput=(EditText) findViewById(R.id.code_et);
		passwordInput=(EditText) findViewById(R.id.password_et);
	}
	

	@Override
	protected void initData() {
		type=getIntent().getIntExtra("type", 0);
		backImg.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("用户注册");
		codeInput.requestFocus();
		// The phone number arrives prefilled from the caller under phoneNums.
		phone=getIntent().getStringExtra("phoneNums");
		phoneInput.setText(phone);
		inputManager = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
		agreementText = (TextView)findViewById(R.id.tv_user_xy);
		privacyText = (TextView)findViewById(R.id.tv_user_zc);
	}
	
	@Override
	protected void initListeners() {
		//用户协议
		if(AppDataCleaner.getInstance(this).getBoolean("user_xyys_ok2")){
			agreeImg.setImageResource(R.drawable.ic_agree_agreement_sel);
		}else{
			agreeImg.setImageResource(R.drawable.ic_agree_agreement_no);
		}
		agreeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppDataCleaner.getInstance(context).getBoolean("user_xyys_ok2")){
					agreeImg.setImageResource(R.drawable.ic_agree_agreement_no);
					AppDataCleaner.getInstance(context).putBoolean("user_xyys_ok2", false);
				}else{
					agreeImg.setImageResource(R.drawable.ic_agree_agreement_sel);
					AppDataCleaner.getInstance(context).putBoolean("user_xyys_ok2", true);
				}
			}
		});
		backImg.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		agreementText.setOnClickListener(new OnClickListener() {//用户协议
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MeWebActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("loadURL", "http://m.kidsvideo.example/about/c/agreement.html");
				startActivity(intent);
			}
		});
		privacyText.setOnClickListener(new OnClickListener() {//隐私政策
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MeWebActivity.class);
				intent.putExtra("title", "隐私政策");
				intent.putExtra("loadURL", "http://m.kidsvideo.example/about/c/privacy.html");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		phone=phoneInput.getText().toString().trim();
		code=codeInput.getText().toString().trim();
		password=passwordInput.getText().toString().trim();
		if (v.getId() == R.id.back_img) {
			// 隐藏键盘
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// finish runs 200 ms after the keyboard hide request instead of at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 200);
			
		}else if (v.getId() == R.id.code_btn) {
			if(!AppDataCleaner.getInstance(this).getBoolean("user_xyys_ok2")){
				AppUtils.showToast("请您先同意用户协议和隐私政策!",context);
				return;
			}
			if(!AppUtils.validatePhoneNumber(context,phone)){
				return;
			}
			// The countdown starts as soon as the request is sent, whatever its outcome. The first
			// tick comes one interval later, so the button reads (30) for the first second.
			requestVerificationCode();
			countdown=30;
			codeButton.setEnabled(false);
			codeButton.setText("重新发送("+countdown+")");
			countdownHandler.postDelayed(countdownRunnable, intervalMs);
			
		}else if (v.getId() == R.id.ok_btn) {
			if(!AppDataCleaner.getInstance(this).getBoolean("user_xyys_ok2")){
				AppUtils.showToast("请您先同意用户协议和隐私政策!",context);
				return;
			}
			if(!AppUtils.validatePhoneNumber(context,phone)){
				phoneInput.requestFocus();
				return;
			}
			// Only minimum lengths are checked: a 3-character code or a 5-character password is
			// rejected, and focus moves to that field.
			if(code.length()<4){
				AppUtils.showToast("验证号输入有误",context);
				codeInput.requestFocus();
				return;
			}
			if(password.length()<6){
				AppUtils.showToast("密码输入有误",context);
				passwordInput.requestFocus();
				return;
			}
			
			submitRegistration();
			
		}
	}
	void requestVerificationCode() {
		sendCodeTask = new SendCodeTask(this,context,6);
		sendCodeTask.setShowProgress(false);
		sendCodeTask.execute(phone);
	}
	void submitRegistration() {
		registerTask = new RegisterTask(this, context,7);
		registerTask.setShowProgress(true);
		registerTask.execute(phone,code,password);
	}
	
	Runnable countdownRunnable=new Runnable() {
		@Override
		public void run() {
			// Each tick reposts itself before doing its work, so the chain runs until countdown
			// reaches 0. At that point removeCallbacks drops the pending repost and the button is
			// restored. Starting from 30, the ticks show 29 down to 0, and the 30th tick resets
			// the text.
			countdownHandler.postDelayed(this, intervalMs);
			countdown--;
			codeButton.setText("重新发送("+countdown+")");
			if(countdown==0){
				countdownHandler.removeCallbacks(countdownRunnable);
				codeButton.setEnabled(true);
				codeButton.setBackgroundResource(R.drawable.button_item_selector);
				codeButton.setText("获取验证码");
			}
		}
	};

	/**
	 * Used only to post countdownRunnable. It is created with the activity on the main thread, so
	 * the ticks can update views.
	 */
	Handler countdownHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending tick freezes countdown at its current value while the screen is
		// hidden.
		countdownHandler.removeCallbacks(countdownRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A countdown stopped by onPause goes on from where it stopped.
		if(!codeButton.isEnabled()){
			countdownHandler.postDelayed(countdownRunnable, intervalMs);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countdownHandler.removeCallbacks(countdownRunnable);
		// The success dialog may still be open when the activity is destroyed, so it is dismissed
		// here.
		if(linkDialog!=null){
			linkDialog.dismiss();
		}
	}
	
	/**
	 * 增加积分
	 * @param desc 理由
	 * @param point 数量
	 */
	void addPoints(String desc,String point) {
		// The points task uses id 15, and its result drives the move to UserUpdateActivity.
		pointsTask = new AddPointsTask(this, context, 15);
		pointsTask.setShowProgress(false);
		pointsTask.execute(desc,point);
	}
	
	@Override
	public void onTaskResult(int taskId, int result) {
		if (taskId == 6) {
			if (result == GenericTask.SUCCESS) {
				sendCodeTask.getResult();
			}else if (result == GenericTask.NO_NETWORK) {
				AppUtils.showToast("没有可用的网络,请检查网络后操作!",context);
			}else {
				AppUtils.showToast("验证码发送失败",context);
			}
		}else if (taskId == 15) {//添加积分
			if (result == GenericTask.SUCCESS) {
				ApiResponse response=pointsTask.getResult();
				// Only a retcode of "0" updates the cached user's point. A failed save is only
				// logged, and the screen moves on either way.
				if(response!=null && response.getRetcode().equals("0")){
					String point = response.getData().getPoint();
					Gson gson = new GsonBuilder().create();
					UserEntity user=AppUtils.readUserInfo(context);
					if (user != null) {
						user.setPoint(point);
						try {
							AppUtils.saveUserInfo(context,gson, user);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// After 200 ms both isLogin and isReg are set to 1, while the failure branch below
				// sets only isLogin. The type value from the launching Intent is passed through.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppUtils.setIntPref(context, 1,"isLogin");
						AppUtils.setIntPref(context, 1,"isReg");
						Intent intent=new Intent(context,UserUpdateActivity.class);
						intent.putExtra("type", type);
						startActivity(intent);
						finish();
					}
				}, 200);
			}else {
				AppUtils.setIntPref(context, 1,"isLogin");
				Intent intent=new Intent(context,UserUpdateActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			}
		}else if (taskId == 7) {//注册结果
			// The keyboard is hidden for every register outcome.
			inputManager.hideSoftInputFromWindow(backImg.getWindowToken(), 0);
			if (result == GenericTask.SUCCESS) {
				// Shown before the points request, so the user may be moved to UserUpdateActivity
				// while it is still open. It closes only through its confirm view.
				linkDialog=new AlertDialog.Builder(this.context,R.style.dialogTheme).create();
				linkDialog.show();
				linkDialog.getWindow().setContentView(R.layout.register_success);
				linkDialog.setCancelable(false);
				View confirmView=linkDialog.getWindow().findViewById(R.id.text_rest_reminder_user);
				confirmView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						linkDialog.dismiss();
					}
				});
				// "700" is sent as a string together with the reason text.
				addPoints("第一次注册送积分","700");
			}else if (result == GenericTask.NO_NETWORK) {
				AppUtils.showToast("没有可用的网络,请检查网络后操作!",context);
			}else {
				AppUtils.showToast("注册失败",context);
			}
		}
	
	}
}
