/*
 * Factory that the banner calls once for each page it creates, to get a fresh BannerViewHolder.
 */
package com.drabedex.android.guli.banner;

/** Makes the holder that builds and fills one banner page. */
public interface CBViewHolderCreator {
    BannerViewHolder createHolder();
}
