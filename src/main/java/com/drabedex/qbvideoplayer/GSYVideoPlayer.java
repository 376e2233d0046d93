/*
 * Shows a video from GSYVideoManager's shared player: setUp picks the url (a cached file if a
 * complete one exists), the start button leads to startPlayLogic in a subclass, and prepareVideo
 * takes the player over. The manager then calls back onPrepared, onInfo, onError and the rest,
 * which move mCurrentState through setStateAndUi. That method also runs a 300 ms loop that updates
 * the seek bar and times while playing or paused. Only the view set as the manager's listener may
 * touch the player, so most calls check that first. Drags on the video area and on the seek bar
 * seek when the finger is lifted.
 */
package com.drabedex.qbvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabedex.qbvideoplayer.listener.VideoCacheListener;
import com.drabedex.qbvideoplayer.utils.CommonUtil;

import java.io.File;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Base of the player views: inflates getLayoutId() and drives the one media player of
 * GSYVideoManager. States: 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 played to
 * the end, 7 error. Subclasses show each state in setStateAndUi.
 */
public abstract class GSYVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Set once the user agreed to play over mobile data. */
    public static boolean NETWORK_3G_TIP_DIALOG_SHOWED = false;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    /**
     * mOriginUrl is what setUp was given; mUrl is what is played, a cached file path when one
     * exists, and the two differ only then.
     */
    protected String mOriginUrl;
    protected String mUrl;
    protected boolean mCache;
    protected File mCachePath;
    /**
     * Extra values from setUp; the base class only stores them.
     */
    protected Object[] mObjects;
    protected VideoCacheListener mCacheListener;

    protected ImageView mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView image_video_play_pause;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mRightContainer;
    protected ViewGroup mTextureViewContainer;

    /** Touch gesture flags, worked out in onTouch: seek (horizontal), volume or brightness (vertical). */
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    /**
     * Target of a horizontal drag in ms, applied on ACTION_UP.
     */
    protected int mSeekTimePosition;
    private float mDownX;
    private float mDownY;
    /**
     * Play position when the finger went down; the drag is measured from here.
     */
    private int mDownPosition;
    /**
     * True while a finger is on the seek bar, so the progress loop leaves the bar alone.
     */
    private boolean mTouchingProgressBar;

    private final Handler mProgressHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only in these states; any other state ends it.
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                int position = getCurrentPositionWhenPlaying();
                int duration = getDuration();
                // 30,000 ms of 120,000 gives 25; a zero duration is replaced by 1 to avoid
                // dividing by zero.
                int progress = position * 100 / (duration == 0 ? 1 : duration);
                if (!mTouchingProgressBar) {
                    setProgressAndTime(progress, 0, position, duration);
                }
                mProgressHandler.postDelayed(this, 300);
            }
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Inflates the layout and finds the base views; calls nothing a subclass overrides. */
    protected void init(Context context) {
        // getLayoutId runs here, inside the superclass constructor and before a subclass's own
        // fields are set, so it must not depend on them.
        View.inflate(context, getLayoutId(), this);
        // The layout must provide start, image_video_play_pause, progress and surface_container,
        // which get listeners below, and current and total, which the progress code writes.
        mStartButton = (ImageView) findViewById(R.id.start);
        mBackButton = (ImageView) findViewById(R.id.back);
        mFullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        image_video_play_pause = (ImageView) findViewById(R.id.image_video_play_pause);
        mProgressBar = (SeekBar) findViewById(R.id.progress);
        mCurrentTimeTextView = (TextView) findViewById(R.id.current);
        mTotalTimeTextView = (TextView) findViewById(R.id.total);
        mTopContainer = (ViewGroup) findViewById(R.id.layout_top);
        mBottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        mRightContainer = (ViewGroup) findViewById(R.id.layout_right);
        mTextureViewContainer = (ViewGroup) findViewById(R.id.surface_container);

        mStartButton.setOnClickListener(this);
        image_video_play_pause.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
        // The seek bar gets a touch listener as well, only to set mTouchingProgressBar.
        mProgressBar.setOnTouchListener(this);
        mTextureViewContainer.setOnTouchListener(this);
    }

    public abstract int getLayoutId();

    public abstract void startPlayLogic();

    /**
     * Sets the video; with cacheWithPlay a network video is copied into cachePath while it plays,
     * and a complete copy is played from file. objects[0] may be a title.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        mOriginUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mObjects = objects;
        mUrl = url;
        // Only network urls with caching on and a folder are looked up; this also gives the
        // manager its folder.
        if (cacheWithPlay && url != null && url.startsWith("http") && cachePath != null) {
            File cached = GSYVideoManager.instance().cachedFile(url, cachePath);
            if (cached != null) {
                mUrl = cached.getAbsolutePath();
            }
        }
        // Resets the UI to the normal state but leaves any playing player alone; always returns
        // true.
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setVideoCacheListener(VideoCacheListener listener) {
        mCacheListener = listener;
    }

    /** Takes the media player over and starts preparing mUrl. */
    protected void prepareVideo() {
        GSYVideoManager manager = GSYVideoManager.instance();
        // The view that held the player is told first, so it resets to normal and drops its
        // surface.
        if (manager.listener() != null && manager.listener() != this) {
            manager.listener().onCompletion();
        }
        // Becoming the listener before the surface is added matters: the surface callbacks bind
        // the display only for the current listener.
        manager.setListener(this);
        addSurface();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mUrl);
        // Copying starts only for a network url being played directly; a cached file path differs
        // from mOriginUrl and skips it.
        if (mCache && mUrl != null && mUrl.equals(mOriginUrl) && mUrl.startsWith("http")) {
            manager.startCache(mOriginUrl, mCacheListener);
        }
    }

    private void addSurface() {
        // Any previous surface is dropped, so the container holds one SurfaceView.
        mTextureViewContainer.removeAllViews();
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
                // A surface created after another view took the player over is not bound.
                if (mp != null && GSYVideoManager.instance().listener() == GSYVideoPlayer.this) {
                    mp.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
                if (mp != null && GSYVideoManager.instance().listener() == GSYVideoPlayer.this) {
                    // Unbinds the display when the surface goes, but only while this view still
                    // owns the player.
                    mp.setDisplay(null);
                }
            }
        });
        mTextureViewContainer.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE) {
            // Removing before posting keeps a single progress loop even when this runs repeatedly.
            mProgressHandler.removeCallbacks(mProgressTask);
            mProgressHandler.post(mProgressTask);
        } else {
            mProgressHandler.removeCallbacks(mProgressTask);
        }
        if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR) {
            // Normal and error also zero the bar and both times.
            resetProgressAndTime();
        }
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        // A zero value leaves the bar as it was; resetProgressAndTime is the way to zero it.
        if (progress != 0) mProgressBar.setProgress(progress);
        if (secProgress != 0) mProgressBar.setSecondaryProgress(secProgress);
        mCurrentTimeTextView.setText(stringForTime(currentTime));
        mTotalTimeTextView.setText(stringForTime(totalTime));
    }

    protected void resetProgressAndTime() {
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);
        mCurrentTimeTextView.setText(stringForTime(0));
        mTotalTimeTextView.setText(stringForTime(0));
    }

    private static String stringForTime(int ms) {
        int seconds = ms / 1000;
        // Minutes are not wrapped into hours: 125,000 ms gives 02:05 and 3,725,000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- media player events (from GSYVideoManager) ----

    void onPrepared() {
        // A prepare that finishes after the view has left the preparing state, as after setUp or
        // onCompletion, does not start playing.
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        if (mp != null) {
            mp.start();
        }
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    void onAutoCompletion() {
        // The player is freed at the end, but this view stays the listener.
        GSYVideoManager.instance().releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    /** Another view took the player over. */
    void onCompletion() {
        // Resets this view and removes its surface; the player itself is not touched here.
        setStateAndUi(CURRENT_STATE_NORMAL);
        mTextureViewContainer.removeAllViews();
    }

    void onError(int what, int extra) {
        // The failed player is freed, so later controls find none until a new prepare.
        GSYVideoManager.instance().releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    void onInfo(int what, int extra) {
        // Buffering moves in and out of the playing state only; a start seen while paused or an
        // end seen in another state is ignored.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    void onBufferingUpdate(int percent) {
        // Buffer progress is shown as secondary progress once past normal and preparing; zero is
        // skipped.
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_PREPAREING && percent != 0) {
            mProgressBar.setSecondaryProgress(percent);
        }
    }

    // ---- controls ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.start && id != R.id.image_video_play_pause) {
            return;
        }
        // From normal, error or complete, a tap starts playback; while playing it pauses and while
        // paused it resumes; other states ignore it.
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mUrl == null || mUrl.length() == 0) {
                return;
            }
            // Local and cached file paths skip the network checks.
            if (mUrl.startsWith("http")) {
                NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    showWifiDialog();
                    return;
                }
                // On mobile data, either the static flag or CommonUtil.get3GConfig returning true
                // lets playback through; otherwise show3GDialog is called instead.
                if (info.getType() != ConnectivityManager.TYPE_WIFI && !NETWORK_3G_TIP_DIALOG_SHOWED
                        && !CommonUtil.get3GConfig(getContext())) {
                    show3GDialog();
                    return;
                }
            }
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        }
    }

    /** No network: subclasses show their dialog. */
    public void showWifiDialog() {
    }

    /** Mobile data: subclasses ask before playing. */
    protected void show3GDialog() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = x;
                    mDownY = y;
                    mChangePosition = false;
                    mChangeVolume = false;
                    mBrightness = false;
                    // Read while playing or paused only; otherwise 0.
                    mDownPosition = getCurrentPositionWhenPlaying();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    int threshold = CommonUtil.dp2Px(getContext(), 20);
                    // The gesture is chosen once, at the first move beyond 20 dp, and kept until
                    // the next down.
                    if (!mChangePosition && !mChangeVolume && !mBrightness) {
                        // A horizontal drag seeks only while playing; a vertical one picks
                        // brightness on the left half and volume on the right.
                        if (Math.abs(deltaX) > threshold && mCurrentState == CURRENT_STATE_PLAYING) {
                            mChangePosition = true;
                        } else if (Math.abs(deltaY) > threshold) {
                            if (mDownX < getWidth() / 2f) {
                                mBrightness = true;
                            } else {
                                mChangeVolume = true;
                            }
                        }
                    }
                    if (mChangePosition) {
                        int duration = getDuration();
                        // The full width spans the whole duration: down at 60,000 ms, duration
                        // 600,000, 270 px dragged on a 1080 px view gives 210,000 ms, clamped to
                        // 0..duration.
                        mSeekTimePosition = (int) (mDownPosition + deltaX * duration / Math.max(getWidth(), 1));
                        mSeekTimePosition = Math.max(0, Math.min(mSeekTimePosition, duration));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mChangePosition) {
                        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
                        if (mp != null) {
                            // The seek happens once, on release; moves only update the target.
                            mp.seekTo(mSeekTimePosition);
                        }
                    }
                    break;
            }
        } else if (id == R.id.progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchingProgressBar = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchingProgressBar = false;
                    break;
            }
        }
        // Returning false lets the touched view handle the event too, so the seek bar still drags.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        if (mp != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            // Progress is 0-100 of the duration: 25 of 120,000 ms seeks to 30,000; the long cast
            // keeps the product from overflowing int.
            mp.seekTo((long) seekBar.getProgress() * getDuration() / 100);
        }
    }

    // ---- public controls ----

    public int getDuration() {
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        // 0 when no player exists or another view owns it; a player error also gives 0.
        if (mp == null || GSYVideoManager.instance().listener() != this) {
            return 0;
        }
        try {
            return (int) mp.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCurrentPositionWhenPlaying() {
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        if (mp == null || GSYVideoManager.instance().listener() != this
                || (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE)) {
            return 0;
        }
        try {
            return (int) mp.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    public void onVideoPause() {
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        // Only the owning view, and only from playing, can pause.
        if (mp != null && GSYVideoManager.instance().listener() == this && mCurrentState == CURRENT_STATE_PLAYING) {
            mp.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        IjkMediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        if (mp != null && GSYVideoManager.instance().listener() == this && mCurrentState == CURRENT_STATE_PAUSE) {
            mp.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops and frees the media player if this view drives it. */
    public void release() {
        if (GSYVideoManager.instance().listener() == this) {
            releaseAllVideos();
        }
    }

    public static void releaseAllVideos() {
        GSYVideoManager manager = GSYVideoManager.instance();
        GSYVideoPlayer player = manager.listener();
        // The listener is cleared and the player freed before the old view resets, so its surface
        // teardown finds no player to unbind.
        manager.setListener(null);
        manager.releaseMediaPlayer();
        if (player != null) {
            player.onCompletion();
        }
    }

    /** Called when fullscreen is left; subclasses put their views back. */
    public void onBackFullscreen() {
    }

    protected void clearFullscreenLayout() {
        mFullscreenButton.setVisibility(View.VISIBLE);
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ViewGroup getTopView() {
        return mTopContainer;
    }
}
