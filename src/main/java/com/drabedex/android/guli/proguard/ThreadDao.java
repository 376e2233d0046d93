/*
 * Persists per-thread download progress in one SQLite table so that a download can resume.
 * saveThread inserts a row, updateProgress changes only its finished count, and deleteByUrl drops
 * every row of one download together. Each method borrows a database from DatabaseManager and
 * returns it with release() in a finally block. Errors are printed and swallowed, so writes fail
 * silently and reads return what was gathered. A row is picked by the uri column together with the
 * integer id.
 */
package com.drabedex.android.guli.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.domain.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Resume data of downloads: the ThreadInfo table, one row per download thread, keyed by the
 * download's url (column uri) and the thread id.
 */
public class ThreadDao {

    private AppDatabaseHelper dbHelper;
    private Context context;

    public ThreadDao(Context context) {
        this.context = context;
        dbHelper = AppDatabaseHelper.getInstance(context);
    }

    public void saveThread(ThreadInfo info) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            // The id is stored as ThreadInfo gives it. insert does not check for an existing uri
            // and id pair, but hasThread can tell whether that pair is already stored.
            cv.put("id", info.getId());
            cv.put("tag", info.getTag());
            cv.put("uri", info.getUri());
            cv.put("start", info.getStart());
            cv.put("end", info.getEnd());
            cv.put("finished", info.getFinished());
            db.insert(AppDatabaseHelper.threadTable, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mgr.release();
        }
    }

    public void deleteByUrl(String url) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            // Removes every thread row of this url at once, e.g. all three rows of a download
            // split over three threads.
            db.delete(AppDatabaseHelper.threadTable, "uri = ?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mgr.release();
        }
    }

    public void updateProgress(String url, int threadId, long finished) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            // Only finished changes; start and end stay as saved. If no row has this uri and id,
            // update changes nothing and no row is added.
            cv.put("finished", finished);
            db.update(AppDatabaseHelper.threadTable, cv, "uri = ? and id = ?",
                    new String[]{url, String.valueOf(threadId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mgr.release();
        }
    }

    public List<ThreadInfo> queryByUrl(String url) {
        return query("uri = ?", url);
    }

    public List<ThreadInfo> queryAll() {
        // A null selection with no arguments reads every row of the table.
        return query(null);
    }

    public boolean hasThread(String url, int threadId) {
        // The thread id is bound as a string, e.g. 2 becomes "2". Any matching row makes the
        // result true.
        return !query("uri = ? and id = ?", url, String.valueOf(threadId)).isEmpty();
    }

    private List<ThreadInfo> query(String where, String... args) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getReadableDb();
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        Cursor cursor = null;
        try {
            // Null columns reads all of them. Ordering by id returns the rows of a download in
            // thread order, e.g. threads 0, 1, 2.
            cursor = db.query(AppDatabaseHelper.threadTable, null, where, args, null, null, "id");
            while (cursor.moveToNext()) {
                ThreadInfo info = new ThreadInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                info.setUri(cursor.getString(cursor.getColumnIndex("uri")));
                info.setStart(cursor.getLong(cursor.getColumnIndex("start")));
                info.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
                info.setFinished(cursor.getLong(cursor.getColumnIndex("finished")));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cursor stays null when db.query failed, so only an opened cursor is closed.
            if (cursor != null) {
                cursor.close();
            }
            mgr.release();
        }
        return list;
    }
}
