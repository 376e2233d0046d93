/*
 * Singleton that forwards cache removal to the player's GSYVideoManager instance and keeps no
 * state of its own.
 */
package com.drabedex.android.guli.proguard;

import com.drabedex.qbvideoplayer.GSYVideoManager;

/**
 * The app's handle on the copy the player keeps while it plays a network video.
 */
public class ProxyCacheManager {
    private static final ProxyCacheManager INSTANCE = new ProxyCacheManager();

    public static ProxyCacheManager getInstance() {
        return INSTANCE;
    }

    /** Deletes the kept copy of url (complete or not), so it is fetched again. */
    public void removeCache(String url) {
        GSYVideoManager.instance().removeCache(url);
    }
}
