// Stand-in for the Tencent GDT banner listener (com.qq.e.ads.banner.BannerADListener).
package com.qq.e.ads.banner;

public interface BannerADListener {
    void onNoAD(int errorCode);

    void onADReceiv();

    void onADOpenOverlay();

    void onADLeftApplication();

    void onADExposure();

    void onADClosed();

    void onADCloseOverlay();

    void onADClicked();
}
