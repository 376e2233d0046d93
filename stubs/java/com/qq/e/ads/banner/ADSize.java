// Stand-in for the Tencent GDT banner size (com.qq.e.ads.banner.ADSize).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
