// Stand-in for the native (feed) ad SDK's ad data; the stand-in loader never hands one out.
package com.drabedex.android.guli.proguard;

import android.view.View;

public interface NativeAdData {
    String getTitle();

    String getDescription();

    String getImageUrl();

    String getBaiduLogoUrl();

    String getAdLogoUrl();

    void bindView(View view);

    void registerView(View view, AdInteractionListener listener);

    void handleClick(View view);

    interface AdInteractionListener {
        void onAdExposed();

        void onAdExposureFailed();

        void onAdStatusChanged();

        void onAdClick();
    }
}
