/*
 * Static helpers shared by the old screens, keeping their state in static fields. init stores the
 * application context, measures the screen and loads the background. The cWH, cX and cY sizes
 * measure lazily when init never ran, falling back to the application instance for a context.
 * Settings are booleans and one int in a private SharedPreferences file; each has a get method and
 * open/set and close methods, and the booleans default to on. Asset pictures may be cached by path
 * for the life of the process.
 */
package com.drabedex.android.guli.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabedex.android.guli.MyApplication;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the old screens: screen scaling for their two design sizes (800x480 and 1280x768,
 * landscape), pictures from assets, the settings of the old settings screen, files and network.
 */
public class Tools {
    private static final String PREFS = "tools_settings";

    /** Background picture of the old screens; set by {@link #init(Activity)}. */
    public static Drawable backgroundImg;

    /**
     * Set by init, or lazily from MyApplication.getInstance in context(). It stays null while both
     * are null.
     */
    private static Context context;
    /**
     * True when the longer screen side is at least 1280 pixels; this chooses the 1280x768 design
     * values over the 800x480 ones.
     */
    private static boolean large;
    private static float scaleX = 1f;
    private static float scaleY = 1f;
    /**
     * Guards ensureScale so the screen is measured once. Until then, large is false and both
     * scales are 1.
     */
    private static boolean scaled;
    private static final Map<String, Bitmap> bitmapCache = new HashMap<>();

    /** Reads the screen size for the scaling and loads the common background. */
    public static void init(Activity activity) {
        context = activity.getApplicationContext();
        measure(activity.getResources().getDisplayMetrics());
        backgroundImg = getDrawableFromAssets("Common/bg.jpg", true);
    }

    private static void measure(DisplayMetrics dm) {
        // Taking the longer and shorter sides gives the same result in portrait and landscape.
        // Example: 1920x1080 gives large true, scaleX 1920/1280 = 1.5 and scaleY 1080/768 =
        // 1.40625. 854x480 gives scaleX 1.0675 and scaleY 1.0.
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        large = w >= 1280;
        scaleX = w / (large ? 1280f : 800f);
        scaleY = h / (large ? 768f : 480f);
        scaled = true;
    }

    private static Context context() {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        return context;
    }

    private static void ensureScale() {
        // Without a context the scales stay at 1 and large stays false, so sizes come back as the
        // unscaled 800x480 values.
        if (!scaled && context() != null) {
            measure(context().getResources().getDisplayMetrics());
        }
    }

    /** A size: {@code small} on the 800x480 design or {@code big} on the 1280x768 one, scaled to this screen. */
    public static int cWH(float small, float big) {
        ensureScale();
        // Using the smaller scale keeps a size within both directions: cWH(12, 20) on 1920x1080
        // gives round(20 × 1.40625) = 28.
        return Math.round((large ? big : small) * Math.min(scaleX, scaleY));
    }

    /** An x position, scaled with the screen width. */
    public static int cX(int small, int big) {
        ensureScale();
        // Example: cX(100, 160) on 854x480 gives round(100 × 1.0675) = 107.
        return Math.round((large ? big : small) * scaleX);
    }

    /** A y position, scaled with the screen height. */
    public static int cY(int small, int big) {
        ensureScale();
        return Math.round((large ? big : small) * scaleY);
    }

    /** A picture from assets (null if missing); with {@code cache} the decoded bitmap is kept for reuse. */
    public static Drawable getDrawableFromAssets(String path, boolean cache) {
        Context ctx = context();
        // A cached bitmap is reused even when cache is false; otherwise the asset is decoded on
        // every call. Each call wraps the bitmap in a new BitmapDrawable.
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null) {
            try (InputStream in = ctx.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // A missing asset or a failed open or read lands here and gives null.
                return null;
            }
            if (bitmap == null) {
                return null;
            }
            // Cached bitmaps are never removed, so they stay in memory for the life of the
            // process.
            if (cache) {
                bitmapCache.put(path, bitmap);
            }
        }
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    private static void put(Context ctx, String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    /** Whether the item with this key is still marked new. */
    public static boolean getIsNew(Context ctx, String key) {
        // Keys carry the "new_" prefix. An item counts as new until closeNew stores false for it,
        // and openNew marks it new again.
        return get(ctx, "new_" + key, true);
    }

    public static void openNew(Context ctx, String key) {
        put(ctx, "new_" + key, true);
    }

    public static void closeNew(Context ctx, String key) {
        put(ctx, "new_" + key, false);
    }

    /** Background music on. */
    public static boolean getIsSound(Context ctx) {
        return get(ctx, "sound", true);
    }

    public static void openSound(Context ctx) {
        put(ctx, "sound", true);
    }

    public static void closeSound(Context ctx) {
        put(ctx, "sound", false);
    }

    /** Key-click sounds on. */
    public static boolean getIsAnSound(Context ctx) {
        return get(ctx, "an_sound", true);
    }

    public static void openAnSound(Context ctx) {
        put(ctx, "an_sound", true);
    }

    public static void closeAnSound(Context ctx) {
        put(ctx, "an_sound", false);
    }

    /** True while downloads over mobile data are blocked. */
    public static boolean getIS3G(Context ctx) {
        // Defaults to true, so downloads over mobile data count as blocked until close3G is
        // called.
        return get(ctx, "block_3g", true);
    }

    public static void open3G(Context ctx) {
        put(ctx, "block_3g", true);
    }

    public static void close3G(Context ctx) {
        put(ctx, "block_3g", false);
    }

    /** Message notifications on. */
    public static boolean getIsNotification(Context ctx) {
        return get(ctx, "notification", true);
    }

    public static void openNotification(Context ctx) {
        put(ctx, "notification", true);
    }

    public static void closeNotification(Context ctx) {
        put(ctx, "notification", false);
    }

    /** The sleep limit in seconds. */
    public static int distanctSleep(Context ctx) {
        // Defaults to 1800 seconds (30 minutes) when nothing has been stored.
        return prefs(ctx).getInt("sleep", 30 * 60);
    }

    public static void distanctSleepSet(Context ctx, int seconds) {
        prefs(ctx).edit().putInt("sleep", seconds).apply();
    }

    /** Root of the external storage, or the app's files folder when none is mounted. */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        // An empty string is returned only when there is no context at all.
        return context() != null ? context().getFilesDir().getPath() : "";
    }

    /** The last segment of a URL or path. */
    public static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /** Creates the folder (and its parents). */
    public static void createFile(String path) {
        // The result of mkdirs is ignored, so an existing folder and a failure both pass silently.
        new File(path).mkdirs();
    }

    public static void delFile(String path) {
        // File.delete removes only files and empty folders, and its result is ignored here.
        new File(path).delete();
    }

    public static boolean checkConnection(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // Only the active network counts; null means there is none.
        return info != null && info.isConnected();
    }

    public static boolean isWiFiActive(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // True only for a connected active Wi-Fi network; mobile data gives false even when
        // connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /** A play time in milliseconds, as the media player reports it, as mm:ss (h:mm:ss from one hour). */
    public static String secondsToString(int millis) {
        // Partial seconds are dropped: 1999 ms gives "00:01". Example: 3725000 ms is 3725 s, so h
        // 1, m 2, s 5 gives "1:02:05"; 65000 ms gives "01:05".
        int seconds = millis / 1000;
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Lets go of the pictures of a view and all its children. */
    public static void recursiveRecycle(View view) {
        if (view == null) {
            return;
        }
        // Only drops references. A bitmap also held elsewhere, such as in the asset cache or by
        // backgroundImg, stays in memory.
        view.setBackgroundDrawable(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks every child depth-first, so passing a screen's root view clears the whole
            // screen.
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
        }
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
