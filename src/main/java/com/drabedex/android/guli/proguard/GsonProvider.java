/*
 * Holds a single Gson, created when the class loads and shared by every caller.
 */
package com.drabedex.android.guli.proguard;

import com.google.gson.Gson;

/** The one Gson the server replies are read and the user is stored with. */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
