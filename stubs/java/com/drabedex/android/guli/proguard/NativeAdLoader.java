// Stand-in for the native (feed) ad SDK's loader: loads nothing and reports "no ad".
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAdLoader {
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String adPlaceId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onNativeFail(AdErrorCode.NO_AD);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface NativeAdListener {
        void onNativeFail(AdErrorCode errorCode);

        void onNativeLoad(List<NativeAdData> ads);
    }
}
