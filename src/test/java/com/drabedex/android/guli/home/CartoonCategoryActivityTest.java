/*
 * Tests that the category screens opened from home show their title, list one series and start the
 * player on a tap. Before each test launch runs the launcher in a fresh process, which seeds the
 * database these screens read. open builds the activity from the extras a home tap would send;
 * playFirst checks the single series, taps it and returns the catid extra the player receives. The
 * expected ids follow from the seeded data for each playurl_h value.
 */
package com.drabedex.android.guli.home;

import static com.drabedex.android.guli.home.HomeTestSupport.app;
import static com.drabedex.android.guli.home.HomeTestSupport.item;
import static com.drabedex.android.guli.home.HomeTestSupport.launch;
import static com.drabedex.android.guli.home.HomeTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.CartoonCategoryActivity;
import com.drabedex.android.guli.activity.GuliRobotActivity;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.activity.VipVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H5 and H6: the category screens a home tap opens list their series and play one on a tap. */
@RunWith(RobolectricTestRunner.class)
public class CartoonCategoryActivityTest {

    @Before
    public void seed() throws Exception {
        // The returned main-screen intent is unused; only the seeding matters here.
        launch();
    }

    private static Activity open(Class<? extends Activity> cls, Intent extras) {
        // putExtras copies the extras of the given intent into an explicit intent for cls, and
        // setup runs the activity through create, start and resume so its list is laid out before
        // item() reads it.
        return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtras(extras)).setup().get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.song_title)).getText().toString();
    }

    /** Taps the first series of the screen and returns the category id the player gets. */
    private static String playFirst(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclew_cartoon);
        // Each seeded category used here holds exactly one series.
        assertEquals(1, list.getAdapter().getItemCount());
        item(list, 0).performClick();
        Intent player = nextStarted();
        assertEquals(VideoViewPlayer.class.getName(), player.getComponent().getClassName());
        // The default is true, so the check fails if these screens leave the extra out instead of
        // setting it false.
        assertFalse(player.getBooleanExtra("record_is_or_no", true));
        return player.getStringExtra("catid");
    }

    @Test
    public void categoryListsItsSeriesAndOpensThePlayer() {
        Activity screen = open(CartoonCategoryActivity.class,
                new Intent().putExtra("title", "动画").putExtra("playurl_h", "1887"));
        assertEquals("动画", title(screen));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclew_cartoon);
        assertEquals("咕力动画", ((TextView) item(list, 0).findViewById(R.id.tv_name)).getText().toString());
        // The screen gets playurl_h 1887 and the player receives catid 1891 for the series under
        // it.
        assertEquals("1891", playFirst(screen));
    }

    @Test
    public void vipVideoAndRobotListTheirCategoryUnderTheirOwnTitle() {
        // The type values 7 and 8 are the ones the home taps put in for these two screens, as
        // MainActivityTest checks.
        Activity vip = open(VipVideoActivity.class, new Intent().putExtra("type", 7).putExtra("playurl_h", "1889"));
        assertEquals("VIP专区", title(vip));
        assertEquals("1894", playFirst(vip));
        Activity robot = open(GuliRobotActivity.class, new Intent().putExtra("type", 8).putExtra("playurl_h", "1886"));
        assertEquals("咕力机器人", title(robot));
        assertEquals("1890", playFirst(robot));
    }
}
