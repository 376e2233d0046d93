/*
 * SQLiteOpenHelper over the copied catalogue file at schema version 6, kept only for reads.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the copy of the bundled catalogue database (raw guliguli6, copied to
 * DatabaseManager.LEGACY_DB_NAME), the source the upgrade reloads AgeEntity and SongEntity from.
 * It is only read: it brings its own tables, so creating and upgrading do nothing.
 */
public class LegacyDbHelper extends SQLiteOpenHelper {

    public LegacyDbHelper(Context context) {
        // If the file's stored version is below 6, the empty onUpgrade runs and SQLiteOpenHelper
        // simply raises the version.
        super(context, DatabaseManager.LEGACY_DB_NAME, null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
