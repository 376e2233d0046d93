/*
 * Posts as the stored user to app/coupon/exchange with the chosen goods_id. On an ok reply it
 * reads the whole data object into a CouponGoodBuyData.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.CouponGoodBuyData;
import com.google.gson.JsonObject;

/**
 * Exchanges points for a coupon: execute(goodsId); getResult() holds the goods and the user's new code (the
 * points are taken off by the caller with AddPointsTask). 1 ok, 6 refused (reason in getMessage(), e.g.
 * "优惠券已兑换完!"), 7 no network, 0 failed or no stored user.
 */
public class ExchangeTask extends GenericTask<CouponGoodBuyData> {
    public static final int REFUSED = 6;

    public ExchangeTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        JsonObject reply = postAsUser("app/coupon/exchange", "goods_id", (String) params[0]);
        // A null reply here means no stored user, because network and HTTP errors throw instead.
        if (reply == null) {
            return FAIL;
        }
        // Any reply that is not ok counts as a refusal; call has already stored the server's msg
        // in message.
        if (!isOk(reply)) {
            return REFUSED;
        }
        // Reads all of data rather than one named field, which is why the data helper is not used.
        result = GsonProvider.getGson().fromJson(reply.get("data"), CouponGoodBuyData.class);
        return SUCCESS;
    }
}
