/*
 * Builds a toast whose view is replaced by a rounded, translucent dark box holding a white,
 * centred TextView with the icon drawn above the text. The toast is then centred on the screen;
 * callers create it with makeText and call show.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A centred toast with an icon above its text (the player's mode hints). */
public class CustomToast {
    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration, int iconRes) {
        Toast toast = Toast.makeText(context, text, duration);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding, corner radius and icon gap all scale with density: at density 2, pad is 24
        // pixels, the radius 24 and the gap 12.
        int pad = Math.round(12 * density);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        // The icon is the top compound drawable; iconRes 0 leaves the text without one.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tv.setCompoundDrawablePadding(pad / 2);
        LinearLayout box = new LinearLayout(context);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad);
        box.setBackgroundDrawable(bg);
        box.addView(tv);
        toast.setView(box);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return new CustomToast(toast);
    }

    public void show() {
        toast.show();
    }
}
