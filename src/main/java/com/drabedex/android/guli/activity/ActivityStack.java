/*
 * Holds one process-wide list of open screens, added without duplicates and removed on demand.
 * MyApplication.exit finishes every screen in it and clears it.
 */
package com.drabedex.android.guli.activity;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The open screens that are kept so that others can close them. */
public class ActivityStack {
    /**
     * Copy-on-write so exit can iterate while screens remove themselves.
     */
    public static final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
