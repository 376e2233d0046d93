/*
 * Base activity for video screens. It removes the title bar, stores the screen size in static
 * fields, and holds a full wake lock only while in the foreground: the lock is acquired in
 * onResume and released in onPause, next to the matching MobclickAgent calls. initViews, initData
 * and initListeners are empty hooks for subclasses to fill.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

/**
 * @Description:视频基类
 */
public class VideoBaseActivity extends FragmentActivity {
    /**
     * 手机高像素
     */
    public static int screenHeight;
    /**
     * 手机宽像素
     */
    public static int screenWidth;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature has to be requested before any subclass calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The wake lock is created once per instance. PowerManager wake locks are
        // reference-counted by default, so each onResume acquire needs the matching onPause
        // release.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "My Lock");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // These are static fields, so every activity instance overwrites them and any class reads
        // the values from the most recently created one.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    protected void onPause() {
        super.onPause();
        wakeLock.release();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        MobclickAgent.onResume(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }


}
