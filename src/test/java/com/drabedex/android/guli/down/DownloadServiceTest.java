/*
 * Tests that DownloadService fetches media from the local test server, resumes a partial file from
 * its saved ThreadInfo row and waits for the mobile-data prompt before starting. Each test starts
 * from fresh process state, inserts a FileModel row, triggers the download from a screen or
 * through startDownload, and then runs the queued service command itself, because Robolectric only
 * records the start. Completion is judged by polling the database until the row has states 0 and
 * progress 100, after which the file on disk is compared byte for byte with what the server
 * serves.
 */
package com.drabedex.android.guli.down;

import static com.drabedex.android.guli.down.DownTestSupport.app;
import static com.drabedex.android.guli.down.DownTestSupport.idle;
import static com.drabedex.android.guli.down.DownTestSupport.row;
import static com.drabedex.android.guli.down.DownTestSupport.rowView;
import static com.drabedex.android.guli.down.DownTestSupport.runStartedService;
import static com.drabedex.android.guli.down.DownTestSupport.tapRow;
import static com.drabedex.android.guli.down.DownTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.DownloadingActivity;
import com.drabedex.android.guli.activity.MyDown1Activity;
import com.drabedex.android.guli.data.DataTestSupport;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.ThreadInfo;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** D1: downloads fetched from the replacement server, resumed from their ThreadInfo rows, gated on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The server base URL from TestServer.start; media paths are appended to it directly.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.newProcess();
        base = TestServer.start();
    }

    private static boolean finished(String url) {
        // True only when exactly one row matches, so a duplicated row for the same URL keeps it
        // false and the wait times out.
        return DbFacade.queryFiles(app(), " states = 0 and progress = 100 and url = '" + url + "'").size() == 1;
    }

    @Test
    public void tappedRowDownloadsWholeFileAndMovesFromDownloadingToFinished() throws Exception {
        // Mobile-data download is switched on first; without it the service stops at the prompt
        // that the third test checks.
        AppUtils.enableListDown(app());
        String url = base + "media/d1/star.mp4";
        // States 0 and progress -1 make a row that is listed but not yet started.
        FileModel model = row(url, "小星星", 11, 0, -1);

        MyDown1Activity finishedScreen = Robolectric.buildActivity(MyDown1Activity.class).setup().get();
        TextView header = finishedScreen.findViewById(R.id.text_downloading);
        // The header on the finished screen counts the unfinished rows, one of one here.
        assertEquals("正在下载1/1", header.getText().toString());
        header.performClick();
        Intent next = shadowOf(finishedScreen).getNextStartedActivity();
        assertEquals(DownloadingActivity.class.getName(), next.getComponent().getClassName());
        // The downloading screen is built from the intent the header click started, as the app
        // would open it.
        DownloadingActivity downloading = Robolectric.buildActivity(DownloadingActivity.class, next).setup().get();
        ListView list = downloading.findViewById(R.id.listview_download_manager);
        assertEquals(1, list.getAdapter().getCount());

        tapRow(list, 0);
        // Tapping the row only queues a service start; the service runs when this call hands it
        // that intent.
        runStartedService();
        waitFor("the finished row", () -> finished(url));
        // The row text changes only after the service broadcast reaches the screen on the main
        // thread, so it is polled like the database row rather than read once.
        waitFor("the finished broadcast", () -> "已下载".equals(
                ((TextView) rowView(list, 0).findViewById(R.id.text_state)).getText().toString()));

        byte[] served = TestServer.server().media("d1/star.mp4");
        File file = new File(AppUtils.getDownloadPath(model, app()));
        // The downloaded file must sit directly in the download directory, at the path
        // getDownloadPath gives for this model.
        assertEquals(new File(AppUtils.getDownloadDir(app())), file.getParentFile());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The status becomes 6 once finished, where row() wrote 7.
        assertEquals(6, DbFacade.queryFiles(app(), " states = 0 ").get(0).getStatus());
        // The resume rows of a finished download are removed.
        assertTrue(DbFacade.loadThreads(app(), url).isEmpty());
        // The finished screen, open meanwhile, shows the file once and drops its header.
        assertEquals(1, ((ListView) finishedScreen.findViewById(R.id.listview_download_manager)).getAdapter().getCount());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(0, DbFacade.queryFiles(app(), " states = 0 and progress < 100 ").size());
    }

    @Test
    public void resumesFromItsThreadRowKeepingTheBytesAlreadyOnDisk() throws Exception {
        AppUtils.enableListDown(app());
        String url = base + "media/d1/resume.mp4";
        // Progress 2 marks a download already under way, matching the partial file written next.
        FileModel model = row(url, "两只老虎", 12, 0, 2);
        byte[] served = TestServer.server().media("d1/resume.mp4");
        File dir = new File(AppUtils.getDownloadDir(app()));
        dir.mkdirs();
        // The file is named as the service is expected to name it, the md5 of the URL plus .mp4,
        // so the service finds these bytes.
        File file = new File(dir, AppUtils.md5(url) + ".mp4");
        byte[] kept = new byte[1000];
        // A fixed pattern, so finding it unchanged at the end shows the service appended to the
        // file instead of writing it again from the start.
        Arrays.fill(kept, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(kept);
        }
        ThreadInfo info = new ThreadInfo();
        info.setUri(url);
        info.setTag(url);
        // The saved count of 1000 matches the file length, so the service is expected to continue
        // from byte 1000.
        info.setFinished(1000);
        DbFacade.saveThread(app(), info);

        DownloadService.startDownload(app(), 0, url, model);
        runStartedService();
        waitFor("the finished row", () -> finished(url));

        byte[] got = Files.readAllBytes(file.toPath());
        // With N bytes served the file must hold exactly N bytes: the 1000 kept bytes, then served
        // bytes 1000 to N.
        assertEquals(served.length, got.length);
        assertArrayEquals(kept, Arrays.copyOfRange(got, 0, 1000));
        assertArrayEquals(Arrays.copyOfRange(served, 1000, served.length), Arrays.copyOfRange(got, 1000, got.length));
    }

    @Test
    public void onMobileDataTheDownloadWaitsForThePromptThenRuns() throws Exception {
        // After a fresh process, download over mobile data is off, which is what makes the service
        // ask.
        assertFalse(AppUtils.isListDown(app()));
        String url = base + "media/d1/mobile.mp4";
        row(url, "摇篮曲", 13, 0, -1);
        DownloadingActivity downloading = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        ListView list = downloading.findViewById(R.id.listview_download_manager);

        tapRow(list, 0);
        runStartedService();
        // The prompt is posted to the main thread, so the looper is idled before reading it.
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("是否开启2G/3G/4G网络下载",
                ((TextView) prompt.getWindow().findViewById(R.id.txt_2)).getText().toString());
        // While the prompt is open nothing has started: the progress is still -1 and no file
        // exists.
        assertEquals(-1, DbFacade.queryFiles(app(), " states = 0 ").get(0).getProgress());
        assertFalse(new File(AppUtils.getDownloadDir(app()), AppUtils.md5(url) + ".mp4").exists());

        // Confirming turns the setting on and queues a fresh service start, which the next call
        // runs to the end.
        prompt.getWindow().findViewById(R.id.btn_ok_iv).performClick();
        assertTrue(AppUtils.isListDown(app()));
        runStartedService();
        waitFor("the finished row", () -> finished(url));
    }
}
