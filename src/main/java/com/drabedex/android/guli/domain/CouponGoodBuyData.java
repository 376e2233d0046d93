/*
 * Pairs a coupon with the user's code for it, so one object tells a screen both what the coupon is
 * and whether the user holds a code.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** A coupon together with the user's code for it (code null when none). */
public class CouponGoodBuyData implements Serializable {
    private CouponGoodEntity goods;
    private CouponGoodBuyEntity code;

    public CouponGoodEntity getGoods() { return goods; }
    public void setGoods(CouponGoodEntity goods) { this.goods = goods; }
    public CouponGoodBuyEntity getCode() { return code; }
    public void setCode(CouponGoodBuyEntity code) { this.code = code; }
}
