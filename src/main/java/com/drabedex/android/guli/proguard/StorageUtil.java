/*
 * Returns the download folder as the video cache folder, creating it and any missing parents
 * first.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import java.io.File;

/** Storage folders. */
public class StorageUtil {
    /** Folder where the player keeps videos while they play: the download folder, as a finished copy counts as a download. */
    public static File getVideoCacheDir(Context ctx) {
        File dir = new File(AppUtils.getDownloadDir(ctx));
        dir.mkdirs();
        return dir;
    }
}
