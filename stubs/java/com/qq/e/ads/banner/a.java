// Stand-in for the Tencent GDT banner size (com.qq.e.ads.banner.a).
package com.qq.e.ads.banner;

public enum a {
    BANNER
}
