/*
 * Callback that a banner page calls when tapped, passing its index in the data list.
 */
package com.drabedex.android.guli.banner;

/** A tap on the banner page at position. */
public interface OnBannerItemClickListener {
    void onItemClick(int position);
}
