/*
 * Fetches one category by GET, replaces its stored category row, saves its ads note as a
 * preference, and passes the reply to LoadDataTask.storeSongs, whose return value becomes the
 * result.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * Refreshes one category from the server: execute(String catid) stores the category row (and its "ads" note
 * as the preference "<catid>_ads_note") and its songs (as LoadDataTask does; getResult()). 1 ok, 7 no network,
 * 0 failed.
 */
public class CatalogTask extends GenericTask<List<SongEntity>> {
    public CatalogTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // Because of String.valueOf, the parameter may be a String or a number; text that is not
        // numeric throws, which ends as FAIL.
        int catid = Integer.parseInt(String.valueOf(params[0]));
        JsonObject reply = get("app/catalog?catid=" + catid);
        if (!isOk(reply)) {
            return FAIL;
        }
        AgeEntity category = data(reply, "category", AgeEntity.class);
        // Without a category in the reply, the stored row and the note are left as they were.
        if (category != null) {
            DbFacade.removeAge(context, catid);
            DbFacade.saveAges(context, Collections.singletonList(category));
            // A null ads note is stored as an empty string, so the preference is overwritten on
            // every refresh that has a category.
            AppUtils.setStringPref(context, category.getAds() == null ? "" : category.getAds(), catid + "_ads_note");
        }
        // Songs are stored even when the reply has no category.
        result = LoadDataTask.storeSongs(context, catid, reply);
        return SUCCESS;
    }
}
