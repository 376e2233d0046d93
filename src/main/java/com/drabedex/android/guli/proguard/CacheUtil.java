/*
 * Walks the internal and external cache directories recursively. It either sums file lengths into
 * a readable size string or deletes everything below each directory, keeping the directories
 * themselves.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** Size and clearing of the app's cache folders (internal and external). */
public class CacheUtil {
    /** The cache size as text: "0K" under 1 KB, else two decimals with K, M or G ("1.05M"). */
    public static String getCacheSize(Context ctx) throws Exception {
        // A null external cache directory counts as zero bytes.
        long size = sizeOf(ctx.getCacheDir()) + sizeOf(ctx.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearCache(Context ctx) {
        deleteContents(ctx.getCacheDir());
        deleteContents(ctx.getExternalCacheDir());
    }

    /**
     * Each step divides by 1024 and stops at the first unit whose value is at least 1. For
     * example, 1100000 bytes is 1074.2 K and then 1.049 M, printed as 1.05M.
     */
    static String formatSize(long bytes) {
        double kb = bytes / 1024d;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return round(kb) + "K";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return round(mb) + "M";
        }
        return round(gb) + "G";
    }

    private static String round(double value) {
        // BigDecimal always gives exactly two decimals, so 1024 bytes prints as 1.00K.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be listed, and such a directory adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A child is emptied before it is deleted because File.delete fails on a non-empty
            // directory; the starting directory itself is never removed.
            deleteContents(child);
            child.delete();
        }
    }
}
