/*
 * Base class for the player tests. Before each test it resets app data, starts the test server,
 * reports every shadowed media source as 5 s long, and makes WiFi the active network. Its builders
 * produce the intents that callers send, and start() keeps the controller so that @After can
 * destroy the activity and release the players, which are held statically and outlive it. The
 * waiting helpers advance the main-looper clock in 50 ms steps and sleep briefly on the real clock
 * each step, so background threads make progress; playing() and playToEnd() read the shared
 * GSYVideoManager player.
 */
package com.drabedex.android.guli.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.data.DataTestSupport;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.PlayListEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.qbvideoplayer.GSYVideoManager;
import com.drabedex.qbvideoplayer.GSYVideoPlayer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Starts the player as its callers do, with every video 5 s long, and waits for what it shows. */
public abstract class VideoTestSupport {
    /**
     * Used both as the reported media length and as the bound for playToEnd.
     */
    static final int VIDEO_MS = 5000;
    Application app;
    /**
     * Set by start(); null until then, or when a test clears it.
     */
    ActivityController<VideoViewPlayer> controller;

    @Before
    public void setUpPlayer() throws Exception {
        // Runs before the application is fetched, so the test gets fresh data.
        DataTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        // Every data source reports 5000 ms duration and a preparation delay of 0, so preparing
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        // Connectivity queries then see a connected WiFi network.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDownPlayer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Players are held statically, so they are released here, and the idle lets the posted
        // release work run before the next test.
        GSYVideoPlayer.releaseAllVideos();
        idle(100);
    }

    /**
     * type is a ConnectivityManager TYPE_ constant; the network is always reported as connected
     * and available.
     */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A signed-in user (stored as the login screen stores it); returns the phone. */
    String login(String phone) {
        // The server's addUser answer is parsed as the user JSON; checked exceptions from saving
        // are wrapped so callers need no throws clause.
        UserEntity user = new Gson().fromJson(TestServer.server().addUser(phone, "secret1"), UserEntity.class);
        try {
            AppUtils.saveUserInfo(app, new Gson(), user);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppUtils.setIntPref(app, 1, "isLogin");
        return phone;
    }

    static Intent category(String catid, int pos, Boolean record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayer.class);
        intent.putExtra("catid", catid);
        intent.putExtra("pos", pos);
        // A null record leaves the extra unset, so the activity's own default applies.
        if (record != null) {
            intent.putExtra("record_is_or_no", record.booleanValue());
        }
        return intent;
    }

    /** As the downloads screen starts it: type 2 with the files (on the server) to play from pos. */
    static Intent playlist(int pos, String... names) {
        // Used for its returned base URL; for example, the name "a" gives base + "media/a.mp4",
        // with sid "a".
        String base = TestServer.start();
        List<FileModel> files = new ArrayList<>();
        for (String n : names) {
            FileModel f = new FileModel();
            f.setName(n);
            f.setUrl(base + "media/" + n + ".mp4");
            f.setSid(n);
            files.add(f);
        }
        PlayListEntity list = new PlayListEntity();
        list.setFilelist(files);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayer.class);
        intent.putExtra("playlist", list);
        intent.putExtra("record_is_or_no", true);
        intent.putExtra("type", 2);
        intent.putExtra("pos", pos);
        return intent;
    }

    VideoViewPlayer start(Intent intent) {
        // setup() takes the activity through create to a visible resume; the controller is kept
        // for teardown.
        controller = Robolectric.buildActivity(VideoViewPlayer.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper (clock included) for ms, letting background work finish meanwhile. */
    static void idle(long ms) {
        // Rounds up to whole 50 ms steps: 100 gives 2 steps, 30 gives 1, and 0 gives none.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The 10 ms real sleep lets background threads, such as preparation and network
                // work, advance between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles (up to 3 s of clock) until a video is playing. */
    static void untilPlaying() {
        // At most 60 rounds of 50 ms, which is 3 s of clock; it returns silently if nothing plays,
        // so callers assert afterwards.
        for (int i = 0; i < 60 && !playing(); i++) {
            idle(50);
        }
    }

    static boolean playing() {
        // Null until the manager has created a player.
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        return mp != null && mp.isPlaying();
    }

    /** Plays the current video to its end and lets the next one (if any) start. */
    static void playToEnd() {
        IjkMediaPlayer current = GSYVideoManager.instance().getMediaPlayer();
        // The loop runs (5000 + 1000) / 50 = 120 steps, 6 s of clock, one second past the video's
        // length. It stops early once a different player instance is playing; if none follows, it
        // uses the full 6 s.
        for (int i = 0; i < (VIDEO_MS + 1000) / 50; i++) {
            idle(50);
            if (GSYVideoManager.instance().getMediaPlayer() != current && playing()) {
                return;
            }
        }
    }

    static String title(VideoViewPlayer a) {
        return ((TextView) a.findViewById(R.id.text_video_play_name_latest)).getText().toString();
    }

    static int listCount(VideoViewPlayer a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.recycle_view_video)).getAdapter();
        // A recycler with no adapter yet counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
