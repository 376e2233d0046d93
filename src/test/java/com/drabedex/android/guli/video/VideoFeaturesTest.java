/*
 * Exercises the player's KTV, sleep, download, share and landscape banner features under
 * Robolectric, with every MediaPlayer replaced by TwoAudioTracks so track switching can be
 * observed. Each test starts VideoViewPlayer on the same category through the VideoTestSupport
 * helpers, waits until it plays, then taps a control and checks the toast, a popup read from the
 * activity's private fields by reflection, the clipboard, the started service or stored
 * preferences.
 */
package com.drabedex.android.guli.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.down.DownloadService;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** V3 KTV, V4 sleep, V5 download, V6 share, and the landscape banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFeaturesTest.TwoAudioTracks.class)
public class VideoFeaturesTest extends VideoTestSupport {

    /** The host's part: a video with one picture and two sound tracks (original, accompaniment). */
    @Implements(MediaPlayer.class)
    public static class TwoAudioTracks extends ShadowMediaPlayer {
        /**
         * Static so the test can read the index the player chose; it is shared by all players and
         * tests, so a test that depends on it resets it first.
         */
        static int selected = 1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Types 1 and 2 are the platform's video and audio track types, so index 0 is the
            // picture and indices 1 and 2 are the original and accompaniment sound.
            return new MediaPlayer.TrackInfo[]{track(1), track(2), track(2)};
        }

        @Implementation
        protected int getSelectedTrack(int type) {
            // Returns the same index whatever track type is asked for.
            return selected;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }

        private static MediaPlayer.TrackInfo track(int type) {
            // TrackInfo has no public constructor, so it is built by reflection from a type and an
            // empty format.
            return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, new MediaFormat()));
        }
    }

    @Test
    public void ktvSwitchesBetweenOriginalAndAccompaniment() {
        // Reset because an earlier test may have left the static index at 2.
        TwoAudioTracks.selected = 1;
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        a.findViewById(R.id.image_ktv_latest).performClick();
        idle(50);
        // The first tap moves the selection from index 1 to 2, the accompaniment; the second tap
        // moves it back.
        assertEquals(2, TwoAudioTracks.selected);
        assertEquals("开启伴奏", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.image_ktv_latest).performClick();
        idle(50);
        assertEquals(1, TwoAudioTracks.selected);
        assertEquals("关闭伴奏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepModeStopsAfterTheChosenNumberOfSongs() {
        // The stored choice 3首 sets how many songs play before stopping; each song played to its
        // end lowers the shown count by one, and after the third playback stops.
        AppUtils.setStringPref(app, "3首", "sleep_time_video");
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        a.findViewById(R.id.image_sleep_latest).performClick();
        TextView text = (TextView) a.findViewById(R.id.text_sleep_pattern);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_sleep_pattern).getVisibility());
        assertEquals("3首播放完后停止播放", text.getText().toString());
        playToEnd();
        assertEquals("2首播放完后停止播放", text.getText().toString());
        playToEnd();
        playToEnd();
        assertEquals("播放完毕", text.getText().toString());
        assertFalse(playing());
    }

    @Test
    public void selectAllInTheDownloadPopupQueuesTheSongsForTheDownloadService() {
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        idle(300);
        a.findViewById(R.id.image_download_latest).performClick();
        idle(100);
        PopupWindow popup = ReflectionHelpers.getField(a, "popupWindow");
        // The latest toast is used as the failure message in case the popup did not open.
        assertTrue(ShadowToast.getTextOfLatestToast(), popup.isShowing());
        View content = popup.getContentView();
        content.findViewById(R.id.image_select_all).performClick();
        String count = ((TextView) content.findViewById(R.id.text_download_count)).getText().toString();
        // After select all, the count reads as a number in parentheses.
        assertTrue(count, count.matches("\\(\\d+\\)"));
        content.findViewById(R.id.relative_download).performClick();
        idle(300);
        assertEquals("已添加任务至下载列表", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Queued files are stored with states 0, so at least one such row must exist.
        assertFalse(DbFacade.queryFiles(app, " states = 0 ", " updateTime ").isEmpty());
    }

    @Test
    public void shareCopiesTheSongLinkAndTheSharePanelLeavesNothing() {
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        a.findViewById(R.id.image_share_latest).performClick();
        PopupWindow popup = ReflectionHelpers.getField(a, "sharePopup");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_copy).performClick();
        idle(50);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = cm.getText().toString();
        // The copied link must contain the current song's title.
        assertTrue(link, link.contains("https://share.example/app/share/guliguli/") && link.contains(title(a)));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.image_share_latest).performClick();
        ((PopupWindow) ReflectionHelpers.getField(a, "sharePopup")).getContentView().findViewById(R.id.ll_wechat).performClick();
        idle(200);
        assertEquals("正在跳转到分享界面...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLandscapeBannerKeepsItsCloseButtonAndShowsAtItsDisplayRate() {
        // Both ad prefs are set before start so they are in place when the player starts.
        AppUtils.setStringPref(app, "999", "ads_qq");
        AppUtils.setStringPref(app, "1,1,100,2;a,b,c;d,e,f;g,h,i", "ads_3");
        VideoViewPlayer a = start(category("1890", 0, true));
        untilPlaying();
        // Changing the qualifiers and passing the new configuration to the controller rotates the
        // running activity to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        idle(1100);
        LinearLayout banner = ReflectionHelpers.getField(a, "adLayout");
        assertTrue(banner.findViewById(R.id.rel_right).findViewById(R.id.iv_close) != null);

        // shown at a rate of 1 in 100, five reloads show nothing at least once
        AppUtils.setStringPref(app, "1,1,1,2;a,b,c;d,e,f;g,h,i", "ads_3");
        boolean skipped = false;
        // Stops at the first reload that leaves the banner empty; five one-second reloads give the
        // lower rate several chances to skip.
        for (int i = 0; i < 5 && !skipped; i++) {
            idle(1000);
            skipped = banner.getChildCount() == 0;
        }
        assertTrue(skipped);
    }
}
