/*
 * Posts five profile fields as the stored user and keeps the parsed reply as the result, whichever
 * retcode it carries.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

/**
 * Updates the stored user's profile on the server: execute(nickname, birthday, sex, extra, vip); empty values
 * are left unchanged. The updated user is in getResult().getData().getUser(). 1 ok, 7 no network, 0 refused
 * (message in getResult().getMsg()) or no stored user.
 */
public class NicknameUpdateTask extends GenericTask<ApiResponse> {
    public NicknameUpdateTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // The five params are cast to String in order, so each must be a String or null; any other
        // type throws ClassCastException.
        com.google.gson.JsonObject reply = postAsUser("app/user/update", "baby_nikename", (String) params[0],
                "baby_birth", (String) params[1], "baby_sex", (String) params[2], "extra", (String) params[3],
                "vip", (String) params[4]);
        if (reply == null) {
            return FAIL;
        }
        result = toResponse(reply);
        // Retcode "0" counts as success; the result is kept in both cases so that a refusal's msg
        // can be shown.
        return "0".equals(result.getRetcode()) ? SUCCESS : FAIL;
    }
}
