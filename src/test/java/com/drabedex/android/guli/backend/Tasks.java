/*
 * Records a task's id and result as its callback, and idles the main looper until the result
 * arrives. The tests also get the application context, fresh phone numbers and a signed-in user
 * here. One instance serves one task run, because await only waits for the first result to leave
 * -1. The statics can be shared by every backend test in the JVM.
 */
package com.drabedex.android.guli.backend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the backend tests: a result recorder, waiting for it, a signed-in user. */
final class Tasks implements TaskCallback {
    /**
     * Starts from the clock's last eight digits; each call increments it, so numbers never repeat
     * within a JVM.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
    int taskId = -1;
    /**
     * -1 means no result yet; await relies on no task reporting -1.
     */
    int result = -1;

    @Override
    public void onTaskResult(int taskId, int result) {
        this.taskId = taskId;
        this.result = result;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the task has reported; returns its result. */
    int await() throws InterruptedException {
        // After 10 seconds with no report it returns -1 instead of throwing, so the caller's
        // assertion shows -1.
        idleUntil(() -> result != -1);
        return result;
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition first, then sleeps so background threads progress, then idles to
        // run what they posted to the main looper.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String newPhone() {
        // "139" plus eight zero-padded digits: a counter of 1234 gives 13900001234.
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Registers a user on the server and stores it as the app's signed-in user; returns the phone. */
    static String signIn() throws Exception {
        // The server's JSON for the new user is stored as the signed-in user, with password
        // "secret1".
        String phone = newPhone();
        UserEntity user = new Gson().fromJson(TestServer.server().addUser(phone, "secret1"), UserEntity.class);
        AppUtils.saveUserInfo(app(), new Gson(), user);
        return phone;
    }
}
