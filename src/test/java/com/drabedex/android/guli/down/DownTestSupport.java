/*
 * Helpers the download tests share: they insert download rows into the app database, drive the
 * paused Robolectric main looper, run the service start the app queued, and reach list rows by
 * adapter position. Messages that background work posts to the main thread are only delivered when
 * the looper is idled, so waitFor, rowView and tapRow all idle it before they look at anything.
 * runStartedService takes the next queued start intent, so each call handles exactly one service
 * start by the app.
 */
package com.drabedex.android.guli.down;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.proguard.DbFacade;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the download-screen tests. */
final class DownTestSupport {

    private DownTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A FileModel row as the player writes it (e.g. "add to download list": progress -1, status 7). */
    static FileModel row(String url, String name, int conid, int states, int progress) {
        // The status is always 7 whatever the caller passes, and the update time is the current
        // millisecond count as a decimal string.
        FileModel m = new FileModel();
        m.setUrl(url);
        m.setName(name);
        m.setConid(conid);
        m.setStates(states);
        m.setProgress(progress);
        m.setStatus(7);
        m.setUpdateTime(System.currentTimeMillis() + "");
        // The row is stored before it is returned, so a screen built afterwards already lists it.
        DbFacade.insert(app(), m);
        return m;
    }

    static void idle() {
        // Runs every main-thread task that is due now; nothing posted to the main looper runs in
        // these tests without this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (delivering main-thread messages) until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 20 second budget, polled every 20 ms; fail throws, which is what ends the loop on
        // timeout.
        long end = System.currentTimeMillis() + 20000;
        // The looper is idled once before the first check, so a condition that one pass of
        // messages makes true passes without sleeping.
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs the service command the app last sent, as Android would. */
    static void runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        // The shadow returns null when the app started no service since the last call, because
        // each call removes the intent it returns.
        if (intent == null) {
            fail("no service started");
        }
        // Builds the service with that intent and runs onCreate and then onStartCommand with flags
        // 0 and start id 1, all on the test thread.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    static View rowView(ListView list, int position) {
        idle();
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible one; a row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        // The position is passed as both the position and the row id of the click.
        list.performItemClick(rowView(list, position), position, position);
        idle();
    }
}
