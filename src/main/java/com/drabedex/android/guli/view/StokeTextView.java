/*
 * Draws each line of text twice per frame: first its outline with a thick stroke in a fixed dark
 * colour, then the normal fill on top through TextView.onDraw. The fill covers the inner half of
 * the stroke.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A title TextView whose letters have a dark outline, so light text stays readable on pictures. */
public class StokeTextView extends TextView {
    private static final int STROKE_COLOR = 0xFF5A3A1A;
    private final float strokeWidth;

    public StokeTextView(Context context) {
        this(context, null);
    }

    public StokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three dp: at density 2 the stroke is 6 pixels wide and centred on the glyph edges, so
        // about 3 pixels show outside the letters.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, so only the normal text is drawn.
        if (layout != null) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(STROKE_COLOR);
            canvas.save();
            // Layout draws at the origin, so the canvas is moved by the padding to line the
            // outline up with the text that super.onDraw places there.
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // The paint is shared with TextView, so it is reset to fill style, hairline width and
            // the saved colour before the fill pass.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
