/*
 * Posts the phone number to app/user/check_mobile and keeps the parsed reply as the result.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

/**
 * Checks whether a phone is registered: execute(phone). 1 not registered, 6 registered (message in
 * getResult().getMsg()), 7 no network, 0 failed.
 */
public class CheckMobileTask extends GenericTask<ApiResponse> {
    public static final int REGISTERED = 6;

    public CheckMobileTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        result = toResponse(post("app/user/check_mobile", "mobile", (String) params[0]));
        // Every retcode other than "0", even a missing one, maps to REGISTERED. Only an exception
        // gives FAIL.
        return "0".equals(result.getRetcode()) ? SUCCESS : REGISTERED;
    }
}
