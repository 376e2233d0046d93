/*
 * Builds a FileModel from the first catalogue SongEntity whose playurl matches and inserts it
 * through DbFacade, using the song's conid as both the file id and the content id.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.SongEntity;

import java.util.Date;
import java.util.List;

/**
 * Stores a catalogue song as a FileModel row: a download (states 0), a favourite (1) or a
 * recently played song (2).
 */
public class PlayStateUpdater {

    /**
     * Looks the song up by its play url and stores it with the given progress (100 = fully
     * downloaded) and states. A url that is not in the catalogue stores nothing.
     */
    public static void savePlayState(Context context, String playurl, int progress, int states) {
        // query binds playurl to the placeholder; when several rows match, only the first is used.
        List<SongEntity> songs = new SongDao(context).query("playurl = ?", playurl);
        if (songs.isEmpty()) {
            return;
        }
        SongEntity song = songs.get(0);
        FileModel model = new FileModel();
        model.setFileid(song.getConid());
        model.setConid(song.getConid());
        model.setCatid(song.getCatid());
        model.setCatName(song.getCatName());
        model.setName(song.getTitle());
        model.setImg(song.getPic_s());
        model.setSid(song.getSid());
        model.setVip_type(song.getVip_type());
        model.setUrl(song.getPlayurl());
        model.setProgress(progress);
        // Status follows progress: 100 gives 6, and any other value, such as 40, gives 7.
        model.setStatus(progress == 100 ? 6 : 7);
        model.setDownloadPerSize("");
        // The save time in milliseconds since the epoch, stored as text.
        model.setUpdateTime(new Date().getTime() + "");
        model.setStates(states);
        DbFacade.insert(context, model);
    }
}
