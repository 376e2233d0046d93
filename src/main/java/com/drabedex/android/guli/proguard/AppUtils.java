/*
 * Static helpers built around one private preferences file and the FileModel records behind
 * DbFacade. Settings live in the preferences, and so do the stored user and points list, both as
 * Gson JSON. Download locations are built from the app's external files folders. A song's
 * downloaded file is found by the MD5 of its URL in those folders plus one older folder, and it
 * counts as complete only when a finished DbFacade record matches too. Played-song records are
 * rewritten per URL from Gson copies of the caller's model.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import com.drabedex.android.guli.MyApplication;
import com.drabedex.android.guli.domain.DownSave;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.Points;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The app's settings (one preferences file; setters take the value before the key), the stored
 * user and points records, dates, the download locations and files, the played-songs records and
 * small helpers.
 */
public class AppUtils {
    private static final String PREFS = "guli_prefs";
    private static final String KEY_USER = "user_info";
    private static final String KEY_POINTS = "points_list";
    private static final String KEY_MOBILE_PLAY = "mobile_play";
    private static final String KEY_MOBILE_DOWN = "mobile_down";
    private static final String KEY_DOWN_SAVE = "down_file_save";
    /** FileModel.states of the played-songs records (the player's "我的最爱" tab orders them by play_number). */
    private static final int STATES_PLAYED = 2;
    /** FileModel.states of the old favourites list. */
    private static final int STATES_COLLECTED = 1;
    /**
     * Matches exactly eleven digits with a leading 1; the input is trimmed before matching.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- settings ----

    public static int getIntPref(Context ctx, String key) {
        // Missing keys read as 0, which makes the first download location the default choice.
        return prefs(ctx).getInt(key, 0);
    }

    public static void setIntPref(Context ctx, int value, String key) {
        // apply writes in the background; the new value is already visible to reads through the
        // same preferences.
        prefs(ctx).edit().putInt(key, value).apply();
    }

    /** A stored text, "" when none. */
    public static String getStringPref(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    public static void setStringPref(Context ctx, String value, String key) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /** Playing over mobile data allowed (off until the user allows it). */
    public static boolean isMobileDataAllowed(Context ctx) {
        return prefs(ctx).getBoolean(KEY_MOBILE_PLAY, false);
    }

    public static void allowMobileData(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_MOBILE_PLAY, true).apply();
    }

    public static void forbidMobileData(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_MOBILE_PLAY, false).apply();
    }

    /** Downloading over mobile data allowed (off until the user allows it). */
    public static boolean isListDown(Context ctx) {
        return prefs(ctx).getBoolean(KEY_MOBILE_DOWN, false);
    }

    public static void enableListDown(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_MOBILE_DOWN, true).apply();
    }

    public static void disableListDown(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_MOBILE_DOWN, false).apply();
    }

    /** Index into {@link #getStorageInfos(Context)} of the chosen download location. */
    public static int getDownloadSave(Context ctx) {
        return getIntPref(ctx, KEY_DOWN_SAVE);
    }

    public static void setDownloadSave(Context ctx, String position) {
        // The position arrives as text, and unreadable text stores 0, the first location.
        setIntPref(ctx, parseIntSafe(position), KEY_DOWN_SAVE);
    }

    // ---- user and points ----

    /** The stored user, or null when nobody is signed in. */
    public static UserEntity readUserInfo(Context ctx) {
        String json = getStringPref(ctx, KEY_USER);
        // No stored JSON, or JSON that Gson cannot read, both mean nobody is signed in.
        if (json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserEntity.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveUserInfo(Context ctx, Gson gson, UserEntity user) throws IOException {
        // commit rather than apply, so a failed write is known at once and reported as
        // IOException.
        if (!prefs(ctx).edit().putString(KEY_USER, gson.toJson(user)).commit()) {
            throw new IOException("user not saved");
        }
    }

    /** Logout: the user and the points records kept for that user's sign-in check. */
    public static void deleteUserInfo(Context ctx) {
        // Both keys are removed in one edit.
        prefs(ctx).edit().remove(KEY_USER).remove(KEY_POINTS).apply();
    }

    /** The points records kept from the last sign-in check. */
    public static List<Points> readPoints(Context ctx) {
        String json = getStringPref(ctx, KEY_POINTS);
        // A stored JSON null also yields null from Gson, so every empty case ends as a new empty
        // list.
        List<Points> list = json.length() == 0 ? null
                : new Gson().<List<Points>>fromJson(json, new TypeToken<List<Points>>() { }.getType());
        return list != null ? list : new ArrayList<Points>();
    }

    public static void writePoints(Context ctx, List<Points> points) {
        setStringPref(ctx, new Gson().toJson(points), KEY_POINTS);
    }

    // ---- messages and input ----

    public static void showToast(String msg, Context ctx) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /** An 11-digit mobile number starting with 1; otherwise says so and returns false. */
    public static boolean validatePhoneNumber(Context ctx, String phone) {
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) {
            showToast("请输入正确的手机号", ctx);
            return false;
        }
        return true;
    }

    public static int parseIntSafe(String s) {
        try {
            // Null, blank or non-numeric text all end in a RuntimeException and return 0; " 42 "
            // gives 42.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    // ---- dates (server times are seconds since 1970) ----

    private static SimpleDateFormat format(String pattern) {
        // A new formatter is made per call, since SimpleDateFormat is not safe to share across
        // threads; it uses the device's time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    public static String getTodayDate() {
        return format("yyyy-MM-dd").format(new Date());
    }

    /** "yyyy-MM-dd" to milliseconds; 0 when unreadable. */
    public static long parseDateToMillis(String date) {
        try {
            // An unreadable date, null included, returns 0 instead of throwing.
            return format("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when unreadable. */
    public static long parseTime(String time) {
        try {
            return format("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** A time in seconds as "yyyy-MM-dd". */
    public static String formatDate(String seconds) {
        // Seconds are multiplied by 1000 for Date, and text that is not a number throws
        // NumberFormatException. For example, "86400" gives the day after the epoch in the
        // device's time zone.
        return format("yyyy-MM-dd").format(new Date(Long.parseLong(seconds.trim()) * 1000));
    }

    /** A length of time in seconds as whole days ("30天"), or hours under one day. */
    public static String formatDuration(Long seconds) {
        // 2592000 seconds gives 30天. 7200 gives 0 days and so 2小时. 1800 gives 0 hours, which the
        // max raises to 1小时.
        long days = seconds / 86400;
        if (days > 0) {
            return days + "天";
        }
        return Math.max(1, seconds / 3600) + "小时";
    }

    /** Today's midnight, in seconds. */
    public static String getTodayTimestamp() {
        // midnight clears the time fields of the current Calendar; dividing by 1000 turns
        // milliseconds into seconds.
        return String.valueOf(midnight(Calendar.getInstance()).getTimeInMillis() / 1000);
    }

    /** Day of the week of a time in seconds: Monday 1 … Sunday 7. */
    public static int getDayOfWeek(String seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(seconds.trim()) * 1000);
        // Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 gives Monday 1 and
        // Sunday 0, and Sunday is then mapped to 7.
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /** Midnight of the first day of a run of {@code day} days that ends on the date of {@code seconds}, in seconds. */
    public static String getTimestampDaysAgo(int day, String seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(seconds.trim()) * 1000);
        // midnight changes c in place, so the subtraction and the result use that midnight. Day 1
        // gives the same day's midnight, and day 7 gives the midnight six days earlier.
        midnight(c).add(Calendar.DAY_OF_MONTH, -(day - 1));
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    private static Calendar midnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Age from a "yyyy-MM-dd" birthday: "2岁3个月", or "5个月" under one year. */
    public static String getAgeFromBirthday(String birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(parseDateToMillis(birthday));
        Calendar now = Calendar.getInstance();
        // Counts whole calendar months between birth and now, one less when today's day of the
        // month has not yet reached the birth day. Someone born on the 20th, 27 months apart by
        // year and month, with today the 10th, gets 26 months, shown as 2岁2个月.
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // A future birthday gives a negative count, held at 0; an unreadable birthday reads as
        // time 0 and so gives a large age.
        months = Math.max(0, months);
        if (months < 12) {
            return months + "个月";
        }
        return months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : "");
    }

    /**
     * For each month, January first, the day on which the next sign begins. ZODIAC has 13 entries,
     * so late December reaches the repeated 摩羯座 at index 12.
     */
    private static final int[] ZODIAC_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] ZODIAC = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /** Star sign of a "yyyy-MM-dd" birthday. */
    public static String getZodiacSign(String birthday) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parseDateToMillis(birthday));
        int month = c.get(Calendar.MONTH);
        // Before the start day the month's own entry applies, and from it on the next one: month
        // index 2 with day 10 gives 双鱼座, with day 25 gives 白羊座.
        return c.get(Calendar.DAY_OF_MONTH) < ZODIAC_START[month] ? ZODIAC[month] : ZODIAC[month + 1];
    }

    // ---- codec ----

    public static String md5(String text) {
        try {
            // Each byte is masked to 0..255 and written as two lowercase hex digits, giving 32
            // characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, a null text included, becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static Cipher des(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads the first 8 bytes of the UTF-8 key; a key shorter than 8 bytes is
        // rejected with InvalidKeyException.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }

    /** DES (ECB, PKCS5) with the first 8 bytes of the key. */
    public static byte[] desEncrypt(byte[] data, String key) throws Exception {
        return des(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static String desDecryptToString(byte[] data, String key) {
        try {
            // Bad padding or an unusable key surfaces as IllegalStateException rather than as a
            // checked exception.
            return new String(des(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pictures ----

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and the max keeps the bitmap at least 1
        // by 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Writes the picture as PNG to the external storage root under this name. */
    public static void saveBitmapToFile(Bitmap bitmap, String name, Context ctx) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            showToast("保存图片失败", ctx);
        }
    }

    // ---- files and download locations ----

    /** The last segment of a URL or path. */
    public static String getFileName(String urlOrPath) {
        // Without a slash, lastIndexOf gives -1 and the whole text is returned; "a/b.mp4" gives
        // "b.mp4".
        return urlOrPath.substring(urlOrPath.lastIndexOf('/') + 1);
    }

    private static File appDir(Context ctx) {
        // getExternalFilesDir returns null when shared storage is not available, and the internal
        // files folder is used then.
        File dir = ctx.getExternalFilesDir(null);
        return dir != null ? dir : ctx.getFilesDir();
    }

    /** Folder of the downloaded picture books. */
    public static String getPictureBookDir() {
        // mkdirs runs every time, so the folder exists before anything is written to it.
        File dir = new File(appDir(MyApplication.getInstance()), "picturebook");
        dir.mkdirs();
        return dir.getPath();
    }

    /** The places downloads can be saved: the phone's storage, and a memory card when there is one. */
    public static List<DownSave> getStorageInfos(Context ctx) {
        List<File> roots = new ArrayList<>();
        roots.add(appDir(ctx));
        File[] external = ctx.getExternalFilesDirs(null);
        // Entries after index 0 of getExternalFilesDirs are secondary volumes, and an entry can be
        // null while its volume is unavailable.
        if (external != null && external.length > 1 && external[1] != null) {
            roots.add(external[1]);
        }
        int chosen = getDownloadSave(ctx);
        List<DownSave> list = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            String title = i == 0 ? "手机存储" : "SD卡";
            // Each entry is the root's video subfolder. The flag is 0 for the chosen index and 1
            // for the others, and the position in this list is the number getDownloadSave stores.
            list.add(new DownSave(title, new File(roots.get(i), "video").getPath(), i == chosen ? 0 : 1));
        }
        return list;
    }

    /** Folder of the chosen download location (the first one when the choice is gone). */
    public static String getDownloadDir(Context ctx) {
        List<DownSave> places = getStorageInfos(ctx);
        int chosen = getDownloadSave(ctx);
        // A stored index beyond the list, as when the card is gone, falls back to index 0.
        return places.get(chosen < places.size() ? chosen : 0).getPath();
    }

    /** The folders that hold videos: the old version's folder and the download locations. */
    private static List<String> videoFolders(Context ctx) {
        List<String> folders = new ArrayList<>();
        // The older folder is listed first, so getVideoPaths and buildVideoFilePath find a file
        // there before the download locations.
        folders.add(Environment.getExternalStorageDirectory().getPath() + "/qinbao/guliguli");
        for (DownSave place : getStorageInfos(ctx)) {
            folders.add(place.getPath());
        }
        return folders;
    }

    /** Every existing video file of this URL (md5(url).mp4) in the video folders. */
    public static List<String> getVideoPaths(String url, Context ctx) {
        List<String> paths = new ArrayList<>();
        // Downloaded files are named by the MD5 of their URL, so the same URL always maps to the
        // same name in every folder.
        String name = md5(url) + ".mp4";
        for (String folder : videoFolders(ctx)) {
            File file = new File(folder, name);
            // Every folder is checked, so one song can yield several paths.
            if (file.exists()) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /** The file of a song downloaded by an old version (named after the URL's last segment), or "". */
    public static String buildVideoFilePath(SongEntity song, Context ctx) {
        // A null URL has no file name, so the method returns "" early.
        if (song.getPlayurl() == null) {
            return "";
        }
        String name = getFileName(song.getPlayurl());
        for (String folder : videoFolders(ctx)) {
            File file = new File(folder, name);
            if (file.exists()) {
                return file.getPath();
            }
        }
        return "";
    }

    /** The local file of this song, or "" when it has none. */
    public static String getDownloadPath(FileModel model, Context ctx) {
        List<String> paths = getVideoPaths(model.getUrl(), ctx);
        // The first match wins, in the order of videoFolders.
        return paths.isEmpty() ? "" : paths.get(0);
    }

    /** Whether this song is fully downloaded: its download record is complete and its file is there. */
    public static boolean isDownloadComplete(Context ctx, FileModel model) {
        // Both the record and the file are needed: a record whose file was deleted counts as not
        // downloaded, and needsCheck reports that case.
        return completeRecord(ctx, model.getUrl()) && getDownloadPath(model, ctx).length() > 0;
    }

    private static boolean completeRecord(Context ctx, String url) {
        // The query fetches every finished download record and the URL is matched here; a null URL
        // never matches.
        for (FileModel f : DbFacade.queryFiles(ctx, " states = 0 and progress = 100 ")) {
            if (url != null && url.equals(f.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /** The local file to play for this song, or "" when it must be played from the net. */
    public static String getCachedPlayPath(FileModel model, Context ctx) {
        return isDownloadComplete(ctx, model) ? getDownloadPath(model, ctx) : "";
    }

    /** Whether the song's download record says complete while its file is gone. */
    public static boolean needsCheck(Context ctx, FileModel model) {
        // The opposite of isDownloadComplete's file test: a finished record with no file in any
        // folder.
        return completeRecord(ctx, model.getUrl()) && getDownloadPath(model, ctx).length() == 0;
    }

    /** Drops the download record that no longer has its file. */
    public static void clearCheckState(FileModel model, Context ctx) {
        // Removes the cache record for this URL through DbFacade; the video files themselves are
        // left for deleteVideoFile.
        DbFacade.deleteCache(ctx, model.getUrl());
    }

    /** Deletes the song's local video files. */
    public static void deleteVideoFile(FileModel model, Context ctx) {
        for (String path : getVideoPaths(model.getUrl(), ctx)) {
            // The result of delete is ignored, so a file that cannot be deleted stays.
            new File(path).delete();
        }
    }

    // ---- played songs and the old favourites ----

    /** The old favourites list. */
    public static List<FileModel> getCollectedFiles(Context ctx) {
        return DbFacade.queryFiles(ctx, " states = " + STATES_COLLECTED + " ");
    }

    /** The played songs, most played first: the order of the player's 我的最爱 list, which takes the tapped row's position. */
    public static List<FileModel> getPlayedFiles(Context ctx) {
        return DbFacade.queryFiles(ctx, " states = " + STATES_PLAYED + " ", " play_number desc ");
    }

    private static FileModel playedRecord(Context ctx, String url) {
        // All played records are fetched and matched by URL here; only the first match is
        // returned.
        for (FileModel f : DbFacade.queryFiles(ctx, " states = " + STATES_PLAYED + " ")) {
            if (url != null && url.equals(f.getUrl())) {
                return f;
            }
        }
        return null;
    }

    private static void savePlayed(Context ctx, FileModel model, int playNumber) {
        // Any played record of this URL is removed before the new one is inserted, so repeated
        // calls do not pile up records for the same song.
        DbFacade.deleteByStateAndUrl(ctx, STATES_PLAYED, model.getUrl());
        model.setStates(STATES_PLAYED);
        model.setPlay_number(playNumber);
        // Milliseconds since 1970, stored as text.
        model.setUpdateTime(System.currentTimeMillis() + "");
        DbFacade.insert(ctx, model);
    }

    /** Puts a song into the played records with this play count (used when taking over old lists). */
    public static void markAsPlayed(Context ctx, FileModel model, int playNumber) {
        FileModel old = playedRecord(ctx, model.getUrl());
        // The larger count wins: with 5 already stored and 3 given, 5 is kept; with none stored,
        // 3.
        savePlayed(ctx, copy(model), Math.max(playNumber, old != null ? old.getPlay_number() : 0));
    }

    /** Notes that a song was just played: it moves to the top of the played records. */
    public static void addPlayHistory(Context ctx, FileModel model) {
        FileModel old = playedRecord(ctx, model.getUrl());
        // The count stays as it was, 0 for a new song; only the record and its update time are
        // rewritten.
        savePlayed(ctx, copy(model), old != null ? old.getPlay_number() : 0);
    }

    /** Counts one listen of a song in its played record. */
    public static void addListenRecord(Context ctx, FileModel model) {
        FileModel old = playedRecord(ctx, model.getUrl());
        // One more than the stored count, so a song heard for the first time gets 1.
        savePlayed(ctx, copy(model), (old != null ? old.getPlay_number() : 0) + 1);
    }

    /** A copy, so the caller's song (shown in lists) keeps its own state and progress. */
    private static FileModel copy(FileModel m) {
        // A round trip through Gson JSON gives a separate object, so changing it leaves the
        // caller's model alone; progress and status are then reset to 0 for the stored record.
        FileModel f = new Gson().fromJson(new Gson().toJson(m), FileModel.class);
        f.setProgress(0);
        f.setStatus(0);
        return f;
    }
}
