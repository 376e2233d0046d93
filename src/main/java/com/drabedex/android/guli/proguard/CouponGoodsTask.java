/*
 * Fetches the coupon list with a plain GET to app/coupon/goods, sending no user credentials. It
 * reads data.list into the result and data.t into serverTime.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.CouponGoodEntity;
import com.google.gson.JsonObject;

import java.util.List;

/** Loads the points shop's coupons (getResult()) and the server time in seconds. 1 ok, 7 no network, 0 failed. */
public class CouponGoodsTask extends GenericTask<List<CouponGoodEntity>> {
    /**
     * Stays null until a run gets an ok reply, and also when that reply carries no t.
     */
    private String serverTime;

    public CouponGoodsTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    public String getServerTime() {
        return serverTime;
    }

    @Override
    protected int run(Object... params) throws Exception {
        JsonObject reply = get("app/coupon/goods");
        if (!isOk(reply)) {
            return FAIL;
        }
        result = data(reply, "list", listOf(CouponGoodEntity.class));
        serverTime = data(reply, "t", String.class);
        // An empty or missing list is still SUCCESS, so callers check the list themselves.
        return SUCCESS;
    }
}
