/*
 * Tests the main screen: its tabs, the home tab built from the seeded database, reloading when
 * rows are missing or the catalogue cannot be reached, and the screen and extras each home tap
 * starts. Every test runs launch to seed the database, may change the base URL or the stored rows,
 * and then builds MainActivity from the returned intent with open. The home fragment's view is
 * kept in a field, and waits poll it until the loading overlay hides or the failure text appears.
 * The tall screen qualifier lets the header and all four age groups be laid out at once, so item()
 * finds a holder for each of them.
 */
package com.drabedex.android.guli.home;

import static com.drabedex.android.guli.home.HomeTestSupport.app;
import static com.drabedex.android.guli.home.HomeTestSupport.item;
import static com.drabedex.android.guli.home.HomeTestSupport.launch;
import static com.drabedex.android.guli.home.HomeTestSupport.nextStarted;
import static com.drabedex.android.guli.home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.AppConfig;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** J1 and H1-H4: the main screen, its home tab, the home's reloads and where its taps lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-mdpi")
public class MainActivityTest {

    /**
     * Set by open; each test builds its own screen.
     */
    private MainActivity main;
    private View home;

    private void open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The home fragment is looked up by its tag once setup has run, so its view exists.
        home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    private RecyclerView ages() {
        return (RecyclerView) home.findViewById(R.id.recyclerView);
    }

    private boolean loaded() {
        // The page counts as loaded once its loading overlay is hidden.
        return home.findViewById(R.id.rel_loading).getVisibility() == View.GONE;
    }

    private String message() {
        return ((TextView) home.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void mainShowsTheHomeTabAndSwitchesToMe() throws Exception {
        // The server is started before the launcher, so its loads can reach the catalogue.
        TestServer.start();
        open(launch());
        waitFor(this::loaded);
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        main.findViewById(R.id.tab_me).performClick();
        // A tab click commits its fragment switch later, so the pending commits are run before
        // checking visibility.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(me.isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        assertTrue(main.findViewById(R.id.tab_me).isSelected());
    }

    @Test
    public void homeShowsBannerGridTilesAndAgeGroupsFromTheDatabase() throws Exception {
        TestServer.start();
        open(launch());
        waitFor(this::loaded);
        View head = item(ages(), 0);
        assertEquals(View.VISIBLE, head.getVisibility());
        // The banner's first child is the ViewPager that holds its pages.
        ViewPager banner = (ViewPager) ((ViewGroup) head.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        RecyclerView grid = (RecyclerView) head.findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("动画", ((TextView) item(grid, 1).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(head.findViewById(R.id.imageView4).hasOnClickListeners());
        assertTrue(head.findViewById(R.id.imageView5).getLayoutParams().height > 0);
        // One header row followed by four age groups.
        assertEquals(1 + 4, ages().getAdapter().getItemCount());
        RecyclerView firstAge = (RecyclerView) item(ages(), 1).findViewById(R.id.recycler_icons);
        assertEquals("0-1岁儿歌", ((TextView) item(firstAge, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void tooFewRowsShowTheFailureTextAndRetryAndRefreshReloadFromTheServer() throws Exception {
        // The launch runs before the base URL is changed, so only loads from the main screen hit
        // the missing path.
        Intent intent = launch();
        // No catalogue reachable, and the home rows gone: the page cannot be complete.
        AppConfig.setBaseUrl(app(), TestServer.start() + "missing/");
        DbFacade.removeSongsByStates(app(), 1873);
        open(intent);
        waitFor(() -> message().equals("加载失败..."));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_loading).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_reset).getVisibility());

        // The server is started again before the retry, so the reload the button triggers can
        // reach the catalogue.
        TestServer.start();
        home.findViewById(R.id.btn_reset).performClick();
        waitFor(this::loaded);
        assertEquals(1 + 4, ages().getAdapter().getItemCount());

        // A pull-to-refresh brings back rows that went missing here, and ends the spinner.
        DbFacade.removeSongsByStates(app(), 1873);
        RefreshLayout refresh = (RefreshLayout) home.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        // No swipe gesture is simulated; the layout's listener is read from its mListener field
        // and called directly, after setRefreshing(true) so the test can wait for the spinner to
        // stop.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // The removed rows are back: four rows with catid 1880 under states 1873.
        assertEquals(4, DbFacade.loadSongs(app(), " states = 1873 and catid = 1880 ").size());
        assertTrue(loaded());

        // A refresh that cannot complete the page shows the failure, and the list under it follows
        // the emptied age groups instead of keeping the old rows.
        AppConfig.setBaseUrl(app(), TestServer.start() + "missing/");
        DbFacade.removeSongsByStates(app(), 1873);
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> message().equals("加载失败..."));
        // The list has laid out as many rows as the adapter now reports, so it follows the emptied
        // data.
        waitFor(() -> ages().getChildCount() == ages().getAdapter().getItemCount());
    }

    private static SongEntity song(int catid, String code, String target, String title) {
        // Rows use states 1873, the value the home rows are removed by above; playurl carries the
        // route code and playurl_h the target.
        SongEntity song = new SongEntity();
        song.setStates(1873);
        song.setCatid(catid);
        song.setTitle(title);
        song.setPlayurl(code);
        song.setPlayurl_h(target);
        return song;
    }

    /** Clicks entry i of age group a and returns the screen it starts. */
    private Intent tapAge(int a, int i) {
        // Adapter row 0 is the header, so age group a is at row 1 + a.
        RecyclerView row = (RecyclerView) item(ages(), 1 + a).findViewById(R.id.recycler_icons);
        item(row, i).performClick();
        return nextStarted();
    }

    private static void assertScreen(String cls, Intent intent) {
        // Class names are given relative to the app package, as in "activity.VideoViewPlayer".
        assertEquals("com.drabedex.android.guli." + cls, intent.getComponent().getClassName());
    }

    @Test
    public void tapsRouteByPlayCodeWithTheExtras() throws Exception {
        Intent intent = launch();
        // The local rows stay as they are (no catalogue reachable), with one entry for each code the seed lacks.
        AppConfig.setBaseUrl(app(), TestServer.start() + "missing/");
        List<SongEntity> extra = new ArrayList<>();
        extra.add(song(1882, "2", "http://shop.example/item", "网页"));
        extra.add(song(1883, "5", "1886", "儿歌"));
        extra.add(song(1884, "7", "1889", "VIP"));
        extra.add(song(1885, "8", "1886", "机器人"));
        extra.add(song(1882, "11", "2120", "绘本"));
        // Catids 1882 to 1885 are age groups 0 to 3 in order, so each extra row shows at index 2
        // of its group and the second 1882 row at index 3.
        DbFacade.saveSongs(app(), extra);
        open(intent);
        waitFor(this::loaded);

        // Code 2 opens the web screen with playurl_h passed as the url.
        Intent web = tapAge(0, 2);
        assertScreen("CommonWebActivity", web);
        assertEquals("http://shop.example/item", web.getStringExtra("url"));
        // A seeded entry opens the player with catid 1890 and no recording.
        Intent video = tapAge(0, 0);
        assertScreen("activity.VideoViewPlayer", video);
        assertEquals("1890", video.getStringExtra("catid"));
        assertFalse(video.getBooleanExtra("record_is_or_no", true));
        View head = item(ages(), 0);
        head.findViewById(R.id.imageView3).performClick();
        // The header's imageView3 starts a screen with record_is_or_no set to true, unlike an age
        // entry.
        assertTrue(nextStarted().getBooleanExtra("record_is_or_no", false));
        // Code 5 opens the category screen with the row's target and its title.
        Intent category = tapAge(1, 2);
        assertScreen("activity.CartoonCategoryActivity", category);
        assertEquals("1886", category.getStringExtra("playurl_h"));
        assertEquals("儿歌", category.getStringExtra("title"));
        head.findViewById(R.id.imageView4).performClick();
        // The header's imageView4 opens a category with playurl_h 1887, the one
        // CartoonCategoryActivityTest lists.
        assertEquals("1887", nextStarted().getStringExtra("playurl_h"));
        Intent album = banner(head, 1);
        assertScreen("activity.AlbumChargesActivity", album);
        assertEquals("2143", album.getStringExtra("playurl_h"));
        assertEquals("咕力愿望瓶专题", album.getStringExtra("title"));
        // Codes 7 and 8 open the VIP and robot screens with type 7 and 8.
        Intent vip = tapAge(2, 2);
        assertScreen("activity.VipVideoActivity", vip);
        assertEquals(7, vip.getIntExtra("type", 0));
        assertEquals("1889", vip.getStringExtra("playurl_h"));
        Intent robot = tapAge(3, 2);
        assertScreen("activity.GuliRobotActivity", robot);
        assertEquals(8, robot.getIntExtra("type", 0));
        // Code 11 opens the picture book screen with the row's target.
        Intent book = tapAge(0, 3);
        assertScreen("activity.PictureBookActivity", book);
        assertEquals("2120", book.getStringExtra("playurl_h"));
        head.findViewById(R.id.imageView2).performClick();
        assertScreen("activity.PictureBookActivity", nextStarted());
    }

    private static Intent banner(View head, int page) {
        ViewPager pager = (ViewPager) ((ViewGroup) head.findViewById(R.id.convenientBanner)).getChildAt(0);
        // Jumps to the page without a smooth scroll; taking child index page as that page holds
        // here because both banner pages are children of the pager.
        pager.setCurrentItem(page, false);
        pager.getChildAt(page).performClick();
        return nextStarted();
    }
}
