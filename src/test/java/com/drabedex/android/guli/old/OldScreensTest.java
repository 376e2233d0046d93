/*
 * Drives the app's older screens under Robolectric: each test builds an activity from an intent,
 * clicks its views, and checks the intents it starts, the preferences it stores, Dao rows and the
 * files on disk. The main looper is paused, so idle advances virtual time to fire posted and
 * delayed callbacks. Downloads run on real threads, so those tests mix real sleeps with short
 * idles. Songs, database rows, downloaded files and preferences are seeded before the activity
 * under test is set up, so the screen sees them as soon as it is created.
 */
package com.drabedex.android.guli.old;

import static com.drabedex.android.guli.old.OldTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabedex.android.guli.InitActivity;
import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.SetActivity;
import com.drabedex.android.guli.StoryListActivity;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.UserActivity;
import com.drabedex.android.guli.VideoPlayer;
import com.drabedex.android.guli.WelcomeActivity;
import com.drabedex.android.guli.activity.AboutActivity;
import com.drabedex.android.guli.activity.ConversationDetailActivity;
import com.drabedex.android.guli.adapter.FavAdapter;
import com.drabedex.android.guli.adapter.OutLineAdapter;
import com.drabedex.android.guli.adapter.RemendFavAdapter;
import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.service.SleepServer;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.util.SoundManager;
import com.drabedex.android.guli.util.Tools;
import com.drabedex.android.guli.view.UITableView;
import com.drabedex.android.guli.view.VideoView;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * Context for every intent, Dao and preference call in the tests, so all of them act on the
     * same application state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due, e.g.
     * idle(1500) fires a postDelayed of 1500 ms or less; no real time passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops the next intent this activity started, or null if none is queued; each call consumes
     * one, so checking twice needs two starts.
     */
    private Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Throws a NullPointerException for an intent without a component, so it suits only the
     * explicit intents these screens start.
     */
    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void w1_logoutBackOpensWelcomeWhichPlaysIntroAndGoesOnToGuideWhenVideoFails() {
        // The UserActivity from the activity package, opened with type 1; its back image must
        // start WelcomeActivity, whose intent is then replayed to build that screen.
        com.drabedex.android.guli.activity.UserActivity me = Robolectric.buildActivity(
                com.drabedex.android.guli.activity.UserActivity.class,
                new Intent(app, com.drabedex.android.guli.activity.UserActivity.class).putExtra("type", 1)).setup().get();
        me.findViewById(R.id.back_img).performClick();
        Intent welcome = next(me);
        assertEquals(WelcomeActivity.class.getName(), cls(welcome));

        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ShadowVideoView video = shadowOf(first(w, VideoView.class));
        // The intro starts after a delay, so 1500 ms of looper time must pass before the video has
        // its raw resource URI.
        idle(1500);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.android_version, video.getVideoURIString());
        // Playing alone starts nothing; the screen moves on only through the error callback raised
        // next.
        assertNull(next(w));
        // A failed intro must start InitActivity within 500 ms and finish the welcome screen.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(500);
        assertEquals(InitActivity.class.getName(), cls(next(w)));
        assertTrue(w.isFinishing());
    }

    @Test
    public void w1_destroyedWelcomeNeitherPlaysNorMovesOn() {
        Intent intent = new Intent(app, WelcomeActivity.class);
        ActivityController<WelcomeActivity> early = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        ShadowVideoView video = shadowOf(first(early.get(), VideoView.class));
        // Destroyed before its delay elapses, the screen must drop the pending start: even after
        // 2000 ms the video was never given a URI.
        early.pause().stop().destroy();
        idle(2000);
        assertNull(video.getVideoURIString());

        // Second case: the error arrives and the screen is destroyed within the follow-up delay,
        // so after another second nothing may have been started.
        ActivityController<WelcomeActivity> late = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        idle(1500);
        shadowOf(first(late.get(), VideoView.class)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        late.pause().stop().destroy();
        idle(1000);
        assertNull(next(late.get()));
    }

    @Test
    public void w2_guideOnFirstRunThenStraightToMain() {
        // On first run the guide shows five pages with one indicator dot each.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, new Intent(app, InitActivity.class)).setup().get();
        ViewPager pager = init.findViewById(R.id.pager);
        LinearLayout dots = init.findViewById(R.id.lin_flow);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // Paging to the last item turns dot 4 on and dot 0 off, checked through the drawable
        // resource each dot background was created from.
        pager.setCurrentItem(4);
        idle(100);
        assertEquals(R.drawable.slion, shadowOf(dots.getChildAt(4).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.slioff, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // The guide holds a single Button; clicking it opens MainActivity and finishes the guide.
        first(init, Button.class).performClick();
        assertEquals(MainActivity.class.getName(), cls(next(init)));
        assertTrue(init.isFinishing());

        // A second launch in the same test must forward to MainActivity at once and finish, with
        // no Button in its views, because the first run was already recorded.
        InitActivity again = Robolectric.buildActivity(InitActivity.class, new Intent(app, InitActivity.class)).setup().get();
        assertEquals(MainActivity.class.getName(), cls(next(again)));
        assertTrue(again.isFinishing());
        assertTrue(all(again.getWindow().getDecorView(), Button.class).isEmpty());
    }

    @Test
    public void o5_settingsSwitchesSleepTimeAboutAndFeedback() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
        View root = set.getWindow().getDecorView();
        UITableView table = first(set, UITableView.class);
        // The table holds five rows, indexed 0 to 4: mobile data, notification, sleep time, about
        // and feedback, as the clicks below use them.
        assertEquals(5, table.getChildCount());
        // The image tagged chevron0 shows row 0's state: woff before the click, won after it,
        // while the stored setting reads false.
        ImageView g3 = (ImageView) table.findViewWithTag("chevron0");
        assertEquals(R.drawable.woff, shadowOf(g3.getDrawable()).getCreatedFromResId());
        table.getChildAt(0).performClick();
        assertFalse(Tools.getIS3G(app));
        assertEquals(R.drawable.won, shadowOf(g3.getDrawable()).getCreatedFromResId());
        table.getChildAt(1).performClick();
        assertFalse(Tools.getIsNotification(app));

        // These two switches are found by their shown label, not by table index.
        text(root, "背景音乐").performClick();
        assertFalse(Tools.getIsSound(app));
        text(root, "按键音").performClick();
        assertFalse(Tools.getIsAnSound(app));

        // Row 2 opens the sleep dialog, and with no choice stored yet two_iv marks the current
        // option.
        table.getChildAt(2).performClick();
        Dialog sleep = ShadowDialog.getLatestDialog();
        assertTrue(sleep.isShowing());
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.two_iv).getVisibility());
        // Picking three_layout stores 45 x 60 = 2700 seconds and closes the dialog; reopening the
        // same Dialog object moves the mark from two_iv to three_iv.
        sleep.findViewById(R.id.three_layout).performClick();
        assertEquals(45 * 60, Tools.distanctSleep(app));
        assertFalse(sleep.isShowing());
        table.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.three_iv).getVisibility());
        assertEquals(View.GONE, sleep.findViewById(R.id.two_iv).getVisibility());

        // Row 3 opens AboutActivity and row 4 opens a conversation screen that must carry a
        // conversation_id extra.
        table.getChildAt(3).performClick();
        assertEquals(AboutActivity.class.getName(), cls(next(set)));
        table.getChildAt(4).performClick();
        Intent feedback = next(set);
        assertEquals(ConversationDetailActivity.class.getName(), cls(feedback));
        assertNotNull(feedback.getStringExtra("conversation_id"));
    }

    @Test
    public void o6_personalCentreDownloadsDeleteAndFavourites() throws Exception {
        // Both songs are stored as downloaded and as played, each with a three-byte local file;
        // only b is a favourite.
        Dao dao = new Dao(app);
        SongEntity a = song(1, 1880, "小星星", "http://songs.example/media/a.mp4");
        SongEntity b = song(2, 1880, "两只老虎", "http://songs.example/media/b.mp4");
        for (SongEntity s : new SongEntity[]{a, b}) {
            dao.saveDOWNSong(s);
            dao.savePlaySong(s);
            download(s);
        }
        dao.saveFavSong(b);

        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)).setup().get();
        idle(100);
        View root = user.getWindow().getDecorView();
        GridView downs = null, favs = null;
        // Both lists are GridViews, so they are told apart by their adapter type.
        for (GridView g : all(root, GridView.class)) {
            if (g.getAdapter() instanceof OutLineAdapter) downs = g;
            if (g.getAdapter() instanceof FavAdapter) favs = g;
        }
        assertEquals(2, downs.getAdapter().getCount());

        // The first click only enters edit mode, which shows a cancel label; a cell must then be
        // selected before the same label is clicked again.
        text(root, "删除").performClick();
        assertNotNull(text(root, "取消"));
        idle(100);
        ((ViewGroup) downs.getChildAt(0)).getChildAt(1).performClick();
        // With the first cell selected, the second click asks for confirmation; the positive
        // button must drop a's row and file, keep b, and shrink the grid to one cell.
        text(root, "删除").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, dao.getDOWNSong().size());
        assertEquals(2, dao.getDOWNSong().get(0).getConid());
        assertFalse(local(a).exists());
        assertTrue(local(b).exists());
        assertEquals(1, downs.getAdapter().getCount());

        // The favourites tab lists only b, the one song saved with saveFavSong.
        text(root, "我的最爱").performClick();
        idle(100);
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("两只老虎", ((SongEntity) favs.getAdapter().getItem(0)).getTitle());
        // The info tab shows the not-logged-in label, since the test signs nobody in.
        text(root, "个人信息").performClick();
        idle(100);
        assertNotNull(text(root, "未登录"));
    }

    @Test
    public void o6_personalCentreListsADownloadMadeWhileItWasAway() throws Exception {
        Dao dao = new Dao(app);
        SongEntity a = song(5, 1880, "小星星", "http://songs.example/media/r_a.mp4");
        SongEntity b = song(6, 1880, "两只老虎", "http://songs.example/media/r_b.mp4");
        dao.saveDOWNSong(a);
        download(a);
        ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)).setup();
        idle(100);
        GridView downs = null;
        for (GridView g : all(c.get().getWindow().getDecorView(), GridView.class)) {
            if (g.getAdapter() instanceof OutLineAdapter) downs = g;
        }
        assertEquals(1, downs.getChildCount());

        // While the screen is stopped a second download is added; restart, start and resume must
        // refresh the same grid to two cells, with b second.
        c.pause().stop();
        dao.saveDOWNSong(b);
        download(b);
        c.restart().start().resume();
        idle(100);
        assertEquals(2, downs.getChildCount());
        assertEquals("两只老虎", ((SongEntity) downs.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void o6_recommendedAppWithoutLauncherEntryOpensNothing() {
        // The package is installed without any launcher activity, so tapping the cell's open
        // button (child 2) must start nothing at all.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.nolauncher";
        shadowOf(app.getPackageManager()).installPackage(info);
        SongEntity s = song(7, 0, "应用", "http://apps.example/nolauncher.apk");
        s.setPic_b(info.packageName);
        RemendFavAdapter adapter = new RemendFavAdapter(app, Collections.singletonList(s));
        ViewGroup cell = (ViewGroup) adapter.getView(0, null, new LinearLayout(app));
        cell.getChildAt(2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void o7_storyListPlaysDownloadedAsksForSettingsOnMobileDataAndDownloads() throws Exception {
        // Starts the local test server and returns its base URL, so the media URLs below are
        // really fetched.
        String base = TestServer.start();
        SongEntity a = song(11, 1880, "小星星", base + "media/story_a.mp4");
        SongEntity b = song(12, 1880, "两只老虎", base + "media/story_b.mp4");
        // Both songs are bundled for the category but only a has a local file, so a plays at once
        // and b must be downloaded.
        localSongs(app, a, b);
        download(a);

        StoryListActivity list = Robolectric.buildActivity(StoryListActivity.class, storyList(app, 1880, "儿歌")).setup().get();
        idle(100);
        View root = list.getWindow().getDecorView();
        assertNotNull(text(root, "儿歌"));
        GridView grid = first(list, GridView.class);
        assertEquals(2, grid.getAdapter().getCount());

        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // Tapping the downloaded a starts VideoPlayer with the song and type 1, and a is listed
        // among the downloads.
        Intent play = next(list);
        assertEquals(VideoPlayer.class.getName(), cls(play));
        assertEquals(11, ((SongEntity) play.getSerializableExtra("songEntity")).getConid());
        assertEquals(1, play.getIntExtra("type", -1));
        assertEquals(11, new Dao(app).getDOWNSong().get(0).getConid());

        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        // With mobile data still allowed by default, tapping b shows a dialog whose button opens
        // the settings screen; nothing is fetched, so b has no file.
        ShadowDialog.getLatestDialog().findViewById(R.id.cteate_activity_album_layout).performClick();
        assertEquals(SetActivity.class.getName(), cls(next(list)));
        assertFalse(local(b).exists());

        // Once close3G is called, the same tap downloads b: the dialog shows its title and reaches
        // 100%, the file matches the served bytes, the player starts with b, and two songs are
        // listed as downloaded.
        Tools.close3G(app);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        Dialog down = ShadowDialog.getLatestDialog();
        assertEquals("两只老虎", ((TextView) down.findViewById(R.id.tv_title)).getText().toString());
        // The download runs on a real thread, so this polls for up to 800 x 25 ms = 20 s of real
        // time.
        Intent played = untilStarted(list, 800);
        assertEquals(12, ((SongEntity) played.getSerializableExtra("songEntity")).getConid());
        assertEquals(TestServer.server().media("story_b.mp4").length, local(b).length());
        assertEquals("100%", ((TextView) down.findViewById(R.id.trackrow_tv)).getText().toString());
        assertEquals(2, new Dao(app).getDOWNSong().size());
    }

    @Test
    public void o7_failedDownloadDeletesOnlyItsOwnFileAfterTheGridRebindsAnotherCell() throws Exception {
        // The bad URL has no scheme or real host, so its download fails, while a keeps its local
        // copy.
        SongEntity bad = song(41, 1881, "坏链接", "no-such-host/c.mp4");
        SongEntity a = song(42, 1881, "小星星", "http://songs.example/media/keep_a.mp4");
        localSongs(app, bad, a);
        download(a);
        Tools.close3G(app);
        StoryListActivity list = Robolectric.buildActivity(StoryListActivity.class, storyList(app, 1881, "儿歌")).setup().get();
        idle(100);
        GridView grid = first(list, GridView.class);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // Rebinding cell 1 through the adapter while cell 0's download is running must not turn
        // the failure's cleanup onto a's file.
        grid.getAdapter().getView(1, null, grid);
        // 300 ms of real time lets the download thread fail, and the 10 ms idle runs whatever it
        // posted to the main thread.
        Thread.sleep(300);
        idle(10);
        assertTrue(local(a).exists());
    }

    @Test
    public void o7_downloadWithoutContentLengthCompletesAndPlays() throws Exception {
        byte[] body = new byte[20000];
        // Port 0 lets the system pick a free port, which the song URL reads back from getAddress.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A length of 0 makes this HttpServer send a chunked body with no Content-Length, so
            // the client cannot know the size in advance.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(body);
            ex.close();
        });
        chunked.start();
        try {
            SongEntity c = song(43, 1882, "数鸭子", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/media/chunked.mp4");
            localSongs(app, c);
            Tools.close3G(app);
            StoryListActivity list = Robolectric.buildActivity(StoryListActivity.class, storyList(app, 1882, "儿歌")).setup().get();
            idle(100);
            ((ViewGroup) first(list, GridView.class).getChildAt(0)).getChildAt(1).performClick();
            Intent played = untilStarted(list, 400);
            assertEquals(43, ((SongEntity) played.getSerializableExtra("songEntity")).getConid());
            assertEquals(body.length, local(c).length());
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            chunked.stop(0);
        }
    }

    @Test
    public void o8_playerLocalCopyFavouriteLockVolumeLoopsCorruptFileAndBanner() throws Exception {
        Dao dao = new Dao(app);
        SongEntity a = song(21, 1880, "小星星", "http://songs.example/media/p_a.mp4");
        SongEntity b = song(22, 1880, "两只老虎", "http://songs.example/media/p_b.mp4");
        dao.savePlaySong(a);
        dao.savePlaySong(b);
        dao.saveDOWNSong(a);
        File fileA = download(a);
        // Seeds a string preference before the player is built; the banner checks at the end run
        // with it in place.
        AppUtils.setStringPref(app, "1,1,app,pos", "ads_qq");

        VideoPlayer p = Robolectric.buildActivity(VideoPlayer.class, new Intent(app, VideoPlayer.class)
                .putExtra("songEntity", a).putExtra("type", 1)).setup().get();
        ShadowVideoView video = shadowOf(first(p, VideoView.class));
        // Because a has a local copy, the player is given the file path rather than the remote
        // URL.
        assertEquals(fileA.getPath(), video.getVideoPath());

        ((View) ReflectionHelpers.getField(p, "ib_fav")).performClick();
        // The favourite button stores song 21, which is checked later after the corrupt-file
        // error.
        assertTrue(dao.isHasSong("21"));

        // The lock icon hides the top bar and shows a separate unlock icon; clicking that icon
        // brings the bar back.
        View top = ReflectionHelpers.getField(p, "videoplayer_top_layout");
        View unlock = ReflectionHelpers.getField(p, "iv_lock_screen1");
        ((View) ReflectionHelpers.getField(p, "iv_lock_screen")).performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertEquals(View.VISIBLE, top.getVisibility());

        SeekBar volume = ReflectionHelpers.getField(p, "sound_bar");
        // Bar progress 3 sets the music stream to 3, and a volume-up key press raises the bar to
        // 4.
        volume.setProgress(3);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, volume.getProgress());

        // The local copy is corrupt: it and its rows go, and the next song plays.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The error removes a's file, its download row, its favourite and its play row, leaving
        // one played song in category 1880 and switching to b's URL.
        assertFalse(fileA.exists());
        assertTrue(dao.getDOWNSong().isEmpty());
        assertFalse(dao.isHasSong("21"));
        assertEquals(1, dao.getPlaySong(1880).size());
        assertEquals(b.getPlayurl(), video.getVideoPath());

        View loop = ReflectionHelpers.getField(p, "iv_loop");
        // With loop on, completion replays b; with loop off again, the next completion moves on to
        // a's URL.
        loop.performClick();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(b.getPlayurl(), video.getVideoPath());
        loop.performClick();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(a.getPlayurl(), video.getVideoPath());

        // After 21.5 s of looper time a BannerView fills adv_layout, though the layout itself
        // stays INVISIBLE.
        idle(21500);
        LinearLayout ad = ReflectionHelpers.getField(p, "adv_layout");
        assertTrue(ad.getChildAt(0) instanceof BannerView);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // the next reload of both layouts runs on the main thread without pausing it
        long start = System.currentTimeMillis();
        idle(12000);
        assertTrue(ad.getChildAt(0) instanceof BannerView);
        // The wall-clock limit of 1.5 s over 12 s of looper time shows that no reload step sleeps
        // or blocks for real time.
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    public void o9_sleepTimerCountsDownToThePlayerAndEndsTheApp() {
        // Stores 20 x 60 = 1200 seconds before the settings screen and the player are created.
        Tools.distanctSleepSet(app, 20 * 60);
        SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
        SongEntity a = song(31, 1880, "小星星", "http://songs.example/media/s_a.mp4");
        new Dao(app).savePlaySong(a);
        VideoPlayer p = Robolectric.buildActivity(VideoPlayer.class, new Intent(app, VideoPlayer.class)
                .putExtra("songEntity", a).putExtra("type", 1)).setup().get();
        ((View) ReflectionHelpers.getField(p, "iv_timing")).performClick();
        TextView left = ReflectionHelpers.getField(p, "distanct_tv");
        TextView unit = ReflectionHelpers.getField(p, "sleep_unit_tv");
        // Opening the timer popup shows the stored time in minutes, here 20.
        assertEquals("20", left.getText().toString());
        ((View) ReflectionHelpers.getField(p, "cancle_btn")).performClick();
        // Confirming starts SleepServer; the test builds and starts the service itself from that
        // intent, because Robolectric does not run started services on its own.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SleepServer.class.getName(), cls(start));
        Robolectric.buildService(SleepServer.class, start).create().startCommand(0, 1);

        // After 1 s, 1199 s remain and show as 19 minutes; after 1149 s more, 50 s remain and the
        // display switches to seconds.
        idle(1000);
        assertEquals("19", left.getText().toString());
        assertEquals("分钟", unit.getText().toString());
        idle(1149 * 1000);
        assertEquals("50", left.getText().toString());
        assertEquals("秒", unit.getText().toString());
        // The settings screen must still be open with 50 s left.
        assertFalse(set.isFinishing());
        // At zero a dialog appears, and 5 s later both the settings screen and the player are
        // finishing.
        idle(50 * 1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(5000);
        assertTrue(set.isFinishing());
        assertTrue(p.isFinishing());
    }

    @Test
    public void o9_sleepTimerStopsAfterThePopupWasOpenedAgain() {
        SongEntity a = song(32, 1880, "小星星", "http://songs.example/media/s_b.mp4");
        new Dao(app).savePlaySong(a);
        VideoPlayer p = Robolectric.buildActivity(VideoPlayer.class, new Intent(app, VideoPlayer.class)
                .putExtra("songEntity", a).putExtra("type", 1)).setup().get();
        View timing = ReflectionHelpers.getField(p, "iv_timing");
        View button = ReflectionHelpers.getField(p, "cancle_btn");
        // Open and confirm, then open twice more and confirm again; after this sequence the
        // service must be stopped and no receiver must remain for the sleep action.
        timing.performClick();
        button.performClick();
        timing.performClick();
        timing.performClick();
        button.performClick();
        assertEquals(SleepServer.class.getName(), cls(shadowOf(app).getNextStoppedService()));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.sleep")).isEmpty());
    }

    @Test
    public void o10_clickSoundsFollowTheKeySoundSetting() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
        // The SoundPool is read from the static field sp of SoundManager so its shadow can report
        // which resources were played.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "sp"));
        UITableView table = first(set, UITableView.class);
        // With key sounds on, a row click plays effect1; the toggle itself plays effect2, and
        // after clearPlayed the same row click plays nothing.
        table.getChildAt(3).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.effect1));
        text(set.getWindow().getDecorView(), "按键音").performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.effect2));
        pool.clearPlayed();
        table.getChildAt(3).performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.effect1));
    }

    /** The screen that the download's end starts, waiting up to tries x 25 ms of real time. */
    private Intent untilStarted(android.app.Activity list, int tries) throws InterruptedException {
        Intent played = null;
        // Stops at the first intent found: each round sleeps 25 ms of real time for the worker
        // thread, then idles 10 ms so main-thread posts run, and returns null if nothing was
        // started.
        for (int i = 0; i < tries && played == null; i++) {
            Thread.sleep(25);
            idle(10);
            played = next(list);
        }
        return played;
    }
}
