/*
 * Helpers that the info screen tests share under Robolectric. open builds a screen from its class
 * plus the caller's extras, and waitFor polls a condition while running the main-looper work that
 * background tasks post. row and tapRow lay a RecyclerView out at a fixed size to reach and click
 * one row, while nextStarted and lastServiceStart read the Intents the app asked the platform to
 * start.
 */
package com.drabedex.android.guli.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the info tests. */
final class InfoTestSupport {

    private InfoTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a screen as its caller does: its class and the caller's extras. */
    static <T extends Activity> T open(Class<T> cls, Intent extras) {
        return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtras(extras)).setup().get();
    }

    /** Idles the main looper until the condition holds (background work posts its results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // The condition is checked before any sleep, so one that already holds returns at once;
        // otherwise up to 400 rounds of 25 ms give at least 10 s of real time before the assertion
        // fails.
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** The row at an adapter position of a list, laid out anew. */
    static View row(RecyclerView list, int position) {
        // Exact 320 by 400 specs make the list create and bind the rows that fit;
        // findViewHolderForAdapterPosition returns null for a position outside that area, and the
        // call then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at an adapter position of a list. */
    static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Intent of the next screen started (null when none). */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The last Intent a screen started a service with since the previous call (null when none). */
    static Intent lastServiceStart() {
        Intent last = null;
        // Drains the queue of started services, so earlier starts are dropped and the next call
        // sees only starts made after this one.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            last = i;
        }
        return last;
    }
}
