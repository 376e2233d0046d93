/*
 * Maps song rows to SongEntity objects and back over one SQLite table whose name comes from
 * AppDatabaseHelper. Every operation fetches the DatabaseManager, takes a readable or writable
 * database from it and hands it back with release() in a finally block, so no database handle is
 * kept between calls. Failures are caught and printed, never thrown: reads then return what was
 * gathered, and writes simply stop. The column names in query and insertAll are written out by
 * hand and must stay matched to each other and to the table.
 */
package com.drabedex.android.guli.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the SongEntity table through the shared DatabaseManager connection.
 */
public class SongDao {

    private AppDatabaseHelper dbHelper;
    private Context context;

    public SongDao(Context context) {
        this.context = context;
        dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * where is raw SQL placed after " where " (an empty string selects every row); args bind its
     * "?" placeholders. Rows come back in the order they were stored.
     */
    public List<SongEntity> query(String where, String... args) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        List<SongEntity> list = new ArrayList<SongEntity>();
        SQLiteDatabase db = mgr.getReadableDb();
        Cursor cursor = null;
        try {
            // A blank or whitespace-only where adds no clause. A null where throws inside the try,
            // lands in the catch and gives an empty list, so pass "" to read every row. Example:
            // query("catid = ?", "5") runs select * on the table where catid = ?, with 5 bound.
            cursor = db.rawQuery("select * from " + AppDatabaseHelper.songTable
                    + (where.trim().length() == 0 ? "" : " where " + where), args);
            // Any failure while reading a row ends in the catch, and the returned list then holds
            // only the rows completed before it.
            while (cursor.moveToNext()) {
                SongEntity song = new SongEntity();
                song.setStates(cursor.getInt(cursor.getColumnIndex("states")));
                song.setCatName(cursor.getString(cursor.getColumnIndex("catName")));
                song.setConid(cursor.getInt(cursor.getColumnIndex("conid")));
                song.setCatid(cursor.getInt(cursor.getColumnIndex("catid")));
                song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                song.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
                song.setPic_s(cursor.getString(cursor.getColumnIndex("pic_s")));
                song.setPic_b(cursor.getString(cursor.getColumnIndex("pic_b")));
                song.setPlayurl(cursor.getString(cursor.getColumnIndex("playurl")));
                song.setPlayurl_h(cursor.getString(cursor.getColumnIndex("playurl_h")));
                song.setStar(cursor.getString(cursor.getColumnIndex("star")));
                song.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                song.setVip_type(cursor.getString(cursor.getColumnIndex("vip_type")));
                song.setParentid(cursor.getString(cursor.getColumnIndex("parentid")));
                list.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cursor is still null when rawQuery itself failed, so only an opened cursor is
            // closed; release() follows either way.
            if (cursor != null) {
                cursor.close();
            }
            mgr.release();
        }
        return list;
    }

    /** Deletes the songs with this content id (conid). */
    public void deleteById(int conid) {
        // delete turns the int into a string, e.g. conid 42 is bound as "42".
        delete("conid = ?", conid);
    }

    public void deleteByStates(int states) {
        delete("states = ?", states);
    }

    public void deleteAll() {
        // A null where with no arguments makes SQLiteDatabase.delete remove every row of the
        // table.
        delete(null);
    }

    /**
     * where uses "?" placeholders, one per element of args. Each argument is converted with
     * String.valueOf because SQLiteDatabase.delete takes only a String array.
     */
    private void delete(String where, Object... args) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            String[] values = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = String.valueOf(args[i]);
            }
            db.delete(AppDatabaseHelper.songTable, where, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mgr.release();
        }
    }

    /** Stores the whole list in one transaction; a null or empty list stores nothing. */
    public void insertAll(List<SongEntity> songs) {
        // Returning early skips fetching the database and opening a transaction that would commit
        // nothing.
        if (songs == null || songs.isEmpty()) {
            return;
        }
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        // All inserts share this transaction, so there is one commit at the end instead of one per
        // row. An exception from any step skips setTransactionSuccessful, so endTransaction rolls
        // every row back.
        db.beginTransaction();
        try {
            for (SongEntity song : songs) {
                ContentValues cv = new ContentValues();
                cv.put("states", song.getStates());
                cv.put("catName", song.getCatName());
                cv.put("conid", song.getConid());
                cv.put("catid", song.getCatid());
                cv.put("title", song.getTitle());
                cv.put("intro", song.getIntro());
                cv.put("pic_s", song.getPic_s());
                cv.put("pic_b", song.getPic_b());
                cv.put("playurl", song.getPlayurl());
                cv.put("playurl_h", song.getPlayurl_h());
                cv.put("star", song.getStar());
                cv.put("sid", song.getSid());
                cv.put("vip_type", song.getVip_type());
                cv.put("parentid", song.getParentid());
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so that row is left out while the others still commit.
                db.insert(AppDatabaseHelper.songTable, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running in the finally block, endTransaction always closes the transaction,
            // committing or rolling back, before release() is called.
            db.endTransaction();
            mgr.release();
        }
    }
}
