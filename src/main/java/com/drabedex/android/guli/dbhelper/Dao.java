/*
 * Wraps a DBHelper and maps rows of its song tables to and from SongEntity. Every public method is
 * a thin call into one of four private helpers: query, save, delete and count. Each call opens the
 * database through the helper, so the methods keep no state between calls and can be called in any
 * order. Reads return new lists that the caller owns.
 */
package com.drabedex.android.guli.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.model.SongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The old screens' access to DBHelper's tables (guliguli.db): favourites (FAV_SONG), downloads
 * (DOWN_SONG), played songs (PLAY_SONG) and the bundled local songs (LOCAL_SONG, LOCAL_SONG_TYPE).
 * A song is kept once per table: saving it again replaces the earlier row of the same conid.
 */
public class Dao {

    /**
     * Each Dao makes its own helper, and every helper method below asks it for a readable or
     * writable database.
     */
    private DBHelper helper;

    public Dao(Context context) {
        helper = new DBHelper(context);
    }

    public List<SongEntity> getFavSong() {
        return query(DBHelper.FAV_SONG, null);
    }

    public List<SongEntity> getDOWNSong() {
        return query(DBHelper.DOWN_SONG, null);
    }

    public List<SongEntity> getPlaySong() {
        return query(DBHelper.PLAY_SONG, null);
    }

    /**
     * This overload filters by catid, while the one without an argument passes null to query,
     * which means no filter.
     */
    public List<SongEntity> getPlaySong(int catid) {
        return query(DBHelper.PLAY_SONG, catid);
    }

    public List<SongEntity> getLocalSong() {
        return query(DBHelper.LOCAL_SONG, null);
    }

    public List<SongEntity> getLocalSong(int catid) {
        return query(DBHelper.LOCAL_SONG, catid);
    }

    public void saveFavSong(SongEntity song) {
        save(DBHelper.FAV_SONG, song);
    }

    public void saveDOWNSong(SongEntity song) {
        save(DBHelper.DOWN_SONG, song);
    }

    public void savePlaySong(SongEntity song) {
        save(DBHelper.PLAY_SONG, song);
    }

    public void deleteFav(String conid) {
        // Takes the conid as a String, unlike the int versions for downloads and plays, and passes
        // it on unchanged.
        delete(DBHelper.FAV_SONG, conid);
    }

    public void deleteDOWNSong(int conid) {
        delete(DBHelper.DOWN_SONG, String.valueOf(conid));
    }

    public void deletePlaySong(int conid) {
        delete(DBHelper.PLAY_SONG, String.valueOf(conid));
    }

    /** Whether the song is a favourite. */
    public boolean isHasSong(String conid) {
        // Counts matching rows by fetching them, and is true when at least one FAV_SONG row has
        // this conid.
        return count(DBHelper.FAV_SONG, "conid = ?", conid) > 0;
    }

    /** Whether the category is the local songs' category (LOCAL_SONG_TYPE). */
    public boolean isLocalSongType(int catid) {
        return count(DBHelper.LOCAL_SONG_TYPE, "catid = ?", String.valueOf(catid)) > 0;
    }

    private List<SongEntity> query(String table, Integer catid) {
        List<SongEntity> list = new ArrayList<SongEntity>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null catid reads the whole table. Otherwise rows are filtered by catid, with its value
        // bound as a string argument.
        Cursor cursor = catid == null ? db.query(table, null, null, null, null, null, null)
                : db.query(table, null, "catid = ?", new String[]{String.valueOf(catid)}, null, null, null);
        while (cursor.moveToNext()) {
            SongEntity song = new SongEntity();
            // Every table read here must have all nine of these columns, because getColumnIndex
            // gives -1 for a missing one and the read then fails.
            song.setConid(cursor.getInt(cursor.getColumnIndex("conid")));
            song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            song.setCatid(cursor.getInt(cursor.getColumnIndex("catid")));
            song.setPlayurl(cursor.getString(cursor.getColumnIndex("playurl")));
            song.setPlayurl_h(cursor.getString(cursor.getColumnIndex("playurl_h")));
            song.setPic_b(cursor.getString(cursor.getColumnIndex("pic_b")));
            song.setPic_s(cursor.getString(cursor.getColumnIndex("pic_s")));
            song.setStar(cursor.getString(cursor.getColumnIndex("star")));
            song.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            list.add(song);
        }
        cursor.close();
        return list;
    }

    private void save(String table, SongEntity song) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("conid", song.getConid());
        cv.put("title", song.getTitle());
        cv.put("catid", song.getCatid());
        cv.put("playurl", song.getPlayurl());
        cv.put("playurl_h", song.getPlayurl_h());
        cv.put("pic_b", song.getPic_b());
        cv.put("pic_s", song.getPic_s());
        cv.put("star", song.getStar());
        cv.put("create_time", song.getCreate_time());
        // The delete and the insert run in one transaction, so a song never ends up missing or
        // doubled: saving conid 7 twice leaves one row holding the second save's values.
        db.beginTransaction();
        try {
            db.delete(table, "conid = ?", new String[]{String.valueOf(song.getConid())});
            db.insert(table, null, cv);
            // Without this mark, endTransaction rolls back, so if the delete or the insert throws,
            // the earlier row is kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void delete(String table, String conid) {
        helper.getWritableDatabase().delete(table, "conid = ?", new String[]{conid});
    }

    private int count(String table, String where, String arg) {
        // Every column of every match is fetched only to count the rows. The where clause takes
        // exactly one ?, which is bound to arg.
        Cursor cursor = helper.getReadableDatabase().query(table, null, where, new String[]{arg}, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
