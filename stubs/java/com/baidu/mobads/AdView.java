// Stand-in for the Baidu mobads banner view (com.baidu.mobads.AdView): loads nothing and reports "no ad".
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public static void a(Context context, String appId) {
    }

    public static void setAppSid(Context context, String appSid) {
    }

    public static void setAppSec(Context context, String appSec) {
    }

    /**
     * Both setters post a "no ad" failure; the Baidu SDK requests an ad and can report it ready.
     */
    public void setListener(final d_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a("no ad");
            }
        });
    }

    public void setListener(final AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }

    /** Destroys the view. */
    public void a() {
    }
}
