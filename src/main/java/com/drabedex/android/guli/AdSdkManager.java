/*
 * Makes one call into the feed SDK at most once per process, through one shared instance whose
 * init is synchronized.
 */
package com.drabedex.android.guli;

import android.app.Activity;

/**
 * Starts the feed-ad SDK once per process before the first feed request.
 */
public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();
    private boolean initialized;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Activity activity) {
        if (initialized) {
            return;
        }
        // The feed SDK's manager is created on first use; the stand-in SDK needs no keys.
        com.bytedance.sdk.openadsdk.t.a();
        // Set only after the call returns, so a call that throws leaves it false and the next init
        // tries again.
        initialized = true;
    }
}
