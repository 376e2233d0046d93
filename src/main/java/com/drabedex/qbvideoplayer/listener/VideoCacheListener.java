/*
 * Callback through which a video cache reports how much of a network video is already saved
 * locally.
 */
package com.drabedex.qbvideoplayer.listener;

import java.io.File;

/**
 * Progress of the copy kept while a network video plays; percentsAvailable 100 means the whole
 * video is in file.
 */
public interface VideoCacheListener {
    void onCacheAvailable(File file, String url, int percentsAvailable);
}
