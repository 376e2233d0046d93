/*
 * Fluent helper: request stores the permissions, and subscribe checks each one against the
 * activity. It then asks the system for the ungranted ones with request code 1 and calls the
 * consumer at once. The consumer runs before the user answers the system dialog; that answer
 * reaches the activity's onRequestPermissionsResult, not this class.
 */
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks the system for the runtime permissions a screen needs, then reports to the consumer. */
public class PermissionRequester {
    private final Activity activity;
    /**
     * Empty by default, so calling subscribe without request only calls the consumer.
     */
    private String[] permissions = new String[0];

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequester request(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks for the missing permissions; the consumer is told they are granted (the app works on without them). */
    public void subscribe(ResultConsumer consumer) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (!missing.isEmpty()) {
            // requestPermissions returns immediately, and the system shows its dialog afterwards.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
        try {
            consumer.accept(Boolean.TRUE);
        } catch (Exception e) {
            LogUtil.debug("permission result: " + e);
        }
    }
}
