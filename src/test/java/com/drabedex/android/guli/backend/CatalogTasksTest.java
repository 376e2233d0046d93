/*
 * Runs the catalog tasks against the stub server and checks what they store locally. Songs go into
 * the database, categories into AgeDao, and notes into preferences. The tests also check a file
 * download and a hand-built purchase-records request. Each result is compared with the server's
 * own data, reached through TestServer.
 */
package com.drabedex.android.guli.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.AgeDao;
import com.drabedex.android.guli.proguard.ApiRequest;
import com.drabedex.android.guli.proguard.ApkDownloader;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CatalogTask;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.LoadDataTask;
import com.drabedex.android.guli.proguard.RequestParams;
import com.drabedex.android.guli.proguard.GsonProvider;
import com.drabedex.android.guli.domain.Recordbean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogTasksTest {

    @Before
    public void setUp() {
        // Starts the server if needed and restores its base URL for each test.
        TestServer.start();
    }

    @Test
    public void loadDataTaskStoresTheServersListUnderItsId() throws Exception {
        Tasks cb = new Tasks();
        // 2110 serves both as the task id and as the category to load.
        new LoadDataTask(cb, Tasks.app(), 2110).execute(2110);
        assertEquals(1, cb.await());
        // Rows are selected by states and catid both being 2110; their number must equal the
        // server's count for that category.
        List<SongEntity> songs = DbFacade.loadSongs(Tasks.app(), " states = 2110 and catid = 2110 ");
        assertEquals(TestServer.server().songCount(2110), songs.size());
        // get(0) needs at least one song; its picture URL must point at the running server's media
        // path.
        assertTrue(songs.get(0).getPic_s().startsWith(TestServer.start() + "media/"));
    }

    @Test
    public void catalogTaskStoresCategoryAndItsNote() throws Exception {
        Tasks cb = new Tasks();
        // Category "2151" must yield exactly one AgeEntity row and a "2151_ads_note" preference
        // holding "1,2,3".
        new CatalogTask(cb, Tasks.app(), 3002).execute("2151");
        assertEquals(1, cb.await());
        List<AgeEntity> rows = new AgeDao(Tasks.app()).queryAges(" catid = 2151");
        assertEquals(1, rows.size());
        assertEquals("1,2,3", AppUtils.getStringPref(Tasks.app(), "2151_ads_note"));
    }

    @Test
    public void downloaderWritesTheWholeFileAndReportsProgress() throws Exception {
        File file = File.createTempFile("song", ".mp4");
        // One-element arrays let the anonymous callback record values; -1 and null mean nothing
        // has been reported yet.
        final int[] progress = {-1};
        final String[] done = {null};
        new ApkDownloader().download(Tasks.app(), TestServer.start() + "media/xiaoxingxing.mp4", file,
                new ApkDownloader.HttpCallback() {
                    @Override
                    public void onProgress(int p) {
                        progress[0] = p;
                    }

                    @Override
                    public void onSuccess(String message) {
                        done[0] = message;
                    }
                });
        // onSuccess marks the end of the download; the test idles until it arrives or 10 seconds
        // pass.
        Tasks.idleUntil(() -> done[0] != null);
        assertEquals(file.getPath(), done[0]);
        // The last progress reported must be 100, and the file must hold the server's bytes
        // exactly.
        assertEquals(100, progress[0]);
        assertTrue(Arrays.equals(TestServer.server().media("xiaoxingxing.mp4"), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void purchaseRecordsRequestReadsBuyList() throws Exception {
        String phone = Tasks.signIn();
        TestServer.server().markPaid(phone, "7");
        RequestParams params = new RequestParams();
        // JSON is built by hand with the stored user's uid and the password signIn registered.
        params.setBody("{\"uid\":\"" + AppUtils.readUserInfo(Tasks.app()).getUid() + "\",\"password\":\"secret1\"}");
        // The request is posted directly and the reply body read on this thread; that body is
        // parsed with the app's Gson.
        String body = new ApiRequest(Tasks.app().getString(R.string.client_url1), "YOUR_APP_ID", "YOUR_APP_ID",
                Tasks.app(), true).post(params).getBody();
        Recordbean record = GsonProvider.getGson().fromJson(body, Recordbean.class);
        assertEquals("7", record.getData().getBuy_list().get(0).getGoods_id());
        // After markPaid(phone, "7"), the first buy-list entry is goods "7" with status "0".
        assertEquals("0", record.getData().getBuy_list().get(0).getStatus());
    }
}
