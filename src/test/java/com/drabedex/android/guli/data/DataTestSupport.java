/*
 * Gives the data tests the application context, a reset of the app's static database singletons,
 * and direct access to the database file that bypasses the app's helper. Tests call newProcess in
 * setUp before any app code touches the database. open and count then work on the raw file, so a
 * test can lay down an old schema or check the rows the app wrote.
 */
package com.drabedex.android.guli.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.proguard.AppDatabaseHelper;
import com.drabedex.android.guli.proguard.DatabaseManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the data tests. */
public final class DataTestSupport {

    private DataTestSupport() {
    }

    /**
     * The app keeps its database helper and connection in static singletons that outlive one test's
     * application; a test that starts afresh drops them, as a new process would.
     */
    public static void newProcess() throws Exception {
        // The fields are cleared by name through reflection, so renaming any of them makes every
        // data test fail in setUp with NoSuchFieldException.
        clear(AppDatabaseHelper.class, "instance");
        clear(DatabaseManager.class, "instance");
        clear(DatabaseManager.class, "helper");
        clear(DatabaseManager.class, "appContext");
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // A null target writes the static field; on an instance field this would throw.
        f.set(null, null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens (creating) a database file of the app directly, as an older version left it. */
    static SQLiteDatabase open(String name) {
        java.io.File file = app().getDatabasePath(name);
        // The databases folder may not exist yet in a new test application.
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    static int count(String sql, String... args) {
        SQLiteDatabase db = open("guliguli66.db");
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
