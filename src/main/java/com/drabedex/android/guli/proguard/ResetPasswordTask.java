/*
 * Posts the phone, code and new password to the reset endpoint, keeps the parsed reply, and saves
 * the user only on retcode "0".
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

/**
 * Sets a new password execute(phone, code, password) and stores the user as logged in. 1 ok, 7 no network,
 * 0 refused/failed.
 */
public class ResetPasswordTask extends GenericTask<ApiResponse> {
    public ResetPasswordTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        result = toResponse(post("app/user/reset", "mobile", (String) params[0], "code", (String) params[1],
                "password", (String) params[2]));
        // Any other retcode returns FAIL with the reply kept, so its msg can be shown.
        if (!"0".equals(result.getRetcode())) {
            return FAIL;
        }
        saveUser(result);
        return SUCCESS;
    }
}
