// Stand-in for the Tencent GDT banner size (obfuscated name com.qq.e.ads.banner.a).
package com.qq.e.ads.banner;

public enum a {
    BANNER
}
