/*
 * Converts dp to pixels by the screen density: at density 1.5, 10 dp gives 15 px, and 3 dp gives
 * 4.5, rounded up to 5.
 */
package com.drabedex.android.guli.view;

import android.content.res.Resources;

/** Unit conversion for layout sizes. */
public class DisplayUtil {
    /** dp to whole pixels on this screen. */
    public static int dpToPx(Resources resources, float dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
