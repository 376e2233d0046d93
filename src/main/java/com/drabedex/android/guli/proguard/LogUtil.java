/*
 * Writes debug messages under the tag guli; String.valueOf logs a null message as the text null.
 */
package com.drabedex.android.guli.proguard;

import android.util.Log;

/** Debug log of the app. */
public class LogUtil {
    private static final String TAG = "guli";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
