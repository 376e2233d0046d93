/*
 * Covers the player's gates: a paid lesson that stays locked until the server has the purchase,
 * listening points, the mobile data warning, and the error dialog after repeated play failures.
 * Tests build on VideoTestSupport to start VideoViewPlayer and wait for playback, use the stub
 * server to sign in, record purchases and read points, and inspect the app's own dialogs through
 * ShadowAlertDialog.
 */
package com.drabedex.android.guli.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.LoginActivity;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.proguard.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** V7 paid course, V8 listening points, V9 mobile data and play errors. */
@RunWith(RobolectricTestRunner.class)
public class VideoGateTest extends VideoTestSupport {

    /**
     * Returns the latest dialog after checking that it is the paid-content one.
     */
    static AlertDialog payDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("本课程为付费内容，购买后才能观看哦！", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void paidLessonWaitsForThePurchaseThenPlays() {
        // Starts album 2143 at position 1, a paid lesson, so the player must stop at the purchase
        // dialog.
        VideoViewPlayer a = start(category("2143", 1, true));
        idle(1500);
        AlertDialog dialog = payDialog();
        assertFalse(playing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        // Intents started for a result are queued in order, so entries with no component are
        // skipped until the login screen appears.
        while (login.getComponent() == null) { // the permission request comes first
            login = shadowOf(a).getNextStartedActivityForResult().intent;
        }
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        String phone = login("13800000071");
        // Returning RESULT_OK from login makes the player recheck the purchase; with nothing
        // bought yet, the dialog comes back and playback stays off.
        shadowOf(a).receiveResult(login, android.app.Activity.RESULT_OK, null);
        idle(1000);
        tapSecond(a);
        payDialog();
        assertFalse(playing());

        TestServer.server().markPaid(phone, "7");
        // After markPaid, the same result makes the recheck find the purchase and store 100 under
        // 2143_price, so the next tap plays.
        shadowOf(a).receiveResult(login, android.app.Activity.RESULT_OK, null);
        idle(1000);
        assertEquals(100, AppUtils.getIntPref(app, "2143_price"));
        tapSecond(a);
        assertTrue(playing());
    }

    private static void tapSecond(VideoViewPlayer a) {
        RecyclerView recycler = (RecyclerView) a.findViewById(R.id.recycle_view_video);
        // Position 1 must already have a view holder, which the player's laid-out list provides.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(200);
        untilPlaying();
    }

    @Test
    public void aSignedInListenerGetsTenPointsAfterThirtySeconds() {
        String phone = login("13800000081");
        int before = TestServer.server().pointsOf(phone);
        // Every media is 60 seconds long with no preparation delay, long enough to pass the
        // thirty-second mark.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        start(category("1890", 0, true));
        untilPlaying();
        assertTrue(playing());
        // At 25 seconds nothing has been awarded; by 31 seconds exactly 10 points have been added
        // on the server.
        idle(25000);
        assertEquals(before, TestServer.server().pointsOf(phone));
        idle(6000);
        assertEquals(before + 10, TestServer.server().pointsOf(phone));
    }

    @Test
    public void onMobileDataTheWarningAsksBeforePlaying() {
        network(ConnectivityManager.TYPE_MOBILE);
        start(playlist(0, "a", "b"));
        idle(1500);
        assertFalse(playing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您当前正在使用移动网络\n\t继续播放将消耗流量", text(dialog, R.id.text_content));
        // The text_vip_cancel button continues playback and stores permission to use mobile data.
        dialog.getWindow().findViewById(R.id.text_vip_cancel).performClick();
        untilPlaying();
        assertTrue(playing());
        assertTrue(AppUtils.isMobileDataAllowed(app));
    }

    @Test
    public void aVideoThatKeepsFailingIsRetriedThenTheErrorDialogOffersRetry() {
        String url = TestServer.start() + "media/broken.mp4";
        // Both the stream URL and its cached copy, named from the URL's md5 in the download
        // directory, throw on load, so no source can play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("broken"));
        // the copy kept while it played counts as a download; it is broken too
        String copy = new File(AppUtils.getDownloadDir(app), AppUtils.md5(url) + ".mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(copy), new IOException("broken"));
        VideoViewPlayer a = start(playlist(0, "broken"));
        idle(1000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("视频无法播放，请检查网络后重试", text(dialog, R.id.text_content));
        assertEquals("下一首", text(dialog, R.id.text_vip_cancel));
        assertEquals("重试", text(dialog, R.id.text_vip_ok));
        // Retry closes the first dialog; failing again opens a new dialog rather than showing the
        // old one again.
        dialog.getWindow().findViewById(R.id.text_vip_ok).performClick();
        idle(1000);
        assertFalse(dialog.isShowing());
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }
}
