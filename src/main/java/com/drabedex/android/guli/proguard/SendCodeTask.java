/*
 * Posts the phone number to the send-code endpoint and keeps the parsed reply; retcode "0" gives
 * SUCCESS, anything else FAIL.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

/** Asks the server to send an SMS code to a phone: execute(phone). 1 sent, 7 no network, 0 failed. */
public class SendCodeTask extends GenericTask<ApiResponse> {
    public SendCodeTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // params[0] must be a String or null, or the cast throws.
        result = toResponse(post("app/user/send_code", "mobile", (String) params[0]));
        return "0".equals(result.getRetcode()) ? SUCCESS : FAIL;
    }
}
