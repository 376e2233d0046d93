/*
 * Fluent wrapper over universal-image-loader: with creates a new request, load stores the address,
 * and into displays it with the library's default options.
 */
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.widget.ImageView;

/** Chained image request: with(activity).load(url).into(imageView), shown through the image loader. */
public class ImageRequests {
    private String url;

    public static ImageRequests with(Activity activity) {
        return new ImageRequests();
    }

    public ImageRequests load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView imageView) {
        // load must come before into, since url is only set there.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
