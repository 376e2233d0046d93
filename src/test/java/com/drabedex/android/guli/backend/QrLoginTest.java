package com.drabedex.android.guli.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    @Test
    public void confirmingAScannedCodeLogsThatCodeInAndReturnsToMain() throws Exception {
        TestServer.start();
        String phone = Tasks.signIn();
        String code = TestServer.server().newQrCode();
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                new Intent(Tasks.app(), ResultActivity.class).putExtra("result", code)).setup().get();
        screen.findViewById(R.id.text_login_ok).performClick();
        Tasks.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(phone, TestServer.server().qrLoginOf(code));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
