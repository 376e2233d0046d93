/*
 * Posts as the stored user to app/coupon/records and reads data.list into the result, using NONE
 * to tell an empty list apart from a failure.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.CouponGoodBuyEntity;
import com.google.gson.JsonObject;

import java.util.List;

/** Loads the stored user's coupon codes (getResult()). 1 codes, 6 none, 7 no network, 0 failed or no user. */
public class BuyRecordsTask extends GenericTask<List<CouponGoodBuyEntity>> {
    public static final int NONE = 6;

    public BuyRecordsTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        JsonObject reply = postAsUser("app/coupon/records");
        // isOk is false for a null reply, so a missing stored user reports FAIL here, unlike
        // BuyListTask.
        if (!isOk(reply)) {
            return FAIL;
        }
        result = data(reply, "list", listOf(CouponGoodBuyEntity.class));
        // A missing list key gives null and is reported as NONE too.
        return result == null || result.isEmpty() ? NONE : SUCCESS;
    }
}
