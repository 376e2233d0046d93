/*
 * Drives the downloading, finished downloads, save place, recently played, favourites, search and
 * sleep timer activities under Robolectric. Rows and files are laid down first through DbFacade
 * and AppUtils, and each activity is built only after its data exists. Clicks follow the user's
 * order. The main looper then runs through DownTestSupport.idle or waitFor, because some work
 * finishes after the click returns. Each test checks both what the list adapter shows and what the
 * screen wrote to the database, the preferences or the disk.
 */
package com.drabedex.android.guli.down;

import static com.drabedex.android.guli.down.DownTestSupport.app;
import static com.drabedex.android.guli.down.DownTestSupport.idle;
import static com.drabedex.android.guli.down.DownTestSupport.row;
import static com.drabedex.android.guli.down.DownTestSupport.rowView;
import static com.drabedex.android.guli.down.DownTestSupport.tapRow;
import static com.drabedex.android.guli.down.DownTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.DownSaveActivity;
import com.drabedex.android.guli.activity.DownloadingActivity;
import com.drabedex.android.guli.activity.MyDown1Activity;
import com.drabedex.android.guli.activity.MyFavActivity;
import com.drabedex.android.guli.activity.RecentlyPlayActivity;
import com.drabedex.android.guli.activity.SearchActivity;
import com.drabedex.android.guli.activity.SleepTimeActivity;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.data.DataTestSupport;
import com.drabedex.android.guli.domain.DownListEntity;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.PlayListEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.domain.ThreadInfo;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.view.SearchHistoryView;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** D2-D8: the download, played, favourites, search and sleep-timer screens. */
@RunWith(RobolectricTestRunner.class)
public class DownScreensTest {

    @Before
    public void setUp() throws Exception {
        // Resets the static database singletons so each screen opens this test's database.
        DataTestSupport.newProcess();
    }

    /**
     * Creates an empty file at the path a download of the url gets: the current download folder
     * plus the md5 of the url and .mp4.
     */
    private static File fileOf(String url) throws Exception {
        File dir = new File(AppUtils.getDownloadDir(app()));
        dir.mkdirs();
        File f = new File(dir, AppUtils.md5(url) + ".mp4");
        f.createNewFile();
        return f;
    }

    private static int count(String where) {
        return DbFacade.queryFiles(app(), where).size();
    }

    /**
     * The adapter's count is the number of rows the screen shows.
     */
    private static int listCount(Activity a, int id) {
        return ((ListView) a.findViewById(id)).getAdapter().getCount();
    }

    /** Edit mode, select all, delete, confirm; waits for the list to empty. */
    private static void deleteAll(Activity a, int editId, int listId) throws Exception {
        // A user's taps come frames apart: each change is laid out before the next tap.
        for (int id : new int[]{editId, R.id.check_lin, R.id.del_lin}) {
            // The order matters: edit mode first, then select all, then delete, which opens the
            // confirm dialog.
            a.findViewById(id).performClick();
            idle();
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be the delete confirmation, so its text is checked before its OK
        // view is clicked.
        assertEquals("您确定要删除数据吗？", ((TextView) confirm.getWindow().findViewById(R.id.text_content)).getText().toString());
        confirm.getWindow().findViewById(R.id.text_vip_ok).performClick();
        // The delete finishes after the click returns, so the list is polled until it is empty.
        waitFor("the list to empty", () -> listCount(a, listId) == 0);
    }

    @Test
    public void downloadingScreenDeletesTheCheckedRowWithItsTaskThreadRowsAndFile() throws Exception {
        File partA = fileOf("http://h/a.mp4");
        // Two unfinished download rows at progress 30 and 10. Only url a has a partial file and a
        // thread row, and both must go with its row.
        row("http://h/a.mp4", "A", 1, 0, 30);
        row("http://h/b.mp4", "B", 2, 0, 10);
        ThreadInfo info = new ThreadInfo();
        info.setUri("http://h/a.mp4");
        DbFacade.saveThread(app(), info);
        DownloadingActivity a = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview_download_manager);
        assertEquals(2, list.getAdapter().getCount());

        a.findViewById(R.id.image_edit).performClick();
        idle();
        // The adapter's order is not assumed; url a's row index is found from its item.
        int rowA = ((FileModel) list.getAdapter().getItem(0)).getUrl().equals("http://h/a.mp4") ? 0 : 1;
        // In edit mode each row shows its check image.
        assertEquals(View.VISIBLE, rowView(list, rowA).findViewById(R.id.down_img).getVisibility());
        // In edit mode a tap checks the row instead of opening it.
        tapRow(list, rowA);
        a.findViewById(R.id.del_lin).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.text_vip_ok).performClick();
        waitFor("one row left", () -> list.getAdapter().getCount() == 1);

        assertEquals("http://h/b.mp4", ((FileModel) list.getAdapter().getItem(0)).getUrl());
        assertEquals(0, count(" url = 'http://h/a.mp4' "));
        assertEquals(1, count(" url = 'http://h/b.mp4' "));
        // Url a's thread rows went with its row, and its partial file was removed from disk.
        assertTrue(DbFacade.loadThreads(app(), "http://h/a.mp4").isEmpty());
        assertFalse(partA.exists());
    }

    @Test
    public void finishedScreenPlaysTheListOpensDownloadingAndDeletesSelected() throws Exception {
        File f1 = fileOf("http://h/1.mp4");
        File f2 = fileOf("http://h/2.mp4");
        // Two finished rows (progress 100) with files and one unfinished row (-1). Only the
        // finished two are listed, and the third row feeds the downloading header.
        row("http://h/1.mp4", "一", 1, 0, 100);
        row("http://h/2.mp4", "二", 2, 0, 100);
        row("http://h/3.mp4", "三", 3, 0, -1);
        MyDown1Activity a = Robolectric.buildActivity(MyDown1Activity.class).setup().get();
        ListView list = a.findViewById(R.id.listview_download_manager);
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the second row opens the player on the whole finished list, with pos 1 and type
        // 2.
        tapRow(list, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(2, ((PlayListEntity) play.getSerializableExtra("playlist")).getFilelist().size());
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals(2, play.getIntExtra("type", 0));
        // The play-all button starts the player with type 1 instead.
        a.findViewById(R.id.text_click_play).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        TextView header = a.findViewById(R.id.text_downloading);
        // The header shows the one unfinished row as 1/1, and tapping it opens the downloading
        // screen.
        assertEquals("正在下载1/1", header.getText().toString());
        header.performClick();
        assertEquals(DownloadingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        deleteAll(a, R.id.image_edit, R.id.listview_download_manager);
        // Deleting every finished row and its file leaves the unfinished download row.
        assertEquals(0, count(" states = 0 and progress = 100 "));
        assertEquals(1, count(" states = 0 "));
        assertFalse(f1.exists() || f2.exists());
    }

    @Test
    public void chosenStorageIsTheFolderDownloadsAreWrittenTo() {
        // A device with a memory card: two places to save.
        Context withCard = new ContextWrapper(app()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{getExternalFilesDir(type), new File(getFilesDir(), "card")};
            }
        };
        DownListEntity entity = new DownListEntity();
        entity.setSavelist(AppUtils.getStorageInfos(withCard));
        Intent intent = new Intent(app(), DownSaveActivity.class).putExtra("savelist", entity);
        // The places reach the screen as a serializable extra, and the first is marked because
        // nothing has been picked yet.
        DownSaveActivity a = Robolectric.buildActivity(DownSaveActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.down_img).getVisibility());

        // Tapping the second place moves the mark, stores index 1, and makes getDownloadDir return
        // that folder's video subfolder.
        tapRow(list, 1);
        assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.down_img).getVisibility());
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.down_img).getVisibility());
        assertEquals(1, AppUtils.getDownloadSave(app()));
        assertEquals(new File(new File(app().getFilesDir(), "card"), "video").getPath(), AppUtils.getDownloadDir(withCard));
    }

    @Test
    public void recentlyPlayedListPlaysFromTheTappedRowAndDeletesSelected() throws Exception {
        FileModel p1 = row("http://h/p1.mp4", "一", 1, 2, 0);
        FileModel p2 = row("http://h/p2.mp4", "二", 2, 2, 0);
        // The two history records are made through the two different AppUtils entry points, with a
        // short pause between them.
        AppUtils.addListenRecord(app(), p1);
        Thread.sleep(5);
        AppUtils.addPlayHistory(app(), p2);
        RecentlyPlayActivity a = Robolectric.buildActivity(RecentlyPlayActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the second row starts the player at pos 1 with type 1.
        tapRow(list, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals(1, play.getIntExtra("type", 0));
        // The player plays pos of its 我的最爱 list: the tapped song, the less played one.
        assertEquals("http://h/p2.mp4", ((FileModel) list.getAdapter().getItem(1)).getUrl());
        // The list's second row is also second by play count, so pos 1 points at the same song in
        // the player's own list.
        assertEquals("http://h/p2.mp4", DbFacade.queryFiles(app(), " states = 2 ", " play_number desc ").get(1).getUrl());

        // On this screen the edit button is del_img, not image_edit.
        deleteAll(a, R.id.del_img, R.id.listview);
        assertEquals(0, count(" states = 2 "));
    }

    @Test
    public void favouritesAreListedAndClearedAll() {
        row("http://h/f1.mp4", "一", 1, 1, 0);
        row("http://h/f2.mp4", "二", 2, 1, 0);
        MyFavActivity a = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        assertEquals("我的收藏", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, listCount(a, R.id.listview));

        // Favourites have no edit mode: the delete image asks once, and the positive button clears
        // every favourite.
        a.findViewById(R.id.del_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, listCount(a, R.id.listview));
        assertEquals(0, count(" states = 1 "));
    }

    @Test
    public void searchFindsLocalTitlesKeepsHistoryAndCopiesTheGroupNumber() {
        // The local song's title holds a bracket, so the typed text must match as it stands,
        // bracket included.
        SongEntity song = new SongEntity();
        song.setTitle("测试歌(英文版)");
        song.setStates(1900);
        song.setCatid(1900);
        song.setConid(77);
        song.setPlayurl("http://h/s.mp4");
        DbFacade.saveSongs(app(), Collections.singletonList(song));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = a.findViewById(R.id.search_edit);
        ListView list = a.findViewById(R.id.listview);
        SearchHistoryView hot = a.findViewById(R.id.search_hot_view);
        assertEquals("萤火虫", ((TextView) ((ViewGroup) hot.getChildAt(1)).getChildAt(0)).getText().toString());

        // Typed a character at a time: only the term searched is kept in history, not its prefixes.
        for (String c : new String[]{"歌", "(", "英"}) {
            // Each append changes the box, so the search runs again after every character.
            edit.append(c);
        }
        // One match is shown, and the history panel stays hidden while the box has text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.history_scroll).getVisibility());
        tapRow(list, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewPlayer.class.getName(), play.getComponent().getClassName());
        // The player receives conid and catid joined by a comma: 77 and 1900.
        assertEquals("77,1900", play.getStringExtra("catid"));
        // Only the full term present when the row was tapped is stored; the prefixes typed on the
        // way are not.
        assertEquals("歌(英", AppUtils.getStringPref(app(), "history_hot_data"));

        // Clearing the box empties the results and shows the history again.
        edit.setText("");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_scroll).getVisibility());
        a.findViewById(R.id.clear_history_btn).performClick();
        // Clearing history stores the empty string and hides the clear button.
        assertEquals("", AppUtils.getStringPref(app(), "history_hot_data"));
        assertEquals(View.GONE, a.findViewById(R.id.clear_history_btn).getVisibility());
        edit.setText("歌(英");
        // The done key also stores the term.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("歌(英", AppUtils.getStringPref(app(), "history_hot_data"));
        // A shorter term that an entry contains is a term of its own and is kept too.
        edit.setText("歌");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The newer term goes first in the comma-joined history, and the history view shows it
        // first too.
        assertEquals("歌,歌(英", AppUtils.getStringPref(app(), "history_hot_data"));
        SearchHistoryView history = a.findViewById(R.id.search_history_view);
        assertEquals("歌", ((TextView) ((ViewGroup) history.getChildAt(1)).getChildAt(0)).getText().toString());

        // The button puts a fixed group number on the clipboard.
        a.findViewById(R.id.fb_btn_iv).performClick();
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", cm.getText().toString());
    }

    @Test
    public void sleepTimerChoiceIsMarkedAndKeptForThePlayer() {
        SleepTimeActivity a = Robolectric.buildActivity(SleepTimeActivity.class).setup().get();
        // With nothing stored, the 15 minute choice is marked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_15_minute).getVisibility());

        // Choosing 5 songs moves the mark and stores its label under the key the player reads.
        a.findViewById(R.id.linearlayout_5_sing).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_5_sing).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.image_15_minute).getVisibility());
        assertEquals("5首", AppUtils.getStringPref(app(), "sleep_time_video"));

        // A new instance restores the mark from the stored label, not from the earlier activity.
        SleepTimeActivity again = Robolectric.buildActivity(SleepTimeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.image_5_sing).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.image_15_minute).getVisibility());
    }
}
