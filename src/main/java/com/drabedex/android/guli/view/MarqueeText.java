/*
 * Reports itself focused at all times, because TextView runs its marquee scrolling only for a
 * focused or selected view.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that scrolls a long text (marquee) without having the focus.
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
