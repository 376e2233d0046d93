/*
 * Wraps a centred toast whose show and cancel are posted to a Handler on the main looper. Whatever
 * thread calls them, they run on the main thread in the order they were called.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** A centred text toast that may be shown and cancelled from any thread (timers use it). */
public class CustomToast2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Toast toast;

    private CustomToast2(Toast toast) {
        this.toast = toast;
    }

    /**
     * makeText builds the toast on the caller's thread; only show and cancel are posted.
     */
    public static CustomToast2 makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return new CustomToast2(toast);
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        });
    }

    public void cancel() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        });
    }
}
