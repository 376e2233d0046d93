/*
 * Static helpers: isEmpty treats null and whitespace-only text alike, and toInt throws
 * NullPointerException on null.
 */
package com.drabedex.android.guli.proguard;

/** Small parsing helpers for the ad settings read from the preferences. */
public class ConfigParser {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The trimmed value as an int; a value that is no number throws NumberFormatException. */
    public static int toInt(String value) {
        return Integer.parseInt(value.trim());
    }
}
