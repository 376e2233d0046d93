/*
 * Drives the picture-book list and reader screens under Robolectric against TestServer. The list
 * test taps a server book, waits for the download and unzip, then checks the reader Intent and the
 * unpacked files; the unzip test calls the screen's unzip directly on a hand-built zip. The reader
 * test writes a book folder with storedBook and checks page turns through the service-start
 * Intents that url() sums up as file@position. It then runs PlayMusicService itself, so that the
 * shadow media player's fixed narration length lets a finished page turn the reader in auto mode.
 */
package com.drabedex.android.guli.info;

import static com.drabedex.android.guli.info.InfoTestSupport.app;
import static com.drabedex.android.guli.info.InfoTestSupport.lastServiceStart;
import static com.drabedex.android.guli.info.InfoTestSupport.nextStarted;
import static com.drabedex.android.guli.info.InfoTestSupport.open;
import static com.drabedex.android.guli.info.InfoTestSupport.tapRow;
import static com.drabedex.android.guli.info.InfoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.PictureBookActivity;
import com.drabedex.android.guli.activity.PictureBookInfoActivity;
import com.drabedex.android.guli.adapter.PictrueBookAdapter;
import com.drabedex.android.guli.banner.ConvenientBanner;
import com.drabedex.android.guli.data.DataTestSupport;
import com.drabedex.android.guli.domain.PictureBookList;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.down.PlayMusicService;
import com.drabedex.android.guli.proguard.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** P1 and P2: the picture-book list downloads a book and opens it; the reader pages it with narration. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

    /**
     * Each test starts from DataTestSupport.newProcess and a running TestServer; TestServer.start
     * returns the base URL that paths such as media/book_x.zip are appended to.
     */
    @Before
    public void setUp() throws Exception {
        DataTestSupport.newProcess();
        TestServer.start();
    }

    /**
     * Lays the list out anew and reads the row's item_state label, which the first test expects to
     * change once the book is stored.
     */
    private static String rowState(RecyclerView list, int position) {
        return ((TextView) InfoTestSupport.row(list, position).findViewById(R.id.item_state))
                .getText().toString();
    }

    @Test
    public void theTappedBookIsDownloadedUnzippedAndOpenedThenOpensAtOnce() throws Exception {
        // The home grid's picture-book tile (case "10") puts its playurl_h, the category 2120.
        PictureBookActivity screen = open(PictureBookActivity.class, new Intent().putExtra("playurl_h", "2120"));
        // The category 2120 arrives the same way the home tile passes it, as the playurl_h extra.
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclew_cartoon);
        // The screen shows the stored books at once and then the server's list.
        final PictrueBookAdapter adapter = (PictrueBookAdapter) list.getAdapter();
        // A second row only counts as the server's once its playurl is an http address; the label
        // check waits until then.
        waitFor(() -> adapter.getItemCount() == 2 && adapter.dataList.get(1).getPlayurl().startsWith("http"));
        assertEquals("下载", rowState(list, 1));

        tapRow(list, 1);
        // A one-slot array lets the lambda keep the Intent it consumed from nextStarted, since a
        // lambda can only capture effectively final locals.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = nextStarted()) != null);
        assertEquals(PictureBookInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        // The book just downloaded is opened, not the first of the list.
        assertEquals("猜猜我有多爱你", ((SongEntity) opened[0].getSerializableExtra("song")).getTitle());
        // The zip is unpacked under the picture-book dir into a folder named after the book, and
        // its story folder holds the page text and the narration.
        File story = new File(AppUtils.getPictureBookDir(), "book_caicai/story");
        assertTrue(new File(story, "note.txt").exists());
        assertTrue(new File(story, "1.mp3").exists());

        // The second tap is checked right after the click with no waitFor, so a book already on
        // the device must start the reader synchronously.
        tapRow(list, 1);
        assertEquals("阅读", rowState(list, 1));
        Intent again = nextStarted();
        assertNotNull("a book on the device opens without a download", again);
        assertEquals("猜猜我有多爱你", ((SongEntity) again.getSerializableExtra("song")).getTitle());
    }

    @Test
    public void aBookZipWithoutFolderEntriesIsUnzippedIntoItsFolders() throws Exception {
        // Many zip tools list only the files, not their folders.
        File zip = new File(AppUtils.getPictureBookDir(), "download/book_files.zip");
        zip.getParentFile().mkdirs();
        // Only file entries are written, with no story/ directory entry, so unzip has to create
        // parent folders itself; putNextEntry closes the previous entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("story/note.txt"));
            out.write("0\n第一页".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("story/0.mp3"));
            out.write(new byte[16]);
        }
        PictureBookActivity screen = open(PictureBookActivity.class, new Intent().putExtra("playurl_h", "2120"));
        // unzip is called by reflection with the zip path and the target dir; the zip name
        // book_files.zip gives the folder book_files.
        ReflectionHelpers.callInstanceMethod(screen, "unzip", ClassParameter.from(String.class, zip.getPath()),
                ClassParameter.from(String.class, AppUtils.getPictureBookDir()));
        File story = new File(AppUtils.getPictureBookDir(), "book_files/story");
        assertTrue(new File(story, "note.txt").exists());
        assertTrue(new File(story, "0.mp3").exists());
    }

    private static SongEntity storedBook() throws Exception {
        File story = new File(AppUtils.getPictureBookDir(), "book_x/story");
        story.mkdirs();
        // note.txt holds blocks separated by a blank line, each a page number line followed by
        // that page's text; the reader test expects these two blocks to become two pages, with the
        // first block's text on page 0.
        Files.write(new File(story, "note.txt").toPath(), "0\n第一页\n\n1\n第二页".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 2; i++) {
            Files.write(new File(story, i + ".jpg").toPath(), new byte[16]);
            Files.write(new File(story, i + ".mp3").toPath(), new byte[16]);
            // Each dummy mp3 is registered with the shadow media player as 500 ms long with no
            // preparation delay, so a page's narration ends within the 1 s the reader test idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(story, i + ".mp3").getPath()),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        SongEntity song = new SongEntity();
        song.setTitle("小兔子");
        // The playurl names book_x.zip, which matches the book_x folder written above, so the
        // reader can find the stored pages.
        song.setPlayurl(TestServer.start() + "media/book_x.zip");
        return song;
    }

    private static String url(Intent start) {
        // For example, a url ending in book_x/story/0.mp3 with listPosition 0 gives 0.mp3@0; -1
        // marks a missing position.
        return new File(start.getStringExtra("url")).getName() + "@" + start.getIntExtra("listPosition", -1);
    }

    @Test
    public void readerTurnsPagesByHandAndAutomaticallyWithEachPagesNarration() throws Exception {
        PictureBookInfoActivity reader = open(PictureBookInfoActivity.class, new Intent().putExtra("song", storedBook()));
        assertEquals("小兔子", ((TextView) reader.findViewById(R.id.song_title)).getText().toString());
        ViewPager pages = (ViewPager) ((ConvenientBanner) reader.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("第一页", ((TextView) pages.getChildAt(0).findViewById(R.id.tv_banner)).getText().toString());
        // Because lastServiceStart drains the queue, each later check sees only the start caused
        // by the click just before it, and first stays usable to replay below.
        Intent first = lastServiceStart();
        assertEquals("0.mp3@0", url(first));
        assertEquals(0, first.getIntExtra("MSG", -1));
        // The service gets the whole page list, two items here, along with the page it should
        // play.
        assertEquals(2, ((PictureBookList) first.getSerializableExtra("pictureBookList")).getData().size());

        reader.findViewById(R.id.next_btn).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("1.mp3@1", url(lastServiceStart()));
        reader.findViewById(R.id.previous_btn).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals("0.mp3@0", url(lastServiceStart()));

        // The service plays what the reader asks for; in auto mode a finished page turns the reader on.
        PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
        // Auto mode is switched on before the service plays anything, and the idle lets the reader
        // process that switch first.
        reader.findViewById(R.id.status_btn).performClick();
        assertEquals("自动播放", ((TextView) reader.findViewById(R.id.status_btn)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Replaying the reader's first Intent as startId 1 plays 0.mp3; after its 500 ms the
        // completion moves the reader to page 1, which then asks the service for 1.mp3.
        service.onStartCommand(first, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("1.mp3@1", url(lastServiceStart()));
        // The last page ends the book.
        service.onStartCommand(new Intent().putExtra("url", first.getStringExtra("url").replace("0.mp3", "1.mp3"))
                .putExtra("listPosition", 1), 0, 2);
        // startId 2 plays page 1's narration; when it finishes the pager stays on page 1 because
        // no page follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pages.getCurrentItem());
    }
}
