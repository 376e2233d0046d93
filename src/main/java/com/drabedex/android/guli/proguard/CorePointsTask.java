/*
 * Posts as the stored user to app/points/list and reads two fields of the reply's data object:
 * list into the result and t into serverTime.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.Points;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Loads the stored user's points records (getResult()) and the server time in seconds (getServerTime()).
 * 1 ok, 7 no network, 0 failed or no stored user.
 */
public class CorePointsTask extends GenericTask<List<Points>> {
    /**
     * Set only by a run that got an ok reply; it is null before that or when the reply has no t.
     */
    private String serverTime;

    public CorePointsTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    public String getServerTime() {
        return serverTime;
    }

    @Override
    protected int run(Object... params) throws Exception {
        JsonObject reply = postAsUser("app/points/list");
        if (!isOk(reply)) {
            return FAIL;
        }
        result = data(reply, "list", listOf(Points.class));
        serverTime = data(reply, "t", String.class);
        // An empty or missing list still reports SUCCESS.
        return SUCCESS;
    }
}
