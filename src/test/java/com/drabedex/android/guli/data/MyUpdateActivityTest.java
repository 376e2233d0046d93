/*
 * Launches the app's manifest launcher activity over a database file left by a fresh install or by
 * an older schema, then checks what the activity leaves behind. A test may first write old tables
 * through DataTestSupport.open and set user_version. launch then runs the launcher until it starts
 * its next screen. The assertions read the upgraded file through DbFacade or raw counts, and the
 * catalogue ids they use only select rows of the seed data to count.
 */
package com.drabedex.android.guli.data;

import static com.drabedex.android.guli.data.DataTestSupport.app;
import static com.drabedex.android.guli.data.DataTestSupport.count;
import static com.drabedex.android.guli.data.DataTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 (first launch) and J2 (upgrade of a version 5 or 4 database) through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MyUpdateActivityTest {

    @Before
    public void setUp() throws Exception {
        // The static helper must be rebuilt so the launcher opens the file this test prepared, not
        // a connection kept from an earlier test.
        DataTestSupport.newProcess();
    }

    /** Starts the manifest's launcher as Android does and returns the class name of the one screen it opens. */
    private static String launch() throws Exception {
        // Asks the package manager which activity of this package answers MAIN with LAUNCHER, so
        // the test follows the manifest instead of naming a class.
        List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()), 0);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app().getPackageName(), launchers.get(0).activityInfo.name);
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Advances the main looper by one second, so work the launcher posts with a delay of up to
        // a second has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // a second start.
        String next = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        assertNull("a second screen started", shadowOf(activity).getNextStartedActivity());
        return next;
    }

    @Test
    public void firstLaunchFillsTheCatalogueFromTheSeedAndOpensMain() throws Exception {
        assertEquals("com.drabedex.android.guli.MainActivity", launch());

        // The seed ids show the catalogue tables were filled. FileModel stays empty because a
        // fresh install has no downloads, favourites or history.
        assertEquals(4, count("select count(*) from AgeEntity where parentid = 1881"));
        assertEquals(2, count("select count(*) from SongEntity where states = 1873 and catid = 1874"));
        assertEquals(3, count("select count(*) from SongEntity where catid = 2143"));
        assertEquals(0, count("select count(*) from FileModel"));
    }

    @Test
    public void upgradeFromVersion5KeepsDownloadsFavouritesAndHistory() throws Exception {
        // Builds the version 5 schema by hand: catalogue, file, thread and version tables, one old
        // catalogue song, and one file row of each kind (states 0, 1 and 2).
        SQLiteDatabase db = open("guliguli66.db");
        db.execSQL("create table AgeEntity(_id integer primary key autoincrement, states integer, catid integer, catname text, introduction text, ads text, catpic text, orders integer)");
        db.execSQL("create table SongEntity(_id integer primary key autoincrement, states integer, catName text, conid integer, catid integer, title text, intro text, pic_s text, pic_b text, playurl text, playurl_h text, star text)");
        db.execSQL("create table FileModel(_id integer primary key autoincrement, fileid integer, url text, name text, img text, catName text, conid integer, catid integer, progress integer, isPaused integer, isWait integer, updateTime text, status integer, downloadPerSize text, states integer)");
        db.execSQL("create table ThreadInfo(_id integer primary key autoincrement, id integer, tag text, uri text, start long, end long, finished long)");
        db.execSQL("create table ClientVersion(_id integer primary key autoincrement, softname text, android_version text, android_downurl text, app_url text, pc_version text, pc_downurl text, ios_version text, ios_downurl text)");
        db.execSQL("insert into SongEntity(states, catid, title, playurl) values(0, 1, 'old song', 'http://127.0.0.1:8080/media/old.mp4')");
        db.execSQL("insert into FileModel(url, name, conid, progress, status, states) values('http://127.0.0.1:8080/media/a.mp4', 'A', 1, 100, 6, 0)");
        db.execSQL("insert into FileModel(url, name, conid, progress, status, states) values('http://127.0.0.1:8080/media/b.mp4', 'B', 2, 0, 7, 1)");
        db.execSQL("insert into FileModel(url, name, conid, progress, status, states) values('http://127.0.0.1:8080/media/c.mp4', 'C', 3, 0, 7, 2)");
        // user_version 5 is what tells the helper to upgrade from 5 on its next open.
        db.setVersion(5);
        db.close();

        assertEquals("com.drabedex.android.guli.MainActivity", launch());

        // Ordering by states returns the rows as download, favourite, history.
        List<FileModel> files = DbFacade.queryFiles(app(), "", " states ");
        assertEquals(3, files.size());
        assertEquals("http://127.0.0.1:8080/media/a.mp4", files.get(0).getUrl());
        assertEquals(100, files.get(0).getProgress());
        assertEquals("http://127.0.0.1:8080/media/b.mp4", files.get(1).getUrl());
        assertEquals("http://127.0.0.1:8080/media/c.mp4", files.get(2).getUrl());
        // The old catalogue song is gone while the seed rows are present, so the catalogue is
        // replaced rather than merged.
        assertEquals(0, DbFacade.loadSongs(app(), " title = 'old song' ").size());
        assertEquals(4, DbFacade.queryAges(app(), " parentid = 1881 ").size());
        assertEquals(6, count("pragma user_version"));
    }

    @Test
    public void upgradeFromVersion4TurnsOldDownloadsAndFavouritesIntoFileRows() throws Exception {
        // Version 4 kept downloads and favourites in DOWN_SONG and FAV_SONG tables with their own
        // columns, not in FileModel.
        SQLiteDatabase db = open("guliguli66.db");
        String cols = " (conid integer,title char,catid integer,playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)";
        db.execSQL("create table DOWN_SONG" + cols);
        db.execSQL("create table FAV_SONG" + cols);
        db.execSQL("insert into DOWN_SONG(conid, title, catid, playurl) values(7, '小星星', 3, 'http://127.0.0.1:8080/media/xiaoxingxing.mp4')");
        db.execSQL("insert into FAV_SONG(conid, title, catid, playurl) values(8, '咕力咕力 第2集', 4, 'http://127.0.0.1:8080/media/guli_ep02.mp4')");
        // This favourite's url is not among the seed songs, and only one favourite is expected to
        // survive below.
        db.execSQL("insert into FAV_SONG(conid, title, catid, playurl) values(9, 'gone from the catalogue', 4, 'http://127.0.0.1:8080/media/gone.mp4')");
        db.setVersion(4);
        db.close();
        // An old downloaded file sits in the version 4 external folder. The upgraded download row
        // must then resolve to that folder, with the md5 of its url as the file name.
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "qinbao/guliguli");
        oldFolder.mkdirs();
        new FileOutputStream(new File(oldFolder, "xiaoxingxing.mp4")).close();

        assertEquals("com.drabedex.android.guli.MainActivity", launch());

        List<FileModel> downloads = DbFacade.queryFiles(app(), " states = 0 ");
        assertEquals(1, downloads.size());
        assertEquals("http://127.0.0.1:8080/media/xiaoxingxing.mp4", downloads.get(0).getUrl());
        // The old download becomes a finished download, progress 100, with its title as the name.
        assertEquals(100, downloads.get(0).getProgress());
        assertEquals("小星星", downloads.get(0).getName());
        assertEquals(new File(oldFolder, AppUtils.md5(downloads.get(0).getUrl()) + ".mp4").getPath(),
                AppUtils.getDownloadPath(downloads.get(0), app()));
        List<FileModel> favourites = DbFacade.queryFiles(app(), " states = 1 ");
        assertEquals(1, favourites.size());
        assertEquals("http://127.0.0.1:8080/media/guli_ep02.mp4", favourites.get(0).getUrl());
        assertTrue(DbFacade.loadSongs(app(), " states = 1900 and catid = 1918 ").size() > 0);
    }

    /** Versions 3 and older keep their rows in tables whose names hold dots. */
    @Test
    public void upgradeFromTheOldestSchemaKeepsDownloadsFavouritesAndHistory() throws Exception {
        // These older tables have quoted names that hold dots, so every statement quotes the full
        // name.
        SQLiteDatabase db = open("guliguli66.db");
        String p = "\"com.drabedex.android.guli_domain_";
        db.execSQL("create table " + p + "SongEntity\"(conid integer, catid integer, title text, playurl text, playurl_h text, pic_b text, pic_s text, star text)");
        db.execSQL("create table " + p + "AgeEntity\"(catid integer, catname text, introduction text, catpic text)");
        db.execSQL("create table " + p + "PlayEntity\"(conid integer, catid integer, playtype integer, states integer)");
        db.execSQL("create table " + p + "ClientVersion\"(softname text)");
        db.execSQL("insert into " + p + "SongEntity\" values(1, 5, '小星星', 'http://127.0.0.1:8080/media/xiaoxingxing.mp4', '', '', '', '')");
        db.execSQL("insert into " + p + "AgeEntity\" values(5, 'old', '', '')");
        // Three PlayEntity rows for one song, each with a different playtype. After the upgrade
        // they must yield one download, one favourite and one history row.
        db.execSQL("insert into " + p + "PlayEntity\" values(1, 5, 2, 0)");
        db.execSQL("insert into " + p + "PlayEntity\" values(1, 5, 6, 0)");
        db.execSQL("insert into " + p + "PlayEntity\" values(1, 5, 3, 0)");
        db.setVersion(3);
        db.close();
        assertEquals("com.drabedex.android.guli.MainActivity", launch());
        assertEquals(1, DbFacade.queryFiles(app(), " states = 0 ").size());
        assertEquals(1, DbFacade.queryFiles(app(), " states = 1 ").size());
        assertEquals("http://127.0.0.1:8080/media/xiaoxingxing.mp4", DbFacade.queryFiles(app(), " states = 2 ").get(0).getUrl());
    }
}
