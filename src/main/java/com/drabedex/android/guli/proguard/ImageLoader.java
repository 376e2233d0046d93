package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Shows pictures from the net or from resources in image views (universal-image-loader). */
public class ImageLoader {
    /**
     * A fresh options object is built on every call; resource ids are passed to the builder as
     * given.
     */
    private static DisplayImageOptions options(int placeholder, int error) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(error)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void loadImage(Context context, ImageView view, String url) {
        // Passes 0 for both the placeholder and the error image.
        loadImage(context, view, url, 0, 0);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        loadImage(context, view, url, placeholder, placeholder);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder, int error) {
        // getInstance() returns the library's singleton, which the library requires to be
        // initialised before displayImage is called.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(url, view, options(placeholder, error));
    }

    public static void loadImageRes(Context context, ImageView view, int res, int placeholder) {
        loadImageRes(context, view, res, placeholder, placeholder);
    }

    public static void loadImageRes(Context context, ImageView view, int res, int placeholder, int error) {
        loadImage(context, view, "drawable://" + res, placeholder, error);
    }
}
