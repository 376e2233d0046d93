/*
 * Checks that the preference helpers of AppUtils and Tools read back, under Robolectric's
 * application, what another caller wrote under the same key, and what each returns when nothing
 * was written. Every test starts from the defaults, because Robolectric builds a new application
 * with empty preferences for each test method.
 */
package com.drabedex.android.guli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.drabedex.android.guli.domain.DownSave;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.util.Tools;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Settings written by one screen are read back by another under the one name. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void prefsReadBackAndMissingTextIsEmpty() {
        // SleepTimeActivity writes the label, the player reads it; AlbumCharges and the player share the price flag.
        AppUtils.setStringPref(ctx, "30分", "sleep_time_video");
        AppUtils.setIntPref(ctx, 100, "2143_price");
        assertEquals("30分", AppUtils.getStringPref(ctx, "sleep_time_video"));
        assertEquals(100, AppUtils.getIntPref(ctx, "2143_price"));
        // Callers split or compare the text without a null check.
        assertEquals("", AppUtils.getStringPref(ctx, "2151_ads_note"));
        // An int key that was never written reads as 0, just as an unset text key reads as the
        // empty string above.
        assertEquals(0, AppUtils.getIntPref(ctx, "isLogin"));
    }

    @Test
    public void mobileDataSwitchesAreSharedAndOffByDefault() {
        // Both switches read false before any dialog has set them.
        assertFalse(AppUtils.isMobileDataAllowed(ctx));
        assertFalse(AppUtils.isListDown(ctx));
        AppUtils.allowMobileData(ctx);      // the player's dialog
        AppUtils.enableListDown(ctx);       // the downloads' dialog
        assertTrue(AppUtils.isMobileDataAllowed(ctx));  // read by the settings screen
        assertTrue(AppUtils.isListDown(ctx));           // read by the download service
        // forbidMobileData reverses allowMobileData through the same key that isMobileDataAllowed
        // reads.
        AppUtils.forbidMobileData(ctx);
        assertFalse(AppUtils.isMobileDataAllowed(ctx));
    }

    @Test
    public void userIsSavedReadAndDeleted() throws Exception {
        // readUserInfo returns null, not an empty user, whenever nothing is stored, both before
        // any save and after deleteUserInfo.
        assertNull(AppUtils.readUserInfo(ctx));
        UserEntity user = new Gson().fromJson("{\"uid\":\"7\",\"point\":\"120\"}", UserEntity.class);
        AppUtils.saveUserInfo(ctx, new Gson(), user);
        // The user goes through the Gson passed to saveUserInfo and comes back with point still
        // the string "120".
        assertEquals("120", AppUtils.readUserInfo(ctx).getPoint());
        AppUtils.deleteUserInfo(ctx);
        assertNull(AppUtils.readUserInfo(ctx));
    }

    @Test
    public void chosenDownloadPlaceIsMarkedAndUsed() {
        // With no choice stored, the first place is marked with state 0 and is the folder
        // getDownloadDir returns.
        List<DownSave> places = AppUtils.getStorageInfos(ctx);
        assertEquals(0, places.get(0).getState());
        assertEquals(places.get(0).getPath(), AppUtils.getDownloadDir(ctx));
        // A choice beyond the places there are (a memory card taken out) falls back to the first.
        AppUtils.setDownloadSave(ctx, "5");
        // The stored index comes back as written, 5, even though no sixth place exists; only
        // getDownloadDir applies the fallback.
        assertEquals(5, AppUtils.getDownloadSave(ctx));
        assertEquals(places.get(0).getPath(), AppUtils.getDownloadDir(ctx));
    }

    @Test
    public void oldSettingsDefaultsAndToggles() {
        assertTrue(Tools.getIS3G(ctx));          // downloads over 3G blocked until allowed
        Tools.close3G(ctx);
        assertFalse(Tools.getIS3G(ctx));
        // getIsNew is true for a key until closeNew is called with that same key.
        assertTrue(Tools.getIsNew(ctx, "init"));
        Tools.closeNew(ctx, "init");
        assertFalse(Tools.getIsNew(ctx, "init"));
        // The sleep value defaults to 30 * 60 = 1800, and distanctSleepSet replaces it with 45 *
        // 60 = 2700.
        assertEquals(30 * 60, Tools.distanctSleep(ctx));
        Tools.distanctSleepSet(ctx, 45 * 60);
        assertEquals(45 * 60, Tools.distanctSleep(ctx));
    }
}
