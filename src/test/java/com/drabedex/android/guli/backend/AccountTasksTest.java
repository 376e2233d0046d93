/*
 * Drives the account tasks against the stub server and reads the results through the Tasks
 * callback recorder. The tests cover the mobile check, the SMS code, registration, password reset,
 * profile and avatar updates, no network, and an unreachable server. Result codes seen here are 1
 * for success, 0 for failure, 6 for a server message and 7 for no network. Each test uses a fresh
 * phone number, so server-side state from other tests never matches.
 */
package com.drabedex.android.guli.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.AvatarUploadTask;
import com.drabedex.android.guli.proguard.NicknameUpdateTask;
import com.drabedex.android.guli.proguard.RegisterTask;
import com.drabedex.android.guli.proguard.ResetPasswordTask;
import com.drabedex.android.guli.proguard.SendCodeTask;
import com.drabedex.android.guli.proguard.CheckMobileTask;
import com.drabedex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {
    /**
     * The shared JVM-wide server, used to read SMS codes and stored media directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Also restores a base URL that unreachableServerFailsTheTask pointed elsewhere.
        TestServer.start();
        server = TestServer.server();
    }

    @Test
    public void registerFlowChecksPhoneSendsCodeAndStoresUser() throws Exception {
        String phone = Tasks.newPhone();
        Tasks check = new Tasks();
        new CheckMobileTask(check, Tasks.app(), 13).execute(phone);
        assertEquals(1, check.await()); // not registered yet
        assertEquals(13, check.taskId);

        Tasks send = new Tasks();
        new SendCodeTask(send, Tasks.app(), 6).execute(phone);
        assertEquals(1, send.await());
        // The code is taken from the server's record, standing in for the SMS the user would
        // receive.
        String code = server.smsCode(phone);

        Tasks wrong = new Tasks();
        // Picks a code certain to differ from the real one: 111111 if the real one is 000000,
        // otherwise 000000. The result is 0 (failure).
        new RegisterTask(wrong, Tasks.app(), 7).execute(phone, "000000".equals(code) ? "111111" : "000000", "secret1");
        assertEquals(0, wrong.await());

        Tasks register = new Tasks();
        new RegisterTask(register, Tasks.app(), 7).execute(phone, code, "secret1");
        assertEquals(1, register.await());
        // A successful registration saves the user locally, with points starting at "0".
        UserEntity stored = AppUtils.readUserInfo(Tasks.app());
        assertEquals(phone, stored.getMobile());
        assertEquals("0", stored.getPoint());

        Tasks again = new Tasks();
        CheckMobileTask recheck = new CheckMobileTask(again, Tasks.app(), 13);
        recheck.execute(phone);
        assertEquals(6, again.await()); // registered: MobileActivity shows the server's message
        assertEquals("手机号已注册", recheck.getResult().getMsg());
    }

    @Test
    public void resetPasswordStoresUserWithNewPassword() throws Exception {
        // signIn leaves a stored user; deleting it means the stored user checked below can only
        // come from the reset.
        String phone = Tasks.signIn();
        AppUtils.deleteUserInfo(Tasks.app());
        // This callback is never awaited; instead the test waits until the server holds a code for
        // the phone.
        new SendCodeTask(new Tasks(), Tasks.app(), 6).execute(phone);
        Tasks.idleUntil(() -> server.smsCode(phone) != null);
        Tasks reset = new Tasks();
        new ResetPasswordTask(reset, Tasks.app(), 14).execute(phone, server.smsCode(phone), "newpass");
        assertEquals(1, reset.await());
        assertEquals("newpass", AppUtils.readUserInfo(Tasks.app()).getPassword());
    }

    @Test
    public void profileAndAvatarUpdatesReachTheServer() throws Exception {
        Tasks.signIn();
        Tasks nick = new Tasks();
        NicknameUpdateTask update = new NicknameUpdateTask(nick, Tasks.app(), 11);
        // Nickname and birth date, then three empty strings for the remaining fields.
        update.execute("小明", "2015-06-01", "", "", "");
        assertEquals(1, nick.await());
        UserEntity user = update.getResult().getData().getUser();
        assertEquals("小明", user.getBaby_nikename());
        assertEquals("2015-06-01", user.getBaby_birth());

        // Five known bytes, so the stored copy can be compared exactly.
        File picture = File.createTempFile("avatar", ".png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);
        Tasks upload = new Tasks();
        AvatarUploadTask avatar = new AvatarUploadTask(upload, Tasks.app(), 10);
        avatar.execute(picture);
        assertEquals(1, upload.await());
        String url = avatar.getResult().getData().getUser().getAvater();
        // The avatar URL the server returns must lie under the running server's base URL.
        assertTrue(url, url.startsWith(TestServer.start()));
        // The 6 characters of "media/" are skipped to get the name the server stores the file
        // under.
        assertTrue(Arrays.equals(bytes, server.media(url.substring(url.indexOf("media/") + 6))));
    }

    @Test
    public void tasksReportNoNetworkWithoutCallingTheServer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Tasks.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must make the task report 7 without sending a request; the server
        // then has no code for this phone.
        shadowOf(cm).setActiveNetworkInfo(null);
        String phone = Tasks.newPhone();
        Tasks send = new Tasks();
        new SendCodeTask(send, Tasks.app(), 6).execute(phone);
        assertEquals(7, send.await());
        assertEquals(null, server.smsCode(phone));
    }

    @Test
    public void unreachableServerFailsTheTask() throws Exception {
        String real = TestServer.start();
        // Loopback port 1 makes the request fail; the result 0 matches a rejected request. The
        // next setUp restores the real URL.
        com.drabedex.android.guli.proguard.AppConfig.setBaseUrl(Tasks.app(), "http://127.0.0.1:1/");
        Tasks send = new Tasks();
        new SendCodeTask(send, Tasks.app(), 6).execute(Tasks.newPhone());
        assertEquals(0, send.await());
        assertNotNull(real);
    }
}
