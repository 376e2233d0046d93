/*
 * Runs the me tab and the account screens as real Robolectric activities against the StubServer
 * that TestServer exposes, checking the screens, the server's records and the user AppUtils
 * stores. Each job builds its screens from the Intents the previous screen started, so next() both
 * waits for and consumes that Intent. until() advances the main looper's clock while it polls,
 * which lets server replies and countdowns land. Users come from newPhone plus server.addUser, and
 * signedInUser logs one in through LoginActivity before the tab or profile screens are opened.
 */
package com.drabedex.android.guli.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.WelcomeActivity;
import com.drabedex.android.guli.activity.BannerActivity;
import com.drabedex.android.guli.activity.CaptureActivity;
import com.drabedex.android.guli.activity.CouponGoodsActivity;
import com.drabedex.android.guli.activity.LoginActivity;
import com.drabedex.android.guli.activity.MobileActivity;
import com.drabedex.android.guli.activity.MoreActivity;
import com.drabedex.android.guli.activity.MyDown1Activity;
import com.drabedex.android.guli.activity.NumberCenterActivity;
import com.drabedex.android.guli.activity.RecentlyPlayActivity;
import com.drabedex.android.guli.activity.RegisterActivity;
import com.drabedex.android.guli.activity.ResetActivity;
import com.drabedex.android.guli.activity.ResultActivity;
import com.drabedex.android.guli.activity.UserActivity;
import com.drabedex.android.guli.activity.UserCoreListActivity;
import com.drabedex.android.guli.activity.UserUpdateActivity;
import com.drabedex.android.guli.activity.UserUpdateNiceNameActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** The me tab and the account screens (issue 6, jobs M1..M8), through the screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Shared counter behind newPhone, seeded from System.nanoTime so that the numbers differ
     * between runs.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 10000000L);
    /**
     * Set in setUp; tests seed users, QR codes and points through it and read SMS codes and points
     * back.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        TestServer.start();
        server = TestServer.server();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- steps ----

    private static String newPhone() {
        // Keeps the counter's last seven digits after the fixed prefix, for example a counter of
        // 42 gives 13760000042; numbers repeat only after ten million calls.
        return String.format("1376%07d", PHONES.incrementAndGet() % 10000000L);
    }

    /** Idles the main looper (advancing its clock) until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time and advances the looper clock by 50 ms, so at most
        // 2000 rounds give 100 s of looper time before the assertion fails.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Intent next(Activity a) throws InterruptedException {
        // Peeking waits without consuming; the get then removes that Intent, so the next call
        // waits for a later start.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarts(Activity a, View row, Class<?> target) throws InterruptedException {
        row.performClick();
        assertEquals(target.getName(), next(a).getComponent().getClassName());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private UserEntity user() {
        return AppUtils.readUserInfo(app);
    }

    /** Logs in through the login screen as the app does; returns that screen. */
    private LoginActivity login(String phone, String password) throws InterruptedException {
        // The toast is reset first so that a toast from an earlier step cannot end the wait; the
        // wait ends on either a finished screen (accepted) or a toast (refused).
        ShadowToast.reset();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.phone_number_et, phone);
        type(login, R.id.password_et, password);
        login.findViewById(R.id.ok_btn).performClick();
        until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    private String signedInUser() throws InterruptedException {
        String phone = newPhone();
        // The server has to know the phone and password before the login screen posts them.
        server.addUser(phone, "secret1");
        assertTrue(login(phone, "secret1").isFinishing());
        return phone;
    }

    /** MainActivity with the me tab shown; returns the tab's view. */
    private View meTab(MainActivity main) {
        main.findViewById(R.id.tab_me).performClick();
        // The idle runs the tab switch so that the fragment tagged "me" exists; if it is still
        // missing, getView throws.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        return me.getView();
    }

    // ---- jobs ----

    @Test
    public void m1_meTabShowsLoginEntryOrUserAndOpensItsRows() throws Exception {
        // Logged out, both the user row and the scan row lead to login and the sign view is
        // hidden; logged in, they lead to the profile editor and the scanner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = meTab(main);
        assertEquals("登录/注册", text(tab, R.id.user_count_num));
        assertEquals(View.GONE, tab.findViewById(R.id.sign_iv).getVisibility());
        assertStarts(main, tab.findViewById(R.id.user_rel), LoginActivity.class);
        assertStarts(main, tab.findViewById(R.id.scan_code_relate), LoginActivity.class);
        assertStarts(main, tab.findViewById(R.id.fav_rel), RecentlyPlayActivity.class);
        assertStarts(main, tab.findViewById(R.id.download_rel), MyDown1Activity.class);
        assertStarts(main, tab.findViewById(R.id.more_rel), MoreActivity.class);
        tab.findViewById(R.id.shop_rel).performClick();
        Intent shop = next(main);
        assertEquals(CommonWebActivity.class.getName(), shop.getComponent().getClassName());
        // The shop row opens the shared web screen on an https address rather than a screen of its
        // own.
        assertTrue(shop.getStringExtra("url").startsWith("https://"));

        signedInUser();
        // A new MainActivity is built after the login so that its tab is set up with the stored
        // user; a fresh server user has 0 points.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = meTab(main);
        assertEquals("小咕力", text(tab, R.id.user_count_num));
        assertEquals("当前积分：0", text(tab, R.id.user_point));
        assertEquals("签到", text(tab, R.id.sign_iv));
        assertStarts(main, tab.findViewById(R.id.user_rel), UserUpdateActivity.class);
        assertStarts(main, tab.findViewById(R.id.scan_code_relate), CaptureActivity.class);
    }

    @Test
    public void m2_registerWithSmsCodeGives700PointsAndRefusesABadPhone() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.register_tv).performClick();
        Intent toMobile = next(login);
        // The register link sends types 1 to MobileActivity, which then leads to RegisterActivity;
        // in m4 the forget link leads on to ResetActivity instead.
        assertEquals(1, toMobile.getIntExtra("types", -1));
        MobileActivity mobile = open(MobileActivity.class, toMobile);
        type(mobile, R.id.phone_number_et, "12345");
        mobile.findViewById(R.id.ok_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A five-digit phone is refused with a toast, and no screen is started.
        assertNull(shadowOf(mobile).getNextStartedActivity());

        String phone = newPhone();
        type(mobile, R.id.phone_number_et, phone);
        mobile.findViewById(R.id.ok_btn).performClick();
        Intent toRegister = next(mobile);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup();
        RegisterActivity register = rc.get();
        assertEquals(phone, text(register.getWindow().getDecorView(), R.id.phone_number_et));
        register.findViewById(R.id.code_btn).performClick();
        assertEquals("请您先同意用户协议和隐私政策!", ShadowToast.getTextOfLatestToast());
        // code_btn only shows the agreement toast until iv_btn_xyzc is tapped; after that the code
        // request reaches the server.
        register.findViewById(R.id.iv_btn_xyzc).performClick();
        register.findViewById(R.id.code_btn).performClick();
        until(() -> server.smsCode(phone) != null);
        rc.pause().resume(); // off to read the text message and back: the resend countdown goes on
        // Advancing the clock by 31 s finishes the resend countdown even across the pause and
        // resume, so code_btn is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(register.findViewById(R.id.code_btn).isEnabled());
        type(register, R.id.code_et, server.smsCode(phone));
        type(register, R.id.password_et, "secret1");
        register.findViewById(R.id.ok_btn).performClick();
        assertEquals(UserUpdateActivity.class.getName(), next(register).getComponent().getClassName());
        // Registering grants 700 points on the server, the stored user carries the same value, and
        // isLogin becomes 1.
        assertEquals(700, server.pointsOf(phone));
        assertEquals("700", user().getPoint());
        assertEquals(1, AppUtils.getIntPref(app, "isLogin"));
    }

    @Test
    public void m3_loginStoresTheUserAndRefusesAWrongPassword() throws Exception {
        String phone = newPhone();
        server.addUser(phone, "secret1");
        // A wrong password leaves the login screen open with a toast and stores neither isLogin
        // nor a user.
        LoginActivity wrong = login(phone, "wrong12");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!wrong.isFinishing());
        assertEquals(0, AppUtils.getIntPref(app, "isLogin"));
        assertNull(user());

        LoginActivity ok = login(phone, "secret1");
        assertTrue(ok.isFinishing());
        // A successful login finishes with RESULT_OK, so a screen that opened it for a result
        // learns of the login.
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals(1, AppUtils.getIntPref(app, "isLogin"));
        assertEquals(phone, user().getMobile());
    }

    @Test
    public void m4_resetPasswordThenLoginWithTheNewOne() throws Exception {
        String phone = newPhone();
        server.addUser(phone, "oldpass1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.forget_tv).performClick();
        MobileActivity mobile = open(MobileActivity.class, next(login));
        type(mobile, R.id.phone_number_et, phone);
        mobile.findViewById(R.id.ok_btn).performClick();
        Intent toReset = next(mobile);
        assertEquals(ResetActivity.class.getName(), toReset.getComponent().getClassName());
        ActivityController<ResetActivity> rc = Robolectric.buildActivity(ResetActivity.class, toReset).setup();
        ResetActivity reset = rc.get();
        reset.findViewById(R.id.code_btn).performClick();
        until(() -> server.smsCode(phone) != null);
        rc.pause().resume(); // off to read the text message and back: the resend countdown goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(reset.findViewById(R.id.code_btn).isEnabled());
        type(reset, R.id.code_et, server.smsCode(phone));
        type(reset, R.id.password_et, "newpass1");
        reset.findViewById(R.id.ok_btn).performClick();
        Intent toUser = next(reset);
        assertEquals(UserActivity.class.getName(), toUser.getComponent().getClassName());

        // the profile summary it opens: points, and its banner row leads to the member centre
        UserActivity summary = open(UserActivity.class, toUser);
        // The summary reads the points of a user created by addUser, which start at 0.
        assertEquals("0", text(summary.getWindow().getDecorView(), R.id.user_core_count_num));
        summary.findViewById(R.id.banner_rel).performClick();
        BannerActivity banner = open(BannerActivity.class, next(summary));
        assertStarts(banner, banner.findViewById(R.id.ok_btn), NumberCenterActivity.class);

        // Logs out by clearing the pref and the stored user directly, so the next login proves
        // that only the new password works.
        AppUtils.setIntPref(app, 0, "isLogin");
        AppUtils.deleteUserInfo(app);
        assertTrue(login(phone, "newpass1").isFinishing());
        assertEquals(1, AppUtils.getIntPref(app, "isLogin"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real picture decoding, as the start command runs
    public void m5_editNicknameBirthdaySexAvatarThenLogout() throws Exception {
        String phone = signedInUser();
        ActivityController<UserUpdateActivity> c = Robolectric.buildActivity(UserUpdateActivity.class,
                new Intent().putExtra("type", 1)).setup();
        UserUpdateActivity edit = c.get();
        View root = edit.getWindow().getDecorView();
        assertEquals("普通用户", text(root, R.id.banner_text));

        edit.findViewById(R.id.rel_user_name).performClick();
        UserUpdateNiceNameActivity nick = open(UserUpdateNiceNameActivity.class, next(edit));
        type(nick, R.id.user_name_et, "小明");
        nick.findViewById(R.id.right_tv).performClick();
        // Each profile edit adds points on the server: 100 for the nickname, then 200 after sex,
        // 300 after birthday and 500 after the avatar, which adds 200.
        until(() -> server.pointsOf(phone) == 100);
        assertEquals("小明", user().getBaby_nikename());
        // The pause and resume make the editor show the nickname again from the stored user.
        c.pause().resume();
        assertEquals("小明", text(root, R.id.user_name_et));

        ShadowToast.reset();
        edit.findViewById(R.id.rel_user_sex).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sex_1_btn).performClick();
        until(() -> server.pointsOf(phone) == 200);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The reset before the sex dialog makes this exactly one toast for the change.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("1", user().getBaby_sex());
        assertEquals("女", text(root, R.id.user_sex_tv));

        edit.findViewById(R.id.rel_user_birthday).performClick();
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dateDialog.findViewById(R.id.date_picker)).updateDate(2020, 2, 5);
        dateDialog.findViewById(R.id.date_picker_finish_text).performClick();
        until(() -> server.pointsOf(phone) == 300);
        assertEquals("2020-03-05", user().getBaby_birth());

        // the album stand-in: the picker screen answers with a picture file
        edit.findViewById(R.id.rel_user_head).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.head_0_btn).performClick();
        Intent pick = next(edit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with the file Uri of a 600 by 400 PNG; the server's copy being 300 wide
        // shows that the app halves the picture before upload.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        until(() -> server.pointsOf(phone) == 500);
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        try (InputStream in = new URL(TestServer.start() + "media/avatar/" + user().getUid() + ".png").openStream()) {
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }

        edit.findViewById(R.id.lin_finis).performClick();
        // Confirming logout clears isLogin and the stored user and finishes the editor; its back
        // button then starts WelcomeActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppUtils.getIntPref(app, "isLogin"));
        assertNull(user());
        assertTrue(edit.isFinishing());
        assertStarts(edit, edit.findViewById(R.id.back_img), WelcomeActivity.class);
    }

    @Test
    public void m6_weeklySignInAddsPointsOnce() throws Exception {
        String phone = signedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = meTab(main);
        tab.findViewById(R.id.sign_iv).performClick();
        // The first tap adds 40 points and relabels the sign view; the wait needs both, since the
        // label can change after the server call.
        until(() -> server.pointsOf(phone) == 40 && "已签到".equals(text(tab, R.id.sign_iv)));
        assertEquals("当前积分：40", text(tab, R.id.user_point));
        assertEquals("40", user().getPoint());

        tab.findViewById(R.id.sign_iv).performClick();
        until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView title = d == null ? null : (TextView) d.findViewById(R.id.title_sign_tv);
            return title != null && "已经签到".equals(title.getText().toString());
        });
        // The second tap only shows the already-signed dialog, and a further second of looper time
        // confirms the points stay at 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(40, server.pointsOf(phone));
    }

    @Test
    public void m6_afterALogoutAnotherUserIsOfferedTheSignIn() throws Exception {
        String phone = signedInUser();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = meTab(c.get());
        tab.findViewById(R.id.sign_iv).performClick();
        until(() -> server.pointsOf(phone) == 40 && "已签到".equals(text(tab, R.id.sign_iv)));
        // the second tap fetches and keeps today's record
        tab.findViewById(R.id.sign_iv).performClick();
        until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView title = d == null ? null : (TextView) d.findViewById(R.id.title_sign_tv);
            return title != null && "已经签到".equals(title.getText().toString());
        });

        tab.findViewById(R.id.user_rel).performClick();
        UserUpdateActivity profile = open(UserUpdateActivity.class, next(c.get()));
        profile.findViewById(R.id.lin_finis).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause and resume refresh the tab from the stored state, which shows the login label
        // again after the logout.
        c.pause().resume();
        assertEquals("登录/注册", text(tab, R.id.user_count_num));
        signedInUser();
        c.pause().resume();
        // The first user's kept sign-in record must not carry over, so the second user sees the
        // sign label again.
        assertEquals("签到", text(tab, R.id.sign_iv));
    }

    @Test
    public void m7_pointsHistoryListsTheServersRecords() throws Exception {
        String phone = newPhone();
        // addUser returns the user as JSON; its uid and password let addPoints write records as
        // that user.
        UserEntity u = new Gson().fromJson(server.addUser(phone, "secret1"), UserEntity.class);
        addPoints(u, "第一次注册送积分", "700");
        addPoints(u, "每天签到送积分40", "40");
        login(phone, "secret1");
        UserCoreListActivity list = open(UserCoreListActivity.class, new Intent().putExtra("back_type", 1));
        RecyclerView rv = list.findViewById(R.id.recyclew_user_core);
        until(() -> rv.getAdapter().getItemCount() == 2);
        // Zero specs are UNSPECIFIED, which lets the list measure its rows before the layout
        // places them.
        rv.measure(0, 0);
        rv.layout(0, 0, 320, 400);
        View first = rv.getChildAt(0);
        // The record added last comes first, and its points are shown with a plus sign.
        assertEquals("每天签到送积分40", text(first, R.id.core_oper_tv));
        assertEquals("+40", text(first, R.id.core_point_tv));
        assertStarts(list, list.findViewById(R.id.status_btn), CouponGoodsActivity.class);
    }

    @Test
    public void m8_qrLoginFromTheScanRowConfirmsTheCodeOnTheServer() throws Exception {
        String phone = signedInUser();
        // The server issues the code that the scanner screen would read; it is typed into the
        // result field instead.
        String code = server.newQrCode();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        meTab(main).findViewById(R.id.scan_code_relate).performClick();
        CaptureActivity capture = open(CaptureActivity.class, next(main));
        type(capture, R.id.capture_result_et, code);
        capture.findViewById(R.id.ok_btn).performClick();
        Intent toResult = next(capture);
        assertEquals(code, toResult.getStringExtra("result"));
        ResultActivity result = open(ResultActivity.class, toResult);
        result.findViewById(R.id.text_login_ok).performClick();
        Intent home = next(result);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Confirming on ResultActivity binds the code to the signed-in phone on the server and
        // returns to MainActivity.
        assertEquals(phone, server.qrLoginOf(code));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** The server's own points call, as another device of this user would make it. */
    private void addPoints(UserEntity u, String oper, String point) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "app/points/add").openConnection();
        // setDoOutput makes the request a POST whose body is the form below.
        c.setDoOutput(true);
        // Only oper is URL-encoded, because it holds non-ASCII text; uid, password and point come
        // from the server's JSON or the caller.
        String form = "uid=" + u.getUid() + "&password=" + u.getPassword() + "&oper=" + URLEncoder.encode(oper, "UTF-8")
                + "&point=" + point;
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        // Closing the response stream finishes the exchange after the 200 check.
        c.getInputStream().close();
    }
}
