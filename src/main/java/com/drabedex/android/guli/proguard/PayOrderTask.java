/*
 * Posts the order details as the stored user and keeps the parsed reply as the result. Only on
 * retcode "0" does it save the returned user. A null reply gives FAIL and a non-zero retcode gives
 * REFUSED, so callers can tell an unanswered request from a refused order.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Reports a paid order to the server: execute(int goodsType, String goodsId, String orderNo, String subject)
 * (goodsType 3-6 are VIP months, 7 the paid album). When the server confirms the payment it stores the
 * updated user. 1 confirmed, 8 refused (not paid; message in getResult().getMsg()), 7 no network, 0 failed
 * or no stored user.
 */
public class PayOrderTask extends GenericTask<ApiResponse> {
    /**
     * A result code beyond GenericTask's own, returned when the server answered but did not
     * confirm the payment.
     */
    public static final int REFUSED = 8;

    public PayOrderTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // params[0] passes through String.valueOf, so an int such as 7 works; the other three
        // params must be Strings.
        JsonObject reply = postAsUser("app/pay/order", "goods_type", String.valueOf(params[0]),
                "goods_id", (String) params[1], "order_no", (String) params[2], "subject", (String) params[3]);
        if (reply == null) {
            return FAIL;
        }
        result = toResponse(reply);
        if (!"0".equals(result.getRetcode())) {
            return REFUSED;
        }
        saveUser(result);
        return SUCCESS;
    }
}
