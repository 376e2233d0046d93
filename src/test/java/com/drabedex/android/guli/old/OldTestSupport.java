/*
 * Static helpers for the old-screen tests: depth-first view search by type or by shown text,
 * SongEntity construction, fake downloaded files at the path the screens use, and seeding of
 * bundled songs plus the intent that opens their list. The test class imports them statically.
 */
package com.drabedex.android.guli.old;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.android.guli.dbhelper.DBHelper;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Small helpers of the old-screen tests: views by type or text, songs and their downloaded files. */
final class OldTestSupport {
    private OldTestSupport() {
    }

    /**
     * Walks the tree depth-first and includes root itself, so results come in layout order; first
     * and text rely on that order.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /**
     * Throws IndexOutOfBoundsException when the window holds no view of that type.
     */
    static <T extends View> T first(Activity activity, Class<T> type) {
        return all(activity.getWindow().getDecorView(), type).get(0);
    }

    /** The first shown TextView with this text. */
    static TextView text(View root, String text) {
        for (TextView tv : all(root, TextView.class)) {
            // Hidden and gone labels are skipped, so the same text in a hidden view is never
            // returned; the AssertionError names the missing text.
            if (text.equals(tv.getText().toString()) && tv.getVisibility() == View.VISIBLE) {
                return tv;
            }
        }
        throw new AssertionError("no text " + text);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    static SongEntity song(int conid, int catid, String title, String url) {
        SongEntity s = new SongEntity();
        s.setConid(conid);
        s.setCatid(catid);
        s.setTitle(title);
        s.setPlayurl(url);
        return s;
    }

    /** Where the old screens keep the downloaded copy of a song. */
    static File local(SongEntity s) {
        // The file name comes from Tools.fileName of the play URL, under a fixed folder of the SD
        // path; tests compare this against the path the player receives.
        return new File(Tools.getSDPath() + "/qinbao/guliguli/" + Tools.fileName(s.getPlayurl()));
    }

    static File download(SongEntity s) throws IOException {
        File f = local(s);
        // Creates the folder first, then writes three bytes, replacing any earlier file; tests
        // check only its existence, path or length.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /** The bundled songs of a category (LOCAL_SONG), which StoryListActivity lists. */
    static void localSongs(Context ctx, SongEntity... songs) {
        // Each row holds only conid, title, catid and playurl; other columns keep their defaults.
        SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
        for (SongEntity s : songs) {
            ContentValues cv = new ContentValues();
            cv.put("conid", s.getConid());
            cv.put("title", s.getTitle());
            cv.put("catid", s.getCatid());
            cv.put("playurl", s.getPlayurl());
            db.insert(DBHelper.LOCAL_SONG, null, cv);
        }
    }

    /**
     * The category id and name travel as an AgeEntity in the "age" extra, which the list shows as
     * its title.
     */
    static android.content.Intent storyList(Context ctx, int catid, String name) {
        com.drabedex.android.guli.domain.AgeEntity age = new com.drabedex.android.guli.domain.AgeEntity();
        age.setCatid(catid);
        age.setCatname(name);
        return new android.content.Intent(ctx, com.drabedex.android.guli.StoryListActivity.class).putExtra("age", age);
    }
}
