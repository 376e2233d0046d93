/*
 * Posts the code as the stored user and parses the same reply twice: into a RedeemCodebean kept as
 * the result, and into an ApiResponse handed to saveUser.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.RedeemCodebean;
import com.google.gson.JsonObject;

/**
 * Redeems execute(code) for the stored user. 1 whenever the server answered: getResult().getData().getUser()
 * is set when VIP time was added (the reply's user is then stored), otherwise getResult().getMsg() says why
 * not; 7 no network, 0 failed or no stored user.
 */
public class RedeemCodeTask extends GenericTask<RedeemCodebean> {
    public RedeemCodeTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // The cast requires params[0] to be a String or null.
        JsonObject reply = postAsUser("app/redeem", "code", (String) params[0]);
        if (reply == null) {
            return FAIL;
        }
        result = GsonProvider.getGson().fromJson(reply, RedeemCodebean.class);
        saveUser(toResponse(reply));
        // Returns SUCCESS for any non-null reply, refusals included.
        return SUCCESS;
    }
}
