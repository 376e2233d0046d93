/*
 * Looks up this package's PackageInfo on each call and returns its versionCode or versionName.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's version from its manifest. */
public class AppConfig2 {
    private static PackageInfo info(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context ctx) {
        PackageInfo info = info(ctx);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = info(ctx);
        return info == null ? "" : info.versionName;
    }
}
