/*
 * Posts as the stored user to app/user/buy_list and turns the reply's data.buy_list array into the
 * result list. Both a missing user and an empty list report NONE.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.Recordbean;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Loads the stored user's purchase records (getResult(); goods_id "7" with status "0" is the paid album).
 * 1 records, 3 none (or no stored user), 7 no network, 0 failed.
 */
public class BuyListTask extends GenericTask<List<Recordbean.DataBean.BuyListBean>> {
    public static final int NONE = 3;

    public BuyListTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // postAsUser returns null only when no user is stored, so that case reports NONE rather
        // than FAIL.
        JsonObject reply = postAsUser("app/user/buy_list");
        if (reply == null) {
            return NONE;
        }
        if (!isOk(reply)) {
            return FAIL;
        }
        result = data(reply, "buy_list", listOf(Recordbean.DataBean.BuyListBean.class));
        // A missing buy_list key gives null, which is reported the same as an empty list.
        return result == null || result.isEmpty() ? NONE : SUCCESS;
    }
}
