/*
 * Wraps a coupon list in one Serializable object so the whole list travels as a single extra; the
 * getter returns the list as stored, null until set.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;
import java.util.List;

/** The coupons passed to the exchange-records screen. */
public class CouponGoodRecordEntity implements Serializable {
    private List<CouponGoodEntity> data;

    public List<CouponGoodEntity> getData() { return data; }
    public void setData(List<CouponGoodEntity> data) { this.data = data; }
}
