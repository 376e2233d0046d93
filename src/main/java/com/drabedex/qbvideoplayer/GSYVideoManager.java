/*
 * Keeps a single IjkMediaPlayer for the app, forwards its events to whichever GSYVideoPlayer is
 * set as listener, and can copy a network video into a cache folder on a background thread.
 * Players call cachedFile first, which also records the folder, then prepare and, for network
 * urls, startCache; removeCache cancels a copy and deletes its files. The copy state (cacheThread,
 * cachingUrl) is shared with the copy thread under this object's lock.
 */
package com.drabedex.qbvideoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.drabedex.qbvideoplayer.listener.VideoCacheListener;
import com.drabedex.qbvideoplayer.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The one media player of the app and the player view that drives it. A network video is also
 * copied into the cache folder while it plays (cacheDir/md5(url).mp4, ".tmp" until complete); a
 * complete copy is played from file next time.
 */
public class GSYVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    private static GSYVideoManager videoManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mediaPlayer;
    private GSYVideoPlayer listener;
    private File cacheDir;
    private Thread cacheThread;
    private String cachingUrl;

    /**
     * Created lazily on first call; synchronized so two threads cannot make two managers.
     */
    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public GSYVideoPlayer listener() {
        return listener;
    }

    public void setListener(GSYVideoPlayer listener) {
        this.listener = listener;
    }

    void prepare(String url) {
        // Any earlier player is released first, so only one ever exists.
        releaseMediaPlayer();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // told later, as a player reports its errors
            final IjkMediaPlayer failed = mediaPlayer;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A later prepare may have replaced the failed player before this runs; then
                    // the error is dropped.
                    if (mediaPlayer == failed) {
                        onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // ---- the play-while-caching copy ----

    File cacheFile(String url) {
        // null until cachedFile has recorded a folder; the name is the url's md5 with .mp4.
        return cacheDir == null ? null : new File(cacheDir, CommonUtil.md5(url) + ".mp4");
    }

    /** The complete copy of url, or null. */
    File cachedFile(String url, File dir) {
        // Records dir for later startCache and removeCache calls, even when no copy exists yet.
        cacheDir = dir;
        File file = cacheFile(url);
        return file != null && file.exists() ? file : null;
    }

    /** Copies url into the cache folder, telling cacheListener the percentage on the main thread. */
    synchronized void startCache(final String url, final VideoCacheListener cacheListener) {
        // With no folder, or with a copy of the same url already running, nothing is started.
        if (cacheDir == null || url.equals(cachingUrl)) {
            return;
        }
        cachingUrl = url;
        final File file = cacheFile(url);
        cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    cacheDir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[16384];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        // removeCache or a newer startCache replaces cacheThread, and this check
                        // stops the old copy at its next chunk.
                        if (Thread.currentThread() != cacheThread) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Capped at 99 until the rename: 500,000 of 1,000,000 bytes gives 49; an
                        // unknown length (-1) gives 0 throughout.
                        int percent = total > 0 ? (int) (done * 99 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // Reported only when the percentage changes, so the main thread gets
                            // at most 100 posts before the final one.
                            post(cacheListener, file, url, percent);
                        }
                    }
                    out.close();
                    in.close();
                    // A copy cancelled mid-way is never renamed; 100 is reported only after the
                    // rename succeeds.
                    if (Thread.currentThread() == cacheThread && tmp.renameTo(file)) {
                        post(cacheListener, file, url, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // After a rename the .tmp is already gone; after a failure or cancel this
                    // removes the partial copy.
                    tmp.delete();
                    synchronized (GSYVideoManager.this) {
                        // Cleared only if no other url has taken the slot, so the same url can be
                        // copied again.
                        if (url.equals(cachingUrl)) {
                            cachingUrl = null;
                        }
                    }
                }
            }
        });
        cacheThread.start();
    }

    private void post(final VideoCacheListener cacheListener, final File file, final String url, final int percent) {
        if (cacheListener == null) {
            return;
        }
        // Listener calls always run on the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cacheListener.onCacheAvailable(file, url, percent);
            }
        });
    }

    /** Stops copying url and deletes what is kept of it. */
    public synchronized void removeCache(String url) {
        if (url == null) {
            return;
        }
        if (url.equals(cachingUrl)) {
            // Dropping the thread reference is the cancel signal the copy loop checks.
            cacheThread = null;
            cachingUrl = null;
        }
        File file = cacheFile(url);
        if (file != null) {
            file.delete();
            // Both the complete copy and any partial .tmp are deleted.
            new File(file.getPath() + ".tmp").delete();
        }
    }

    // ---- media player events, handed to the player view ----

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(what, extra);
        }
        // Returns true to mark the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }
}
