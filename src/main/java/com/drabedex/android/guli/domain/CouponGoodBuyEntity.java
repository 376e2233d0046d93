/*
 * Read-only holder with no setters, so its fields get values only through direct field writes such
 * as Java deserialization.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** A coupon code the user got by exchange. */
public class CouponGoodBuyEntity implements Serializable {
    private String code;
    private String goods_id;
    private String create_time;

    public String getCode() { return code; }
    public String getGoods_id() { return goods_id; }
    public String getCreate_time() { return create_time; }
}
