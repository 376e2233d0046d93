// Stand-in for the "XW" house-ad network's requester: requests nothing, reports "no ads", sends no reports.
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.drabedex.android.guli.domain.XWAdEntity;

import java.util.List;

public class XWAdRequester {

    public void requestAds(String type, String adId, Activity activity, final XWAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onNoAds();
            }
        });
    }

    public void sendImpression(String url) {
    }

    public void sendClick(Activity activity, String url) {
    }

    public interface XWAdListener {
        void onAdsLoaded(List<XWAdEntity> ads);

        void onNoAds();
    }
}
