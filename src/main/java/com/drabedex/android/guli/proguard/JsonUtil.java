/*
 * Converts objects to and from JSON text through one default-configured Gson instance that every
 * call reuses.
 */
package com.drabedex.android.guli.proguard;

import com.google.gson.Gson;

/** JSON text to and from objects. */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
