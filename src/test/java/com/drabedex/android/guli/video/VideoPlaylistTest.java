/*
 * Robolectric tests that start VideoViewPlayer with the intents its callers send, drive it with
 * clicks, tab switches and main-looper time, and then check which title the player shows. The
 * category tests cover list order, the play-mode cycle, the fullscreen lock, and resuming at the
 * last-played song. The all-songs tests (type 1) cover the tabs and the download popup, and the
 * playlist test (type 2) covers the start position and the wrap at the end. Every test uses the
 * shared controller field that start() sets and @After destroys, and reads playback through the
 * static GSYVideoManager player.
 */
package com.drabedex.android.guli.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.adapter.SongViewPagerAdapter;
import com.drabedex.android.guli.adapter.VideoplayerPlayAdapter;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.fragment.FragmentSongPlaylist;
import com.drabedex.qbvideoplayer.video.QbVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** V1 a category's videos, V2 the all-songs tabs and a passed playlist. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistTest extends VideoTestSupport {

    /**
     * Assumes the category list's recycler holds a VideoplayerPlayAdapter; the cast fails for any
     * other adapter.
     */
    static VideoplayerPlayAdapter list(VideoViewPlayer a) {
        return (VideoplayerPlayAdapter) ((RecyclerView) a.findViewById(R.id.recycle_view_video)).getAdapter();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for rows that are not
     * laid out, so clicking an off-screen row would throw. The idles let the scroll and then the
     * click's playback work run before untilPlaying waits.
     */
    static void tap(RecyclerView recycler, int position) {
        idle(100);
        recycler.scrollToPosition(position);
        idle(100);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(200);
        untilPlaying();
    }

    @Test
    public void categoryPlaysTheChosenVideoThenFollowsThePlayMode() {
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        idle(500);
        VideoplayerPlayAdapter list = list(a);
        // The list must hold exactly the rows that this database query returns for the category.
        assertEquals(DbFacade.loadSongs(app, " states = 1890 and catid = 1890 ").size(), list.getItemCount());
        assertEquals(list.getItem(0).getName(), title(a));

        // In the default mode, the end of item 0 moves playback on to item 1.
        playToEnd();
        assertEquals(list.getItem(1).getName(), title(a));

        QbVideoPlayer player = (QbVideoPlayer) a.findViewById(R.id.video_player);
        // The first click moves to single-song mode, so when item 1 ends it plays item 1 again.
        player.getPlayModeButton().performClick();
        idle(50);
        assertEquals("单曲播放", ShadowToast.getTextOfLatestToast());
        playToEnd();
        assertEquals(list.getItem(1).getName(), title(a));

        // Two more clicks go through random to list mode, so the cycle has three modes; in list
        // mode the end of item 1 leads to item 2.
        player.getPlayModeButton().performClick();
        idle(50);
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        player.getPlayModeButton().performClick();
        idle(50);
        assertEquals("列表播放", ShadowToast.getTextOfLatestToast());
        playToEnd();
        assertEquals(list.getItem(2).getName(), title(a));
    }

    @Test
    public void aLockSetAgainAfterAnUnlockByButtonIsBackWhenFullscreenIsEnteredAgain() throws Exception {
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        QbVideoPlayer player = (QbVideoPlayer) a.findViewById(R.id.video_player);
        View lock = player.findViewById(R.id.lock_img);
        player.getFullscreenButton().performClick();
        // The controls hide after 4 s and the view locks itself 3 s later (timers of their own).
        for (int i = 0; i < 200 && lock.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick(); // unlocked by the button
        // Unlocking by the button leaves the lock icon on screen, which is what allows the second
        // click to lock again.
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick(); // and locked again
        // In fullscreen, back only leaves fullscreen; the activity stays open for the re-entry
        // below.
        a.onBackPressed(); // out of fullscreen
        idle(100);
        player.getFullscreenButton().performClick();
        // When fullscreen is entered again, the lock is restored and the bottom controls stay
        // hidden.
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void withoutRecordFlagItResumesAtTheSongLastPlayedInTheCategory() {
        // With the record flag false, the player decides the start song itself, and pos 0 is not
        // enough to choose it.
        VideoViewPlayer a = start(category("2110", 0, false));
        untilPlaying();
        tap((RecyclerView) a.findViewById(R.id.recycle_view_video), 1);
        String second = list(a).getItem(1).getName();
        assertEquals(second, title(a));
        // The first activity is destroyed before the second starts, so only the second one plays.
        controller.pause().stop().destroy();

        // Nulling controller means @After does not destroy the first activity again if the second
        // start throws.
        controller = null;
        VideoViewPlayer again = start(category("2110", 0, false));
        untilPlaying();
        // Even though pos is 0, the new activity opens on the song played last in this category.
        assertEquals(second, title(again));
    }

    @Test
    public void allSongsShowsThreeTabsAndATapInATabPlaysThatSong() {
        // An intent of type 1 with no catid opens the all-songs tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayer.class);
        intent.putExtra("record_is_or_no", true);
        intent.putExtra("type", 1);
        VideoViewPlayer a = start(intent);
        untilPlaying();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tablayout_song_list);
        assertEquals(3, tabs.getTabCount());
        assertEquals("我的最爱", tabs.getTabAt(2).getText().toString());

        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_song_list);
        pager.setCurrentItem(1);
        idle(100);
        // Relies on the pager adapter returning the same fragment that is shown; a fresh instance
        // would have no view to tap.
        FragmentSongPlaylist second = (FragmentSongPlaylist) ((SongViewPagerAdapter) pager.getAdapter()).getItem(1);
        // The name is read before the tap, because the tap changes what plays.
        String name = second.getAdapter().getItem(2).getName();
        tap((RecyclerView) second.getView().findViewById(R.id.recycleview_latest_hot), 2);
        assertEquals(name, title(a));

        // Back on the first tab, download offers that tab's songs.
        pager.setCurrentItem(0);
        assertTrue(downloadOffered(a));
    }

    /** Taps download and tells whether the popup listing the songs to download opened. */
    static boolean downloadOffered(VideoViewPlayer a) {
        idle(100);
        a.findViewById(R.id.image_download_latest).performClick();
        idle(100);
        // popupWindow is a private field of the activity, read by reflection; null means the popup
        // was never created.
        PopupWindow popup = ReflectionHelpers.getField(a, "popupWindow");
        return popup != null && popup.isShowing();
    }

    @Test
    public void withFavouritesTheFavouritesTabOpensAndDownloadOffersItAfterPlayingAnotherTab() {
        // Seeds play history with the first three category songs; subList throws if the query
        // returns fewer than three rows.
        for (SongEntity song : DbFacade.loadSongs(app, " states = 1890 and catid = 1890 ").subList(0, 3)) {
            FileModel played = new FileModel();
            played.setName(song.getTitle());
            played.setUrl(song.getPlayurl());
            AppUtils.addPlayHistory(app, played);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayer.class);
        intent.putExtra("record_is_or_no", true);
        intent.putExtra("type", 1);
        VideoViewPlayer a = start(intent);
        untilPlaying();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_song_list);
        // When play history exists, the pager opens on the favourites tab, which is index 2.
        assertEquals(2, pager.getCurrentItem());

        idle(300);
        pager.setCurrentItem(1);
        idle(100);
        FragmentSongPlaylist second = (FragmentSongPlaylist) ((SongViewPagerAdapter) pager.getAdapter()).getItem(1);
        tap((RecyclerView) second.getView().findViewById(R.id.recycleview_latest_hot), 2);
        // Download is still offered on favourites after a song from another tab was played.
        pager.setCurrentItem(2);
        assertTrue(downloadOffered(a));
    }

    @Test
    public void aPassedPlaylistIsListedAndPlayedFromItsPosition() {
        // Position 2 of a, b, c starts at "c"; after "c" ends, list mode wraps round to "a".
        VideoViewPlayer a = start(playlist(2, "a", "b", "c"));
        untilPlaying();
        assertEquals(3, listCount(a));
        assertEquals("c", title(a));
        assertTrue(playing());
        playToEnd();
        assertEquals("a", title(a));
    }
}
