/*
 * Defines the app's SQLite schema of five tables named after domain classes and opens the database
 * file through SQLiteOpenHelper. One shared instance is kept. The first getInstance call decides
 * whether an upgrade listener is attached, and later calls return that same object whatever they
 * pass. onCreate builds all five tables, while onUpgrade either hands migration to the listener or
 * wipes and rebuilds. The DAOs use the table name constants and pass this helper to
 * DatabaseManager, which opens and closes the connection.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.ClientVersion;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.domain.ThreadInfo;

/**
 * @Title: 自己的DBAdapter
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is set only by the two-argument getInstance when it creates the instance, and is null
     * otherwise.
     */
    private OnUpgradeListener upgradeListener;
    /**
     * This is the same file name as DatabaseManager.DB_NAME, so the file DatabaseManager seeds
     * from the raw resource is the one this helper opens.
     */
    private static final String DB_NAME = "guliguli66.db";

    /**
     * Raising this runs onUpgrade on existing installs. Without a listener, that path drops the
     * tables and creates them again empty.
     */
    private static final int DB_VERSION = 6;

    /**
     * Table names come from the simple class names of the domain types. Renaming one of those
     * classes changes which table the code reads and writes, and onCreate or rebuilds would create
     * a new empty table under the new name.
     */
    public static final String threadTable = ThreadInfo.class.getSimpleName();
    public static final String fileTable = FileModel.class.getSimpleName();
    public static final String songTable = SongEntity.class.getSimpleName();
    public static final String ageTable = AgeEntity.class.getSimpleName();
    public static final String clientVersionTable = ClientVersion.class.getSimpleName();

    /**
     * "create table if not exists" makes each statement a no-op when the table is already present,
     * for example in a seeded file.
     */
    public static final String createClientVersionTableSql = "create table if not exists " + clientVersionTable
            + "(_id integer primary key autoincrement, softname text, android_version text, android_downurl text, app_url text, pc_version text, pc_downurl text,ios_version text,ios_downurl text)";

    /**
     * The columns start, end and finished are declared long, which SQLite does not recognise as a
     * type name, so they get NUMERIC affinity.
     */
    public static final String createThreadTableSql = "create table if not exists " + threadTable
            + "(_id integer primary key autoincrement, id integer, tag text, uri text, start long, end long, " +
            "finished long)";
    public static final String createFileTableSql = "create table if not exists " + fileTable
            + "(_id integer primary key autoincrement, fileid integer, url text, name text, img text, catName text, conid integer, " +
            "catid integer,progress integer,isPaused integer,isWait integer,updateTime text,status integer,downloadPerSize text,states integer,sid text,play_number Integer,vip_type text)";
    public static final String createSongTableSql = "create table if not exists " + songTable
            + "(_id integer primary key autoincrement, states integer, catName text, conid integer, catid integer, title text, intro text" +
            ",pic_s text,pic_b text,playurl text,playurl_h text,star text, sid text,vip_type text,parentid text)";
    public static final String createAgeTableSql = "create table if not exists " + ageTable
            + "(_id integer primary key autoincrement, states integer, catid integer, catname text, introduction text, ads text, catpic text, orders integer,vip_type text,parentid text,cat_num integer)";


    private static final String dropClientVersionTableSql = "drop table if exists " + clientVersionTable;
    private static final String dropThreadTableSql = "drop table if exists " + threadTable;
    private static final String dropFileTableSql = "drop table if exists " + fileTable;
    private static final String dropSongTableSql = "drop table if exists " + songTable;
    private static final String dropAgeTableSql = "drop table if exists " + ageTable;


    /**
     * Holds the single shared helper, created lazily by whichever getInstance overload runs first.
     */
    private static AppDatabaseHelper instance = null;

    private AppDatabaseHelper(Context context, OnUpgradeListener upgradeListener) {
        super(context, DB_NAME, null, DB_VERSION);
        this.upgradeListener = upgradeListener;//数据库升级监听
    }


    private AppDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * If the instance already exists, upgradeListener is ignored. It only takes effect when passed
     * on the very first call.
     */
    public static AppDatabaseHelper getInstance(Context context, OnUpgradeListener upgradeListener) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context, upgradeListener);
        }
        return instance;
    }

    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this when it opens a file whose schema version is 0, such as a new
     * empty file. The create-if-not-exists statements leave tables that are already present
     * untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("==================SQLiteDatabase==Create==");
        db.execSQL(createThreadTableSql);
        db.execSQL(createFileTableSql);
        db.execSQL(createSongTableSql);
        db.execSQL(createAgeTableSql);
        db.execSQL(createClientVersionTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With a listener, the whole migration is handed to it. Without one, every user table is
        // dropped and created again.
        if (upgradeListener != null) {
            upgradeListener.onUpgrade2(db, oldVersion, newVersion);
        } else {
            dropAllTables(db);
            onCreate(db);
        }
    }


    /**
     * Drops every table listed in sqlite_master except sqlite_sequence, which SQLite manages
     * itself and does not allow to be dropped. This includes tables not defined in this class,
     * while onCreate afterwards recreates only the five tables here.
     */
    public void dropAllTables(SQLiteDatabase db) {

        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                db.execSQL("DROP TABLE " + cursor.getString(0));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * The listener receives the open database and both versions, for example 5 and 6. onCreate is
     * not run after it, so the listener alone must leave the schema matching the current create
     * statements.
     */
    public interface OnUpgradeListener {
        void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion);
    }

}
