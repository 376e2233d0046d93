/*
 * Hands out one shared SQLiteDatabase connection and counts how many callers hold it, closing it
 * when the count drops back to zero. When first constructed, it copies a prebuilt database from
 * the raw resources to the app's database path if no file exists there yet. Callers get the
 * singleton through getInstance, call getWritableDb or getReadableDb, and must call release once
 * for each get. The connection itself comes from the SQLiteOpenHelper given on first
 * initialization.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.drabedex.android.guli.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Title: DatabaseManager
 */
public class DatabaseManager {
    public static final String PACKAGE_NAME = "com.drabedex.android.guli";
    public static final String DB_NAME = "guliguli66.db";
    public static final String LEGACY_DB_NAME = "guliguli6.db";
    public static final String DATABASES_DIR = "databases";
    /**
     * Environment.getDataDirectory() is normally "/data". APP_DIR is then
     * "/data/data/com.drabedex.android.guli", and DB_PATH is
     * "/data/data/com.drabedex.android.guli/databases/guliguli66.db".
     */
    public static final String APP_DIR = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME;
    public static final String LEGACY_DB_PATH = APP_DIR + "/" + DATABASES_DIR
            + "/" + LEGACY_DB_NAME;
    public static final String DB_PATH = APP_DIR + "/" + DATABASES_DIR + "/"
            + DB_NAME;
    public static final int BUFFER_SIZE = 5 * 1024;
    /**
     * This handle is opened by copyAndOpenDatabase during construction. It is kept separately from
     * database, which is the reference-counted connection.
     */
    private SQLiteDatabase openedDatabase;

    /**
     * Counts get calls not yet matched by release. For example, two callers get the connection and
     * the count is 2; the first release leaves 1 and the connection open, and the second brings it
     * to 0 and closes it.
     */
    private AtomicInteger refCount = new AtomicInteger();
    private SQLiteDatabase database;

    public DatabaseManager(Context context) {
        // appContext is static and must be set before initDatabase, which reads it.
        appContext = context;
        initDatabase();
    }

    public void initDatabase() {
        // getDatabasePath(DB_NAME) is the same file SQLiteOpenHelper opens for AppDatabaseHelper,
        // because both use the name guliguli66.db.
        openedDatabase = copyAndOpenDatabase(appContext.getDatabasePath(DB_NAME).getPath());
    }
    private SQLiteDatabase copyAndOpenDatabase(String path) {

        SQLiteDatabase database = null;
        try {
            File file = new File(path);
            // The file is seeded from the raw resource only when nothing exists at path. An
            // existing file is never overwritten. The copy goes to a ".part" file that is renamed
            // to path only once complete, so a failed copy leaves no partial database at path.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                File part = new File(path + ".part");
                InputStream is = appContext.getResources().openRawResource(R.raw.guliguli6);//讀取raw下的資料庫
                FileOutputStream fos = new FileOutputStream(part);//產生於手機中的空資料庫
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);//將讀取的檔案 copy到手機的空資料庫中
                }
                fos.close();//關閉相關檔案
                is.close();
                part.renameTo(file);
            }

            // This opens the file whether it was just seeded or already present. Any failure in
            // copying or opening is logged, and null is returned.
            database = SQLiteDatabase.openOrCreateDatabase(path, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private static Context appContext;

    /**
     * The helper is stored only on the first init, so a later call with a different helper changes
     * nothing.
     */
    public static synchronized void init(SQLiteOpenHelper helper,Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
            DatabaseManager.helper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper,Context context) {
        if (instance == null) {
            init(helper,context);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getWritableDb() {
        if (refCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
            database.execSQL("PRAGMA synchronous = OFF;");
        }
        return database;
    }

    /**
     * This shares the counter with getWritableDb. While a writer holds the connection, a reader
     * receives that same connection.
     */
    public synchronized SQLiteDatabase getReadableDb() {
        if (refCount.incrementAndGet() == 1) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    /**
     * Once the count reaches zero the connection is closed, and the next get opens a fresh one
     * through the helper.
     */
    public synchronized void release() {
        if (refCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
