// Stand-in for the Baidu appx banner (com.baidu.appx.BDBannerAd): loads nothing and reports a load failure.
package com.baidu.appx;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BDBannerAd extends View {

    public BDBannerAd(Activity activity, String appKey, String adId) {
        super(activity);
    }

    public void setAdSize(int size) {
    }

    /**
     * Always reports failure; the Baidu SDK fetches an ad and can report success.
     */
    public void setAdListener(final BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdvertisementDataDidLoadFailure();
            }
        });
    }

    public interface BannerAdListener {
        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementViewDidClick();

        void onAdvertisementViewDidShow();

        void onAdvertisementViewWillStartNewIntent();
    }
}
