/*
 * Small static helpers for the video player: screen measurements, a stored mobile-data consent
 * flag, and an MD5 text digest.
 */
package com.drabedex.qbvideoplayer.utils;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CommonUtil {

    public static int getStatusBarHeight(Context context) {
        // Looks up the status bar height by its resource name in the "android" package; an id of 0
        // means no such resource, so the result is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the user agreed to play over mobile data; asked again when false. */
    public static void save3GConfig(Context context, boolean allowed) {
        context.getSharedPreferences("qbvideoplayer", Context.MODE_PRIVATE).edit().putBoolean("3g", allowed).apply();
    }

    public static boolean get3GConfig(Context context) {
        // Defaults to false, so a preference never saved counts as not allowed.
        return context.getSharedPreferences("qbvideoplayer", Context.MODE_PRIVATE).getBoolean("3g", false);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the number non-negative, and %032x pads with leading zeros, so the
            // text is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // On failure, the result is the decimal hashCode: a key shaped differently from the
            // 32-digit one.
            return String.valueOf(text.hashCode());
        }
    }
}
