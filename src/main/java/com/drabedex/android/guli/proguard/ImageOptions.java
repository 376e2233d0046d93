package com.drabedex.android.guli.proguard;

import android.Manifest;

/** Options of picking a picture. */
public class ImageOptions {
    /** The permission groups needed to pick a picture. */
    public static class Options {
        /** From the album: the storage permissions. */
        public static final String[] maxCount = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        /** With the camera. */
        public static final String[] minCount = {Manifest.permission.CAMERA};
    }
}
