/*
 * Opens ResultActivity the way a scan would, with the code in the "result" extra, then clicks the
 * login button. In one test the server records which phone logged the code in, and the screen
 * moves on to MainActivity. In the other, the base URL points at a closed port, and the screen
 * shows a "登录失败" toast.
 */
package com.drabedex.android.guli.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.ResultActivity;
import com.drabedex.android.guli.proguard.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    @Test
    public void confirmingAScannedCodeLogsThatCodeInAndReturnsToMain() throws Exception {
        TestServer.start();
        String phone = Tasks.signIn();
        // A code the server knows, passed as a scanned result.
        String code = TestServer.server().newQrCode();
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                new Intent(Tasks.app(), ResultActivity.class).putExtra("result", code)).setup().get();
        screen.findViewById(R.id.text_login_ok).performClick();
        // The login runs in the background; the test idles until the screen has started another
        // activity.
        Tasks.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The server must link the code to the phone of the signed-in user.
        assertEquals(phone, TestServer.server().qrLoginOf(code));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginRequestThatCannotReachTheServerSaysLoginFailed() throws Exception {
        TestServer.start();
        Tasks.signIn();
        int port;
        // Binding port 0 yields a free port; closing the socket right away leaves nothing
        // listening there, so connections fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        AppConfig.setBaseUrl(Tasks.app(), "http://127.0.0.1:" + port + "/");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                new Intent(Tasks.app(), ResultActivity.class).putExtra("result", "any")).setup().get();
        // Clears earlier toasts so only toasts raised by this click are counted.
        ShadowToast.reset();
        screen.findViewById(R.id.text_login_ok).performClick();
        Tasks.idleUntil(() -> ShadowToast.showedToast("登录失败"));
        assertTrue(ShadowToast.showedToast("登录失败"));
    }
}
