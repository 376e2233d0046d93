/*
 * Reads the base URL from private preferences, falling back to the base_url string resource, and
 * joins relative paths onto it. setBaseUrl writes the override that getBaseUrl then prefers.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.R;

/**
 * The app's server address: one setting, the string resource base_url, which a saved preference
 * (set by the start command and the tests) overrides.
 */
public class AppConfig {

    /** Values of the vip_type column. */
    public static final class VipType {
        public static final String VIP = "1";
    }

    private static final String PREFS = "app_config";
    private static final String KEY_BASE_URL = "base_url";

    /** The base URL, ending with "/". */
    public static String getBaseUrl(Context context) {
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        return url != null ? url : context.getString(R.string.base_url);
    }

    public static void setBaseUrl(Context context, String url) {
        // commit writes synchronously, so the new address is in place when this returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, url).commit();
    }

    /** A path without a scheme is taken relative to the base URL; a full URL is left as it is. */
    public static String url(Context context, String path) {
        // Any path containing :// counts as absolute; otherwise it is appended unchanged, so a
        // path starting with a slash after a base ending in one gives a double slash.
        return path.contains("://") ? path : getBaseUrl(context) + path;
    }
}
