// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI): shows nothing.
package com.alibaba.sdk.android.feedback.impl;

import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    public static Fragment getFeedbackFragment() {
        return new Fragment();
    }

    /** The real SDK calls success once its page is ready; this one never is. */
    public static void setFeedbackFragment(Callable success, Callable error) {
    }

    public static void cleanFeedbackFragment() {
    }

    public static void cleanActivity() {
    }
}
