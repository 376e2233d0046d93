// Stand-in for the Tencent GDT banner view (com.qq.e.ads.banner.BannerView): loads nothing and reports "no ad".
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    /** The error code the real SDK reports when it has no ad to fill. */
    private static final int NO_AD = 501;
    private BannerADListener listener;
    private c cListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public BannerView(Activity activity, a size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void setADListener(c listener) {
        this.cListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onNoAD(NO_AD);
            }
        });
    }

    /** Loads the ad, as loadAD does. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cListener != null) cListener.a(NO_AD);
            }
        });
    }
}
