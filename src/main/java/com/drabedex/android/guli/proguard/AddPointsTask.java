/*
 * Posts oper and point as the stored user to app/points/add and keeps the parsed reply as the task
 * result. A null reply makes run return FAIL; any reply returns SUCCESS.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

/**
 * Adds points to the stored user: execute(oper, point) (point may be negative). 1 whenever the server
 * answered: getResult().getRetcode() "0" means added (new total in getData().getPoint()), otherwise refused
 * (e.g. the daily limit); 7 no network, 0 failed or no stored user.
 */
public class AddPointsTask extends GenericTask<ApiResponse> {
    public AddPointsTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // Both parameters are cast straight to String, so callers must pass text, for example
        // execute(oper, "-10").
        com.google.gson.JsonObject reply = postAsUser("app/points/add", "oper", (String) params[0],
                "point", (String) params[1]);
        if (reply == null) {
            return FAIL;
        }
        result = toResponse(reply);
        return SUCCESS;
    }
}
