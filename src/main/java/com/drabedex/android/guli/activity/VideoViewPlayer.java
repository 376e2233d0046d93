/*
 * Plays a list of videos and keeps three list views in step with it: a portrait recycler list, or
 * tabbed playlist fragments when type is 1, plus the player's landscape side list. fileModels and
 * currentIndex are the shared state that every adapter reads. playCurrent is the single entry that
 * gates paid items, resolves a cached or network URL, starts the player and records history and
 * points. Async tasks report back through onTaskResult, keyed by request code. Broadcasts bring
 * download status, play requests from tab fragments and payment results. uiHandler carries the
 * sleep countdown and background progress results back to the UI thread.
 */
package com.drabedex.android.guli.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.adapter.PlayListAdapter;
import com.drabedex.android.guli.adapter.SongViewPagerAdapter;
import com.drabedex.android.guli.adapter.VideoplayerDownloadAdapter;
import com.drabedex.android.guli.adapter.VideoplayerPlayAdapter;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.FileModelEvent;
import com.drabedex.android.guli.domain.PlayListEntity;
import com.drabedex.android.guli.domain.Points;
import com.drabedex.android.guli.domain.Recordbean;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.down.DownloadService;
import com.drabedex.android.guli.fragment.DialogPayFragment;
import com.drabedex.android.guli.fragment.FragmentSongPlaylist;
import com.drabedex.android.guli.proguard.ChannelUtil;
import com.drabedex.android.guli.proguard.AppConfig;
import com.drabedex.android.guli.proguard.AppConfig2;
import com.drabedex.android.guli.proguard.HomeKeyWatcher;
import com.drabedex.android.guli.proguard.BannerAdManager;
import com.drabedex.android.guli.proguard.PayHelper;
import com.drabedex.android.guli.proguard.StorageUtil;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.WeChatPayHelper;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.ProxyCacheManager;
import com.drabedex.android.guli.proguard.LogUtil;
import com.drabedex.android.guli.proguard.GsonProvider;
import com.drabedex.android.guli.proguard.NetworkUtil;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.proguard.BuyListTask;
import com.drabedex.android.guli.proguard.LoadDataTask;
import com.drabedex.android.guli.proguard.CorePointsTask;
import com.drabedex.android.guli.proguard.PayOrderTask;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.PermissionRequester;
import com.drabedex.android.guli.proguard.ResultConsumer;
import com.drabedex.android.guli.view.CustomToast;
import com.drabedex.android.guli.view.CustomToast2;
import com.drabedex.android.guli.view.MarqueeText;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;
import com.drabedex.qbvideoplayer.GSYVideoManager;
import com.drabedex.qbvideoplayer.GSYVideoPlayer;
import com.drabedex.qbvideoplayer.listener.VideoCacheListener;
import com.drabedex.qbvideoplayer.listener.VideoCallBack;
import com.drabedex.qbvideoplayer.video.QbVideoPlayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Serves as the click handler for the header icons, the PayHelper callback and the TaskCallback.
 * Every async task started here (song list, purchases, points, pay order) passes this activity in
 * and reports back through onTaskResult with its own request code.
 */
public class VideoViewPlayer extends VideoBaseActivity implements View.OnClickListener, PayHelper.PayCallback, TaskCallback {

    /**
     * Handler message codes. MSG_DOWNLOAD_ADDED is sent after the selected songs are queued,
     * MSG_LOAD_PROGRESS after stored download progress has been read for a list, and
     * MSG_SLEEP_TICK on each sleep countdown step. onDestroy removes the three codes that are
     * sent, so no queued message reaches views after teardown.
     */
    private static final int MSG_DOWNLOAD_ADDED = 100;
    private static final int MSG_LOAD_PROGRESS = 101;
    private static final int MSG_RESERVED = 102;
    private static final int MSG_SLEEP_TICK = 1;

    private RelativeLayout no_user_layout, download_layout;
    private RecyclerView download_recycler;
    PopupWindow sharePopup;
    PopupWindow popupWindow;
    private TextView download_count, download_title;
    private ImageView selectAllButton, download_back;
    /**
     * When true, the next press of select-all checks every pending entry. When false, it unchecks
     * them. The flag flips after each press and goes back to true each time the download popup
     * opens.
     */
    boolean selectAllFlag = true;
    Timer timerLoadingDismiss;
    CustomToast2 customToastLoading;
    private LinearLayout wechatWindow, wxCircleWindow, sinaWindow, qqWindow, qzoneWindow, copyWindow;
    private TextView shareCancel;
    BuyListTask buyListTask;
    /**
     * The sleep timer fires once per tick and is recreated for each tick by sleepTimeResume.
     * cancelSleepTimer clears both this timer and its task.
     */
    Timer sleepTimer;
    TimerTask sleepTimerTask;
    /**
     * sleepTime counts the remaining minutes, or seconds during the last minute, for timed sleep.
     * sleepCount counts the remaining songs for per-song sleep, and playCurrent decrements it.
     */
    int sleepTime, sleepCount;
    /**
     * Delay of one sleep tick in milliseconds. It is 60000 while counting minutes, and the tick
     * handler switches it to 1000 for the final minute.
     */
    private int sleepInterval;
    LinearLayout adLayout, adLayout1;
    ImageView adCloseButton;
    BannerAdManager adManager;
    /**
     * While true, playback continues through onPause and home presses, and a run of ten errors
     * skips to the next item without asking.
     */
    private boolean isSleepMode;
    private VideoplayerPlayAdapter songPlaylistAdapter;
    private AlertDialog dialog;
    private RecyclerView recyclerView;//节目列表
    private View line;
    private HomeKeyWatcher mHomeKeyWatcher;
    private ImageView KtvTopLatest, sleepTopLatest, downloadTopLatest, share_TopLatest;
    private MarqueeText marqueeTitle;
    PayOrderTask wxPayTask;
    AddPointsTask addPointTask;
    CorePointsTask pointsListTask;
    /**
     * Turned off for the rest of this activity once today's listen-point records reach 20. After
     * that, checkListenPoints no longer queries the server.
     */
    boolean listenPointsEnabled = true;
    /**
     * Written from the lock broadcast. Only the value 1 acts, by forcing sensor landscape.
     */
    private int orientationLock;//屏幕方向锁定
    /**
     * True when the sleep setting counts songs rather than minutes. playCurrent checks it,
     * together with isSleepMode, on each start.
     */
    private boolean isEpisodeSleep;
    /**
     * Makes the "using mobile data" toast appear only once per activity instance. The flag is not
     * stored in preferences.
     */
    private boolean mobileDataFlag = false;
    /**
     * Category id taken from the intent. playCurrent and the download click overwrite it with the
     * current file's catid. It also serves as the preference key under which the last played sid
     * of a category list is stored.
     */
    private String catid;
    /**
     * conid of the entry to select once the list loads. 0 means no preselection.
     */
    private int fileId = 0;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager downloadLayoutManager;
    private VideoplayerPlayAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout relative_sleep_pattern;
    private ImageView image_sleep_exit;
    private TextView text_sleep_pattern;

    /**
     * The active play list. currentIndex always indexes into it, and every caller checks size and
     * range before reading. The recycler adapter and the side-list adapter are built on this same
     * list, so after it is cleared and refilled, the adapters must be notified.
     */
    List<FileModel> fileModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        // 检查所需权限
        new PermissionRequester(this)
                .request(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new ResultConsumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // The permission result arrives as an Object and is cast to Boolean. When
                        // it is false, the user only sees a toast and the activity still
                        // continues.
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(@NonNull Boolean granted) throws Exception {
                        if (!granted) {
                            Toast.makeText(context, "在设置中打开应用权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // context must be set before initViews, because initDownloadPopup inflates its layout with
        // it. initData also uses it for preferences and the database.
        context = this;
        // Captured once here. updateVideoLayout uses it to give the portrait player a 16:9 height.
        screenWidth2 = getWindowManager().getDefaultDisplay().getWidth();
        // The order matters. initData needs the views and creates the list adapter, and
        // initListeners only attaches the item listener when that adapter already exists.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        // Binds the layout views. The download popup is also built once here and reused each time
        // downloads are offered.
        player = (QbVideoPlayer) findViewById(R.id.video_player);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_video);
        relative_sleep_pattern = (RelativeLayout) findViewById(R.id.relative_sleep_pattern);
        image_sleep_exit = (ImageView) findViewById(R.id.image_sleep_exit);
        text_sleep_pattern = (TextView) findViewById(R.id.text_sleep_pattern);

        tabLayout = (TabLayout) findViewById(R.id.tablayout_song_list);
        viewPager = (ViewPager) findViewById(R.id.viewpager_song_list);
        KtvTopLatest = (ImageView) findViewById(R.id.image_ktv_latest);
        sleepTopLatest = (ImageView) findViewById(R.id.image_sleep_latest);
        downloadTopLatest = (ImageView) findViewById(R.id.image_download_latest);
        share_TopLatest = (ImageView) findViewById(R.id.image_share_latest);
        marqueeTitle = (MarqueeText) findViewById(R.id.text_video_play_name_latest);
        line = findViewById(R.id.view_line);
        initDownloadPopup();
    }

    @Override
    protected void initData() {
        // The local broadcast manager must exist before onResume, which registers Receiver on it.
        // Download events are also sent through it.
        broad = LocalBroadcastManager.getInstance(context);
        // On a fresh start the activity is portrait. Assigning the flags replaces the window's
        // whole flag set with translucent status only.
        if (!isFullscreen) {
            //通知系统，不显示状态栏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().setAttributes(attrs);
            //设置屏幕展示方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setFullscreen(false);
        }
        // The watcher is created here and started in onResume. Its listener pauses playback on a
        // home press unless sleep mode is on.
        mHomeKeyWatcher = new HomeKeyWatcher(this);
        registerHomeListener();

        cacheDir = StorageUtil.getVideoCacheDir(this);

        player.getBackButton().setVisibility(View.VISIBLE);
        registerPlayReceiver();

        // The player's landscape side list. It can be null, so adapter setup checks it first.
        rightListView = player.getRightListView();
        // type picks the list source: 1 means tabbed category lists with favorites, 2 means a play
        // list passed in the intent, and anything else means a category loaded by catid. pos is
        // the first index, and the record flag suppresses resuming the last saved sid.
        type = getIntent().getIntExtra("type", 0);
        currentIndex = getIntent().getIntExtra("pos", 0);
        isFromPlayRecord = getIntent().getBooleanExtra("record_is_or_no", false);
        if (type == 1) {
            recyclerView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            // 首次打开最爱列表，添加老数据
            String mCollection = AppUtils.getStringPref(context, "collection_change_recently");
            if (mCollection == null || mCollection.equals("")) {
                List<FileModel> songCollection = AppUtils.getCollectedFiles(context);
                if (songCollection != null && songCollection.size() > 0) {
                    for (FileModel fileModel : songCollection) {
                        AppUtils.markAsPlayed(context, fileModel, 20);
                    }
                }
                AppUtils.setStringPref(context, "1", "collection_change_recently");
            }
            // For type 1, the list is built only when this load reports back as request 1898.
            // onTaskResult then fills the tabs from the local tables and starts playback.
            loadSongList(1900);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            if (type == 2) {
                // A missing play list ends the activity at once. The early return also skips
                // installing the player callbacks.
                playList = (PlayListEntity) getIntent().getSerializableExtra("playlist");
                if (playList == null) {
                    showToast("播放列表错误!");
                    finish();
                    return;
                }
                fileModels.clear();
                fileModels.addAll(playList.getFilelist());
            } else {
                catid = getIntent().getStringExtra("catid");
                if (!TextUtils.isEmpty(catid)) {
                    // catid may arrive as "fileId,catid". For example, "12, 34" loses its spaces,
                    // splits into ["12","34"], and gives catid "34" and fileId 12.
                    if (catid.contains(",")) {
                        List<String> sls = Arrays.asList(catid.replace(" ", "").split(","));
                        if (sls.size() >= 2) {
                            catid = sls.get(1);
                            fileId = Integer.parseInt(sls.get(0));
                        }
                    }
                    // Rows already stored locally are shown first, while loadSongList refreshes
                    // from the network. catid is placed into the where clause as a bare number,
                    // for both the states and catid columns.
                    List<SongEntity> list = DbFacade.loadSongs(context, " states = " + catid + " and catid = " + catid + " ");//本地已有的数据先拿来显示
                    if (list != null && list.size() > 0) {
                        List<FileModel> fileModels2 = toFileModels(list);
                        fileModels.clear();
                        fileModels.addAll(fileModels2);
                        // Finds the entry whose conid equals fileId. If several match, the last
                        // one wins.
                        if (fileId != 0) {//列表定位
                            for (int i = 0; i < fileModels.size(); i++) {
                                if (fileId == fileModels.get(i).getConid()) {
                                    currentIndex = i;
                                }
                            }
                        }
                        //查询vip
                        List<AgeEntity> ages = DbFacade.queryAges(context, " catid = " + catid);
                        if (ages != null && ages.size() > 0) {
                            vip_type = ages.get(0).getVip_type();
                        }
                        catName = fileModels.get(0).getCatName();
                    }
                    // The result returns to onTaskResult as request 1898, which rebuilds the list
                    // only when the fetched row count differs from what is shown.
                    loadSongList(Integer.parseInt(catid));
                }
            }

            // The adapter is only built when there is a valid current entry. Otherwise it stays
            // null, and the 1898 branch of onTaskResult builds it later with its own click
            // listener.
            if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                layoutManager = new LinearLayoutManager(context);
                layoutManager.setAutoMeasureEnabled(true);
                // The adapter receives fileModels itself, not a copy, so later clears and refills
                // of fileModels show up in it after a notify.
                adapter = new VideoplayerPlayAdapter(context, fileModels, R.layout.item_list_show, R.layout.item_list_show);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);
                //添加分割线
                recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                // 超过20个节目时先滚动到附近
                if (recyclerView != null && currentIndex - 20 > 0) {
                    recyclerView.scrollToPosition(currentIndex - 20);
                }
            }
            if (fileModels.size() > 0 && currentIndex < fileModels.size() && rightListView != null) {
                // Reads stored download progress off the UI thread and then replaces cachedModels.
                // The side-list adapter is built on the same fileModels.
                loadFileStates(fileModels, MSG_LOAD_PROGRESS);

                playlistAdapter = new PlayListAdapter(context, fileModels);
                rightListView.setAdapter(playlistAdapter);
            }

            // Playback starts 300 ms later. The range check is repeated because onTaskResult may
            // replace the list in between.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                        isNeedScroll = true;

                        refreshTitle = true;
                        // Remembers the URL being started, so the later 1898 refresh can skip
                        // restarting when the same entry would play again.
                        lastUrl = fileModels.get(currentIndex).getUrl();
                        if (!isFromPlayRecord) {
                            // 根据sid获取视频下标启动播放
                            String sidRecord = AppUtils.getStringPref(context, catid);
                            if (!TextUtils.isEmpty(sidRecord)) {
                                for (int i = 0; i < fileModels.size(); i++) {
                                    if (sidRecord.equals(fileModels.get(i).getSid())) {
                                        currentIndex = i;
                                    }
                                }
                            }
                        }
                        // refreshTitle was just set to true, so playCurrent keeps currentIndex and
                        // only updates the title instead of advancing.
                        playCurrent();
                    }
                }
            }, 300);
        }
        player.setVideoCallBack(new VideoCallBack() {
            @Override
            public void videoError() {
                // Called on each playback error. Offline or mobile-data checks stop the player
                // first. Up to nine consecutive errors retry the same entry, and the tenth clears
                // its cache and either skips or asks the user.
                Log.w("======videoError==", "====" + errorNum);

                if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                    final FileModel model = currentModel();
                    String playUrl = model.getUrl();
                    // With no network, only http URLs give up here. A failing local file falls
                    // through to the retry count.
                    if (!NetworkUtil.isConnected(VideoViewPlayer.this)) {
                        if (playUrl.contains("http:")) {
                            showToast("没有可用的网络,请检查网络后操作!");
                            player.release();
                            return;
                        }
                    } else { //有网
                        // Online, but mobile data is not allowed and this is not Wi-Fi. Playback
                        // stops and the user is asked, and that dialog's continue button restarts
                        // the player.
                        if (!AppUtils.isMobileDataAllowed(context) && !NetworkUtil.isWifi(context)) {
                            //不允许移动网络播放
                            player.release();
                            showMobileDataDialog();
                            return;
                        }
                    }

                    // errorNum grows with each error and is reset by videoPlaying and by the paths
                    // below. Example: errors 1 through 9 each replay the same entry with
                    // refreshTitle true, and error 10 takes the purge branch.
                    errorNum++;
                    if (errorNum == 10) {

                        // In sleep mode there is no dialog. The entry's proxy cache, stored row,
                        // saved file and check state are cleared, and refreshTitle false makes
                        // playCurrent move on according to the play mode.
                        if (isSleepMode) {
                            errorNum = 0;

                            refreshTitle = false;
                            ProxyCacheManager.getInstance().removeCache(model.getUrl());
                            AppUtils.setIntPref(context, 0, "ischecknum");
                            //清除数据库对应的缓存文件
                            DbFacade.deleteCache(context, model.getUrl());
                            //清理缓存的sp的对应的缓存地址文件
                            AppUtils.deleteVideoFile(model, context);
                            AppUtils.clearCheckState(model, context);

                            playCurrent();
                        } else {
                            // Non-cancelable dialog. Both buttons clear the entry's caches in the
                            // same way. Cancel moves on to the next entry because refreshTitle is
                            // false, while confirm retries the same entry because refreshTitle is
                            // true.
                            dialog = new AlertDialog.Builder(context, R.style.dialogTheme)
                                    .create();
                            dialog.show();
                            dialog.getWindow().setContentView(R.layout.error_reminder);
                            dialog.setCancelable(false);
                            TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.text_vip_cancel);
                            TextView sure = (TextView) dialog.getWindow().findViewById(R.id.text_vip_ok);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorNum = 0;
                                    ProxyCacheManager.getInstance().removeCache(model.getUrl());
                                    AppUtils.setIntPref(context, 0, "ischecknum");
                                    //清除数据库对应的缓存文件
                                    DbFacade.deleteCache(context, model.getUrl());
                                    //清理缓存的sp的对应的缓存地址文件
                                    AppUtils.deleteVideoFile(model, context);
                                    AppUtils.clearCheckState(model, context);
                                    refreshTitle = false;

                                    playCurrent();
                                    dialog.dismiss();
                                }
                            });

                            sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorNum = 0;
                                    ProxyCacheManager.getInstance().removeCache(model.getUrl());
                                    AppUtils.setIntPref(context, 0, "ischecknum");
                                    //清除数据库对应的缓存文件
                                    DbFacade.deleteCache(context, model.getUrl());
                                    //清理缓存的sp的对应的缓存地址文件
                                    AppUtils.deleteVideoFile(model, context);
                                    AppUtils.clearCheckState(model, context);
                                    refreshTitle = true;
                                    playCurrent();
                                    dialog.dismiss();
                                }
                            });

                        }

                    } else {//小于10次，重试
                        refreshTitle = true;
                        playCurrent();
                    }
                }

            }

            @Override
            public void videoAutoComplete() {
                if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                    playCurrent();
                }

            }

            @Override
            public void videoPlaying() {
                // Playback actually started, so earlier errors stop counting toward the limit of
                // ten.
                errorNum = 0;

            }

            @Override
            public void videoPause() {

            }

            @Override
            public void videoPrepareing() {

            }

            @Override
            public void videoBufferingStart() {

            }


            @Override
            public void videoNormal() {

            }
        });
        player.setVideoCacheListener(new VideoCacheListener() {
            @Override
            public void onCacheAvailable(File file, String url, int percentsAvailable) {
                if (fileModels.size() > 0 && currentIndex < fileModels.size() && percentsAvailable == 100) {
                    FileModel model = currentModel();
                    boolean isStored = DbFacade.exists(context, model.getUrl());
                    if (!isStored) {
                        model.setStates(0);
                        model.setProgress(100);
                        model.setUpdateTime(new Date().getTime() + "");
                        model.setStatus(6);
                        DbFacade.insert(context, model);
                        FileModelEvent event = new FileModelEvent();
                        event.setFileModel(model);
                        event.setTag("2");
                        event.setMsg("ACTION_DOWNLOAD_BROAD_CAST"); // 播放缓存完成后存入sqlite数据库
                        Intent eventIntent = new Intent("com.drabedex.android.guli:action_alert_show");
                        eventIntent.putExtra("extra_tag", event);
                        broad.sendBroadcast(eventIntent);
                    } else {
                        DbFacade.updateProgress(context, model.getUrl(), percentsAvailable);
                    }
                    preloadNext();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Forces sensor landscape. onConfigurationChanged then also runs the landscape path,
        // including the banner logic.
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换为横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                isFullscreen = true;
                setFullscreen(true);
            }
        });

        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Cycles the play mode 0 → 1 → 2 → 0, which is list, single and random, and shows the
        // matching toast and icon.
        player.getPlayModeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playMode == 2) {
                    playMode = 0;
                } else {
                    playMode++;
                }
                if (playMode == 2) {
                    CustomToast.makeText(context, "随机播放", 0, R.mipmap.toast_random).show();
                    player.setPlayModeIcon(2);
                } else if (playMode == 1) {
                    CustomToast.makeText(context, "单曲播放", 0, R.mipmap.toast_single).show();
                    player.setPlayModeIcon(1);
                } else {
                    CustomToast.makeText(context, "列表播放", 0, R.mipmap.toast_circluation).show();
                    player.setPlayModeIcon(0);
                }
            }
        });

        player.getSleepButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSleepMode();
            }
        });

        player.getIv_ktv_song().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKtv();
            }
        });


        // Closing the ad requires a login, since the isLogin preference is 0 when logged out. A
        // logged-in user gets the banner hidden and is sent to BannerActivity.
        player.getAdvDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.getIntPref(context, "isLogin") == 0) {
                    showToast("请先登录或注册");
                    Intent intent = new Intent(VideoViewPlayer.this.context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    hideBanner();
                    Intent intent = new Intent(context, BannerActivity.class);
                    context.startActivity(intent);
                }


            }
        });

        // Attached only if initData already built the adapter. When the list arrives later,
        // onTaskResult attaches the same kind of listener to the new adapter.
        if (adapter != null) {
            adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<FileModel>() {
                @Override
                public void onItemClick(View view, int type, int position, FileModel data) {
                    refreshTitle = true;
                    currentIndex = position;
                    playCurrent();

                }
            });

        }


        // Assumes the player supplies a side list. Tapping a row plays that index as is, with no
        // advance.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                refreshTitle = true;
                currentIndex = position;
                playCurrent();
            }
        });
        image_sleep_exit.setOnClickListener(this);
        KtvTopLatest.setOnClickListener(this);
        sleepTopLatest.setOnClickListener(this);
        downloadTopLatest.setOnClickListener(this);
        share_TopLatest.setOnClickListener(this);
    }

    //微信服务端签名 , 调取微信支付
    private void submitWxPay(int payType, String goodsId, String orderNo, String subject) {
        wxPayTask = new PayOrderTask(this, context, 1900);
        wxPayTask.setShowProgress(true);
        wxPayTask.execute(Integer.valueOf(payType), goodsId, orderNo, subject);
    }

    /**
     * 登录后才查询积分记录
     */
    void checkListenPoints() {
        if (AppUtils.getIntPref(context, "isLogin") == 0) {
            return;
        }
        if (listenPointsEnabled) {
            loadPoints();
        }
    }

    /**
     * 积分
     * 获取积分记录，判断当天已经产生20条听儿歌点
     */
    void loadPoints() {
        pointsListTask = new CorePointsTask(this, context, 16);
        pointsListTask.setShowProgress(false);
        pointsListTask.execute();
    }

    /**
     * 积分
     * 提交积分
     */
    void addPoints(String oper, String point) {
        addPointTask = new AddPointsTask(this, context, 15);
        addPointTask.setShowProgress(false);
        addPointTask.execute(oper, point);
    }

    /**
     * Dispatches on request code: 1900 is a placed pay order, 18 the purchase list, 16 the points
     * history, 15 added points and 1898 the song list. Any exception in a branch is only printed,
     * so the UI stays as it was.
     */
    @Override
    public void onTaskResult(final int requestCode, int status) {
        try {
            if (requestCode == 1900) {// 支付下单后刷新购买记录
                loadBuyList();
            } else if (requestCode == 18) {//查询所有记录
                if (status == 1) {

                    // Any purchase with goods id "7" and status "0" sets the 2143_price preference
                    // to 100, and a non-empty list without one sets it to 0. playCurrent and the
                    // download click treat 100 as purchased for entries whose vip_type is "4".
                    // Example: records [("7","1"), ("7","0")] give 100.
                    List<Recordbean.DataBean.BuyListBean> buyList = buyListTask.getResult();
                    if (buyList != null && buyList.size() > 0) {
                        boolean payFlag = false;
                        for (Recordbean.DataBean.BuyListBean buyListBean : buyList) {
                            if ("7".equals(buyListBean.getGoods_id()) && "0".equals(buyListBean.getStatus())) {
                                // 支付成功
                                payFlag = true;
                            }

                        }
                        if (payFlag) {
                            AppUtils.setIntPref(context, 100, "2143_price");
                        } else {
                            AppUtils.setIntPref(context, 0, "2143_price");
                        }

                    } else {
                        AppUtils.showToast("连接失败...", context);
                    }
                    // Redraws the rows after the purchase preference may have changed.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (songPlaylistAdapter != null) {
                        songPlaylistAdapter.notifyDataSetChanged();
                    }


                } else if (status == 7) {
                    AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
                } else if (status == 3) {
                    AppUtils.setIntPref(context, 0, "2143_price");
                } else {
                    AppUtils.showToast("连接失败...", context);
                }
            } else if (requestCode == 16) {//查询积分
                if (status == 1) {
                    try {
                        List<Points> data = pointsListTask.getResult();
                        // Today's midnight comes from the server's time, not the device clock, so
                        // a wrong device clock does not shift the daily count.
                        String date = AppUtils.formatDate(pointsListTask.getServerTime());
                        String mTodayZero = date + " 00:00:00";
                        long todayZero = AppUtils.parseTime(mTodayZero);
                        if (data != null) {
                            int count = 0;
                            boolean postPoint = true;
                            // Counts today's listen entries. update_time is in seconds, so
                            // appending "000" turns it into milliseconds before comparing it with
                            // midnight. For example, a value S becomes S×1000.
                            for (Points point : data) {
                                if (point.getOper().contains("听儿歌")) {//当天20条听儿歌积分后，不再赠送
                                    if (Long.parseLong(point.getUpdate_time() + "000") >= todayZero) {
                                        count++;
                                    }
                                }
                            }
                            System.out.println("==========count===" + count);
                            // At 20 or more entries today, the check stops for this activity and
                            // no runnable is scheduled.
                            if (count >= 20) {
                                listenPointsEnabled = false;
                                postPoint = false;
                            }
                            // Any earlier pending runnable is dropped first, so quick skips never
                            // stack timers. Points are only given when one play start stays
                            // unreplaced for 30 seconds.
                            uiHandler.removeCallbacks(listenPointRunnable);
                            if (postPoint) {
                                uiHandler.postDelayed(listenPointRunnable, 1000 * 30);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (requestCode == 15) {//添加积分
                if (status == 1) {
                    try {
                        // Copies the server's new point total into the stored user info, so other
                        // screens read the updated balance.
                        ApiResponse.PointData dataBean = addPointTask.getResult().getData();
                        if (dataBean != null) {
                            UserEntity entitySp = AppUtils.readUserInfo(context);
                            entitySp.setPoint(dataBean.getPoint());
                            AppUtils.saveUserInfo(context, GsonProvider.getGson(), entitySp);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (requestCode == 1898) {
                if (type == 1) {//所有标签下歌曲
                    // Type 1 builds its tabs from two fixed category queries and from favorites
                    // ordered by play count. Note the argument order: setupTabs takes the second
                    // tab's list first.
                    List<FileModel> fileModels_tab1 = toFileModels(DbFacade.loadSongs(context, " states = 1900 and catid = 1918 "));
                    List<FileModel> fileModels_tab2 = toFileModels(DbFacade.loadSongs(context, " states = 1900 and catid = 1919 "));
                    favoriteModels = DbFacade.queryFiles(context, " states = 2 ", " play_number desc ");
                    setupTabs(fileModels_tab2, fileModels_tab1);
                    // setupTabs has just refilled fileModels with either the favorites or the
                    // first tab, so the checks and adapters here use the playing tab's list.
                    if (fileModels.size() > 0 && currentIndex < fileModels.size() && rightListView != null) {
                        loadFileStates(fileModels, MSG_LOAD_PROGRESS);
                        // lastTabIndex tells loadTabStates which tab is already covered by
                        // loadFileStates.
                        loadTabStates(fileModels_tab1, fileModels_tab2, favoriteModels, lastTabIndex);
                        playlistAdapter = new PlayListAdapter(context, fileModels);
                        rightListView.setAdapter(playlistAdapter);
                    }

                    // 获取购买记录
                    loadBuyList();
                    //从最爱返回播放记录恢复
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playlistFragments != null && playlistFragments.size() > 0) {
                                songPlaylistAdapter = playlistFragments.get(tabIndex).getAdapter();
                                if (songPlaylistAdapter != null) {
                                    songPlaylistAdapter.setPlayingPosition(currentIndex);
                                    songPlaylistAdapter.notifyDataSetChanged();
                                }

                            }
                            if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                                isNeedScroll = true;

                                if (!isFromPlayRecord && lastTabIndex == 2) {
                                    // 根据sid获取视频下标启动播放
                                    String sidRecord = AppUtils.getStringPref(context, "我的最爱");
                                    if (!TextUtils.isEmpty(sidRecord)) {
                                        for (int i = 0; i < fileModels.size(); i++) {
                                            if (sidRecord.equals(fileModels.get(i).getSid())) {
                                                currentIndex = i;
                                            }
                                        }
                                    }
                                }
                                playCurrent();
                            }
                        }
                    }, 300);
                    // Type 1 ends here, so the category refresh below never runs for the tabbed
                    // list.
                    return;
                }
                //最新列表添加
                List<SongEntity> songEntities = DbFacade.loadSongs(context, " states = " + catid + " and catid = " + catid + " ");
                if (songEntities != null && songEntities.size() > 0) {
                    List<FileModel> fileModels2 = toFileModels(songEntities);
                    if (fileModels2.size() == fileModels.size()) {
                        return;
                    }
                    // An adapter already exists: the shared list is refilled, progress is
                    // reloaded, fileId is located again, and both adapters get the new rows and
                    // playing position.
                    if (adapter != null) {
                        fileModels.clear();
                        fileModels.addAll(fileModels2);
                        loadFileStates(fileModels2, MSG_LOAD_PROGRESS);
                        if (fileId != 0) {//列表定位
                            for (int i = 0; i < fileModels.size(); i++) {
                                if (fileId == fileModels.get(i).getConid()) {
                                    currentIndex = i;
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.clear();
                            adapter.addAll(fileModels2);
                            adapter.setPlayingPosition(currentIndex);
                            adapter.notifyDataSetChanged();
                        }
                        if (playlistAdapter != null) {
                            playlistAdapter.dataList.clear();
                            playlistAdapter.dataList.addAll(fileModels2);
                            playlistAdapter.setPlayingPosition(currentIndex);
                            playlistAdapter.notifyDataSetChanged();
                        }
                        //查询vip
                        List<AgeEntity> ages = DbFacade.queryAges(context, " catid = " + catid);
                        if (ages != null && ages.size() > 0) {
                            vip_type = ages.get(0).getVip_type();
                        }
                    } else {
                        fileModels.clear();
                        fileModels.addAll(fileModels2);
                        if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                            layoutManager = new LinearLayoutManager(context);
                            layoutManager.setAutoMeasureEnabled(true);
                            adapter = new VideoplayerPlayAdapter(context, fileModels, R.layout.item_list_show, R.layout.item_list_show);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(layoutManager);
                            //添加分割线
                            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setNestedScrollingEnabled(false);
                            // 超过20个节目时先滚动到附近
                            if (currentIndex - 20 > 0) {
                                recyclerView.scrollToPosition(currentIndex - 20);
                            }
                        }
                        if (fileModels.size() > 0 && currentIndex < fileModels.size() && rightListView != null) {
                            loadFileStates(fileModels, MSG_LOAD_PROGRESS);

                            playlistAdapter = new PlayListAdapter(context, fileModels);
                            rightListView.setAdapter(playlistAdapter);
                        }

                        if (fileId != 0) {//列表定位
                            for (int i = 0; i < fileModels.size(); i++) {
                                if (fileId == fileModels.get(i).getConid()) {
                                    currentIndex = i;
                                }
                            }
                        }
                        //查询vip
                        List<AgeEntity> ages = DbFacade.queryAges(context, " catid = " + catid);
                        if (ages != null && ages.size() > 0) {
                            vip_type = ages.get(0).getVip_type();
                        }

                        if (adapter != null) {
                            adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<FileModel>() {
                                @Override
                                public void onItemClick(View view, int type, int position, FileModel data) {
                                    refreshTitle = true;

                                    currentIndex = position;
                                    playCurrent();

                                }
                            });

                        }
                    }
                    catName = fileModels.get(0).getCatName();
                    // Playback starts 300 ms later unless the entry now at currentIndex has the
                    // same URL as lastUrl. This avoids restarting a video that already began from
                    // the local rows.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fileModels.size() > 0 && currentIndex < fileModels.size()) {
                                isNeedScroll = true;
                                String playUrl = fileModels.get(currentIndex).getUrl();
                                if (!TextUtils.isEmpty(lastUrl) && !TextUtils.isEmpty(playUrl) && lastUrl.equals(playUrl)) {
                                    return;
                                }
                                refreshTitle = true;

                                if (!isFromPlayRecord) {
                                    // 根据sid获取视频下标启动播放
                                    String sidRecord = AppUtils.getStringPref(context, catid);
                                    if (!TextUtils.isEmpty(sidRecord)) {
                                        for (int i = 0; i < fileModels.size(); i++) {
                                            if (sidRecord.equals(fileModels.get(i).getSid())) {
                                                currentIndex = i;
                                            }
                                        }
                                    }
                                }
                                playCurrent();
                            }
                        }
                    }, 300);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 睡眠模块
            case R.id.image_sleep_latest:
                startSleepMode();
                break;
            case R.id.image_share_latest:
                // Refuses sharing for category 2143 and for VIP items. When the entry has no sid,
                // it is looked up by play URL in the song table, with quotes escaped, and saved on
                // the model so the next share skips the lookup.
                if (fileModels != null && fileModels.size() > 0 && currentIndex < fileModels.size()) {
                    if (2143 == currentModel().getCatid()) {
                        showToast("本课程为付费内容，不允许分享！");
                        return;
                    }
                    if (fileModels.get(currentIndex).getVip_type() != null && fileModels.get(currentIndex).getVip_type().equals(AppConfig.VipType.VIP)) {

                        showToast("这是VIP歌曲，不允许分享");

                        return;
                    }
                    String sid = fileModels.get(currentIndex).getSid();
                    if (sid == null || sid.equals("")) {
                        String playUrl = fileModels.get(currentIndex).getUrl();
                        if (!TextUtils.isEmpty(playUrl)) {
                            List<SongEntity> songEntityList = DbFacade.loadSongs(context, "  playurl = '" + escapeSql(playUrl) + "'");
                            if (songEntityList != null && songEntityList.size() > 0) {
                                SongEntity entity = songEntityList.get(0);
                                sid = entity.getSid();
                                if (sid != null && !sid.equals("")) {
                                    fileModels.get(currentIndex).setSid(sid);
                                    initSharePopup();
                                    showSharePopup();
                                } else {
                                    showToast("当前歌曲暂时不能分享");
                                }
                            } else {
                                showToast("当前歌曲暂时不能分享");
                            }
                        } else {
                            showToast("当前歌曲暂时不能分享");
                        }

                    } else {
                        initSharePopup();
                        showSharePopup();

                    }


                }
                break;
            case R.id.image_ktv_latest:
                // KTV 切换
                toggleKtv();
                break;
            // The open-lock icon shows first. 500 ms later the overlay hides, both sleep modes
            // end, the timer stops and the status bar flags are restored.
            case R.id.image_sleep_exit:
                image_sleep_exit.setImageResource(R.mipmap.sleep_lock_open);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relative_sleep_pattern.setVisibility(View.GONE);
                        isSleepMode = false;
                        isEpisodeSleep = false;
                        cancelSleepTimer();
                        setFullScreenFlag(false);

                    }
                }, 500);

                break;
            case R.id.image_download_latest:
                // Needs at least two entries and checks the entry at index 1, not the current one,
                // for the paid flag. catid is also taken from that entry. Example: price
                // preference 0 with vip_type "4" shows the purchase toast instead of the download
                // list.
                if (fileModels.size() > 1 && currentIndex < fileModels.size()) {
                    FileModel innerFile = fileModels.get(1);
                    int price = AppUtils.getIntPref(context, "2143_price");
                    String isPayBook = innerFile.getVip_type();
                    catid = innerFile.getCatid() + "";
                    if (price != 100 && "4".equals(isPayBook)) {
                        showToast("本课程为付费内容，购买后才能下载哦！");
                    } else {
                        downloadSelection();
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, setFullscreen(true) has just cleared paused, so the banner branch runs.
        // The first time, isShowFlag is true, so the banner runnable is posted. Later rotations
        // re-enable the existing ad manager instead. shouldShowBanner is false for a logged-in
        // user whose VIP time is still running.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 切换为横屏
            isFullscreen = true;
            setFullscreen(true);
            if (!paused) {
                if (isShowFlag) {
                    boolean getVipTimeShowBanner = shouldShowBanner();
                    if (getVipTimeShowBanner) {
                        Log.e("==============", "=========getVipTimeShowBanner11========");
                        mHandler.post(runnable);
                    }
                } else {
                    boolean getVipTimeShowBanner = shouldShowBanner();
                    if (getVipTimeShowBanner) {
                        // 允许显示
                        if (adManager != null && !vipIsChanged) {
                            Log.e("==============", "=========getVipTimeShowBanner22========");
                            adManager.setEnabled(true);
                            adManager.resume();
                        }
                    }
                }
            }


        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullscreen = false;
            setFullscreen(false);
            if (adManager != null) {
                adManager.setEnabled(false);
                adManager.stopRefresh();
            }

            // 切换为竖屏
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        hideBanner();
                    }
                }
            }, 3000);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is routed to onBackPressed. Repeats from a held
        // key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only returns to portrait. Otherwise ad refresh stops and all players
        // are released before leaving. From SDK 21 the superclass handles it, and earlier versions
        // call finish directly.
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            isFullscreen = false;
            setFullscreen(false);
        } else {
            if (adManager != null) {
                adManager.stopRefresh();
            }
            GSYVideoPlayer.releaseAllVideos();
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pairs with onResume, which registers a new Receiver each time.
        broad.unregisterReceiver(receiver);

        // In sleep mode the video keeps playing while the activity is in the background.
        if (!isSleepMode) {
            if (player != null) {
                player.onVideoPause();
            }
        }
        if (mHomeKeyWatcher != null) {
            mHomeKeyWatcher.stopWatch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.drabedex.android.guli:action_alert_show");

        // A new Receiver per resume, registered on the local manager for download events only.
        receiver = new Receiver();
        broad.registerReceiver(receiver, intentFilter2); // 注册receiver

        mHomeKeyWatcher.startWatch();
        // paused becomes true on every resume and is cleared only by setFullscreen(true).
        // onConfigurationChanged reads it.
        paused = true;
        if (!isSleepMode) {
            if (player != null) {
                player.onVideoResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending runnables and messages are removed so that none of them touch views after
        // destroy. playReceiver, which was registered in initData, is unregistered here.
        mHandler.removeCallbacks(runnable);
        uiHandler.removeCallbacks(listenPointRunnable);
        uiHandler.removeMessages(MSG_SLEEP_TICK);
        uiHandler.removeMessages(MSG_DOWNLOAD_ADDED);
        uiHandler.removeMessages(MSG_LOAD_PROGRESS);

        if (dialog != null) {
            dialog.dismiss();
        }
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        //注销监听
        unregisterReceiver(playReceiver);
        UMShareAPI.get(this).release();
    }

    /**
     * Favorites from the database in descending play count. setupTabs shows them as the third tab
     * and plays them first when there are any.
     */
    private List<FileModel> favoriteModels = new ArrayList<>();
    /**
     * Label of the playing list. It is updated from the first entry's catName, or set to the
     * favorites label.
     */
    private String catName = "咕力咕力";

    /**
     * 下载状态更新
     */
    public void onDownloadEvent(FileModelEvent event) {
        int tag = Integer.parseInt(event.getTag());
        LogUtil.debug("===========3====" + tag);
        if (tag != 2) {
            return;
        }
        String msg2 = event.getMsg();
        if (msg2 != null && !TextUtils.isEmpty(msg2)) {
            FileModel fileModel = event.getFileModel();
            if (fileModel == null) {
                return;
            }
            if (!msg2.equals("DELETE_SONG") && !msg2.equals("ACTION_ALERT_SHOW")
                    && msg2.equals("ACTION_DOWNLOAD_BROAD_CAST")) {
                int count = fileModels.size();
                for (int i = 0; i < count; i++) {
                    // Each entry is guarded on its own, so a failure on one row does not stop the
                    // rest of the loop.
                    try {
                        FileModel filemodel = fileModels.get(i);
                        if (fileModel.getUrl().equals(filemodel.getUrl())) {
                            FileModel cfile = null;
                            // cachedModels is assumed to be in the same order as fileModels. When
                            // it is shorter, only fileModels is updated.
                            if (cachedModels != null && cachedModels.size() > 0 && i < cachedModels.size()) {
                                cfile = cachedModels.get(i);
                            }
                            int status = fileModel.getStatus();
                            switch (status) {
                                case 1:
                                    filemodel.setStatus(1);
                                    if (cfile != null) {
                                        cfile.setStatus(1);
                                    }
                                    break;
                                case 3:
                                    filemodel.setStatus(3);
                                    filemodel.setProgress(fileModel.getProgress());
                                    filemodel.setDownloadPerSize(fileModel.getDownloadPerSize());
                                    if (cfile != null) {
                                        cfile.setStatus(3);
                                        cfile.setProgress(fileModel.getProgress());
                                        cfile.setDownloadPerSize(fileModel.getDownloadPerSize());
                                    }
                                    break;
                                case 4:
                                    filemodel.setStatus(4);
                                    if (cfile != null) {
                                        cfile.setStatus(4);
                                    }
                                    break;
                                case 5:
                                    filemodel.setStatus(5);
                                    filemodel.setDownloadPerSize("");
                                    if (cfile != null) {
                                        cfile.setStatus(5);
                                        cfile.setDownloadPerSize("");
                                    }
                                    break;
                                case 6:
                                    filemodel.setStatus(6);
                                    filemodel.setProgress(fileModel.getProgress());
                                    filemodel.setDownloadPerSize(fileModel.getDownloadPerSize());
                                    if (cfile != null) {
                                        cfile.setStatus(6);
                                        cfile.setProgress(fileModel.getProgress());
                                        cfile.setDownloadPerSize(fileModel.getDownloadPerSize());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Download events arrive wrapped as FileModelEvent under extra_tag. The payment branch
            // mirrors the one in playReceiver, although this receiver's filter only lists the
            // download action.
            if ("com.drabedex.android.guli:action_alert_show".equals(intent.getAction())) {
                if (intent.getExtras() != null) {
                    FileModelEvent event = (FileModelEvent) intent.getExtras().getSerializable("extra_tag");
                    onDownloadEvent(event);
                }
            } else if ("com.drabedex.android.guli.wxapi.WXPayEntryActivity".equals(intent.getAction())) {
                String errCode = intent.getStringExtra("PAYCODE");
                if (errCode != null && errCode.length() > 0) {
                    Log.e("====onNewIntent====", "========onNewIntent, errCode = " + errCode);
                    // errCode "-2" is ignored, "0" places the order, and any other code does
                    // nothing.
                    if (!"-2".equals(errCode)) {
                        if ("0".equals(errCode)) {
                            // 生成订单编号
                            Date xdate = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String ltime = dateFormat.format(xdate);
                            Random random = new Random();
                            String rmnumber = "";
                            for (int i = 0; i < 5; i++) {
                                rmnumber = rmnumber + random.nextInt(10);
                            }
                            ltime = ltime + rmnumber;
                            String subject = "微信-v" + AppConfig2.getVersionName(VideoViewPlayer.this.context) + "-" + ChannelUtil.getChannel(VideoViewPlayer.this.context);
                            // 微信支付
                            submitWxPay(7, "7", ltime, subject);
                        }
                    }
                }
            }
        }
    }

    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // A tab fragment asked to play position pos of its list. If that tab differs from
                // the playing one, its list becomes fileModels, the old tab loses its highlight,
                // and the old tab's saved list takes cachedModels (with loaded progress) when
                // sizes match.
                if (action.equals("action.play_song_video")) {
                    PlayListEntity playListEntity = (PlayListEntity) intent.getSerializableExtra("playlist");
                    int pos = intent.getIntExtra("pos", 0);
                    if (lastTabIndex != tabIndex && playListEntity != null && playListEntity.getFilelist().size() > 0) {
                        fileModels.clear();
                        fileModels.addAll(playListEntity.getFilelist());
                        if (songPlaylistAdapter != null) {
                            songPlaylistAdapter.setPlayingPosition(-1);
                            songPlaylistAdapter.notifyDataSetChanged();
                        }
                        if (lastTabIndex == 0) {
                            if (tab0Models != null && tab0Models.size() > 0 && tab0Models.size() == cachedModels.size()) {
                                tab0Models.clear();
                                tab0Models.addAll(cachedModels);
                            }
                        } else if (lastTabIndex == 1) {
                            if (tab1Models != null && tab1Models.size() > 0 && tab1Models.size() == cachedModels.size()) {
                                tab1Models.clear();
                                tab1Models.addAll(cachedModels);
                            }
                        } else if (lastTabIndex == 2) {
                            if (tab2Models != null && tab2Models.size() > 0 && tab2Models.size() == cachedModels.size()) {
                                tab2Models.clear();
                                tab2Models.addAll(cachedModels);
                            }
                        }
                        lastTabIndex = tabIndex;
                    }
                    // Progress is reloaded for the newly adopted list. The side-list adapter is
                    // only created if it never was, because it already wraps fileModels.
                    if (fileModels != null && fileModels.size() > 0 && currentIndex < fileModels.size()) {
                        loadFileStates(fileModels, MSG_LOAD_PROGRESS);
                    }
                    if (playlistAdapter == null && fileModels.size() > 0 && currentIndex < fileModels.size() && rightListView != null) {
                        playlistAdapter = new PlayListAdapter(VideoViewPlayer.this.context, fileModels);
                        rightListView.setAdapter(playlistAdapter);
                    }
                    if (playlistFragments != null && playlistFragments.size() > 0) {
                        songPlaylistAdapter = playlistFragments.get(tabIndex).getAdapter();
                    }
                    // Tabs 0 and 1 take their label from the first entry, and the favorites tab
                    // uses a fixed label.
                    if (tabIndex == 0 || tabIndex == 1) {
                        catName = fileModels.get(0).getCatName();
                    } else {
                        catName = "最爱";
                    }

                    currentIndex = pos;
                    refreshTitle = true;
                    playCurrent();

                } else if (action.equals("drabedex_time_show")) {
                    // In sleep mode the translucent-status flags always win over the requested
                    // value.
                    boolean flag = intent.getBooleanExtra("time_show", false);
                    if (isSleepMode) {
                        setFullScreenFlag(true);
                    } else {
                        setFullScreenFlag(flag);
                    }


                } else if (action.equals("drabedex_lock_lanscape")) {
                    // 1 forces landscape. Other values do nothing here.
                    orientationLock = intent.getIntExtra("lock", 0);
                    if (orientationLock == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else if (action.equals("com.drabedex.android.guli.wxapi.WXPayEntryActivity")) {
                    // 微信支付
                    String errCode = intent.getStringExtra("PAYCODE");
                    if (errCode != null && errCode.length() > 0) {
                        Log.e("====Receiver====", "========Receiver, errCode = " + errCode);
                        if (!"-2".equals(errCode)) {
                            if ("0".equals(errCode)) {
                                // 生成订单编号
                                Date xdate = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                String ltime = dateFormat.format(xdate);
                                Random random = new Random();
                                String rmnumber = "";
                                for (int i = 0; i < 5; i++) {
                                    rmnumber = rmnumber + random.nextInt(10);
                                }
                                ltime = ltime + rmnumber;
                                String subject = "微信-v" + AppConfig2.getVersionName(VideoViewPlayer.this.context) + "-" + ChannelUtil.getChannel(VideoViewPlayer.this.context);
                                // 微信支付
                                submitWxPay(7, "7", ltime, subject);
                            }
                        }
                    }

                }
            }


        }
    };

    /**
     * 动态注册播放相关广播
     */
    private void registerPlayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("drabedex_lock_lanscape");
        filter.addAction("action.play_song_video");
        filter.addAction("drabedex_time_show");
        filter.addAction("com.drabedex.android.guli.wxapi.WXPayEntryActivity");
        // From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playReceiver, filter);
        }
    }

    /**
     * 状态栏显示切换
     *
     * @param isVertical
     */
    private void setFullScreenFlag(boolean isVertical) {
        // isVertical true replaces all window flags with translucent status only. False adds
        // fullscreen and no-limits to the current flags.
        if (isVertical) {
            //通知系统，不显示状态栏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    void loadSongList(int catId) {
        // Request code 1898. onTaskResult then reads the local tables, so the task is relied on to
        // have stored the fetched rows there.
        LoadDataTask loadDataTask = new LoadDataTask(this, context, 1898);
        loadDataTask.setShowProgress(true);
        loadDataTask.execute(Integer.valueOf(catId));
    }

    /**
     * Maps database rows to fresh play models. Both fileid and conid take the conid, progress
     * starts at 0 and status at 7. A null or empty input gives an empty list.
     */
    private List<FileModel> toFileModels(List<SongEntity> songEntities) {
        List<FileModel> fileModels2 = new ArrayList<>();
        if (songEntities != null && songEntities.size() > 0) {
            for (SongEntity song : songEntities) {
                FileModel model = new FileModel();
                model.setFileid(song.getConid());
                model.setCatid(song.getCatid());
                model.setCatName(song.getCatName());
                model.setConid(song.getConid());
                model.setSid(song.getSid());
                model.setVip_type(song.getVip_type());
                model.setImg(song.getPic_s());
                model.setIsPaused(0);
                model.setName(song.getTitle());
                model.setProgress(0);
                model.setUpdateTime(new Date().getTime() + "");
                model.setUrl(song.getPlayurl());
                model.setDownloadPerSize("");
                model.setStatus(7); // 开始状态
                fileModels2.add(model);
            }
        }
        return fileModels2;
    }

    /**
     * Rebuilds all three fragments. Each tab's list goes in the "list" argument only when it is
     * not empty. The tab titles read the first entry of both category lists, so both lists must be
     * non-empty here.
     */
    private void setupTabs(List<FileModel> fileModels_tab2, List<FileModel> fileModels_tab1) {
        SongViewPagerAdapter adapter = new SongViewPagerAdapter(getSupportFragmentManager());
        playlistFragments.clear();
        // 第一个标签
        FragmentSongPlaylist fragment1 = new FragmentSongPlaylist();
        if (fileModels_tab1 != null && fileModels_tab1.size() > 0) {
            Bundle bundle1 = new Bundle();
            PlayListEntity playList1 = new PlayListEntity();
            playList1.setFilelist(fileModels_tab1);
            bundle1.putSerializable("list", playList1);
            fragment1.setArguments(bundle1);
        }
        playlistFragments.add(fragment1);
        adapter.addFragment(fragment1, fileModels_tab1.get(0).getCatName());

        // 第二个标签
        FragmentSongPlaylist fragment2 = new FragmentSongPlaylist();
        if (fileModels_tab2 != null && fileModels_tab2.size() > 0) {
            Bundle bundle2 = new Bundle();
            PlayListEntity playList2 = new PlayListEntity();
            playList2.setFilelist(fileModels_tab2);
            bundle2.putSerializable("list", playList2);
            fragment2.setArguments(bundle2);
        }
        playlistFragments.add(fragment2);
        adapter.addFragment(fragment2, fileModels_tab2.get(0).getCatName());

        // 我的最爱
        FragmentSongPlaylist fragment3 = new FragmentSongPlaylist();
        if (favoriteModels != null && favoriteModels.size() > 0) {
            Bundle bundle3 = new Bundle();
            PlayListEntity playList3 = new PlayListEntity();
            playList3.setFilelist(favoriteModels);
            bundle3.putSerializable("list", playList3);
            fragment3.setArguments(bundle3);
        }
        playlistFragments.add(fragment3);
        adapter.addFragment(fragment3, "我的最爱");

        viewPager.setAdapter(adapter);
        // Keeping all three pages alive lets getAdapter be read from any tab's fragment when
        // switching or restoring the highlight.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // 有最爱时默认打开最爱
        if (favoriteModels != null && favoriteModels.size() > 0) {
            viewPager.setCurrentItem(2);
            catName = "最爱";
            tabIndex = 2;
            lastTabIndex = 2;
            fileModels.clear();
            fileModels.addAll(favoriteModels);
        } else {
            viewPager.setCurrentItem(0);
            catName = fileModels_tab1.get(0).getCatName();
            tabIndex = 0;
            lastTabIndex = 0;
            fileModels.clear();
            fileModels.addAll(fileModels_tab1);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the viewed tab changes here. lastTabIndex, the playing tab, changes only
                // when a play request comes from another tab.
                tabIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Posted so the tab views exist before their margins are set.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabPadding(tabLayout, 10, 10);
            }
        });
    }

    /**
     * Uses reflection to read the TabLayout's private slidingTabIndicator, then gives every tab an
     * equal weight with left and right margins in dp. For example, 10 dp at density 3 becomes 30
     * px. Any failure is swallowed by the outer catch, and the tabs keep their default layout.
     */
    public void setTabPadding(TabLayout tabBar, final int left, final int right) {
        try {
            //拿到tabStrip
            Class<?> tabClass = tabBar.getClass();
            Field tabStrip = null;
            try {
                tabStrip = tabClass.getDeclaredField("slidingTabIndicator");
                tabStrip.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            LinearLayout ll_tab = null;
            try {
                ll_tab = (LinearLayout) tabStrip.get(tabBar);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            int leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
            int rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());
            //遍历tab
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                //拿到TabView
                View mTabView = ll_tab.getChildAt(i);
                mTabView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = leftPx;
                params.rightMargin = rightPx;

                mTabView.setLayoutParams(params);
                mTabView.invalidate();
            }

        } catch (Exception e) {
        }
    }

    /**
     * With no stored user, login opens as request 100, and onActivityResult then reloads
     * purchases. Otherwise the pay dialog opens. Choice 100 runs PayHelper with this activity as
     * its callback, and choice 200 calls WeChatPayHelper.pay with 98.0.
     */
    private void showPayOrLogin() {
        UserEntity userEntity = AppUtils.readUserInfo(context);
        if (userEntity == null || userEntity.equals("")) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, 100);
        } else {
            DialogPayFragment dialog = DialogPayFragment.newInstance("", "");
            dialog.show(getSupportFragmentManager(), "fragment");
            dialog.setOnPayClickListener(new DialogPayFragment.PayDialogListener() {
                @Override
                public void onPayClick(View view, int position) {
                    if (position == 100) {
                        PayHelper payHelper = new PayHelper(VideoViewPlayer.this.context, VideoViewPlayer.this, VideoViewPlayer.this);
                        payHelper.pay();
                    } else if (position == 200) {
                        WeChatPayHelper.pay(context, 98.0, "咕力愿望瓶专题");
                    }
                }
            });

        }
    }

    /**
     * Central start of playback. With refreshTitle true, the index is kept and the title
     * refreshed. With false, the index moves on according to the play mode. After that come the
     * paid gate, the per-song sleep count, the list highlights, URL resolution, the player start,
     * and the history, analytics, listen record, points and resume sid.
     */
    private void playCurrent() {

        if (refreshTitle) {
            refreshTitle = false;

            FileModel file = currentModel();
            player.getTitleTextView().setText(file.getName());
            if (marqueeTitle != null) {
                marqueeTitle.setText(file.getName());
            }
        } else {
            playNextTrack();
        }
        FileModel file = currentModel();
        //视频权限
        int price = AppUtils.getIntPref(context, "2143_price");
        String isPayBook = file.getVip_type();
        catid = file.getCatid() + "";


        // Paid entries without the purchase preference at 100 stop here. The player is released,
        // the top controls are shown and the purchase dialog opens. No history or points are
        // recorded.
        if (price != 100 && "4".equals(isPayBook)) {
            if (player != null) {
                player.release();
                player.getTopView().setVisibility(View.VISIBLE);
                player.getBackButton().setVisibility(View.VISIBLE);
                player.getIv_ktv_song().setVisibility(View.GONE);
                player.getSleepButton().setVisibility(View.GONE);
                /**
                 * 内购系统弹窗
                 */
                payDialogBuilder = new AlertDialog.Builder(context);
                payDialogBuilder.setTitle("购买提示");
                payDialogBuilder.setMessage("本课程为付费内容，购买后才能观看哦！");
                payDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                payDialogBuilder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        showPayOrLogin();
                    }
                });

                payDialogBuilder.create();
                payDialogBuilder.show();

            }
            return;
        }


        // The count is decremented before each new start. Example: choosing 3 songs while A plays
        // gives 2 when A ends (B plays), 1 when B ends (C plays) and 0 when C ends, which pauses.
        // Three songs are played including the current one.
        if (isSleepMode && isEpisodeSleep) {
            sleepCount--;
            if (sleepCount == 0) {
                player.onVideoPause();
                isEpisodeSleep = false;
                text_sleep_pattern.setText("播放完毕");
                return;
            } else {
                text_sleep_pattern.setText(sleepCount + "首播放完后停止播放");
            }
        }
        if (fileModels.size() > 0 && currentIndex < fileModels.size()) {

            if (playlistAdapter != null) {
                playlistAdapter.setPlayingPosition(currentIndex);
                playlistAdapter.notifyDataSetChanged();
            }
            if (adapter != null) {
                adapter.setPlayingPosition(currentIndex);
                adapter.notifyDataSetChanged();
            }
            if (songPlaylistAdapter != null) {
                songPlaylistAdapter.setPlayingPosition(currentIndex);
                songPlaylistAdapter.notifyDataSetChanged();
            }


            // The side list selects the row above the current one so that it shows in context. Row
            // 0 has nothing above it.
            if (currentIndex == 0) {

                rightListView.setSelection(currentIndex);
                if (recyclerView != null) {
                    scrollToPlaying(currentIndex);
                }

            } else {

                rightListView.setSelection(currentIndex - 1);
                if (recyclerView != null) {
                    scrollToPlaying(currentIndex);
                }
            }

        }

        String playUrl = resolvePlayUrl(file);

        if (!TextUtils.isEmpty(playUrl)) {
            //网络播放时清空缓存,重新下载或者网络播放
            if (playUrl.contains("http:")) {
                DbFacade.deleteCache(context, file.getUrl());//网络播放，清除数据库对应的缓存文件
                ProxyCacheManager.getInstance().removeCache(file.getUrl());//清空对应的缓存地址文件
                playUrl = file.getUrl();
            } else {
                // 文件有可用
                boolean isStored = DbFacade.exists(context, file.getUrl());
                if (!isStored) {
                    file.setStates(0);
                    file.setUpdateTime(new Date().getTime() + "");
                    file.setProgress(100);
                    DbFacade.insert(context, file);
                    file.setStatus(6);
                    FileModelEvent event = new FileModelEvent();
                    event.setFileModel(file);
                    event.setTag("2");
                    event.setMsg("ACTION_DOWNLOAD_BROAD_CAST"); // 播放后存入sqlite数据库
                    Intent eventIntent = new Intent("com.drabedex.android.guli:action_alert_show");
                    eventIntent.putExtra("extra_tag", event);
                    broad.sendBroadcast(eventIntent);
                }

            }
            // The previous stream is released before setUp, so two videos never overlap.
            player.release();
            player.setUp(playUrl, true, cacheDir, "");
            // 判断播放链接为网络地址时
            if (playUrl.contains("http:")) {
                // When blocked, the mobile-data dialog is open, and its continue button calls
                // startPlayLogic.
                boolean isBlocked = checkNetworkBeforePlay(playUrl);
                if (!isBlocked) {
                    player.startPlayLogic();
                    //允许移动网络播放
                    if (AppUtils.isMobileDataAllowed(context) && !NetworkUtil.isWifi(context)) {
                        if (!mobileDataFlag) {//只提示一次，不设置放入sp
                            showToast("你当前使用的是手机流量");
                            mobileDataFlag = true;
                        }
                    }
                }
            } else {

                player.startPlayLogic();
            }
            //最近播放记录
            AppUtils.addPlayHistory(context, file);
            HashMap<String, String> map3 = new HashMap<>();
            map3.put("type", "book");
            map3.put("play", "3");
            MobclickAgent.onEvent(context, "purchase", map3);
            try {
                // The analytics sid is the URL's last path segment without ".mp4". For example,
                // ".../abc.mp4" gives "abc".
                int k = file.getUrl().lastIndexOf("/");
                String name = file.getUrl().substring(k + 1, file.getUrl().length());
                name = name.replace(".mp4", "");
                HashMap<String, String> map = new HashMap<>();
                map.put("sid", name); // id标识
                map.put("conid", file.getConid() + "");
                MobclickAgent.onEvent(context, "play", map);
            } catch (Exception e) {

            }

            playTime = System.currentTimeMillis();
            // A listen record is only added when more than 3 seconds passed since the previous
            // start. lastPlayTime is updated anyway, so a chain of quick skips records only its
            // first start.
            if (playTime - lastPlayTime > 3000) {
                AppUtils.addListenRecord(context, file);
            }
            lastPlayTime = playTime;

            //是否赠送积分
            checkListenPoints();


            // Stores the resume sid unless playback came from the play record. Favorites in the
            // tabbed list use one fixed key, and category lists use their catid. A missing sid is
            // looked up by URL and written back to the model and the stored row.
            if (!isFromPlayRecord) {//历史播放
                if (type == 1) {
                    if (lastTabIndex == 2) {
                        if (TextUtils.isEmpty(file.getSid())) {
                            String playurl = fileModels.get(currentIndex).getUrl();

                            if (!TextUtils.isEmpty(playurl)) {
                                List<SongEntity> songEntityList = DbFacade.loadSongs(context, "  playurl = '" + escapeSql(playurl) + "'");
                                if (songEntityList != null && songEntityList.size() > 0) {
                                    SongEntity entity = songEntityList.get(0);
                                    String sid = entity.getSid();
                                    if (!TextUtils.isEmpty(sid)) {
                                        file.setSid(sid);
                                        DbFacade.updateSid(context, playurl, sid);
                                    }
                                }
                            }
                        }
                        AppUtils.setStringPref(context, file.getSid(), "我的最爱");
                    }
                } else {
                    AppUtils.setStringPref(context, file.getSid(), file.getCatid() + "");
                }
            }

        }
    }

    /**
     * Without a VIP change, playback stops and the VIP dialog opens, but the index, title and
     * highlights still move as in playCurrent. With a VIP change, it hands over to playCurrent.
     */
    private void showVipReminder() {
        if (fileModels != null && fileModels.size() > 0) {
            if (!vipIsChanged) {
                if (player != null) {
                    player.release();
                    player.getTopView().setVisibility(View.VISIBLE);
                    player.getBackButton().setVisibility(View.VISIBLE);
                    player.getIv_ktv_song().setVisibility(View.GONE);
                    player.getSleepButton().setVisibility(View.GONE);
                    /**
                     * vip提醒
                     */
                    final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogTheme)
                            .create();

                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.vip_reminder);
                    dialog.setCancelable(false);
                    dialog.getWindow().findViewById(R.id.text_vip_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().findViewById(R.id.text_vip_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VideoViewPlayer.this.context, NumberCenterActivity.class);
                            VideoViewPlayer.this.context.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    if (refreshTitle) {
                        FileModel file = currentModel();
                        player.getTitleTextView().setText(file.getName());
                        if (marqueeTitle != null) {
                            marqueeTitle.setText(file.getName());
                        }
                        refreshTitle = false;
                    } else {
                        playNextTrack();
                    }
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlayingPosition(currentIndex);
                        playlistAdapter.notifyDataSetChanged();
                    }
                    if (adapter != null) {
                        adapter.setPlayingPosition(currentIndex);
                        adapter.notifyDataSetChanged();
                    }
                    if (songPlaylistAdapter != null) {
                        songPlaylistAdapter.setPlayingPosition(currentIndex);
                        songPlaylistAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                playCurrent();
            }
        }
    }

    /**
     * 预加载下一个视频
     */
    void preloadNext() {
        int i = currentIndex + 1;
        if (i < 0) {
            i = fileModels.size() - 1;
        } else if (i == fileModels.size()) {
            i = 0;
        }

        FileModel file = fileModels.get(i);
        String playUrl = resolvePlayUrl(file);
        if (!TextUtils.isEmpty(playUrl)) {
            if (playUrl.contains("http:")) {
                startDownload(i, file.getUrl(), file);
            }
        }
    }

    /**
     * 按播放模式切换到下一首
     */
    void playNextTrack() {
        // Random mode may pick the current index again. Single mode keeps the index. List mode
        // steps forward and wraps. For example, with size 5, index 4 becomes 5 and then 0.
        if (playMode == 2) {
            Random random = new Random();
            currentIndex = random.nextInt(fileModels.size());
        } else if (playMode != 1) {
            currentIndex++;
            if (currentIndex < 0) {
                currentIndex = fileModels.size() - 1;
            } else if (currentIndex == fileModels.size()) {
                currentIndex = 0;
            }
        }

        FileModel file = currentModel();
        player.getTitleTextView().setText(file.getName());
        if (marqueeTitle != null) {
            marqueeTitle.setText(file.getName());
        }
    }

    /**
     * No bounds check. Every caller checks size and currentIndex first.
     */
    FileModel currentModel() {
        return fileModels.get(currentIndex);
    }

    /**
     * Chooses the path to play. The cached path from preferences is used when it is local. An
     * empty cached path, or one containing "http:", falls back to the remote URL and drops the
     * saved file record. While a check is pending, the check state is cleared and the cached path
     * is kept unless it is empty. A local path also gets a finished database row, announced to the
     * lists.
     */
    String resolvePlayUrl(FileModel file) {
        //获取播放路径
        String playUrl = AppUtils.getCachedPlayPath(file, context);
        boolean isCheck = AppUtils.needsCheck(context, file);
        if (isCheck) {
            AppUtils.clearCheckState(file, context);
            if (playUrl.length() == 0) {
                playUrl = file.getUrl();
                AppUtils.setIntPref(context, 0, "ischecknum");
                AppUtils.deleteVideoFile(file, context);
            }
        } else {
            if (playUrl.length() == 0 || playUrl.contains("http:")) {
                playUrl = file.getUrl(); //网络播放即清空缓存记录
                AppUtils.setIntPref(context, 0, "ischecknum");
                AppUtils.deleteVideoFile(file, context);
            } else {
                boolean isStored = DbFacade.exists(context, file.getUrl());
                if (!isStored) {
                    file.setStates(0);
                    file.setUpdateTime(new Date().getTime() + "");
                    file.setProgress(100);
                    DbFacade.insert(context, file);
                    AppUtils.setIntPref(context, 0, "ischecknum");
                    file.setStatus(6);
                    FileModelEvent event = new FileModelEvent();
                    event.setFileModel(file);
                    event.setTag("2");
                    event.setMsg("ACTION_DOWNLOAD_BROAD_CAST"); // 播放后存入sqlite数据库
                    Intent eventIntent = new Intent("com.drabedex.android.guli:action_alert_show");
                    eventIntent.putExtra("extra_tag", event);
                    broad.sendBroadcast(eventIntent);
                }
            }
        }
        return playUrl;

    }

    /**
     * @return true 表示因移动网络被拦截，不继续播放
     */
    boolean checkNetworkBeforePlay(String playUrl) {
        if (!NetworkUtil.isConnected(this)) {
            if (playUrl.contains("http:")) {
                showToast("没有可用的网络,请检查网络后操作!");
            }
        } else if (!AppUtils.isMobileDataAllowed(context) && !NetworkUtil.isWifi(context)) { //有网，但不允许移动网络播放
            player.release();
            showMobileDataDialog();
            return true;
        }
        return false;
    }

    /**
     * 移动网络播放提醒
     */
    void showMobileDataDialog() {
        // Reuses the VIP reminder layout with new labels. The cancel view becomes "continue" and
        // the OK view becomes "stop". Either choice is saved, so later starts stop asking.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogTheme)
                .create();

        dialog.show();
        dialog.getWindow().setContentView(R.layout.vip_reminder);
        dialog.setCancelable(false);
        TextView title = (TextView) dialog.getWindow().findViewById(R.id.text_rest_reminder);
        title.setText("移动网络");
        TextView content = (TextView) dialog.getWindow().findViewById(R.id.text_content);
        content.setText("您当前正在使用移动网络\n\t继续播放将消耗流量");

        TextView continueButton = (TextView) dialog.getWindow().findViewById(R.id.text_vip_cancel);
        continueButton.setText("继续播放");
        TextView stopButton = (TextView) dialog.getWindow().findViewById(R.id.text_vip_ok);
        stopButton.setText("停止播放");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTitle = true;
                AppUtils.allowMobileData(context);
                player.startPlayLogic();
                dialog.dismiss();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.onVideoPause();
                AppUtils.forbidMobileData(context);
                dialog.dismiss();
            }
        });
    }

    /**
     * 横屏播放列表
     */
    ListView rightListView;


    /**
     * Runs once per isNeedScroll. A target at or above the first visible row scrolls to it. A
     * target below the last visible row scrolls two further so it is not at the edge. For example,
     * with pos 30, last visible 25 and size 40, the target is 32. With pos 39 and size 40, 41 is
     * out of range, so the target is 39.
     */
    private void scrollToPlaying(int pos) {
        if (isNeedScroll) {
            if (layoutManager != null) {
                int firstVisibleItemPosition2 = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition2 = layoutManager.findLastVisibleItemPosition();

                if (pos <= firstVisibleItemPosition2) { // 屏幕头
                    recyclerView.smoothScrollToPosition(pos);

                } else if (pos > lastVisibleItemPosition2) { // 屏幕尾部
                    int p = pos + 2;
                    if (p < fileModels.size()) {
                        recyclerView.smoothScrollToPosition(p);
                    } else {
                        recyclerView.smoothScrollToPosition(pos);
                    }
                }
            }
            isNeedScroll = false;
        }
    }


    /**
     * Consecutive playback errors, counted by videoError and reset on each successful play.
     */
    int errorNum = 0;
    /**
     * Screen width captured in onCreate and used for the portrait 16:9 height.
     */
    int screenWidth2 = 0;


    /**
     * KTV
     */
    private boolean isKTVSongOpen = false;

    /**
     * Records the first two audio tracks, track type 2. Slot 1 keeps being overwritten, so for
     * tracks [video, audio, audio, audio] it holds {1, 3}. Slot 1 can never legitimately be 0, so
     * a non-zero value means there are at least two audio tracks. The selection switches between
     * the first and second track, and playback then seeks back to where it was.
     */
    private void toggleKtv() {
        try {
            if (GSYVideoManager.instance().getMediaPlayer() != null) {
                int[] trackNumbers = new int[2];

                int selectedTrack;
                IjkTrackInfo[] tracks = GSYVideoManager.instance().getMediaPlayer().getTrackInfo();
                int audioSlot = 0;
                for (int i = 0; i < tracks.length; i++) {
                    IjkTrackInfo trackInfo = tracks[i];
                    if (trackInfo.getTrackType() == 2) {
                        trackNumbers[audioSlot] = i;
                        if (audioSlot != 1) {
                            audioSlot++;
                        }
                    }
                }
                // 至少两个音频轨道
                if (trackNumbers[1] != 0) {
                    selectedTrack = GSYVideoManager.instance().getMediaPlayer().getSelectedTrack(2);
                    long playPosition = GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
                    if (selectedTrack == trackNumbers[0]) {
                        GSYVideoManager.instance().getMediaPlayer().selectTrack(trackNumbers[1]);
                        isKTVSongOpen = true;
                        CustomToast.makeText(context, "开启伴奏", 0, R.mipmap.toast_ktv_open).show();
                        player.getIv_ktv_song().setImageResource(R.drawable.ktv_open);
                        KtvTopLatest.setImageResource(R.drawable.ktv_open);
                    } else {
                        GSYVideoManager.instance().getMediaPlayer().selectTrack(trackNumbers[0]);
                        isKTVSongOpen = false;
                        CustomToast.makeText(context, "关闭伴奏", 0, R.mipmap.toast_ktv_close).show();
                        player.getIv_ktv_song().setImageResource(R.drawable.ktv_close);
                        KtvTopLatest.setImageResource(R.drawable.ktv_close);
                    }
                    // 切换音轨后回到原播放位置
                    GSYVideoManager.instance().getMediaPlayer().seekTo(playPosition);
                } else {
                    showToast("该曲目不支持KTV功能");
                    player.getIv_ktv_song().setImageResource(R.drawable.ktv_no);
                    KtvTopLatest.setImageResource(R.drawable.ktv_no);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showToast("获取失败");
        }

    }

    private void showToast(String str) {
        CustomToast2.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    private void downloadSelection() {

        // In the tabbed list, when the viewed tab is not the playing one, that tab's saved list is
        // offered. Otherwise cachedModels is offered, which is the playing list with loaded
        // progress.
        if (type == 1 && tabIndex != lastTabIndex) {//切换了Tab，下载所选Tab的列表
            if (tabIndex == 0) {
                queueDownloads(tab0Models);
            } else if (tabIndex == 1) {
                queueDownloads(tab1Models);
            } else if (tabIndex == 2) {
                queueDownloads(tab2Models);
            }

        } else {
            queueDownloads(cachedModels);
        }


    }

    /**
     * VIP lists ("1") need a login and a user VIP value of "1" or "2". Pending entries are those
     * with progress 0. The "all downloaded" state needs every entry at 100 or more. Example:
     * progresses [0, 100, -1] open the popup with one entry. [100, -1] reports everything already
     * queued. [100, 100] reports all downloaded.
     */
    private void queueDownloads(List<FileModel> list) {
        boolean downloadAll = true;

        int count;
        // 下载VIP歌单
        if (list != null && list.size() > 0) {
            if (vip_type != null && vip_type.equals("1")) {
                if (AppUtils.getIntPref(context, "isLogin") == 1) {
                    UserEntity entity = AppUtils.readUserInfo(context);
                    if (entity != null) {
                        String vipType = entity.getVip();
                        if (vipType != null) {
                            // VIP开通 下载VIP歌单
                            if (vipType.equals("1") || vipType.equals("2")) {
                                pendingDownloads.clear();
                                urlIndex.clear();
                                for (count = 0; count < list.size(); ++count) {
                                    FileModel fileModel = list.get(count);
                                    urlIndex.put(fileModel.getUrl(), count);
                                    if (fileModel.getProgress() == 0) {
                                        pendingDownloads.add(fileModel);
                                    }
                                    if (downloadAll && fileModel.getProgress() < 100) {
                                        downloadAll = false;
                                    }
                                }
                                if (pendingDownloads.size() > 0) {
                                    showDownloadPopup();
                                } else {
                                    if (downloadAll) {
                                        showToast("已经下载全部");
                                    } else {
                                        showToast("已经添加所有歌曲至下载列表");
                                    }
                                }
                            } else {
                                showToast("此歌单为VIP歌单,请先开通VIP");
                            }
                        } else {//无VIP权限
                            showToast("此歌单为VIP歌单,请先开通VIP");
                        }
                    } else {//未登录
                        showToast("此歌单为VIP歌单,请先登录");
                    }
                } else {//未登录
                    showToast("此歌单为VIP歌单,请先登录");
                }

            } else {//普通歌单正常下载
                pendingDownloads.clear();
                urlIndex.clear();
                for (count = 0; count < list.size(); ++count) {
                    FileModel fileModel = list.get(count);
                    urlIndex.put(fileModel.getUrl(), count);
                    if (fileModel.getProgress() == 0) {
                        pendingDownloads.add(fileModel);
                    }
                    if (downloadAll && fileModel.getProgress() < 100) {
                        downloadAll = false;
                    }
                }
                if (pendingDownloads.size() > 0) {
                    showDownloadPopup();
                } else {
                    if (downloadAll) {
                        showToast("已经下载全部");
                    } else {
                        showToast("已经添加所有歌曲至下载列表");
                    }
                }

            }
        }

    }

    /**
     * 初始化分享popupWindow
     */
    private void initSharePopup() {
        // Built fresh for each share and skipped while finishing, so no window is attached to a
        // closing activity.
        if (!isFinishing()) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.share_page, null);
            sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wechatWindow = (LinearLayout) popupView.findViewById(R.id.ll_wechat);
            wxCircleWindow = (LinearLayout) popupView.findViewById(R.id.ll_wxcircle);
            sinaWindow = (LinearLayout) popupView.findViewById(R.id.ll_sina);
            qqWindow = (LinearLayout) popupView.findViewById(R.id.ll_qq);
            qzoneWindow = (LinearLayout) popupView.findViewById(R.id.ll_qzone);
            copyWindow = (LinearLayout) popupView.findViewById(R.id.ll_copy);
            shareCancel = (TextView) popupView.findViewById(R.id.share_cancel);

            //设置popuwindow监听
            wechatWindow.setOnClickListener(new SharePopupListener());
            wxCircleWindow.setOnClickListener(new SharePopupListener());
            sinaWindow.setOnClickListener(new SharePopupListener());
            qqWindow.setOnClickListener(new SharePopupListener());
            qzoneWindow.setOnClickListener(new SharePopupListener());
            copyWindow.setOnClickListener(new SharePopupListener());
            shareCancel.setOnClickListener(new SharePopupListener());

        }
    }

    //显示分享popupWindow
    public void showSharePopup() {
        // Dims the activity to 0.4 and restores it to 1 on dismiss. Focus and outside touch are
        // set after showing, so update() applies them.
        if (!isFinishing()) {
            if (sharePopup != null) {
                sharePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                sharePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                sharePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
                sharePopup.setBackgroundDrawable(new ColorDrawable(0x000000));
                final WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 0.4f;
                getWindow().setAttributes(attributes);
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        attributes.alpha = 1f;
                        getWindow().setAttributes(attributes);
                    }
                });
                sharePopup.showAtLocation(share_TopLatest, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                sharePopup.setFocusable(true);
                sharePopup.setOutsideTouchable(true);
                sharePopup.update();
            }
        }
    }


    /*popupwindow实例及控件设置--下载功能*/

    private void initDownloadPopup() {
        // Inflated once from initViews. One listener class handles back, select-all, confirm and
        // background taps.
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_download, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        download_layout = (RelativeLayout) popupView.findViewById(R.id.relative_download);
        download_count = (TextView) popupView.findViewById(R.id.text_download_count);
        selectAllButton = (ImageView) popupView.findViewById(R.id.image_select_all);
        no_user_layout = (RelativeLayout) popupView.findViewById(R.id.relative_no_user_background);
        download_recycler = (RecyclerView) popupView.findViewById(R.id.recycle_video_downlaod);
        download_back = (ImageView) popupView.findViewById(R.id.image_navigation_bar_left);
        download_title = (TextView) popupView.findViewById((R.id.text_navigation_bar_name));
        download_layout.setOnClickListener(new DownloadPopupListener());
        download_back.setOnClickListener(new DownloadPopupListener());
        selectAllButton.setOnClickListener(new DownloadPopupListener());
        no_user_layout.setOnClickListener(new DownloadPopupListener());
    }

    //显示下载popupWindow
    public void showDownloadPopup() {
        // Opens the full-screen download list. Each opening builds a new adapter over
        // pendingDownloads and clears the selection count.
        if (popupWindow != null) {
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 0.4f;
            getWindow().setAttributes(attributes);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    attributes.alpha = 1f;
                    getWindow().setAttributes(attributes);
                }
            });

            if (android.os.Build.VERSION.SDK_INT < 24) {
                popupWindow.showAtLocation(player, Gravity.NO_GRAVITY, 0, 0);
            } else {
                int[] location = new int[2];
                player.getLocationOnScreen(location);
                popupWindow.showAtLocation(player, Gravity.NO_GRAVITY, 0, 0);
            }
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 刷新状态
            popupWindow.update();
            selectAllButton.setImageResource(R.drawable.circle_select_all);
            downloadLayoutManager = new LinearLayoutManager(context);

            downloadAdapter = new VideoplayerDownloadAdapter(context, pendingDownloads, R.layout.item_video_down, R.layout.item_video_down);
            download_recycler.setAdapter(downloadAdapter);
            download_recycler.setLayoutManager(downloadLayoutManager);
            //添加分割线
            download_recycler.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
            download_recycler.setHasFixedSize(true);
            download_recycler.setNestedScrollingEnabled(false);
            selectAllFlag = true;

            download_count.setText("");
            // 点击切换选中状态
            downloadAdapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<FileModel>() {
                @Override
                public void onItemClick(View v, int type, int position, FileModel data) {
                    // Tapping a row flips its check state and adds it to or removes it from
                    // selectedList without duplicates. A URL missing from checkedMap makes the
                    // unboxing throw, and the catch records it as unchecked.
                    try {
                        if (!TextUtils.isEmpty(data.getUrl())) {
                            boolean flag = downloadAdapter.checkedMap.get(data.getUrl());
                            if (flag) {
                                downloadAdapter.checkedMap.put(data.getUrl(), false);
                                if (downloadAdapter.selectedList.contains(data)) {
                                    downloadAdapter.selectedList.remove(data);
                                }

                            } else {
                                downloadAdapter.checkedMap.put(data.getUrl(), true);
                                if (!downloadAdapter.selectedList.contains(data)) {
                                    downloadAdapter.selectedList.add(data);
                                }
                            }
                        }
                    } catch (Exception e) {
                        downloadAdapter.checkedMap.put(data.getUrl(), false);
                    }
                    if (downloadAdapter.selectedList.size() > 0) {
                        download_count.setText("(" + downloadAdapter.selectedList.size() + ")");
                    } else {
                        download_count.setText("");
                    }
                    downloadAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * @param position
     * @param value
     */
    private void startDownload(int position, String value, FileModel fileModel) {
        if (adapter != null) {
            adapter.getItem(position).setProgress(-1);
            adapter.notifyDataSetChanged();
        }
        if (playlistAdapter != null) {

            playlistAdapter.dataList.get(position).setProgress(-1);
            playlistAdapter.notifyDataSetChanged();
        }
        DownloadService.startDownload(context, position, value, fileModel);
    }

    /**
     * 查询所有的购买记录
     */
    private void loadBuyList() {
        // Request 18. onTaskResult turns the records into the purchase preference and redraws the
        // lists.
        buyListTask = new BuyListTask(this, context, 18);
        buyListTask.setShowProgress(true);
        buyListTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the share SDK so that its callbacks fire. Request 100 is the login opened
        // by showPayOrLogin, so purchases are reloaded after it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            loadBuyList();
        }
    }

    // 每3秒显示一次提示，到时后取消
    public void scheduleLoadingDismiss(final CustomToast2 loadingDialog, int millis) {
        timerLoadingDismiss = new Timer();
        timerLoadingDismiss.schedule(new TimerTask() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        }, 0, 3000);

        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                loadingDialog.cancel();
                timerLoadingDismiss.cancel();
            }
        }, millis);
    }


    //分享
    private void shareCurrent(int position, final SHARE_MEDIA platform) {
        // Mode 1 shares to a platform from a background thread: it downloads the cover, scales it
        // to 150×150 and frees the original, falling back to the launcher icon. Mode 2 copies the
        // text to the clipboard. VIP items and items without a sid are refused.
        if (fileModels != null && fileModels.size() > 0 && currentIndex < fileModels.size()) {
            if (fileModels.get(currentIndex).getVip_type() != null && fileModels.get(currentIndex).getVip_type().equals(AppConfig.VipType.VIP)) {

                showToast("这是VIP歌曲，不允许分享");

                return;
            }
            final String sid = fileModels.get(currentIndex).getSid();
            if (sid == null || sid.equals("")) {
                showToast("当前歌曲暂时不能分享");
                return;
            }
            String name = "";
            if (vipIsChanged) {
                name = "👑《" + fileModels.get(currentIndex).getName() + "》https://share.example/app/share/guliguli/" + sid + "（@咕力咕力）";
            } else {
                name = "《咕力咕力-" + fileModels.get(currentIndex).getName() + "》https://share.example/app/share/guliguli/" + sid + "（@咕力咕力）";
            }
            final String content = name;
            if (position == 1) {
                shareListener = new ShareCallback(this);
                //分享
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UMImage thumb = null;
                        if (!TextUtils.isEmpty(fileModels.get(currentIndex).getImg())) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapFactory.decodeStream(new URL(fileModels.get(currentIndex).getImg()).openStream());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);  //压缩为150 * 150
                                bitmap.recycle();
                                thumb = new UMImage(VideoViewPlayer.this, smallBitmap);
                            } else {
                                thumb = new UMImage(VideoViewPlayer.this, R.mipmap.ic_launcher);
                            }
                        } else {
                            thumb = new UMImage(VideoViewPlayer.this, R.mipmap.ic_launcher);
                        }
                        UMVideo video = new UMVideo("https://share.example/app/share/guliguli/" + sid);
                        video.setThumb(thumb);
                        video.setDescription(content);
                        video.setTitle(fileModels.get(currentIndex).getName());
                        new ShareAction(VideoViewPlayer.this)
                                .withMedia(video)
                                .setPlatform(platform)
                                .setCallback(shareListener)
                                .share();
                    }
                }).start();
                customToastLoading = CustomToast2.makeText(context, "正在跳转到分享界面...", Toast.LENGTH_LONG);
                scheduleLoadingDismiss(customToastLoading, 60000);
            } else if (position == 2) {
                //复制分享链接到剪贴板
                ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(content.trim());
                showToast("复制成功");
            }
        }
    }

    /**
     * Share SDK callbacks. onStart stops the repeating loading toast 2 seconds later, and the
     * other callbacks report the result.
     */
    private class ShareCallback implements UMShareListener {

        private WeakReference<VideoViewPlayer> mActivity;

        private ShareCallback(VideoViewPlayer activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Timer toastTimer = new Timer();
            toastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (customToastLoading != null) {
                        customToastLoading.cancel();
                        if (timerLoadingDismiss != null) {
                            timerLoadingDismiss.cancel();
                        }
                    }

                }
            }, 2000);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            showToast("分享取消了");
        }
    }

    public class DownloadPopupListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_navigation_bar_left: // 下载页面返回
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                // Checks or unchecks every pending entry at once according to selectAllFlag, then
                // flips the flag and updates the "(n)" count label.
                case R.id.image_select_all: //全选
                    if (downloadAdapter != null && pendingDownloads != null && pendingDownloads.size() > 0) {
                        for (int i = 0; i < pendingDownloads.size(); i++) {
                            String url = pendingDownloads.get(i).getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                if (selectAllFlag) {// 全选 没有的添加
                                    downloadAdapter.checkedMap.put(pendingDownloads.get(i).getUrl(), true);
                                    if (!downloadAdapter.selectedList.contains(pendingDownloads.get(i))) {
                                        downloadAdapter.selectedList.add(pendingDownloads.get(i));
                                    }
                                    downloadAdapter.notifyDataSetChanged();
                                    selectAllButton.setImageResource(R.drawable.song_select_true);
                                } else {
                                    // 取消全选
                                    downloadAdapter.checkedMap.put(pendingDownloads.get(i).getUrl(), false);
                                    if (downloadAdapter.selectedList.contains(pendingDownloads.get(i))) {
                                        downloadAdapter.selectedList.remove(pendingDownloads.get(i));
                                    }
                                    downloadAdapter.notifyDataSetChanged();
                                    selectAllButton.setImageResource(R.drawable.circle_select_all);
                                }
                            }
                        }
                        if (selectAllFlag) {
                            selectAllFlag = false;
                        } else {
                            selectAllFlag = true;
                        }
                        if (downloadAdapter.selectedList.size() > 0) {
                            download_count.setText("(" + downloadAdapter.selectedList.size() + ")");
                        } else {
                            download_count.setText("");
                        }
                    }
                    break;
                // Confirming queues the selected entries on a background thread. Each is marked
                // -1, inserted if absent and handed to the service, and a toast follows through
                // uiHandler.
                case R.id.relative_download:
                    if (downloadAdapter != null && downloadAdapter.selectedList.size() > 0) {
                        loadFileStates(downloadAdapter.selectedList, MSG_DOWNLOAD_ADDED);
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.relative_no_user_background: //点击背景关闭pop
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class SharePopupListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Copying uses mode 2. Each platform uses mode 1 with its share target. The popup
            // closes after any choice.
            switch (v.getId()) {
                case R.id.ll_copy:
                    shareCurrent(2, null);
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                case R.id.share_cancel:
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                case R.id.ll_qq:
                    shareCurrent(1, SHARE_MEDIA.QQ);
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                case R.id.ll_qzone:
                    shareCurrent(1, SHARE_MEDIA.QZONE);
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                case R.id.ll_sina:
                    shareCurrent(1, SHARE_MEDIA.SINA);
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                case R.id.ll_wechat:
                    shareCurrent(1, SHARE_MEDIA.WEIXIN);
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                case R.id.ll_wxcircle:
                    shareCurrent(1, SHARE_MEDIA.WEIXIN_CIRCLE);
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private UMShareListener shareListener;
    private ShareAction share;

    /**
     * Reads the saved setting. A missing or empty value means 15 minutes. Minute options start the
     * tick chain, and song options set sleepCount. Any earlier timer is cancelled first, so two
     * never run. The overlay's empty click listener absorbs taps, so the controls below cannot be
     * reached.
     */
    private void startSleepMode() {
        String sleepSetting = AppUtils.getStringPref(context, "sleep_time_video");
        image_sleep_exit.setImageResource(R.mipmap.sleep_lock);
        setFullScreenFlag(true);
        cancelSleepTimer();
        relative_sleep_pattern.setVisibility(View.VISIBLE);
        relative_sleep_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        isSleepMode = true;
        /**
         * 定时关闭
         */
        if (sleepSetting == null || sleepSetting.equals("") || sleepSetting.equals("15分")) {
            //15分钟
            sleepTime = 15;
            sleepInterval = 1000 * 60;
            sleepTimeResume();
        } else if (sleepSetting.equals("30分")) {
            sleepTime = 30;
            sleepInterval = 1000 * 60;
            sleepTimeResume();
        } else if (sleepSetting.equals("45分")) {
            sleepTime = 45;
            sleepInterval = 1000 * 60;
            sleepTimeResume();

        } else if (sleepSetting.equals("60分")) {
            sleepTime = 60;
            sleepInterval = 1000 * 60;
            sleepTimeResume();

        } else if (sleepSetting.equals("3首")) {
            sleepCount = 3;
            isEpisodeSleep = true;

        } else if (sleepSetting.equals("5首")) {
            sleepCount = 5;
            isEpisodeSleep = true;

        } else if (sleepSetting.equals("10首")) {
            sleepCount = 10;
            isEpisodeSleep = true;
        }
        if (sleepTime > 0) {
            text_sleep_pattern.setText(sleepTime + "分钟后停止播放");
        } else {
            if (sleepCount > 1) {
                text_sleep_pattern.setText(sleepCount + "首播放完后停止播放");
            }
        }
    }

    /**
     * One-shot timer. Each tick's handler calls this again, forming a chain, and arg1 carries the
     * sleepTime value as it was when the tick fired.
     */
    private void sleepTimeResume() {
        sleepTimer = new Timer();
        sleepTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message m = uiHandler.obtainMessage();
                m.what = MSG_SLEEP_TICK;
                m.arg1 = sleepTime;
                uiHandler.sendMessage(m);
            }
        };
        sleepTimer.schedule(sleepTimerTask, sleepInterval);
    }

    private void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        if (sleepTimerTask != null) {
            sleepTimerTask.cancel();
            sleepTimerTask = null;
        }

    }

    // 广告条
    void showBanner() {
        // The banner is only shown when the isShow preference is 0. Clearing isShowFlag makes
        // later rotations re-enable this manager instead of building a new one.
        if (AppUtils.getIntPref(this.context, "isShow") == 0) {
            // 展示底部广告位
            adLayout = player.getAdvLayout();
            adLayout1 = player.getAdvLayout1();
            adCloseButton = player.getAdvDel();
            ads.clear();
            ads.add(adLayout);
            ads.add(adLayout1);
            Log.e("==============", "=========getVipTimeShowBanner========");

            adManager = new BannerAdManager(this, ads, adCloseButton);
            adManager.setEnabled(true);
            adManager.startRefresh();
            isShowFlag = false;
        }

    }

    void hideBanner() {
        player.getAdvDel().setVisibility(View.INVISIBLE);
        player.getAdvLayout().setVisibility(View.INVISIBLE);
        player.getAdvLayout1().setVisibility(View.INVISIBLE);
        player.getAdvLayout().setBackgroundColor(getResources().getColor(R.color.banner_bg_gone));

    }

    /**
     * vip_time is in seconds and is compared with the current seconds. A logged-in user whose time
     * has not passed gets no banner. Everyone else does.
     */
    boolean shouldShowBanner() {
        if (AppUtils.getIntPref(context, "isLogin") != 0) {
            UserEntity entitySp = AppUtils.readUserInfo(context);
            //判断vip时间
            if (entitySp != null && entitySp.getVip_time() != null && entitySp.getVip_time().length() > 0) {
                long data = new Date().getTime() / 1000;
                if (Long.parseLong(entitySp.getVip_time()) >= data) {
                    return false;
                }
            }
        }
        return true;
    }

    private AlertDialog.Builder payDialogBuilder;

    private boolean isFullscreen = false;

    /**
     * Swaps the control set between the landscape and portrait layouts. Entering fullscreen also
     * clears paused and closes both popups so they do not float over the rotated screen.
     */
    protected void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            player.getFullscreenButton().setVisibility(View.GONE);
            player.getTitleTextView().setVisibility(View.VISIBLE);
            player.getTopView().setBackgroundColor(getResources().getColor(R.color.black_1));
            player.getSleepButton().setVisibility(View.VISIBLE);
            player.getIv_ktv_song().setVisibility(View.GONE);
            player.getPlayModeButton().setVisibility(View.VISIBLE);
            relative_sleep_pattern.setBackgroundResource(R.drawable.background_sleep_lanscape);


            player.setfullScreen(fullscreen);
            updateVideoLayout(fullscreen);
            paused = false;

            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (sharePopup != null) {
                sharePopup.dismiss();
            }

        } else {
            player.getFullscreenButton().setVisibility(View.VISIBLE);
            player.getPlayModeButton().setVisibility(View.GONE);
            player.getSleepButton().setVisibility(View.GONE);
            player.getIv_ktv_song().setVisibility(View.GONE);
            player.getTitleTextView().setVisibility(View.INVISIBLE);
            player.getTopView().setBackgroundColor(getResources().getColor(R.color.transparent));

            player.setfullScreen(fullscreen);
            relative_sleep_pattern.setBackgroundResource(R.drawable.background_sleep_portrait);

            updateVideoLayout(fullscreen);
        }
    }

    /**
     * Landscape fills the parent. Portrait uses width×9/16, and integer division drops the
     * fraction: 1080 gives 9720/16 = 607.
     */
    private void updateVideoLayout(boolean fullscreen) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.player.getLayoutParams();
        if (fullscreen) {
            //强制全屏的宽高
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.height = (screenWidth2 * 9) / 16;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        //配置margin属性
        layoutParams.setMargins(0, 0, 0, 0);

        player.setLayoutParams(layoutParams);
    }

    private void registerHomeListener() {
        // A home press pauses playback unless sleep mode is on. The other events are only logged.
        mHomeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                Log.w("=====lock", "onHomePressed ========================================");
                if (!isSleepMode) {
                    player.onVideoPause();
                }
            }

            @Override
            public void onHomeLongPressed() {
                Log.w("=====lock", "onHomeLongPressed ========================================");

            }

            @Override
            public void onScreenOn() {
                Log.w("=====screen", "onScreenPressed ========================================");


            }

            @Override
            public void onScreenOff() {
                Log.w("=====screen", "offScreenPressed ========================================");

            }
        });
    }

    /**
     * 后台查询下载进度，或把选中的歌曲加入下载
     */
    private void loadFileStates(List<FileModel> models, final int what) {
        // 后台线程只读自己的副本，界面线程可继续改动传入的列表
        final List<FileModel> list = new ArrayList<>(models);
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (what == MSG_DOWNLOAD_ADDED) {
                    for (int i = 0; i < list.size(); i++) {
                        FileModel fileModel = list.get(i);
                        fileModel.setProgress(-1);
                        if (!DbFacade.exists(context, list.get(i).getUrl())) {
                            DbFacade.insert(context, fileModel);
                        }
                        DownloadService.startDownload(context, i, fileModel.getUrl(), fileModel);
                    }
                    uiHandler.sendEmptyMessage(MSG_DOWNLOAD_ADDED);
                } else if (what == MSG_LOAD_PROGRESS) {
                    for (int i = 0; i < list.size(); i++) {
                        FileModel fileModel = list.get(i);
                        List<FileModel> stored = DbFacade.queryFiles(context,
                                " states = 0 and url = '" + escapeSql(fileModel.getUrl()) + "' ");
                        if (stored != null && stored.size() > 0) {
                            fileModel.setProgress(stored.get(0).getProgress());
                        } else {
                            fileModel.setProgress(0);
                        }
                    }
                    // 在界面线程换入列表，切换标签或下载时读到的总是完整列表
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cachedModels.clear();
                            cachedModels.addAll(list);
                        }
                    });
                    uiHandler.sendEmptyMessage(MSG_LOAD_PROGRESS);
                }
            }
        });
    }

    /**
     * 后台查询各标签列表的下载进度
     */
    private void loadTabStates(final List<FileModel> firstTabModels, final List<FileModel> secondTabModels,
                               final List<FileModel> favorites, final int tab) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<FileModel> loaded0 = new ArrayList<>();
                final List<FileModel> loaded1 = new ArrayList<>();
                if (secondTabModels != null && secondTabModels.size() > 0) {
                    for (int i = 0; i < secondTabModels.size(); i++) {
                        FileModel fileModel = secondTabModels.get(i);
                        List<FileModel> stored = DbFacade.queryFiles(context,
                                " states = 0 and url = '" + escapeSql(fileModel.getUrl()) + "' ");
                        if (stored != null && stored.size() > 0) {
                            fileModel.setProgress(stored.get(0).getProgress());
                        } else {
                            fileModel.setProgress(0);
                        }
                        loaded1.add(fileModel);
                    }
                }
                if (tab == 2) {
                    if (firstTabModels != null && firstTabModels.size() > 0) {
                        for (int i = 0; i < firstTabModels.size(); i++) {
                            FileModel fileModel = firstTabModels.get(i);
                            List<FileModel> stored = DbFacade.queryFiles(context,
                                    " states = 0 and url = '" + escapeSql(fileModel.getUrl()) + "' ");
                            if (stored != null && stored.size() > 0) {
                                fileModel.setProgress(stored.get(0).getProgress());
                            } else {
                                fileModel.setProgress(0);
                            }
                            loaded0.add(fileModel);
                        }
                    }
                }
                // 在界面线程换入各标签列表；正在播放的标签（最爱或第一个）就是播放列表，其进度由loadFileStates加载
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded1.size() > 0) {
                            tab1Models.clear();
                            tab1Models.addAll(loaded1);
                        }
                        tab0Models.clear();
                        tab0Models.addAll(tab == 2 ? loaded0 : firstTabModels);
                        if (tab == 2) {
                            tab2Models.clear();
                            tab2Models.addAll(favorites);
                        }
                    }
                });
            }
        });
    }

    // SQL字符串字面量中的单引号转义
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Start times of the current and previous playCurrent, used for the 3-second listen-record
     * rule.
     */
    private long lastPlayTime;
    private long playTime;

    /**
     * Posted from the landscape path and removed in onDestroy. It shows the banner only while
     * vipIsChanged is false.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!vipIsChanged) {
                showBanner();
            }
        }
    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 0 ends the sleep: the timer stops and playback pauses. Otherwise the count
            // drops by one, and reaching 1 in minute mode switches to 60 one-second ticks. Example
            // for 15 minutes: minute ticks give 14 down to 2, the next tick gives 1 which becomes
            // 60, then 59 down to 0, and the following tick pauses, about 14 minutes plus 61
            // seconds in all.
            if (msg.what == MSG_SLEEP_TICK) {
                if (msg.arg1 == 0) {
                    cancelSleepTimer();
                    player.onVideoPause();
                    text_sleep_pattern.setText("停止播放，休息一下!");
                } else {
                    sleepTime--;
                    // 最后一分钟改为按秒倒计时
                    if (sleepTime == 1 && sleepInterval == 60000) {
                        sleepTime = 60;
                        sleepInterval = 1000;
                    }
                    if (sleepInterval == 60000) {
                        text_sleep_pattern.setText(sleepTime + "分钟停止播放");
                    } else if (sleepInterval == 1000) {
                        text_sleep_pattern.setText(sleepTime + "秒后停止播放");
                    }
                    sleepTimeResume();
                }
            } else if (msg.what == MSG_DOWNLOAD_ADDED) {
                showToast("已添加任务至下载列表");
            } else if (msg.what == MSG_LOAD_PROGRESS && cachedModels != null && cachedModels.size() > 0
                    && cachedModels.size() == fileModels.size()) {
                for (int i = 0; i < cachedModels.size(); i++) {
                    cachedModels.get(i).setProgress(fileModels.get(i).getProgress());
                }
            }
        }
    };

    /**
     * Maps each URL to its position in the list passed to queueDownloads. It is rebuilt on each
     * call.
     */
    public HashMap<String, Integer> urlIndex = new HashMap<String, Integer>();
    /**
     * Entries with progress 0 from the last queueDownloads call. It is the backing list of the
     * download popup's adapter.
     */
    List<FileModel> pendingDownloads = new ArrayList<>();

    /**
     * One fragment per tab, in tab order 0 to 2, filled by setupTabs. tabIndex indexes it
     * directly.
     */
    private List<FragmentSongPlaylist> playlistFragments = new ArrayList<>();
    /**
     * Separate from uiHandler. It carries the banner runnable and the delayed portrait hide.
     */
    Handler mHandler = new Handler();

    List<View> ads = new ArrayList<>();

    /**
     * isFromPlayRecord stops saved-sid resuming. isNeedScroll lets scrollToPlaying run once after
     * being set. isShowFlag stays true until the first banner is built.
     */
    private boolean isFromPlayRecord = false;
    boolean isNeedScroll = false;
    private boolean vipIsChanged = false;
    private boolean isShowFlag = true;
    private boolean paused = false;

    /**
     * URL started by initData, compared after the network refresh to avoid restarting the same
     * video.
     */
    private String lastUrl = "";
    private String vip_type = "";
    /**
     * Copy of the playing list with loaded download progress. It is replaced only on the UI thread
     * and is read by downloads, tab switches and download events.
     */
    private List<FileModel> cachedModels = new ArrayList<>();
    /**
     * Saved lists for tabs 0 to 2, filled by loadTabStates and by tab switches. downloadSelection
     * offers them when the viewed tab is not the playing one.
     */
    private List<FileModel> tab0Models = new ArrayList<>();
    private List<FileModel> tab1Models = new ArrayList<>();
    private List<FileModel> tab2Models = new ArrayList<>();

    /**
     * Scheduled 30 seconds after a play start while today's cap has not been reached, and removed
     * on destroy.
     */
    Runnable listenPointRunnable = new Runnable() {
        @Override
        public void run() {
            addPoints("听儿歌送积分10", "10");
        }
    };
    /**
     * 播放模式
     */
    int playMode = 0;//0表示列表播放、1表示单曲播放、2表示随机播放
    /**
     * lastTabIndex is the tab whose list is in fileModels. tabIndex is the tab on screen. They
     * differ after the user swipes without playing.
     */
    int lastTabIndex = 0;
    int tabIndex = 0;

    Context context;
    QbVideoPlayer player;
    PlayListAdapter playlistAdapter;
    PlayListEntity playList;
    File cacheDir;
    VideoplayerDownloadAdapter downloadAdapter;
    /**
     * true makes the next playCurrent keep currentIndex. false makes it advance by play mode.
     * playCurrent resets it to false.
     */
    boolean refreshTitle = true;
    int currentIndex = 0;
    int lastPosition = -1;
    int type;
    LocalBroadcastManager broad;
    Receiver receiver;

}
