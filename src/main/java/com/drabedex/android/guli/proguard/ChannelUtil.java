/*
 * Reads the UMENG_CHANNEL meta-data entry from this app's manifest and returns it as text. It
 * returns "official" when the entry is absent or the package lookup fails.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel of this build (manifest meta-data UMENG_CHANNEL). */
public class ChannelUtil {
    public static String getChannel(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf also turns a meta-data value that the manifest holds as a number
                // into text.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the default
        }
        return "official";
    }
}
