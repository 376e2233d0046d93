/*
 * Tests the other-apps list, the settings screen, the about screen, the two web screens and the
 * feedback screen. Each test starts from fresh process state with the test server running, opens
 * one screen through InfoTestSupport.open, and checks what it shows, what each tap starts through
 * nextStarted, and the preferences, clipboard or files a tap changes. Offline and missing-app
 * cases are made with Robolectric shadows: a null active network and strict activity resolution.
 */
package com.drabedex.android.guli.info;

import static com.drabedex.android.guli.info.InfoTestSupport.app;
import static com.drabedex.android.guli.info.InfoTestSupport.nextStarted;
import static com.drabedex.android.guli.info.InfoTestSupport.open;
import static com.drabedex.android.guli.info.InfoTestSupport.row;
import static com.drabedex.android.guli.info.InfoTestSupport.tapRow;
import static com.drabedex.android.guli.info.InfoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.AboutActivity;
import com.drabedex.android.guli.activity.ConversationDetailActivity;
import com.drabedex.android.guli.activity.DownSaveActivity;
import com.drabedex.android.guli.activity.GuliAllActivity;
import com.drabedex.android.guli.activity.MeWebActivity;
import com.drabedex.android.guli.activity.MoreActivity;
import com.drabedex.android.guli.activity.SleepTimeActivity;
import com.drabedex.android.guli.data.DataTestSupport;
import com.drabedex.android.guli.domain.DownListEntity;
import com.drabedex.android.guli.proguard.AppUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G1 and O1-O4: the other-apps list, settings, about, the web pages and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() throws Exception {
        DataTestSupport.newProcess();
        TestServer.start();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shownImage(Activity screen, int id) {
        // Reads, through the drawable's shadow, the resource id it was created from, so the test
        // can compare it with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent tapAndNext(Activity screen, int id) {
        // The screen this click started is taken from the queue, null when it started none.
        screen.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void otherAppsAreListedAndARowOpensItsMarketPage() throws Exception {
        GuliAllActivity screen = open(GuliAllActivity.class, new Intent());
        assertEquals("咕力大全", text(screen, R.id.tv_title));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_view_guli_all);
        // Two rows, no toast and a screen still open together show the list loaded instead of
        // failing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && ShadowToast.shownToastCount() == 0 && !screen.isFinishing());
        assertEquals("咕力故事", ((TextView) row(list, 0).findViewById(R.id.item_title)).getText().toString());
        tapRow(list, 0);
        Intent market = nextStarted();
        // A row opens a market view intent whose URL carries the package and referrer.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.drabedex.android.story&referrer=utm_source=vendor_example&utm_medium=mobile",
                market.getDataString());
    }

    @Test
    public void settingsSwitchesCacheStorageAndLinks() throws Exception {
        File cached = new File(app().getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        // 3 * 1024 = 3072 bytes, which the screen shows as "3.00K".
        Files.write(cached.toPath(), new byte[3 * 1024]);
        MoreActivity screen = open(MoreActivity.class, new Intent());
        assertEquals("设置", text(screen, R.id.tv_title));

        // Mobile-data play and download: off at first; a tap turns each on where the player and the
        // download service read it, a second tap off again.
        assertEquals(R.drawable.g3_off, shownImage(screen, R.id.play_img));
        screen.findViewById(R.id.play_rel).performClick();
        assertEquals(R.drawable.g3_on, shownImage(screen, R.id.play_img));
        assertTrue(AppUtils.isMobileDataAllowed(app()));
        // The play switch leaves the download switch off; each has its own preference.
        assertFalse(AppUtils.isListDown(app()));
        screen.findViewById(R.id.down_rel).performClick();
        assertEquals(R.drawable.g3_on, shownImage(screen, R.id.down_img));
        assertTrue(AppUtils.isListDown(app()));
        // A second tap on the play switch turns play off again while download stays on.
        screen.findViewById(R.id.play_rel).performClick();
        assertFalse(AppUtils.isMobileDataAllowed(app()));

        assertEquals("3.00K", text(screen, R.id.clean_cache_num1));
        screen.findViewById(R.id.clean_cache_rel).performClick();
        // After clearing, the size reads "0M" and the cached file is gone.
        assertEquals("0M", text(screen, R.id.clean_cache_num1));
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        assertEquals("手机存储", text(screen, R.id.save_collect_tv));
        Intent save = tapAndNext(screen, R.id.save_rel);
        assertEquals(DownSaveActivity.class.getName(), save.getComponent().getClassName());
        // The storage row passes a DownListEntity whose first entry has the title shown on the
        // row.
        assertEquals("手机存储", ((DownListEntity) save.getSerializableExtra("savelist")).getSavelist().get(0).getTitle());
        assertEquals(SleepTimeActivity.class.getName(), tapAndNext(screen, R.id.relativelayout_sleep).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), tapAndNext(screen, R.id.about_rel).getComponent().getClassName());
        Intent agreement = tapAndNext(screen, R.id.user_xy_rel);
        assertEquals(MeWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals("http://m.kidsapp.example/about/c/agreement.html", agreement.getStringExtra("loadURL"));
        assertEquals("隐私政策", tapAndNext(screen, R.id.user_zc_rel).getStringExtra("title"));

        screen.findViewById(R.id.feedback_rel).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The feedback row copies a fixed text to the clipboard instead of starting a screen.
        assertEquals("100000000", clip.getText().toString());
    }

    @Test
    public void aboutShowsThePackagesVersionAndTheTapCodeTurnsAdsOff() throws Exception {
        AboutActivity screen = open(AboutActivity.class, new Intent());
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // The package version is 1.0, which the screen shows with a V prefix before the app name.
        assertEquals("1.0", version);
        assertEquals("V1.0 @" + app().getString(R.string.app_name) + " 2021", text(screen, R.id.tv_name));
        // Four logo taps, three title taps, two logo taps and one title tap; after exactly this
        // sequence the isShow preference reads 1.
        for (int id : new int[] {R.id.logo_iv, R.id.logo_iv, R.id.logo_iv, R.id.logo_iv, R.id.title_txt, R.id.title_txt,
                R.id.title_txt, R.id.logo_iv, R.id.logo_iv, R.id.title_txt}) {
            screen.findViewById(id).performClick();
        }
        assertEquals(1, AppUtils.getIntPref(app(), "isShow"));
    }

    @Test
    public void meWebShowsThePageOrTheRetryViewWhenOffline() {
        Intent extras = new Intent().putExtra("title", "用户协议")
                .putExtra("loadURL", "http://m.kidsapp.example/about/c/agreement.html");
        MeWebActivity online = open(MeWebActivity.class, extras);
        assertEquals("用户协议", text(online, R.id.tv_title));
        WebView web = (WebView) online.findViewById(R.id.webView);
        assertEquals("http://m.kidsapp.example/about/c/agreement.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, online.findViewById(R.id.lin_msg).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MeWebActivity offline = open(MeWebActivity.class, extras);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.lin_msg).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.webView).getVisibility());
        // The retry button swaps the message back for the web view.
        offline.findViewById(R.id.btn_reset).performClick();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.lin_msg).getVisibility());

        // a WeChat pay link on a device without WeChat
        shadowOf(app()).checkActivities(true);
        // Returning true means the client handles the link and the web view does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("微信未安装，请安装，再试!", ShadowToast.getTextOfLatestToast());
        // a download link that no installed app opens
        shadowOf(web).getDownloadListener().onDownloadStart("http://m.kidsapp.example/app.apk", "", "",
                "application/vnd.android.package-archive", 1024);
        assertEquals("文件下载失败...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonWebShowsTheLinkAndBackOpensTheMainScreenUnlessTypeIsOne() {
        // A banner-ad click puts type 1; a home web tile puts only the url.
        CommonWebActivity fromBanner = open(CommonWebActivity.class,
                new Intent().putExtra("type", 1).putExtra("url", "http://ad.example/a.html"));
        assertEquals("http://ad.example/a.html", shadowOf((WebView) fromBanner.findViewById(R.id.webView)).getLastLoadedUrl());
        fromBanner.findViewById(R.id.back_img).performClick();
        // With type 1, back only finishes and starts nothing.
        assertTrue(fromBanner.isFinishing());
        assertNull(nextStarted());
        // The screen's OK button starts a view intent for the same ad URL.
        assertEquals("http://ad.example/a.html", tapAndNext(
                open(CommonWebActivity.class, new Intent().putExtra("type", 1).putExtra("url", "http://ad.example/a.html")),
                R.id.btn_ok).getDataString());

        CommonWebActivity fromHome = open(CommonWebActivity.class, new Intent().putExtra("url", "http://web.example/"));
        // Without type 1, back finishes the screen and starts the main screen.
        Intent main = tapAndNext(fromHome, R.id.back_img);
        assertTrue(fromHome.isFinishing());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void feedbackScreenHostsTheFeedbackContainer() {
        // The old settings screen opens it with the conversation id.
        FragmentActivity screen = open(ConversationDetailActivity.class, new Intent().putExtra("conversation_id", "c1"));
        // The screen has the container the feedback content goes into.
        assertTrue(screen.findViewById(R.id.id_content) != null);
        // The stand-in feedback service never becomes ready, so nothing is shown in it.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        // The screen is finished explicitly, since nothing else closes it.
        screen.finish();
    }
}
