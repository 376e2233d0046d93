/*
 * Checks the formatting helpers against exact strings: dates and weekdays from server seconds,
 * durations, player times and cache sizes. Expected times are built with the default time zone,
 * the same as the code under test uses. The cache test clears the cache directory first, so only
 * its own files count.
 */
package com.drabedex.android.guli.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CacheUtil;
import com.drabedex.android.guli.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

/** Date, time and size texts the screens show or compare. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns local epoch seconds; month is 1-based and moved to Calendar's 0-based form, and
     * clear() zeroes the milliseconds.
     */
    private static String seconds(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    @Test
    public void serverSecondsToDatesAndWeekdays() {
        String tue = seconds(2024, 3, 5, 10, 30);           // Tuesday 5 March 2024
        assertEquals("2024-03-05", AppUtils.formatDate(tue));
        // Weekdays run Monday 1 to Sunday 7: Tuesday is 2 and Sunday is 7.
        assertEquals(2, AppUtils.getDayOfWeek(tue));
        assertEquals(7, AppUtils.getDayOfWeek(seconds(2024, 3, 10, 23, 30)));  // Sunday
        // The sign-in week starts at Monday's midnight.
        assertEquals(seconds(2024, 3, 4, 0, 0), AppUtils.getTimestampDaysAgo(2, tue));
        assertEquals(AppUtils.parseTime("2024-03-05 00:00:00"), AppUtils.parseDateToMillis("2024-03-05"));
        // Text that is not a date gives 0 rather than an exception.
        assertEquals(0, AppUtils.parseDateToMillis("not a date"));
    }

    @Test
    public void durationsAndPlayTimes() {
        // Whole days from one day up, whole hours below that; the remainder is dropped (the extra
        // 500 and 10 seconds).
        assertEquals("30天", AppUtils.formatDuration(30L * 86400 + 500));
        assertEquals("5小时", AppUtils.formatDuration(5L * 3600 + 10));
        // 187400 ms is 187 s, i.e. 3 min 7 s, so "03:07"; once an hour is reached the form becomes
        // h:mm:ss.
        assertEquals("03:07", Tools.secondsToString(187_400));     // the player's milliseconds
        assertEquals("1:00:05", Tools.secondsToString(3_605_000));
    }

    @Test
    public void cacheSizeText() throws Exception {
        CacheUtil.clearCache(ctx);
        assertEquals("0K", CacheUtil.getCacheSize(ctx));
        try (RandomAccessFile f = new RandomAccessFile(new File(ctx.getCacheDir(), "a.bin"), "rw")) {
            // 1536 bytes is 1.5 KB, shown with two decimals.
            f.setLength(1536);
        }
        assertEquals("1.50K", CacheUtil.getCacheSize(ctx));
        try (RandomAccessFile f = new RandomAccessFile(new File(ctx.getCacheDir(), "b.bin"), "rw")) {
            f.setLength(1024 * 1024);
        }
        // 1536 + 1048576 = 1050112 bytes, which is 1.0015 MB, shown as "1.00M".
        assertEquals("1.00M", CacheUtil.getCacheSize(ctx));
        CacheUtil.clearCache(ctx);
        // After clearing, the empty cache reads "0K" again.
        assertEquals("0K", CacheUtil.getCacheSize(ctx));
    }
}
