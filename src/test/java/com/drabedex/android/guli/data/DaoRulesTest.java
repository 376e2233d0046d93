/*
 * Exercises DbFacade, PlayStateUpdater and the older Dao against the app's database file, in the
 * way the download, favourite and history screens use them. The states column of a FileModel row
 * sorts it into a kind: 0 for a download, 1 for a favourite and 2 for play history. The same url
 * may sit in all three kinds at once, so every update and delete must reach only its own kind.
 * Each test starts from newProcess, so the static helper opens the file afresh instead of reusing
 * a connection left by an earlier test's application.
 */
package com.drabedex.android.guli.data;

import static com.drabedex.android.guli.data.DataTestSupport.app;
import static com.drabedex.android.guli.data.DataTestSupport.count;
import static com.drabedex.android.guli.data.DataTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.ThreadInfo;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.PlayStateUpdater;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database rules that downloads, favourites and recently played rest on. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    @Before
    public void setUp() throws Exception {
        // Drops the static helper and connection so they are rebuilt on this test's application
        // context.
        DataTestSupport.newProcess();
    }

    /**
     * Inserts one row with the given url, kind, progress and play count. Status is always 7, so a
     * test can tell whether an update reached a row's status column.
     */
    private static void row(String url, int states, int progress, int playNumber) {
        FileModel m = new FileModel();
        m.setUrl(url);
        m.setStates(states);
        m.setProgress(progress);
        m.setStatus(7);
        m.setPlay_number(playNumber);
        DbFacade.insert(app(), m);
    }

    /**
     * Runs the raw where clause and fails, naming that clause, unless exactly one row matches.
     */
    private static FileModel only(String where) {
        List<FileModel> list = DbFacade.queryFiles(app(), where);
        assertEquals(where, 1, list.size());
        return list.get(0);
    }

    @Test
    public void progressAndStateUpdatesWriteTheirOwnColumnOfTheDownloadRowOnly() {
        // The same url twice: a download row (states 0, progress -1) and a favourite row (states
        // 1, progress 0). The two updates below must change only the first.
        row("http://127.0.0.1:8080/media/a.mp4", 0, -1, 0);
        row("http://127.0.0.1:8080/media/a.mp4", 1, 0, 0);

        DbFacade.updateProgress(app(), "http://127.0.0.1:8080/media/a.mp4", 40);
        DbFacade.updateState(app(), "http://127.0.0.1:8080/media/a.mp4", 3);

        // Progress 40 and status 3 land on the download row, while the favourite keeps progress 0
        // and the fixed status 7.
        FileModel download = only(" states = 0 ");
        assertEquals(40, download.getProgress());
        assertEquals(3, download.getStatus());
        FileModel favourite = only(" states = 1 ");
        assertEquals(0, favourite.getProgress());
        assertEquals(7, favourite.getStatus());
        // exists is true for a url that has rows and false for a url never inserted.
        assertTrue(DbFacade.exists(app(), "http://127.0.0.1:8080/media/a.mp4"));
        assertFalse(DbFacade.exists(app(), "http://127.0.0.1:8080/media/b.mp4"));
    }

    @Test
    public void deletesReachOnlyTheirOwnKindOfRow() {
        // Url a has all three kinds and url b has a favourite and a history row, five rows in all.
        row("http://127.0.0.1:8080/media/a.mp4", 0, 100, 0);
        row("http://127.0.0.1:8080/media/a.mp4", 1, 0, 0);
        row("http://127.0.0.1:8080/media/a.mp4", 2, 0, 0);
        row("http://127.0.0.1:8080/media/b.mp4", 1, 0, 0);
        row("http://127.0.0.1:8080/media/b.mp4", 2, 0, 0);

        // deleteCache removes only the download row of url a; its favourite and history rows stay
        // until the calls below.
        DbFacade.deleteCache(app(), "http://127.0.0.1:8080/media/a.mp4");
        assertEquals(0, DbFacade.queryFiles(app(), " states = 0 ").size());
        DbFacade.deleteByStateAndUrl(app(), 2, "http://127.0.0.1:8080/media/a.mp4");
        assertEquals("http://127.0.0.1:8080/media/b.mp4", only(" states = 2 ").getUrl());
        // clearByType empties one kind across every url, so of the three rows still left only url
        // b's history row remains, giving the final count of 1.
        DbFacade.clearByType(app(), 1);
        assertEquals(0, DbFacade.queryFiles(app(), " states = 1 ").size());
        assertEquals(1, DbFacade.queryFiles(app(), "").size());
    }

    @Test
    public void historyIsOrderedByPlayCountAndKeepsItsSid() {
        // Play counts 1 and 5 go on history rows and 9 goes on a download row of url b; that
        // download row must not join the history list.
        row("http://127.0.0.1:8080/media/a.mp4", 2, 0, 1);
        row("http://127.0.0.1:8080/media/b.mp4", 2, 0, 5);
        row("http://127.0.0.1:8080/media/b.mp4", 0, 100, 9);

        // Ordering by play_number desc puts b (5) before a (1).
        List<FileModel> history = DbFacade.queryFiles(app(), " states = 2 ", " play_number desc ");
        assertEquals("http://127.0.0.1:8080/media/b.mp4", history.get(0).getUrl());
        assertEquals("http://127.0.0.1:8080/media/a.mp4", history.get(1).getUrl());

        // The sid reaches only url b's history row; the download row of the same url keeps null.
        DbFacade.updateSid(app(), "http://127.0.0.1:8080/media/b.mp4", "42");
        assertEquals("42", only(" states = 2 and url = 'http://127.0.0.1:8080/media/b.mp4' ").getSid());
        assertEquals(null, only(" states = 0 ").getSid());
    }

    @Test
    public void downloadThreadsAreKeptPerUrlAndThread() {
        // One ThreadInfo is saved twice with only the uri changed, giving thread id 1 under two
        // urls.
        ThreadInfo t = new ThreadInfo();
        t.setId(1);
        t.setUri("http://127.0.0.1:8080/media/a.mp4");
        t.setEnd(1000);
        DbFacade.saveThread(app(), t);
        t.setUri("http://127.0.0.1:8080/media/b.mp4");
        DbFacade.saveThread(app(), t);

        // Progress 300 is set for thread 1 of url a only, so url b's thread keeps finished 0.
        DbFacade.updateThreadProgress(app(), "http://127.0.0.1:8080/media/a.mp4", 1, 300);
        assertTrue(DbFacade.hasThread(app(), "http://127.0.0.1:8080/media/a.mp4", 1));
        assertFalse(DbFacade.hasThread(app(), "http://127.0.0.1:8080/media/a.mp4", 2));
        assertEquals(300, DbFacade.loadThreads(app(), "http://127.0.0.1:8080/media/a.mp4").get(0).getFinished());
        assertEquals(0, DbFacade.loadThreads(app(), "http://127.0.0.1:8080/media/b.mp4").get(0).getFinished());

        // deleteDownloadRecord drops url a's thread rows and leaves url b's one row.
        DbFacade.deleteDownloadRecord(app(), "http://127.0.0.1:8080/media/a.mp4");
        assertEquals(1, DbFacade.loadAllThreads(app()).size());
    }

    @Test
    public void savedPlayStatesComeFromTheCatalogueAndUnknownUrlsStoreNothing() {
        // savePlayState fills name, conid and catid from the catalogue song with the same url. For
        // a url not in the catalogue it writes no row, so only one history row exists.
        PlayStateUpdater.savePlayState(app(), "http://127.0.0.1:8080/media/xiaoxingxing.mp4", 0, 2);
        PlayStateUpdater.savePlayState(app(), "http://127.0.0.1:8080/media/not-in-catalogue.mp4", 0, 2);

        FileModel played = only(" states = 2 ");
        assertEquals("http://127.0.0.1:8080/media/xiaoxingxing.mp4", played.getUrl());
        assertEquals("小星星", played.getName());
        assertEquals(10001, played.getConid());
        assertEquals(1890, played.getCatid());
    }

    @Test
    public void anUpgradeWithoutTheStartScreenStillLeavesTheTables() {
        // Lays down a version 5 file whose FileModel table has three columns and no other tables,
        // as though the start screen never ran.
        SQLiteDatabase db = open("guliguli66.db");
        db.execSQL("create table FileModel(_id integer primary key autoincrement, url text, states integer)");
        db.setVersion(5);
        db.close();

        // The insert of a full row and the count on SongEntity pass only if opening the file
        // through the helper first upgraded it to the full set of tables.
        row("http://127.0.0.1:8080/media/a.mp4", 0, 100, 0);

        assertEquals(1, DbFacade.queryFiles(app(), " states = 0 ").size());
        assertEquals(0, count("select count(*) from SongEntity"));
    }

    @Test
    public void aListSavedInOneTransactionKeepsEachFileName() {
        // This query opens the database through the helper first, so the tables exist before a
        // second connection to the same file is passed to saveFilesInTransaction.
        DbFacade.queryFiles(app(), "");
        FileModel m = new FileModel();
        m.setUrl("http://127.0.0.1:8080/media/xiaoxingxing.mp4");
        m.setName("小星星");
        m.setCatName("儿歌");
        DbFacade.saveFilesInTransaction(app(), java.util.Collections.singletonList(m), open("guliguli66.db"));

        // A row saved this way is read back as states 1, with its name and catName text intact.
        FileModel saved = only(" states = 1 ");
        assertEquals("小星星", saved.getName());
        assertEquals("儿歌", saved.getCatName());
    }

    @Test
    public void aFailedCategoryQueryLeavesTheDatabaseUsable() {
        // the clause a caller builds from an empty category id
        assertEquals(0, DbFacade.queryAges(app(), " catid = ").size());

        // The malformed clause gives an empty list rather than an exception, and the next insert
        // and query still work.
        row("http://127.0.0.1:8080/media/a.mp4", 0, 100, 0);
        assertEquals(1, DbFacade.queryFiles(app(), " states = 0 ").size());
    }

    @Test
    public void oldScreensKeepEachSongOncePerList() {
        // Dao keeps downloaded and favourite songs apart, keyed by conid; saving the same song
        // twice leaves one download entry.
        Dao dao = new Dao(app());
        SongEntity song = new SongEntity();
        song.setConid(7);
        song.setCatid(3);
        song.setTitle("小星星");
        dao.saveDOWNSong(song);
        dao.saveDOWNSong(song);
        dao.saveFavSong(song);

        assertEquals(1, dao.getDOWNSong().size());
        assertTrue(dao.isHasSong("7"));
        // deleteFav removes only the favourite, so isHasSong turns false while the download entry
        // stays until deleteDOWNSong.
        dao.deleteFav("7");
        assertFalse(dao.isHasSong("7"));
        assertEquals(1, dao.getDOWNSong().size());
        dao.deleteDOWNSong(7);
        assertEquals(0, dao.getDOWNSong().size());
    }
}
