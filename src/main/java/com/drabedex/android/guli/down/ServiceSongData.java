/*
 * Replaces the catalogue tables with the rows of a database shipped as a raw resource.
 * onStartCommand does the work on a worker thread. reload copies the resource to a file and
 * attaches it as schema seed. In one transaction it empties the age and song tables and refills
 * them from seed by named columns, so other tables of the app database stay as they are. The
 * service then stops for this start id.
 */
package com.drabedex.android.guli.down;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.proguard.AppDatabaseHelper;
import com.drabedex.android.guli.proguard.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reloads the catalogue (tables AgeEntity and SongEntity) from the bundled database raw/guliguli6,
 * off the main thread, then stops. Downloads, favourites and history (FileModel) are kept.
 */
public class ServiceSongData extends Service {

    /**
     * Columns are copied by name from seed into the same table, so both databases must have each
     * of them; columns not listed take their defaults.
     */
    private static final String AGE_COLUMNS = "states, catid, catname, introduction, ads, catpic, orders, vip_type, parentid, cat_num";
    private static final String SONG_COLUMNS = "states, catName, conid, catid, title, intro, pic_s, pic_b, playurl, playurl_h, star, sid, vip_type, parentid";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The copy does file and database work, so it runs off the main thread; stopSelf(startId)
        // stops the service only when no later start has come in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reload();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    void reload() {
        DatabaseManager mgr = DatabaseManager.getInstance(AppDatabaseHelper.getInstance(this), this);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            File seed = getDatabasePath(DatabaseManager.LEGACY_DB_NAME);
            seed.getParentFile().mkdirs();
            InputStream in = getResources().openRawResource(R.raw.guliguli6);
            // The seed file is rewritten from the resource on every reload.
            FileOutputStream out = new FileOutputStream(seed);
            byte[] buffer = new byte[DatabaseManager.BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            // SQLite allows neither ATTACH nor DETACH inside a transaction, so the attach comes
            // before beginTransaction and the detach after endTransaction.
            db.execSQL("attach database ? as seed", new Object[]{seed.getPath()});
            db.beginTransaction();
            try {
                copyTable(db, AppDatabaseHelper.ageTable, AGE_COLUMNS);
                copyTable(db, AppDatabaseHelper.songTable, SONG_COLUMNS);
                // Without this mark endTransaction rolls back both copies, so a failure in either
                // table leaves the old catalogue whole.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.execSQL("detach database seed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mgr.release();
        }
    }

    private static void copyTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("delete from " + table);
        db.execSQL("insert into " + table + "(" + columns + ") select " + columns + " from seed." + table);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
