/*
 * Hands context and orientation straight to the support library's DividerItemDecoration, which
 * draws the theme's list divider between items.
 */
package com.drabedex.android.guli.view.recyclerview.decoration;

import android.content.Context;

/** The theme's list divider between the items of a list (orientation 1 = vertical). */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
