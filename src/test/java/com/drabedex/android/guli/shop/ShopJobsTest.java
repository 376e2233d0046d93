/*
 * Drives the shop, VIP, purchase and points screens end to end under Robolectric against the stub
 * server, checking both what each screen shows and what the server records afterwards. Each test
 * usually signs in a fresh server user through signIn, then opens activities the way a tap would,
 * by passing the intent captured by next into the next buildActivity. Results arrive
 * asynchronously, so every wait goes through idleUntil, which pumps the main looper until a
 * condition holds or ten seconds pass, and the assertion that follows reports any failure. Local
 * state lives in the app's preferences and stored user info, and some tests edit these directly to
 * reach a case the server would not produce.
 */
package com.drabedex.android.guli.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.AlbumChargesActivity;
import com.drabedex.android.guli.activity.CouponGoodInfoActivity;
import com.drabedex.android.guli.activity.CouponGoodsActivity;
import com.drabedex.android.guli.activity.CouponRecordActivity;
import com.drabedex.android.guli.activity.LoginActivity;
import com.drabedex.android.guli.activity.NumberCenterActivity;
import com.drabedex.android.guli.activity.PurchaseRecord;
import com.drabedex.android.guli.activity.RedeemCodeActivity;
import com.drabedex.android.guli.activity.RuleActivity;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.domain.CouponGoodBuyData;
import com.drabedex.android.guli.domain.CouponGoodRecordEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.AppConfig;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.ExchangeTask;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.wxapi.WXPayEntryActivity;
import com.drabedex.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The shop, VIP and payment jobs S1-S7 and the WeChat pay completion, through the screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Source of distinct phone numbers, seeded from the clock modulo one million and shared by
     * every test in the JVM, so each signIn registers a new server user instead of colliding with
     * one from an earlier test or run.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private Context app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts with the server up; the field keeps the
        // server handle for direct checks such as vipEnd and pointsOf.
        TestServer.start();
        server = TestServer.server();
    }

    // ---- S1 VIP centre ----

    @Test
    public void vipCentreShowsPlansAndAlipayStandInGrantsNoVip() throws Exception {
        // Signed in with no points; the buy button must fail payment and leave the server's VIP
        // end at 0 and the centre still showing no VIP.
        String phone = signIn(0);
        Activity a = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        assertEquals("还未开通vip哦", text(a, R.id.textView3));
        assertEquals("1个月40元", text(a, R.id.textView4));
        assertEquals("一年198元", text(a, R.id.textView7));
        a.findViewById(R.id.textView12).performClick();
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.vipEnd(phone));
        assertEquals("还未开通vip哦", text(a, R.id.textView3));

        // The centre takes VIP state from the stored user, so rewriting it locally is enough: vip
        // "2" with an end time in seconds, the parsed milliseconds divided by 1000, must render as
        // an annual membership with the badge visible.
        JsonObject vip = new Gson().toJsonTree(AppUtils.readUserInfo(app)).getAsJsonObject();
        vip.addProperty("vip", "2");
        vip.addProperty("vip_time2", String.valueOf(AppUtils.parseTime("2031-05-06 12:00:00") / 1000));
        AppUtils.saveUserInfo(app, new Gson(), new Gson().fromJson(vip, UserEntity.class));
        // Rebuilt so the screen reads the rewritten user from the start.
        a = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        assertEquals("年费会员有效期至：2031-05-06", text(a, R.id.textView3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageView16).getVisibility());
    }

    @Test
    public void vipCentreLoggedOutOpensLogin() {
        // Nothing is signed in within this test's fresh app state, so every gated button must
        // route to the login screen.
        NumberCenterActivity a = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        assertEquals("登录/注册账号赚取积分", text(a, R.id.textView3));
        for (int id : new int[] {R.id.textView12, R.id.bt_redeem_code, R.id.bt_purchase_record}) {
            a.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass checks only
            // the launch made by its own click.
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void vipCentreTabsMarkTheChosenTab() {
        Activity a = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        TextView first = a.findViewById(R.id.textView16);
        TextView second = a.findViewById(R.id.textView17);
        int chosen = a.getResources().getColor(R.color.text_deep);
        int other = a.getResources().getColor(R.color.text_black);
        // Clicking the second tab first shows that the marking moves, not merely that the default
        // tab starts marked.
        second.performClick();
        assertEquals(chosen, second.getCurrentTextColor());
        assertEquals(other, first.getCurrentTextColor());
        first.performClick();
        assertEquals(chosen, first.getCurrentTextColor());
        assertEquals(other, second.getCurrentTextColor());
    }

    // ---- S2 redeem code ----

    @Test
    public void redeemCodeAddsVipTime() throws Exception {
        String phone = signIn(0);
        NumberCenterActivity centre = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        centre.findViewById(R.id.bt_redeem_code).performClick();
        // The redeem screen is built from the very intent the centre started, as a real tap would
        // open it.
        Activity a = Robolectric.buildActivity(RedeemCodeActivity.class, next(centre, RedeemCodeActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.editText)).setText(server.newRedeemCode(30));
        a.findViewById(R.id.bt_redeem_code).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("30天vip兑换成功", ShadowToast.getTextOfLatestToast());
        // vipEnd is in seconds; requiring more than now plus 29 days leaves a day of slack, so at
        // now = 1,000,000 s the end must exceed 3,505,600 s.
        assertTrue(server.vipEnd(phone) > System.currentTimeMillis() / 1000 + 29L * 86400);
        centre = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        // A fresh centre must show the server's end date as an ordinary membership, which holds
        // only if redeeming also refreshed the stored user.
        assertEquals("普通会员有效期至：" + AppUtils.formatDate(String.valueOf(server.vipEnd(phone))), text(centre, R.id.textView3));
    }

    @Test
    public void wrongRedeemCodeShowsServerMessage() throws Exception {
        String phone = signIn(0);
        // Opened directly; the server's refusal text is shown as is and the user's VIP end stays
        // 0.
        Activity a = Robolectric.buildActivity(RedeemCodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editText)).setText("NOSUCH01");
        a.findViewById(R.id.bt_redeem_code).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("兑换码无效或已使用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.vipEnd(phone));
    }

    // ---- S3 purchase records ----

    @Test
    public void purchaseRecordListsServerRecords() throws Exception {
        String phone = signIn(0);
        // markPaid gives the server one paid record for this user, which must be the only row
        // listed and must end with the paid status.
        server.markPaid(phone, "7");
        NumberCenterActivity centre = Robolectric.buildActivity(NumberCenterActivity.class).setup().get();
        centre.findViewById(R.id.bt_purchase_record).performClick();
        Activity a = Robolectric.buildActivity(PurchaseRecord.class, next(centre, PurchaseRecord.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclew_record);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the list makes it create its child views; without this
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.item_info)).getText().toString().endsWith("已支付"));

        // password changed on another device: the server refuses, with no data section
        JsonObject stale = new Gson().toJsonTree(AppUtils.readUserInfo(app)).getAsJsonObject();
        stale.addProperty("password", "changed1");
        AppUtils.saveUserInfo(app, new Gson(), new Gson().fromJson(stale, UserEntity.class));
        // Clearing earlier toasts makes the wait below end only on a toast from this second load.
        ShadowToast.reset();
        Robolectric.buildActivity(PurchaseRecord.class).setup();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("读取数据失败", ShadowToast.getTextOfLatestToast());
    }

    // ---- S4 paid album ----

    @Test
    public void paidAlbumNeedsServerPurchaseBeforePlaying() throws Exception {
        String phone = signIn(0);
        // openAlbum returns only after the three episodes are listed; the price button shows while
        // the album is not bought.
        FragmentActivity a = openAlbum();
        RecyclerView list = a.findViewById(R.id.recyclew_cartoon);
        assertEquals(View.VISIBLE, a.findViewById(R.id.price_btn).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());

        // Before purchase, tapping an episode only raises the paid-content dialog and starts
        // nothing.
        clickItem(list, 1);
        assertEquals("本课程为付费内容，购买后才能观看哦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.price_btn).performClick();
        // This payment option fails, and the pref keyed by album id plus _price stays 0, meaning
        // not bought.
        payDialog(a).getView().findViewById(R.id.pay_alipay).performClick();
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppUtils.getIntPref(app, "2143_price"));

        server.markPaid(phone, "7");
        // With the purchase now on the server, reset_btn rechecks it; the wait ends when the pref
        // turns 100, after which the price button hides and the paid notice shows.
        a.findViewById(R.id.reset_btn).performClick();
        idleUntil(() -> AppUtils.getIntPref(app, "2143_price") == 100);
        assertEquals(View.GONE, a.findViewById(R.id.price_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pay_toast_tv).getVisibility());
        clickItem(list, 1);
        // The same tap now opens the player for album 2143 at position 1 with record_is_or_no set.
        Intent play = next(a, VideoViewPlayer.class);
        assertEquals("2143", play.getStringExtra("catid"));
        assertEquals(1, play.getIntExtra("pos", -1));
        assertTrue(play.getBooleanExtra("record_is_or_no", false));
    }

    // ---- WeChat pay completion ----

    @Test
    public void weChatCompletionReportsNotPaidAndServerDecides() throws Exception {
        signIn(0);
        FragmentActivity album = openAlbum();
        album.findViewById(R.id.price_btn).performClick();
        // No WeChat app is present on the test device, so choosing it only shows a toast.
        payDialog(album).getView().findViewById(R.id.pay_wechat).performClick();
        assertEquals("微信未安装，请安装，再试!", ShadowToast.getTextOfLatestToast());

        // Opened with no payment response in its intent, the entry screen finishes at once and
        // broadcasts a PAYCODE of "-1" under its own class name as the action.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.drabedex.android.guli.wxapi.WXPayEntryActivity", last.getAction());
        assertEquals("-1", last.getStringExtra("PAYCODE"));

        // Even a "paid" report from WeChat unlocks nothing until the server has the album as bought.
        AppUtils.setIntPref(app, 5, "2143_price"); // marks "not yet rechecked"
        app.sendBroadcast(new Intent(WXPayEntryActivity.ACTION).putExtra("PAYCODE", "0"));
        // Waiting for the value to leave 5 proves the broadcast caused a recheck; the server
        // answers not bought, so it lands on 0 and the price button stays visible.
        idleUntil(() -> AppUtils.getIntPref(app, "2143_price") != 5);
        assertEquals(0, AppUtils.getIntPref(app, "2143_price"));
        assertEquals(View.VISIBLE, album.findViewById(R.id.price_btn).getVisibility());
    }

    // ---- S5 points shop ----

    @Test
    public void couponExchangeDeductsPointsAndShowsCode() throws Exception {
        // 700 points are enough for the first good, whose exchange must bring the total to 600.
        String phone = signIn(700);
        Activity shop = Robolectric.buildActivity(CouponGoodsActivity.class).setup().get();
        RecyclerView list = shop.findViewById(R.id.recyclew_cartoon);
        // Row 0 is a header holding the user's points and rows 1 to 3 are goods, so the wait is
        // for four rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount()); // header + goods 1, 2, 3
        list.measure(0, 0);
        // A 2000-pixel height lets all four rows be created at once so any of them can be clicked.
        list.layout(0, 0, 320, 2000);
        assertEquals("700", ((TextView) list.getChildAt(0).findViewById(R.id.core_tv)).getText().toString());
        list.getChildAt(1).performClick();
        Activity info = Robolectric.buildActivity(CouponGoodInfoActivity.class, next(shop, CouponGoodInfoActivity.class)).setup().get();
        // The button reads 立即兑换 only once the details have loaded and the points cover the price.
        idleUntil(() -> "立即兑换".equals(text(info, R.id.status_btn)));
        assertEquals("10元优惠券", text(info, R.id.name_tv));

        info.findViewById(R.id.status_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming sends the exchange; the server total drops from 700 to 600 and the stored
        // user must follow to the same value.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.pointsOf(phone) == 600);
        assertEquals(600, server.pointsOf(phone));
        idleUntil(() -> "600".equals(AppUtils.readUserInfo(app).getPoint()));
        assertEquals("600", AppUtils.readUserInfo(app).getPoint());
        String code = text(info, R.id.coupon_core_tv);
        assertTrue(code.startsWith("GL1-"));

        // With a code now shown, a second tap on the same button copies the code to the clipboard
        // and opens a web page.
        info.findViewById(R.id.status_btn).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getText().toString());
        Intent web = next(info, CommonWebActivity.class);
        assertTrue(web.getStringExtra("url").startsWith("https://"));
    }

    @Test
    public void tooFewPointsRefusesExchange() throws Exception {
        // 50 points are too few, so the button must read 积分不足 and be disabled.
        signIn(50);
        Activity shop = Robolectric.buildActivity(CouponGoodsActivity.class).setup().get();
        RecyclerView list = shop.findViewById(R.id.recyclew_cartoon);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.getChildAt(1).performClick();
        Activity info = Robolectric.buildActivity(CouponGoodInfoActivity.class, next(shop, CouponGoodInfoActivity.class)).setup().get();
        idleUntil(() -> "积分不足".equals(text(info, R.id.status_btn)));
        assertEquals("积分不足", text(info, R.id.status_btn));
        assertFalse(info.findViewById(R.id.status_btn).isEnabled());
    }

    @Test
    public void shopRetryAfterAFailedLoadListsTheGoods() throws Exception {
        signIn(0);
        // Pointing the base URL at a path the server does not serve makes the first load fail and
        // show the empty state.
        AppConfig.setBaseUrl(app, TestServer.start() + "missing/");
        Activity shop = Robolectric.buildActivity(CouponGoodsActivity.class).setup().get();
        idleUntil(() -> shop.findViewById(R.id.no_txt_lin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.no_txt_lin).getVisibility());
        // start is called again before the retry; the four-row assertion below needs the retry to
        // reach the goods list.
        TestServer.start();
        shop.findViewById(R.id.reset_btn).performClick();
        RecyclerView list = shop.findViewById(R.id.recyclew_cartoon);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount()); // header + goods 1, 2, 3
    }

    // ---- S6 exchange records ----

    @Test
    public void couponRecordRowOpensDetailsWithCode() throws Exception {
        signIn(700);
        Recorder r = new Recorder();
        // Exchanges through the task directly rather than the screens, so the records list holds
        // exactly this one entry; its code is what every later screen must show.
        ExchangeTask exchange = new ExchangeTask(r, app, 4003);
        exchange.execute("1");
        r.await();
        String code = exchange.getResult().getCode().getCode();

        Activity shop = Robolectric.buildActivity(CouponGoodsActivity.class).setup().get();
        RecyclerView goods = shop.findViewById(R.id.recyclew_cartoon);
        idleUntil(() -> goods.getAdapter().getItemCount() == 4);
        goods.measure(0, 0);
        goods.layout(0, 0, 320, 2000);
        // The records entry is inside the header row, which is row 0.
        goods.getChildAt(0).findViewById(R.id.coupon_record_lin).performClick();
        Intent open = next(shop, CouponRecordActivity.class);
        assertNotNull((CouponGoodRecordEntity) open.getSerializableExtra("couponGoodRecordEntity"));
        Activity records = Robolectric.buildActivity(CouponRecordActivity.class, open).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclew_cartoon);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        assertEquals("兑换码：" + code, ((TextView) list.getChildAt(0).findViewById(R.id.item_code)).getText().toString());
        // Tapping the record opens the details with it as the "song" extra, and because a code
        // exists the button reads 立即使用 instead of offering an exchange.
        list.getChildAt(0).performClick();
        Intent details = next(records, CouponGoodInfoActivity.class);
        assertEquals(code, ((CouponGoodBuyData) details.getSerializableExtra("song")).getCode().getCode());
        Activity info = Robolectric.buildActivity(CouponGoodInfoActivity.class, details).setup().get();
        assertEquals(code, text(info, R.id.coupon_core_tv));
        assertEquals("立即使用", text(info, R.id.status_btn));
    }

    // ---- S7 points rules ----

    @Test
    public void ruleScreenShowsPointsRules() {
        // Static screen: title and rule text come from resources, and the back image finishes it.
        Activity a = Robolectric.buildActivity(RuleActivity.class).setup().get();
        assertEquals("积分规则", text(a, R.id.tv_title));
        assertTrue(a.getString(R.string.shop_point_rules).contains("听儿歌送积分10"));
        a.findViewById(R.id.back_img).performClick();
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    /** A server user with the given points, stored as the app's signed-in user; returns the phone. */
    private String signIn(int points) throws Exception {
        // %08d pads the counter to eight digits after 137, so a counter of 123457 gives
        // 13700123457.
        String phone = String.format("137%08d", PHONES.incrementAndGet());
        UserEntity user = new Gson().fromJson(server.addUser(phone, "secret1"), UserEntity.class);
        AppUtils.saveUserInfo(app, new Gson(), user);
        AppUtils.setIntPref(app, 1, "isLogin");
        // With 0 the server call is skipped; otherwise task 15 adds the points on the server, must
        // report 1, and the stored user is updated by hand so screens show the same balance.
        if (points > 0) {
            Recorder r = new Recorder();
            new AddPointsTask(r, app, 15).execute("第一次注册送积分", String.valueOf(points));
            assertEquals(1, r.await());
            user.setPoint(String.valueOf(points));
            AppUtils.saveUserInfo(app, new Gson(), user);
        }
        return phone;
    }

    /** The paid album as the home tab opens it, after its purchase check and episode list have loaded. */
    private FragmentActivity openAlbum() throws Exception {
        // playurl_h carries album id 2143, the same id used in the price pref key and the player's
        // catid extra.
        Intent intent = new Intent(app, AlbumChargesActivity.class)
                .putExtra("playurl_h", "2143").putExtra("title", "咕力愿望瓶专题");
        FragmentActivity a = Robolectric.buildActivity(AlbumChargesActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclew_cartoon);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        return a;
    }

    private static DialogFragment payDialog(FragmentActivity a) {
        // Idling first lets the pending fragment transaction run, so findFragmentByTag can find
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
        assertNotNull(dialog);
        return dialog;
    }

    private static void clickItem(RecyclerView list, int position) {
        list.measure(0, 0);
        // Nothing has scrolled, so child index equals adapter position and getChildAt(position) is
        // that row.
        list.layout(0, 0, 320, 1000);
        list.getChildAt(position).performClick();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Removes the next started intent and fails unless it targets the expected activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds of wall time; on timeout the method returns quietly and the
        // caller's next assertion fails instead.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The short sleep lets background work progress and post its results before the looper
            // is pumped again.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Captures one task result; -1 means no callback yet, and volatile lets the polling wait see a
     * write made on another thread.
     */
    private static final class Recorder implements TaskCallback {
        volatile int result = -1;

        @Override
        public void onTaskResult(int taskId, int result) {
            this.result = result;
        }

        /**
         * Returns -1 if no result arrived within idleUntil's ten seconds.
         */
        int await() throws InterruptedException {
            idleUntil(() -> result != -1);
            return result;
        }
    }
}
