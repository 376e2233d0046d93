/*
 * Starts the stub server first, then resolves the package's launcher activity and walks a chain of
 * screens. Each screen is built by Robolectric, given time for background work, printed as a view
 * tree and drawn to a PNG. The intent that screen started becomes the next one to open. The walk
 * ends after ten screens or when a screen starts nothing. The base URL is set before the first
 * activity is created.
 */
package com.drabedex.android.guli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as Android would, from the manifest's launcher activity, following each
 * activity that a screen starts, and prints what each screen shows (and writes a PNG of it under target/screens).
 * Not a test: its name matches none of surefire's default patterns, so only `-Dtest=Launch` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        // Must run before any activity is built, so requests go to the stub server's base URL.
        System.out.println("Replacement server: " + TestServer.start());
        Application app = RuntimeEnvironment.getApplication();
        // Only launcher activities of this package are returned; the manifest must declare one, or
        // get(0) throws.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops at ten screens, or as soon as a screen started no activity (intent becomes null).
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // idleFor advances the virtual clock and runs main-looper work, and sleep lets real
            // background threads post their results. Thirty rounds of 100 ms give three seconds of
            // each.
            for (int i = 0; i < 30; i++) { // three seconds, real and virtual, for background work to report
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println("== Screen " + screen + ": " + cls.getName());
            View decor = activity.getWindow().getDecorView();
            dump(decor, "  ");
            // A zero-sized decor view is skipped, because createBitmap rejects zero width or
            // height.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                // Named by position and class, e.g. "1-MainActivity.png", so screens of the same
                // class stay apart.
                File png = new File(dir, screen + "-" + cls.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  (picture: " + png.getPath() + ")");
            }
            // Takes, and removes, the first intent this activity started; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Prints visible views depth-first, two more spaces of indent per level. A view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry make the lookup throw, and the raw number is printed
                // instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
