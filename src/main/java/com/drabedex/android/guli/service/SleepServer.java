/*
 * Counts down to a sleep limit in a started service and closes the whole app when it runs out.
 * onStart posts the counter runnable one second later, and each run adds one tick to
 * distanct_sleep and compares it with Tools.distanctSleep. Until the limit is reached, it
 * broadcasts the time left under the filter action and reposts itself every second. At the limit
 * it shows an overlay dialog, and five seconds later it stops the service and calls MyApplication
 * exit.
 */
package com.drabedex.android.guli.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.drabedex.android.guli.MyApplication;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.util.Tools;

public class SleepServer extends  Service{
	public final static String filter="android.intent.action.sleep";
	private int distanct_sleep=0;
	private Handler handler = new Handler();
	
	public void onCreate() {
		super.onCreate();
	}
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onDestroy() {
		System.out.println("========stop服务===========");
		stopSelf();
		System.gc();
		// Removing the counter keeps it from firing again after the service is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("========start服务===========");
		//开启睡眠Handler
		handler.postDelayed(runnable,1000);
	}
	//睡眠检测Handler
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			distanct_sleep+=1;
			// The limit is read again on every tick, so a changed setting takes effect in the
			// middle of the countdown.
			if(distanct_sleep>=Tools.distanctSleep(getApplicationContext())){
				final Dialog dialog=new Dialog(SleepServer.this, R.style.AnimBottomStyle);
				dialog.setContentView(R.layout.create_sleep_dialog);
				// A system alert window lets the dialog show from a service with no activity in
				// front (an application overlay from Android 8 on).
				dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopSelf();
						System.gc();
						MyApplication.getInstance().exit();
					}
				}, 5000);
			}else{
				int secondsLeft=Tools.distanctSleep(getApplicationContext())-distanct_sleep;
				final Intent intent=new Intent();
				final Bundle extras=new Bundle();
				// Example: a limit of 300 after 10 ticks leaves 290, which is sent as 4 minutes
				// under UPDATE_SLEEP_KEY. From 60 down, the time left is sent in seconds under
				// UPDATE_SS_KEY.
				if(secondsLeft<=60){
					extras.putInt("UPDATE_SS_KEY", secondsLeft);
				}else{
					extras.putInt("UPDATE_SLEEP_KEY", secondsLeft/60);
				}
				intent.putExtras(extras);
				intent.setAction(SleepServer.filter);
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};
	
}
