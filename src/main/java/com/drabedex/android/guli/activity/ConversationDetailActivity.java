package com.drabedex.android.guli.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.proguard.AppUtils;

import java.util.concurrent.Callable;

/**
 * Hosts the feedback fragment obtained from FeedbackAPI inside R.id.id_content of the ac_idea
 * layout.
 */
public class ConversationDetailActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; calling this afterwards makes
        // Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_idea);
        // On recreation the fragment manager restores the fragment itself, so it is only added on
        // a fresh start.
        if (savedInstanceState == null) {
            try {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                final Fragment feedbackFragment = FeedbackAPI.getFeedbackFragment();
                // The replace and commit run only when FeedbackAPI invokes this callable, so the
                // fragment appears once that call happens. Any exception in this block is
                // printed and told to the user, and leaves the container empty.
                FeedbackAPI.setFeedbackFragment(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        transaction.replace(R.id.id_content, feedbackFragment);
                        transaction.commit();
                        return null;
                    }
                }, null);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast("加载失败，请稍后再试...", this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both clean calls follow super.onDestroy(), so they run every time the activity is
        // destroyed.
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }
}
