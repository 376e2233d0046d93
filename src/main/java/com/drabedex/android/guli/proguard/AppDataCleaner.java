/*
 * A lazily created singleton over the session_flags preferences. It reads booleans with a default
 * of false, writes them asynchronously and can clear them all at once.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags of the signed-in session (e.g. the agreement accepted at registration); cleared at logout. */
public class AppDataCleaner {
    private static AppDataCleaner instance;
    private final SharedPreferences prefs;

    private AppDataCleaner(Context ctx) {
        // The application context is kept, so the singleton does not hold on to an Activity passed
        // in.
        prefs = ctx.getApplicationContext().getSharedPreferences("session_flags", Context.MODE_PRIVATE);
    }

    public static synchronized AppDataCleaner getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppDataCleaner(ctx);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
