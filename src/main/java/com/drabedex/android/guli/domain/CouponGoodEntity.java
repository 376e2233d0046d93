/*
 * Coupon data whose fields are read-only except status, the one value a screen changes after
 * loading.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** A coupon in the points shop; end_time in seconds; status 1 = ended (set by the list screen). */
public class CouponGoodEntity implements Serializable {
    private String id;
    private String name;
    private String point;
    private String img;
    /**
     * Seconds as text, so multiply by 1000 before comparing with a millisecond clock.
     */
    private String end_time;
    private String shop_good_url;
    /**
     * Defaults to 0, so a coupon counts as not ended until status is set to 1.
     */
    private int status;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPoint() { return point; }
    public String getImg() { return img; }
    public String getEnd_time() { return end_time; }
    public String getShop_good_url() { return shop_good_url; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
