// Stand-in for the Pangle ad manager and loader (com.bytedance.sdk.openadsdk.t): loads nothing, reports "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.a.a_2;
import com.bytedance.sdk.openadsdk.s.g;

public class t {
    private static final t INSTANCE = new t();

    /** The manager. */
    public static t a() {
        return INSTANCE;
    }

    /** The ad loader for an activity. */
    public t b(Context context) {
        return this;
    }

    /** Requests express feed ads for a slot. */
    public void a(a_2 slot, final g listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a(20001, "no ad");
            }
        });
    }
}
