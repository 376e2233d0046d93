/*
 * Adds a custom control layout to the GSY player view, plus an auto-hide timer for the controls
 * and a lock mode that freezes the controls in fullscreen. The superclass reports playback state
 * changes through setStateAndUi. That method picks one of the changeUiTo*Show or *Clear visibility
 * sets and forwards the state to an optional VideoCallBack. Taps on the video surface flip between
 * the Show and Clear set of the current state. A static Timer hides the controls 4000 ms after the
 * last start. When it fires in unlocked fullscreen, it starts a 3000 ms timer whose message makes
 * mHandler lock the view. isLock, lock_log, type_lock and vip_no_stop are read and written by all
 * of these paths.
 */
package com.drabedex.qbvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.qbvideoplayer.GSYVideoPlayer;
import com.drabedex.qbvideoplayer.R;
import com.drabedex.qbvideoplayer.listener.VideoCallBack;
import com.drabedex.qbvideoplayer.utils.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Player view with a lock mode: while locked, the "show" UI methods only update the lock icon, and
 * every show/hide change is broadcast under "drabedex_time_show" and "drabedex_lock_lanscape".
 */
public class QbVideoPlayer extends GSYVideoPlayer {

    /**
     * Set in init and used as the sender of every broadcast in this class, so the broadcasting
     * methods need init to have run first.
     */
    private Context mContext;
    protected ImageView mCoverImageView;
    /**
     * Thin progress bar that stays visible while the controls are cleared; it is fed percentages,
     * since onTouch computes 0 to 100 and completion sets 100.
     */
    protected ProgressBar mBottomProgressBar;
    protected ProgressBar mLoadingProgressBar;
    protected TextView mLoadingTitle;
    protected TextView mTitleTextView;
    protected LinearLayout layout_top;
    protected RelativeLayout mThumbImageViewLayout;
    /**
     * Optional listener that stays null until setVideoCallBack is called; setStateAndUi checks for
     * null before each call.
     */
    private VideoCallBack videoCallBack;
    /*  ListView*/
    protected ListView mListView;
    protected ImageView fullscreen;
    protected ImageView iv_ktv_song;
    /**
     * Starts true and only setfullScreen changes it. It decides whether the right container, the
     * lock icon and auto lock are used, and whether clear states hide the top container.
     */
    protected boolean isFullScreen = true;
    /**
     * Icon set by setPlayModeIcon; this class sets no click listener on it.
     */
    protected ImageView mPlayModeButton;
    protected ImageView mSleepButton;
    /**
     * Lock toggle whose image shows lock or unlock; it is shown only in fullscreen, while locked
     * or briefly after a lock change.
     */
    protected ImageView mSongLock;
    LinearLayout adv_layout;
    LinearLayout adv_layout_1;
    ImageView item_del_img;

    /**
     * Auto-lock timer created by startAutoLockTimer and nulled by cancelAutoLockTimer; a non-null
     * value means one was started and not yet cancelled.
     */
    Timer mAutoLockTimer;
    TimerTask mAutoLockTask;

    /**
     * Set to false each time the playing state is entered.
     */
    boolean isNetwork;

    /**
     * While true, the Show methods update only the lock icon and taps force time_show to false. It
     * is set by the lock button, by mHandler's auto lock and from lock_log on entering fullscreen,
     * and it is cleared by leaving fullscreen.
     */
    boolean isLock;
    /**
     * Lock state remembered across a fullscreen exit; only setfullScreen writes it.
     */
    private boolean lock_log;

    /**
     * 2 means the user unlocked with the lock button; if the view is still unlocked,
     * setfullScreen(false) then drops the remembered lock and resets this to 0.
     */
    private int type_lock;

    // 显示播放时间的标识
    private boolean time_show = false;
    /**
     * One-shot flag set by setVIPStop. The next clear-style method or dismiss task keeps the top
     * container or back button visible, hides the thin bar, and resets the flag. The locked
     * fullscreen entry reads it without resetting it.
     */
    private boolean vip_no_stop = false;


    /**
     * Both constructors only delegate; view lookups and listeners are set up in the init override.
     */
    public QbVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QbVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Leaving fullscreen always unlocks but saves the lock in lock_log; entering fullscreen
     * restores it. Example: locked, exit, re-enter gives locked again, unless the user unlocked by
     * button in between (type_lock 2) and it stayed unlocked until the exit.
     */
    public void setfullScreen(boolean fullScreen) {

        // Stored before either branch so the visibility methods and the dismiss task that run
        // afterwards see the new mode.
        isFullScreen = fullScreen;
        if (!fullScreen) {
            // Only a true lock is copied, so an earlier saved lock survives an exit made while
            // unlocked, unless the next test clears it.
            if (isLock) {
                lock_log = isLock;
            }
            // type_lock 2 with isLock false means the user's own unlock held until the exit, so
            // the saved lock is dropped. If the view was locked again afterwards, the test fails
            // and type_lock keeps 2.
            if (type_lock == 2 && !isLock) {
                lock_log = false;
                type_lock = 0;
            }
            // Portrait never keeps a lock: the right container and lock icon are removed and the
            // top bar is forced visible.
            isLock = false;
            mRightContainer.setVisibility(View.GONE);
            mSongLock.setVisibility(GONE);
            mTopContainer.setVisibility(View.VISIBLE);

        } else {
            // With nothing saved, lock_log is false and fullscreen is entered unlocked with all
            // controls shown and their auto hide scheduled.
            isLock = lock_log;
            if (!isLock) {
                startDismissControlViewTimer();
                mRightContainer.setVisibility(View.VISIBLE);
                mTopContainer.setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);

                mSongLock.setVisibility(GONE);

                time_show = true;
                Intent intent = new Intent();
                intent.setAction("drabedex_time_show");
                intent.putExtra("time_show", time_show);
                mContext.sendBroadcast(intent);
            } else {
                // Locked entry announces lock value 1, hides the controls and shows the lock icon
                // for 1000 ms.
                Intent intent = new Intent();
                intent.setAction("drabedex_lock_lanscape");
                intent.putExtra("lock", 1);
                mContext.sendBroadcast(intent);
                mRightContainer.setVisibility(View.GONE);
                // vip_no_stop is only read here, so it still applies to the next clear call.
                if (vip_no_stop) {
                    mTopContainer.setVisibility(View.VISIBLE);
                } else {
                    mTopContainer.setVisibility(View.GONE);
                }
                mBottomContainer.setVisibility(View.GONE);

                mSongLock.setVisibility(View.VISIBLE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSongLock.setVisibility(GONE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Calls the superclass init before the lookups. Every later method dereferences these fields,
     * so the layout must contain each id with a matching view type.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mContext = context;
        mTitleTextView = (TextView) findViewById(R.id.title);
        mBottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading);
        mThumbImageViewLayout = (RelativeLayout) findViewById(R.id.thumb);
        mCoverImageView = (ImageView) findViewById(R.id.cover);
        fullscreen = (ImageView) findViewById(R.id.fullscreen);
        mListView = (ListView) findViewById(R.id.qb_listview);
        mPlayModeButton = (ImageView) findViewById(R.id.fav);
        mSleepButton = (ImageView) findViewById(R.id.song_type_img);

        iv_ktv_song = (ImageView) findViewById(R.id.iv_ktv_song);
        mSongLock = (ImageView) findViewById(R.id.lock_img);

        adv_layout = (LinearLayout) findViewById(R.id.adv_layout);
        adv_layout_1 = (LinearLayout) findViewById(R.id.adv_layout_1);

        item_del_img = (ImageView) findViewById(R.id.item_del_img);
        mLoadingTitle = (TextView) findViewById(R.id.ts_title);

        layout_top = (LinearLayout) findViewById(R.id.layout_top);

        //加载状态栏
        int statusBarHeight = CommonUtil.getStatusBarHeight(mContext);
        // Sizes the top bar as 48 dp plus the status bar and pads its top by the status bar
        // height. Example: with a 72 px status bar and dp2Px returning 144, the height is 216 px
        // with 72 px top padding.
        ViewGroup.LayoutParams layoutParams = layout_top.getLayoutParams();
        layoutParams.height = CommonUtil.dp2Px(mContext, 48) + statusBarHeight;
        layout_top.setPadding(0, statusBarHeight, 0, 0);
        layout_top.setLayoutParams(layoutParams);

        // Hidden at first; the normal and complete states and setVIPStop show it again.
        mThumbImageViewLayout.setVisibility(GONE);
        //防止触摸
        mThumbImageViewLayout.setOnClickListener(this);
        mSongLock.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Locking clears the controls at once, whatever the playback state. Unlocking
                // swaps the icon, restores the playing controls after 500 ms, sets type_lock to 2
                // and announces lock value 2. Locking through this button sends only the time_show
                // broadcast.
                isLock = !isLock;
                if (isLock) {
                    mSongLock.setImageResource(R.drawable.lock);
                    changeUiToPlayingClear();
                    time_show = false;
                } else {

                    mSongLock.setImageResource(R.drawable.unlock);

                    // If the button is pressed again within the 500 ms, isLock is true again, so
                    // the delayed changeUiToPlayingShow only shows the lock icon.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeUiToPlayingShow();
                        }
                    }, 500);

                    time_show = true;
                    type_lock = 2;
                    Intent intent = new Intent();
                    intent.setAction("drabedex_lock_lanscape");
                    intent.putExtra("lock", 2);
                    mContext.sendBroadcast(intent);
                }

                // Sent in both directions: false after locking, true after unlocking.
                Intent intent = new Intent();
                intent.setAction("drabedex_time_show");
                intent.putExtra("time_show", time_show);
                mContext.sendBroadcast(intent);

            }
        });

        // Scrolling the list holds the controls. Touch scroll and fling cancel the hide timer and
        // any pending auto lock, and idle restarts the 4000 ms countdown.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        Log.w("-----> 222 ", "SCROLL_STATE_FLING");
                        cancelDismissControlViewTimer();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        Log.w("-----> 111 ", "SCROLL_STATE_TOUCH_SCROLL");
                        cancelDismissControlViewTimer();
                        break;
                    case SCROLL_STATE_IDLE:
                        Log.w("-----> 333 ", "SCROLL_STATE_IDLE");
                        startDismissControlViewTimer();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.video_50_qb;
    }

    /**
     * Arms the hide timer together with preparation, so controls shown while preparing disappear
     * after 4000 ms unless it is restarted.
     */
    @Override
    public void startPlayLogic() {
        prepareVideo();
        startDismissControlViewTimer();
    }

    public void setVideoCallBack(VideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
    }

    /**
     * Lets the superclass take the state first, then switches on mCurrentState, not the argument.
     * Pause and completion cancel the hide timer so the controls stay. Preparing and playing
     * restart it. Normal, buffering and error leave any running timer alone. Other values change
     * nothing and fire no callback.
     */
    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                if (videoCallBack != null) videoCallBack.videoNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPrepareingShow();
                startDismissControlViewTimer();
                if (videoCallBack != null) videoCallBack.videoPrepareing();
                break;
            case CURRENT_STATE_PLAYING:
                isNetwork = false;
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                if (videoCallBack != null) videoCallBack.videoPlaying();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                if (videoCallBack != null) videoCallBack.videoPause();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                if (videoCallBack != null) videoCallBack.videoBufferingStart();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                // Forces the thin bar full on completion instead of leaving the last reported
                // value.
                mBottomProgressBar.setProgress(100);
                if (videoCallBack != null) videoCallBack.videoAutoComplete();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                if (videoCallBack != null) videoCallBack.videoError();
                break;
        }
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        // Zero values are skipped so an update carrying 0 never empties the bar; only
        // resetProgressAndTime sets it back to 0.
        if (progress != 0) mBottomProgressBar.setProgress(progress);
        if (secProgress != 0) mBottomProgressBar.setSecondaryProgress(secProgress);
    }

    @Override
    protected void resetProgressAndTime() {
        super.resetProgressAndTime();
        mBottomProgressBar.setProgress(0);
        mBottomProgressBar.setSecondaryProgress(0);
    }

    /**
     * Only the surface container and the progress id get extra handling; the superclass still
     * receives every event, and its result is returned in all cases.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A finger down on the video holds the controls, and lifting it restarts the
                    // 4000 ms countdown.
                    cancelDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    // After a drag seek, the bar jumps to the target as a percentage: position
                    // 30000 with duration 120000 gives 30000 * 100 / 120000 = 25. A duration of 0
                    // is replaced by 1. The int product stays in range while mSeekTimePosition is
                    // at most 21474836.
                    if (mChangePosition) {
                        int duration = getDuration();
                        int progress = mSeekTimePosition * 100 / (duration == 0 ? 1 : duration);
                        mBottomProgressBar.setProgress(progress);
                    }

                    // A plain tap with no seek, volume or brightness drag toggles the controls.
                    // time_show gets the state after the toggle: a visible bottom container is
                    // about to hide, so false, and a lock always gives false. While locked the
                    // toggle still runs, but the Show methods only reveal the lock icon.
                    if (!mChangePosition && !mChangeVolume && !mBrightness) {
                        if (!isLock) {
                            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                                time_show = false;
                            } else {
                                time_show = true;
                            }
                        } else {
                            time_show = false;
                        }
                        Intent intent = new Intent();
                        intent.setAction("drabedex_time_show");
                        intent.putExtra("time_show", time_show);
                        mContext.sendBroadcast(intent);
                        onClickUiToggle();
                    }
                    break;
            }
        } else if (id == R.id.progress) {
            // Touching the seek bar also holds the controls, and releasing it restarts the
            // countdown.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    @Override
    public void showWifiDialog() {
        // Shows the superclass dialog logic first. This dialog's confirm button opens the system
        // settings screen from the view's Context, and cancel only dismisses.
        super.showWifiDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.no_network_title));
        builder.setMessage(getResources().getString(R.string.no_network_content));
        builder.setPositiveButton(getResources().getString(R.string.no_network_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.SETTINGS");//Settings.ACTION_SETTINGS 跳转到系统设置界面
                getContext().startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no_network_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void show3GDialog() {
        // Confirming stores the mobile-network choice through CommonUtil and sets
        // NETWORK_3G_TIP_DIALOG_SHOWED; neither button starts playback here.
        super.show3GDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.network_title));
        builder.setMessage(getResources().getString(R.string.network_content));
        builder.setPositiveButton(getResources().getString(R.string.network_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //继续播放
                CommonUtil.save3GConfig(getContext(), true);
                NETWORK_3G_TIP_DIALOG_SHOWED = true;
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.network_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Bottom container visibility serves as the shown/hidden flag: visible picks the state's Clear
     * method, anything else its Show method. Normal and error are not listed, so a tap in those
     * states changes nothing.
     */
    private void onClickUiToggle() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPrepareingClear();
            } else {
                changeUiToPrepareingShow();
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToCompleteClear();
            } else {
                changeUiToCompleteShow();
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingBufferingClear();
            } else {
                changeUiToPlayingBufferingShow();
            }
        }
    }

    private void changeUiToNormal() {
        // The lock icon is removed in every case, the rest only while unlocked. INVISIBLE keeps
        // each hidden view's layout space, unlike GONE.
        mSongLock.setVisibility(View.GONE);
        if (!isLock) {
            mTopContainer.setVisibility(View.VISIBLE);
            if (isFullScreen) mRightContainer.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.INVISIBLE);
            mStartButton.setVisibility(View.VISIBLE);
            mLoadingTitle.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            mThumbImageViewLayout.setVisibility(View.VISIBLE);
            mCoverImageView.setVisibility(View.VISIBLE);
            mBottomProgressBar.setVisibility(View.INVISIBLE);
            updateStartImage();

        }

    }

    private void changeUiToPrepareingShow() {
        // The lock icon is adjusted only in fullscreen and left as is in portrait. Every other
        // change is skipped while locked, so a locked view keeps its controls hidden.
        if (isFullScreen) {
            if (this.isLock) {
                mSongLock.setVisibility(View.VISIBLE);
            } else {
                mSongLock.setVisibility(View.GONE);
            }
        }

        if (!isLock) {
            mTopContainer.setVisibility(View.VISIBLE);
            if (isFullScreen) mRightContainer.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.INVISIBLE);
            mLoadingTitle.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
            mCoverImageView.setVisibility(View.VISIBLE);
            mBottomProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The top container hides only in fullscreen; vip_no_stop can then bring it back and is
     * consumed. The cover stays visible, unlike in the playing clear.
     */
    private void changeUiToPrepareingClear() {
        if (isFullScreen) mTopContainer.setVisibility(View.INVISIBLE);
        if (vip_no_stop) {
            mTopContainer.setVisibility(View.VISIBLE);
            vip_no_stop = false;
        }
        mRightContainer.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mSongLock.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.INVISIBLE);
        mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        mBottomProgressBar.setVisibility(View.INVISIBLE);
        mCoverImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Same lock rule as the preparing show, but with the start button visible and the cover and
     * loading views hidden. updateStartImage then hides the start button again because the state
     * is playing.
     */
    private void changeUiToPlayingShow() {
        if (isFullScreen) {
            if (this.isLock) {
                mSongLock.setVisibility(View.VISIBLE);
            } else {
                mSongLock.setVisibility(View.GONE);
            }
        }
        if (!isLock) {
            mTopContainer.setVisibility(View.VISIBLE);
            if (isFullScreen) mRightContainer.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.VISIBLE);
            mLoadingTitle.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
            mCoverImageView.setVisibility(View.INVISIBLE);
            mBottomProgressBar.setVisibility(View.INVISIBLE);
            updateStartImage();
        }

    }

    /**
     * changeUiToClear hides everything, then the thin bar is left as the only progress hint. Under
     * vip_no_stop the bar is removed instead, the back button is kept, and the flag is consumed.
     */
    private void changeUiToPlayingClear() {
        changeUiToClear();
        if (vip_no_stop) {
            mBottomProgressBar.setVisibility(View.GONE);
            mBackButton.setVisibility(View.VISIBLE);
            vip_no_stop = false;
        } else {
            mBottomProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same visibility set as changeUiToPlayingShow; updateStartImage then sets the play images
     * because the state is not playing.
     */
    private void changeUiToPauseShow() {
        if (isFullScreen) {
            if (this.isLock) {
                mSongLock.setVisibility(View.VISIBLE);
            } else {
                mSongLock.setVisibility(View.GONE);
            }
        }
        if (!isLock) {
            mTopContainer.setVisibility(View.VISIBLE);
            if (isFullScreen) mRightContainer.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.VISIBLE);
            mLoadingTitle.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
            mCoverImageView.setVisibility(View.INVISIBLE);
            mBottomProgressBar.setVisibility(View.INVISIBLE);
            updateStartImage();
        }
    }

    /**
     * Same steps as changeUiToPlayingClear, used by the pause branch of onClickUiToggle.
     */
    private void changeUiToPauseClear() {
        changeUiToClear();
        if (vip_no_stop) {
            mBottomProgressBar.setVisibility(View.GONE);
            mBackButton.setVisibility(View.VISIBLE);
            vip_no_stop = false;
        } else {
            mBottomProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the playing show but with the loading title and spinner visible, the start button
     * hidden and no updateStartImage call.
     */
    private void changeUiToPlayingBufferingShow() {
        if (isFullScreen) {
            if (this.isLock) {
                mSongLock.setVisibility(View.VISIBLE);
            } else {
                mSongLock.setVisibility(View.GONE);
            }
        }
        if (!isLock) {
            mTopContainer.setVisibility(View.VISIBLE);
            if (isFullScreen) mRightContainer.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.INVISIBLE);
            mLoadingTitle.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
            mCoverImageView.setVisibility(View.INVISIBLE);
            mBottomProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the other clear methods, it keeps the loading title and spinner up, so buffering
     * stays visible with the controls hidden. vip_no_stop keeps the top container and back button
     * and is reset.
     */
    private void changeUiToPlayingBufferingClear() {
        if (isFullScreen) mTopContainer.setVisibility(View.INVISIBLE);
        mRightContainer.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.INVISIBLE);
        mSongLock.setVisibility(View.INVISIBLE);
        mLoadingTitle.setVisibility(View.VISIBLE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        mCoverImageView.setVisibility(View.INVISIBLE);
        if (vip_no_stop) {
            mBottomProgressBar.setVisibility(View.GONE);
            mTopContainer.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            vip_no_stop = false;
        } else {
            mBottomProgressBar.setVisibility(View.VISIBLE);
        }
        updateStartImage();
    }

    /**
     * Base clear shared by the playing and pause clears; the top container hides only in
     * fullscreen, so the portrait top bar stays.
     */
    private void changeUiToClear() {
        if (isFullScreen) mTopContainer.setVisibility(View.INVISIBLE);
        mRightContainer.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.INVISIBLE);
        mSongLock.setVisibility(View.INVISIBLE);
        mLoadingTitle.setVisibility(View.INVISIBLE);
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
        mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        mCoverImageView.setVisibility(View.INVISIBLE);
        mBottomProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the thumbnail layout rather than the cover, with the full set of controls while
     * unlocked.
     */
    private void changeUiToCompleteShow() {
        if (isFullScreen) {
            if (this.isLock) {
                mSongLock.setVisibility(View.VISIBLE);
            } else {
                mSongLock.setVisibility(View.GONE);
            }
        }
        if (!isLock) {
            mTopContainer.setVisibility(View.VISIBLE);
            if (isFullScreen) mRightContainer.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.VISIBLE);
            mLoadingTitle.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            mThumbImageViewLayout.setVisibility(View.VISIBLE);
            mCoverImageView.setVisibility(View.INVISIBLE);
            mBottomProgressBar.setVisibility(View.INVISIBLE);
            updateStartImage();
        }
    }

    /**
     * The start button and thumbnail stay visible after the other controls are hidden.
     */
    private void changeUiToCompleteClear() {
        if (isFullScreen) mTopContainer.setVisibility(View.INVISIBLE);
        mRightContainer.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.VISIBLE);
        mSongLock.setVisibility(View.INVISIBLE);
        mLoadingTitle.setVisibility(View.INVISIBLE);
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
        mCoverImageView.setVisibility(View.INVISIBLE);
        if (vip_no_stop) {
            mBottomProgressBar.setVisibility(View.GONE);
            mTopContainer.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            vip_no_stop = false;
        } else {
            mBottomProgressBar.setVisibility(View.VISIBLE);
        }
        updateStartImage();
    }

    /**
     * Clears everything, including the lock icon, and leaves the start button over the cover;
     * updateStartImage then gives it the error image.
     */
    private void changeUiToError() {
        if (isFullScreen) mTopContainer.setVisibility(View.INVISIBLE);
        if (vip_no_stop) {
            mTopContainer.setVisibility(View.VISIBLE);
            vip_no_stop = false;
        }
        mRightContainer.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.VISIBLE);
        mSongLock.setVisibility(View.INVISIBLE);
        mLoadingTitle.setVisibility(View.INVISIBLE);
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
        mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        mCoverImageView.setVisibility(View.VISIBLE);
        mBottomProgressBar.setVisibility(View.INVISIBLE);
        updateStartImage();
    }

    /**
     * Playing hides the start button and puts the pause image on the bottom button. Error sets the
     * error selector. Every other state sets the play images. The playing case hides mStartButton
     * even if the caller just showed it.
     */
    private void updateStartImage() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mStartButton.setVisibility(View.GONE);
            image_video_play_pause.setImageResource(R.drawable.video_click_pause_bottom);
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            mStartButton.setImageResource(R.drawable.video_click_error_selector);
            image_video_play_pause.setImageResource(R.drawable.video_click_play_bottom);
        } else {
            mStartButton.setImageResource(R.drawable.video_click_play_selector);
            image_video_play_pause.setImageResource(R.drawable.video_click_play_bottom);
        }
    }

    /**
     * Static, so all instances share one timer slot: starting the hide timer in one player cancels
     * the timer last stored by any instance.
     */
    protected static Timer DISSMISS_CONTROL_VIEW_TIMER;
    /**
     * Cancelled together with the timer so a task already handed out cannot run later.
     */
    protected DismissControlViewTimerTask mDismissControlViewTimerTask;

    /**
     * Runs on the Timer's background thread, so it only reads mCurrentState there and moves all
     * view work to the UI thread. Nothing happens in the normal, error or completed states, or
     * when the Context is not an Activity.
     */
    protected class DismissControlViewTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_NORMAL
                    && mCurrentState != CURRENT_STATE_ERROR
                    && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                if (getContext() != null && getContext() instanceof Activity) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the controls but keeps the thin bar, as the clear methods do,
                            // and consumes vip_no_stop if it is set.
                            mBottomContainer.setVisibility(View.INVISIBLE);
                            if (isFullScreen) mTopContainer.setVisibility(View.INVISIBLE);
                            mRightContainer.setVisibility(View.INVISIBLE);
                            if (vip_no_stop) {
                                mBottomProgressBar.setVisibility(View.GONE);
                                mTopContainer.setVisibility(View.VISIBLE);
                                mBackButton.setVisibility(View.VISIBLE);
                                vip_no_stop = false;
                            } else {
                                mBottomProgressBar.setVisibility(View.VISIBLE);
                            }
                            mStartButton.setVisibility(View.INVISIBLE);
                            mSongLock.setVisibility(View.INVISIBLE);

                            // The controls are now hidden, so listeners are told the time display
                            // is off.
                            time_show = false;
                            Intent intent = new Intent();
                            intent.setAction("drabedex_time_show");
                            intent.putExtra("time_show", time_show);
                            mContext.sendBroadcast(intent);

                            //全屏且未锁定时启动自动锁屏计时，非全屏时取消
                            if (isFullScreen) {
                                // The portrait branch removes only a lock message already queued;
                                // one sent later is still ignored by mHandler's isFullScreen
                                // check.
                                if (!isLock) {
                                    startAutoLockTimer();
                                }
                            } else {
                                if (mHandler != null) {
                                    mHandler.removeMessages(2);
                                }
                            }

                        }
                    });

                }
            }
        }
    }

    private void startDismissControlViewTimer() {
        // Cancelling first leaves one live countdown in the shared slot. A new Timer is created
        // each time because a cancelled java.util.Timer cannot schedule again. The task fires once
        // after 4000 ms.
        cancelDismissControlViewTimer();
        DISSMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISSMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 4000);
    }

    /**
     * Also cancels auto lock, so any touch, scroll or pause that holds the controls aborts a
     * pending lock too. The static reference is kept until the next start replaces it.
     */
    private void cancelDismissControlViewTimer() {
        if (DISSMISS_CONTROL_VIEW_TIMER != null) {
            DISSMISS_CONTROL_VIEW_TIMER.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }
        cancelAutoLockTimer();
    }

    // 自动加锁
    private void startAutoLockTimer() {
        // Does not cancel an earlier auto-lock timer; its only caller is the dismiss task, which
        // runs after startDismissControlViewTimer has already cancelled the previous one. The task
        // runs on the Timer thread and only posts message 2 to mHandler.
        mAutoLockTimer = new Timer();
        mAutoLockTask = new TimerTask() {

            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                mHandler.sendMessage(message);

            }
        };
        mAutoLockTimer.schedule(mAutoLockTask, 3000);
    }

    /**
     * Nulls the fields so a later call is a no-op and startAutoLockTimer always starts fresh.
     */
    private void cancelAutoLockTimer() {
        if (mAutoLockTimer != null) {
            mAutoLockTimer.cancel();
            mAutoLockTimer = null;
        }

        if (mAutoLockTask != null) {
            mAutoLockTask.cancel();
            mAutoLockTask = null;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the view. Message 2 locks only in fullscreen outside pause: it sets isLock,
     * announces lock 1, sets the lock image and shows the icon for 2000 ms. The dismiss task has
     * already hidden the controls, so nothing else changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && mCurrentState != CURRENT_STATE_PAUSE && isFullScreen) {
                isLock = true;
                mSongLock.setVisibility(View.VISIBLE);

                // 发送横屏锁定广播
                Intent intent = new Intent();
                intent.setAction("drabedex_lock_lanscape");
                intent.putExtra("lock", 1);
                mContext.sendBroadcast(intent);

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mSongLock.setVisibility(View.GONE);
                    }
                }, 2000);

                mSongLock.setImageResource(R.drawable.lock);

            }
        }
    };

    /**
     * These accessors hand out views found in init for the host to configure; before init they
     * return null.
     */
    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ListView getRightListView() {
        return mListView;
    }

    public ImageView getIv_ktv_song() {
        return iv_ktv_song;
    }

    /**
     * Modes 2 and 1 get their own icons; any other value, including 0 and negatives, gets the
     * circulation icon.
     */
    public void setPlayModeIcon(int mode) {
        if (mode == 2) {
            mPlayModeButton.setImageResource(R.drawable.play_random);
        } else if (mode == 1) {
            mPlayModeButton.setImageResource(R.drawable.play_single);
        } else {
            mPlayModeButton.setImageResource(R.drawable.play_circulation);
        }
    }

    /**
     * Shows a stopped screen with the thumbnail and back button visible and the controls, loading
     * views and lock icon hidden. vip_no_stop is set last, so the next clear-style method or
     * dismiss task keeps the top container or back button visible once.
     */
    public void setVIPStop() {

        mSongLock.setVisibility(View.GONE);
        mRightContainer.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.INVISIBLE);
        mLoadingTitle.setVisibility(View.INVISIBLE);
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
        mBottomProgressBar.setVisibility(View.INVISIBLE);
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
        mCoverImageView.setVisibility(View.INVISIBLE);
        mBottomProgressBar.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.VISIBLE);

        mLoadingTitle.setVisibility(View.INVISIBLE);
        vip_no_stop = true;
    }


    public ImageView getPlayModeButton() {
        return mPlayModeButton;
    }

    public ImageView getSleepButton() {
        return mSleepButton;
    }


    /**
     * The ad containers and their delete image are only exposed here; this class never changes
     * their visibility.
     */
    public LinearLayout getAdvLayout() {
        return adv_layout;
    }

    public LinearLayout getAdvLayout1() {
        return adv_layout_1;
    }

    public ImageView getAdvDel() {
        return item_del_img;
    }


    /**
     * Only clearFullscreenLayout runs here; isFullScreen and the lock fields change only through
     * setfullScreen(false).
     */
    @Override
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }
}
