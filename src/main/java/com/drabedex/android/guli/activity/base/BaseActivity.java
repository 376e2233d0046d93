/*
 * Gives every screen a window without a title bar and reports resume and pause to the analytics
 * agent. The three empty hooks are called by subclasses themselves, in the order views, data,
 * listeners.
 */
package com.drabedex.android.guli.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: no title bar, analytics on resume/pause. Subclasses set their layout in
 * onCreate and then call the hooks initViews, initData and initListeners.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the subclass calls setContentView, since window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** Looks up the views. */
    protected void initViews() {
    }

    /** Fills the views with data. */
    protected void initData() {
    }

    /** Sets the listeners. */
    protected void initListeners() {
    }
}
