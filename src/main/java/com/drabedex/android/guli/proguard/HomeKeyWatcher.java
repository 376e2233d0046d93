/*
 * Registers one broadcast receiver for screen-on, screen-off and close-system-dialogs broadcasts
 * and maps each one to a listener call. The Home key is recognised from the reason extra of the
 * close-system-dialogs broadcast. startWatch and stopWatch must be called on the same context, and
 * the watching flag makes repeated calls of either harmless.
 */
package com.drabedex.android.guli.proguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Tells a listener when the Home key is pressed (or held) and when the screen turns on or off. */
public class HomeKeyWatcher {
    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private HomeKeyListener listener;
    /**
     * Ensures that register and unregister each happen at most once per start/stop pair, because
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Broadcasts that arrive before a listener is set, or after it is set to null, are
            // ignored.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Any other reason in this broadcast, or a missing reason, triggers nothing.
                if ("homekey".equals(reason)) {
                    listener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    listener.onHomeLongPressed();
                }
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Context.RECEIVER_EXPORTED exists from API 33; older versions use the two-argument
            // registerReceiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
