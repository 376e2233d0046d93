/*
 * Screen where the user types a redeem code and sends it with a RedeemCodeTask under id 1902. The
 * task reports back through onTaskResult, which shows the VIP result, a network message or a
 * failure message as a toast.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.RedeemCodebean;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.RedeemCodeTask;
import com.drabedex.android.guli.proguard.TaskCallback;

//兑换码页面
public class RedeemCodeActivity extends BaseActivity implements TaskCallback{
	Context context;
	TextView redeemButton,hintText;
	ImageView backImg;
	EditText codeInput;
	
	GenericTask genericTask;
	RedeemCodeTask redeemTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_code);
		context=this;
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		backImg=(ImageView) findViewById(R.id.imageView);
		codeInput=(EditText) findViewById(R.id.editText);
		redeemButton = (TextView) findViewById(R.id.bt_redeem_code);
		redeemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code =codeInput.getText().toString().trim();
				// After trim the text is never null, and an empty code only shows a prompt without
				// starting a task.
				if (code != null && code.length() > 0) {
					redeem(code);
				}else{
					AppUtils.showToast("请输入兑换码",context);
				}
			}
		});
		
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void redeem(String code) {
		// 1902 must match the id checked in onTaskResult, or the result is ignored there.
		redeemTask = new RedeemCodeTask(this, context, 1902);
		redeemTask.setShowProgress(true);
		redeemTask.execute(code);
	}

	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	public void onTaskResult(int taskId, int result) {
		// Result 1 reads the bean from the task, 7 is the no-network case, and any other value is
		// treated as a read failure.
		if (taskId == 1902) {
			if (result == 1) {
				RedeemCodebean bean=redeemTask.getResult();
				String msg = bean.getMsg();
				if(bean.getData().getUser()!=null && !bean.getData().getUser().equals("")){
					long u = Long.parseLong(bean.getData().getUser().getVipTime());
					long t = Long.parseLong(bean.getData().getT());
					// Both strings are parsed as longs, and the toast appears only when both are
					// positive. It shows the duration of their difference, e.g. 5000 and 2000 give
					// formatDuration(3000). Otherwise no toast is shown.
					if (u > 0 && t > 0) {
						String mDuration = AppUtils.formatDuration(Long.valueOf(u - t));
						Toast.makeText(context, "" + mDuration + "vip兑换成功", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				
			}else if (result == 7) {
				Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, "数据读取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 shows the read-failure toast, and what 2 reads msg.obj as a String and then
			// shows a fixed text.
			switch (msg.what) {
			case 1:
				AppUtils.showToast("数据读取失败",context);
				break;
			case 2:
				String status = (String) msg.obj;
				AppUtils.showToast("message",context);
				break;
			
			default:
				break;
			}
		}
	};
}
