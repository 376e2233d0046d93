/*
 * Base screen for the app's activities: onCreate hides the title bar, prepares a full wake lock,
 * stores the screen size in static fields and starts the feedback agent. onResume acquires the
 * lock and onPause releases it.
 */
package com.drabedex.android.guli;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class AbsCommonActivity extends FragmentActivity {
	/**
	 * Static, so every screen reads the pixel size stored by the latest onCreate; both stay 0
	 * until one runs.
	 */
	public static int mScreenWidth=0;
	public static int mScreenHeight=0;
	 FeedbackAgent agent;
	PowerManager.WakeLock wakeLock = null;
	PowerManager powerManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		DisplayMetrics dm = getResources()
				.getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		agent = new FeedbackAgent(this);
		agent.closeAudioFeedback();
		agent.sync();
		agent.openFeedbackPush();
	}
	/**
	 * The base onCreate never calls these hooks, so each subclass calls them itself.
	 */
	protected void findViews() {

	}

	/**
	 * 视图，根据需要，设置视图
	 */
	protected void setViews() {

	}

	protected void setListeners() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause, so the lock is held only while an activity is in the
		// foreground.
		wakeLock.acquire();
		MobclickAgent.onResume(this);
	}
}
