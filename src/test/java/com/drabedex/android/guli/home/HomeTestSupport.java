/*
 * Helpers the home tests share. launch rebuilds the process state, runs the launcher so it seeds
 * the database, and returns the intent that opens the main screen; waitFor and item then work on
 * screens built from that intent.
 */
package com.drabedex.android.guli.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.activity.MyUpdateActivity;
import com.drabedex.android.guli.data.DataTestSupport;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the home tests. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the launcher activity as a fresh process does (the static database singletons of an earlier
     * test dropped), which seeds the database; returns the Intent it starts.
     */
    static Intent launch() throws Exception {
        // The reset comes first so the launcher seeds a new database instead of reusing the one an
        // earlier test left.
        DataTestSupport.newProcess();
        Robolectric.buildActivity(MyUpdateActivity.class).setup();
        // Advances the paused clock by one second so work the launcher posts with a delay runs,
        // after which it must have started the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
        return next;
    }

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 seconds, idling the looper after each sleep.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a result delivered by the last
        // idle still counts.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The item view at an adapter position of a laid-out list. */
    static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // makes this throw instead of returning a view.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Intent of the next screen started. */
    static Intent nextStarted() {
        // Each call removes the intent it returns, and gives null when no screen was started since
        // the last call.
        return shadowOf(app()).getNextStartedActivity();
    }
}
