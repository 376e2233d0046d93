/*
 * A GenericTask that fetches one catalogue list by id and swaps it into the database. run parses
 * the id, calls get, and checks isOk. storeSongs then tags, deletes and saves the songs, and its
 * returned list becomes the task result.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.SongEntity;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Refreshes one song list from the server: execute(Integer id) replaces the stored songs with states = id by
 * the server's list for id (stored with states = id; getResult()). 1 ok, 7 no network, 0 failed.
 */
public class LoadDataTask extends GenericTask<List<SongEntity>> {
    public LoadDataTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        // String.valueOf followed by parseInt accepts either an Integer or a numeric String, such
        // as 12 or "12"; anything else throws NumberFormatException out of run.
        int id = Integer.parseInt(String.valueOf(params[0]));
        JsonObject reply = get("app/catalog?catid=" + id);
        if (!isOk(reply)) {
            return FAIL;
        }
        result = storeSongs(context, id, reply);
        return SUCCESS;
    }

    /** Stores reply.data.songs under states = id in place of the old ones. */
    static List<SongEntity> storeSongs(Context context, int id, JsonObject reply) {
        // This is null when the reply holds no songs list; then nothing is deleted, so the old
        // rows stay.
        List<SongEntity> songs = data(reply, "songs", listOf(SongEntity.class));
        if (songs != null) {
            for (SongEntity song : songs) {
                // Tagging each song before saving lets the next removeSongsByStates(id) find them.
                song.setStates(id);
            }
            // Deleting before saving means songs dropped from the server list don't linger; an
            // empty list clears all of that id's songs.
            DbFacade.removeSongsByStates(context, id);
            DbFacade.saveSongs(context, songs);
        }
        return songs;
    }
}
