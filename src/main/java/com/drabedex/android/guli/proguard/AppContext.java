/*
 * Returns the MyApplication instance, so callers need no Context of their own.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import com.drabedex.android.guli.MyApplication;

/** The application context for code that has none at hand. */
public class AppContext {
    public static Context getContext() {
        return MyApplication.getInstance();
    }
}
