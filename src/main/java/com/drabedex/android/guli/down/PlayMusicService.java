/*
 * Plays one narration at a time on a single MediaPlayer, created in onCreate and released in
 * onDestroy. Each start intent may replace the page list and position, then plays, pauses or
 * stops. A separate broadcast switches between manual and auto mode. When a sound ends in auto
 * mode, the completion listener advances position and broadcasts the new page but plays nothing
 * itself, so the next sound starts only when the reader sends its url.
 */
package com.drabedex.android.guli.down;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import com.drabedex.android.guli.domain.PictureBookEntity;
import com.drabedex.android.guli.domain.PictureBookList;
import com.drabedex.android.guli.proguard.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the narration of a picture-book page. Start extras: "MSG" 0 play "url" (with the book's
 * "pictureBookList" and the page's "listPosition"), 1 pause, 2 stop. The broadcast CTL_ACTION with
 * "control" 1 (manual) or 2 (auto) sets the mode; in auto mode a finished page is followed by the next:
 * UPDATE_ACTION with "current" tells the reader to turn to it, and the reader asks for its sound.
 */
public class PlayMusicService extends Service {
    public static final String CTL_ACTION = "com.drabedex.android.guli.down.action.CTL_ACTION";
    public static final String UPDATE_ACTION = "com.drabedex.android.guli.down.action.UPDATE_ACTION";

    private MediaPlayer player;
    private List<PictureBookEntity> pages = new ArrayList<PictureBookEntity>();
    private int position;
    /**
     * 1 is manual mode, so pages never advance on their own until a CTL_ACTION sets 2.
     */
    private int control = 1;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "control" falls back to manual mode.
            control = intent.getIntExtra("control", 1);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops at the last page: with 5 pages and position 4, nothing is sent.
                if (control == 2 && position + 1 < pages.size()) {
                    position++;
                    Intent update = new Intent(UPDATE_ACTION);
                    update.putExtra("current", position);
                    sendBroadcast(update);
                }
            }
        });
        IntentFilter filter = new IntentFilter(CTL_ACTION);
        // From API 33 on, the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        PictureBookList list = (PictureBookList) intent.getSerializableExtra("pictureBookList");
        // A start without a list keeps the previous pages, and a start without "listPosition"
        // keeps the current position.
        if (list != null && list.getData() != null) {
            pages = list.getData();
        }
        position = intent.getIntExtra("listPosition", position);
        // A missing "MSG" counts as 0, which plays.
        switch (intent.getIntExtra("MSG", 0)) {
            case 0:
                play(intent.getStringExtra("url"));
                break;
            case 1:
                // pause is called only while playing, which keeps it out of player states where
                // pause is not allowed.
                if (player.isPlaying()) {
                    player.pause();
                }
                break;
            case 2:
                player.stop();
                break;
        }
        return START_NOT_STICKY;
    }

    private void play(String url) {
        try {
            // The player is reused, so it is reset before each new source. prepare is synchronous,
            // so start runs only once the source is ready; a failure is only logged.
            player.reset();
            player.setDataSource(url);
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.debug("cannot play " + url + ": " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
        player.release();
    }
}
