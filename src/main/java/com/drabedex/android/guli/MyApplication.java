/*
 * Sets up process-wide state when the application starts: its own instance, a SoundManager and the
 * image loader, which is initialised only if it is not already. addActivity and exit work on the
 * shared ActivityStack list. startSound and pauseSound share one looping MediaPlayer, which exit
 * releases.
 */
package com.drabedex.android.guli;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.drabedex.android.guli.activity.ActivityStack;
import com.drabedex.android.guli.util.SoundManager;
import com.drabedex.android.guli.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the key-click sounds and the image loader, keeps the open screens so
 * the sleep timer can close them, and plays the background music of the old screens.
 */
public class MyApplication extends Application {
    public static SoundManager soundManager;
    private static MyApplication instance;
    /**
     * Created on the first startSound while the sound setting is on, and null again after exit.
     */
    private static MediaPlayer music;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        instance = this;
        soundManager = new SoundManager(this);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /** Keeps a screen so that {@link #exit()} closes it. */
    public void addActivity(Activity activity) {
        ActivityStack.addActivity(activity);
    }

    /** Closes every kept screen and stops the music. */
    public void exit() {
        // The list is copy-on-write, so the loop runs over a snapshot and removals during it don't
        // disturb it.
        for (Activity activity : ActivityStack.activities) {
            activity.finish();
        }
        ActivityStack.activities.clear();
        if (music != null) {
            music.release();
            music = null;
        }
    }

    /** Starts (or resumes) the background music when it is switched on in the settings. */
    public static void startSound(Context context) {
        if (!Tools.getIsSound(context)) {
            return;
        }
        if (music == null) {
            // The application context keeps the player from holding on to the calling screen.
            // create returns null if the resource can't be prepared, and then nothing plays.
            music = MediaPlayer.create(context.getApplicationContext(), R.raw.bg_music);
            if (music == null) {
                return;
            }
            music.setLooping(true);
        }
        // A player that is already playing is left alone, so repeated calls from several screens
        // don't restart the track.
        if (!music.isPlaying()) {
            music.start();
        }
    }

    public static void pauseSound(Context context) {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }
}
