/*
 * Shows the finished downloads (rows with states 0 and progress 100) in a list, runs an edit mode
 * for checking and deleting rows, and keeps a "正在下载 x/y" label for rows still below 100 percent.
 * initData builds the adapter once; onResume and the handler refill it from the database.
 * checkFileValidity checks local paths on a worker thread and posts MSG_REFRESH back to the UI
 * handler when it removes rows. Deletion runs in an AsyncTask that deletes each selected row from
 * the database, announces it on a local broadcast and removes the row on the UI thread. The same
 * broadcast action is received here while the activity is resumed, and its events update the
 * in-progress models and the counter.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.DownloadListAdapter;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.FileModelEvent;
import com.drabedex.android.guli.domain.PlayListEntity;
import com.drabedex.android.guli.down.DownloadService;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.LogUtil;
import com.drabedex.android.guli.view.StokeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:下载列表
 */
public class MyDown1Activity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Created and registered in onResume and unregistered in onPause, so events arrive only while
     * the screen is in the foreground.
     */
    Receiver receiver;
    /**
     * Toggled by the edit button; true while the check and delete bar is shown.
     */
    boolean editMode;
    private ImageView backImage, editImage;
    private TextView downloadingText, clickPlayText;
    private ListView listView;
    DownloadListAdapter adapter;
    private LinearLayout noTextLayout;
    LinearLayout parentLayout, checkLayout, deleteLayout;
    /**
     * Refilled in place by loadDownloadedList and passed to the adapter, the play intent and the
     * validity check.
     */
    public List<FileModel> downloadedList = new ArrayList<FileModel>();
    private List<FileModel> loadingList = new ArrayList<FileModel>();
    /**
     * Every row with states 0, finished or not; an empty result switches the screen to its empty
     * layout.
     */
    private List<FileModel> pendingList = new ArrayList<FileModel>();
    /**
     * Copy of the unfinished rows made in initData; broadcast events are matched against it by
     * url, and its indexes are passed to DownloadService.startDownload.
     */
    private List<FileModel> downloadingList = new ArrayList<FileModel>();
    /**
     * completedCount starts at 1 so the first running download reads "1/N"; it is raised on each
     * success event and reset to 1 in onResume.
     */
    private int completedCount = 1, totalCount = 0;
    private LocalBroadcastManager broadcastManager;
    /**
     * Used both as the Message.what value and as the type argument to checkFileValidity.
     */
    public int MSG_REFRESH = 111;
    /**
     * Created as a field, so it is bound to the UI thread's looper; worker threads post here to
     * touch the adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                if (adapter != null) {
                    // Clears the adapter's rows, reloads downloadedList from the database, then
                    // redraws, the same refresh used in onResume and on the last success event.
                    adapter.items.clear();
                    loadDownloadedList();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_down1);
        this.context = this;
        // Order matters: initData needs the views found by initViews, and initListeners needs the
        // adapter built by initData.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        this.backImage = (ImageView) findViewById(R.id.back_img);
        this.editImage = (ImageView) findViewById(R.id.image_edit);
        this.listView = (ListView) findViewById(R.id.listview_download_manager);
        this.parentLayout = (LinearLayout) findViewById(R.id.parent_lin);
        this.checkLayout = (LinearLayout) findViewById(R.id.check_lin);
        this.deleteLayout = (LinearLayout) findViewById(R.id.del_lin);
        this.downloadingText = (TextView) findViewById(R.id.text_downloading);
        this.noTextLayout = (LinearLayout) findViewById(R.id.no_txt_lin);
        this.clickPlayText = (TextView) findViewById(R.id.text_click_play);
    }

    @Override
    protected void initData() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        loadDownloadedList();
        // Runs on a worker thread over its own copy, since onResume refills downloadedList. The
        // adapter below is built before the check finishes and is refreshed through the handler
        // only if a row was removed.
        checkFileValidity(new ArrayList<FileModel>(downloadedList), MSG_REFRESH);
        // Built before checkFileValidity finishes, so a row the check removes shows until the
        // MSG_REFRESH message reloads the list.
        adapter = new DownloadListAdapter(context, (downloadedList));//已下载list
        listView.setAdapter(adapter);
        List<FileModel> loadingFiles = new ArrayList<FileModel>();
        loadingFiles = DbFacade.queryFiles(this, " states = 0 and progress < 100 ");

        pendingList = DbFacade.queryFiles(this, " states = 0 ");
        if ((pendingList == null || pendingList.size() == 0)) {//没有缓存
            noTextLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            downloadingText.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
        } else {//有缓存的
            editImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            // A non-empty cache whose rows are all at 100 percent hides the label; any unfinished
            // row shows "1/N", where N is the number of unfinished rows.
            if (loadingFiles != null && loadingFiles.size() > 0) {//下载中的
                totalCount = loadingFiles.size();
                downloadingText.setVisibility(View.VISIBLE);
                downloadingText.setText("正在下载" + completedCount + "/" + totalCount);
                downloadingList.clear();
                for (FileModel fileModel : loadingFiles) {
                    downloadingList.add(fileModel);
                }
            } else {
                downloadingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Description:检查文件是否有效
     */
    private void checkFileValidity(final List<FileModel> list, final int type) {
        // A new single-thread executor is made on each call; shutdown after execute lets the
        // queued task finish and then ends the thread.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            public void run() {
                if (type == MSG_REFRESH) {
                    boolean isExist = false;
                    for (int i = 0; i < list.size(); i++) {
                        FileModel fileModel = list.get(i);
                        String localpath = AppUtils.getDownloadPath(fileModel, context);
                        // A path that is empty or still contains "http:" counts as having no local
                        // file, and its database row is removed by url.
                        if (localpath.length() == 0 || localpath.contains("http:")) {
                            //更改数据库
                            DbFacade.deleteCache(context, fileModel.getUrl());
                            isExist = true;
                        }
                    }
                    // Posts at most one refresh, however many rows were removed; with no removals
                    // the list is left alone.
                    if (isExist) {
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
            }
        });
        pool.shutdown();
    }

    @Override
    protected void initListeners() {
        this.backImage.setOnClickListener(this);
        this.editImage.setOnClickListener(this);
        this.checkLayout.setOnClickListener(this);
        this.deleteLayout.setOnClickListener(this);
        this.clickPlayText.setOnClickListener(this);
        this.downloadingText.setOnClickListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A visible down_img marks the row as being in edit mode, so a tap toggles its
                // check instead of playing it.
                if (view.findViewById(R.id.down_img).getVisibility() == View.VISIBLE) {
                    System.out.println("=====选择===" + adapter.items.size());
                    if (adapter != null) {
                        try {
                            // A url with no entry yields null, so booleanValue throws and the
                            // catch stores false; only a stored true flips to false and a stored
                            // false flips to true.
                            if (adapter.checkedStates.get(adapter.items.get(position).getUrl()).booleanValue()) {
                                adapter.checkedStates.put(adapter.items.get(position).getUrl(), false);
                            } else {
                                adapter.checkedStates.put(adapter.items.get(position).getUrl(), true);
                            }
                        } catch (Exception e) {
                            adapter.checkedStates.put(adapter.items.get(position).getUrl(), false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    System.out.println("播放");
                    PlayListEntity playListEntity = new PlayListEntity();
                    // The whole downloaded list and the tapped position go to the player with type
                    // 2, so it can move through the other finished files.
                    playListEntity.setFilelist(downloadedList);
                    Intent intent = new Intent(context, VideoViewPlayer.class);
                    intent.putExtra("playlist", playListEntity);
                    intent.putExtra("record_is_or_no", true);
                    intent.putExtra("type", 2);
                    intent.putExtra("pos", position);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.image_edit:
                if (!editMode) {
                    editMode = true;
                    parentLayout.setVisibility(View.VISIBLE);
                    editImage.setImageResource(R.drawable.song_edit_done);
                    // Entering or leaving edit mode both reset every check to false; only the
                    // per-row edit flag differs.
                    setAllSelected(true);
                } else {
                    editMode = false;
                    parentLayout.setVisibility(View.GONE);
                    editImage.setImageResource(R.drawable.song_edit);
                    setAllSelected(false);
                }
                break;
            case R.id.check_lin:
                // Marks every row checked and adds each to selectedItems once, using contains to
                // skip rows already there.
                for (int i = 0; i < adapter.getCount(); i++) {
                    FileModel fileModel = adapter.items.get(i);
                    adapter.checkedStates.put(fileModel.getUrl(), true);
                    if (!adapter.selectedItems.contains(fileModel)) {
                        adapter.selectedItems.add(fileModel);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.del_lin:
                deleteSelected();//删除选中
                break;
            case R.id.text_click_play:
                Intent intent = new Intent(context, VideoViewPlayer.class);
                intent.putExtra("record_is_or_no", true);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.text_downloading:
                // When the adapter holds as many rows as there are states-0 rows, for example 3
                // shown and 3 cached, every cached file is finished and only a toast is shown;
                // otherwise the downloading screen opens.
                if (adapter != null && adapter.items.size() > 0 && adapter.items.size() == pendingList.size()) {
                    AppUtils.showToast("已经全部下载", context);
                } else {
                    intent = new Intent(context, DownloadingActivity.class);//跳到下载activity
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Description:已经下好的数据库
     */
    void loadDownloadedList() {
        // Cleared first so repeated reloads from onResume, the handler and success events do not
        // stack duplicates.
        downloadedList.clear();
        List<FileModel> temp = DbFacade.queryFiles(this, " states = 0 and progress = 100 ");
        for (FileModel fileModel : temp) {
            downloadedList.add(fileModel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which makes a new Receiver each time.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a refresh still queued from checkFileValidity so it does not run after the
            // activity is destroyed.
            handler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * Description:设置全部条目的编辑状态并清除勾选
     */
    void setAllSelected(boolean editing) {
        if (adapter != null) {
            // Clears all checks before the loop, so urls no longer in the adapter lose their
            // entries too.
            adapter.checkedStates.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.editStates.put(adapter.items.get(i).getUrl(), editing);
                adapter.checkedStates.put(adapter.items.get(i).getUrl(), false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Description:删除选中数据
     */
    void deleteSelected() {
        // Resets the stored "ischecknum" preference to 0 each time delete is pressed, before the
        // selection is checked.
        AppUtils.setIntPref(context, 0, "ischecknum");
        System.out.println("=====已下载==选中的数据==" + adapter.selectedItems.size());
        // Size is captured now and reused by the background loop, so it walks the first size
        // entries of selectedItems.
        final int size = adapter.selectedItems.size();
        if (size > 0) {
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogTheme).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.error_reminder);
            // Not cancelable, so the dialog closes only through its two buttons.
            dialog.setCancelable(false);
            StokeTextView titleText = (StokeTextView) window.findViewById(R.id.text_rest_reminder);
            titleText.setText("删除");
            TextView contentText = (TextView) window.findViewById(R.id.text_content);
            contentText.setText("您确定要删除数据吗？");
            TextView cancelButton = (TextView) window.findViewById(R.id.text_vip_cancel);
            TextView okButton = (TextView) window.findViewById(R.id.text_vip_ok);
            cancelButton.setText("取消");
            okButton.setText("确定");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Indeterminate and not cancelable; onPostExecute dismisses it once the whole
                    // loop has run.
                    final ProgressDialog progressDialog = ProgressDialog.show(context, "", "正在删除中...", true, false);
                    AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            // For each selected file: broadcast a DELETE_SONG event, delete its
                            // finished database rows and local file, then remove it from the
                            // adapter on the UI thread.
                            for (int i = 0; i < size; i++) {
                                FileModel fileModel = adapter.selectedItems.get(i);//取出选中
                                FileModelEvent event = new FileModelEvent();//文件model
                                event.setFileModel(fileModel);//选中的
                                // Tag "2" with DELETE_SONG reaches this activity's own receiver,
                                // where it matches neither message branch and changes nothing.
                                event.setTag("2");
                                event.setMsg("DELETE_SONG");
                                Intent intent = new Intent("com.drabedex.android.guli:action_alert_show");
                                intent.putExtra("extra_tag", event);
                                broadcastManager.sendBroadcast(intent);
                                try {
                                    // 转义单引号，避免 url 破坏查询语句
                                    String safeUrl = String.valueOf(fileModel.getUrl()).replace("'", "''");
                                    // Only rows with states 0 and progress 100 are deleted, so an
                                    // unfinished download with the same url stays; any failure
                                    // here is swallowed and the loop goes on.
                                    List<FileModel> rows = DbFacade.queryFiles(context, " states = 0 and progress = 100 and url='" + safeUrl + "'");
                                    for (int j = 0; j < rows.size(); j++) {
                                        DbFacade.deleteCache(context, rows.get(j).getUrl());
                                        deleteFileModel(rows.get(j));
                                    }
                                } catch (Exception e) {
                                }
                                // The adapter's rows and states are changed on the UI thread,
                                // and the list is told of it at once.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.editStates.remove(fileModel.getUrl());
                                        adapter.checkedStates.remove(fileModel.getUrl());
                                        // Walks backwards so that removing index j does not shift
                                        // rows not yet checked; every row with the same conid is
                                        // removed, not just the first.
                                        for (int j = adapter.items.size() - 1; j >= 0; j--) {
                                            if (adapter.items.get(j).getConid() == fileModel.getConid()) {
                                                adapter.items.remove(j);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            progressDialog.dismiss();
                            // Clears the selection after all removals, so the next delete starts
                            // empty.
                            adapter.selectedItems.clear();
                            adapter.notifyDataSetChanged();
                        }
                    };
                    progressDialog.show();
                    deleteTask.execute();
                    dialog.dismiss();
                }
            });
        } else {
            AppUtils.showToast("请选择数据", context);
        }
    }

    /**
     * Description:删除文件
     */
    void deleteFileModel(FileModel fileModel) {
        AppUtils.deleteVideoFile(fileModel, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.android.guli:action_alert_show");
        receiver = new Receiver();
        // Registered before the list is reloaded, so events sent while the rows refresh are still
        // caught.
        broadcastManager.registerReceiver(receiver, filter);
        loadingList = DbFacade.queryFiles(this, " states = 0 and progress < 100 ");//下载中的数据
        if (loadingList != null && loadingList.size() > 0) {
            totalCount = loadingList.size();
            // Recounting unfinished rows and resetting to 1 restarts the label, for example 2
            // unfinished rows give "正在下载1/2".
            completedCount = 1;
            if (downloadingText != null) {
                downloadingText.setVisibility(View.VISIBLE);
                downloadingText.setText("正在下载" + completedCount + "/" + totalCount);
            }
        } else {
            downloadingText.setVisibility(View.GONE);
        }
        // The adapter is null only before initData has run; afterwards every resume reloads the
        // finished rows from the database.
        if (adapter != null) {
            adapter.items.clear();
            loadDownloadedList();
            adapter.notifyDataSetChanged();
        }
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Events without extras are ignored; others are cast to FileModelEvent and handled on
            // the UI thread.
            if ("com.drabedex.android.guli:action_alert_show".equals(action)) {
                if (intent.getExtras() != null) {
                    FileModelEvent event = (FileModelEvent) intent.getExtras().getSerializable("extra_tag");
                    handleFileModelEvent(event);
                }
            }
        }
    }

    public void handleFileModelEvent(FileModelEvent event) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric tag; only tag 2
        // is acted on.
        int tag = Integer.parseInt(event.getTag());
        LogUtil.debug("===========2====" + tag);
        switch (tag) {
            case 2:
                String msg = event.getMsg();
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    final FileModel reported = event.getFileModel();
                    if (reported == null) {
                        return;
                    }
                    // Asks whether to download over the mobile network for the reported url;
                    // confirming enables it and restarts each matching unfinished download.
                    if (msg.equals("ACTION_ALERT_SHOW")) {
                        final String url = reported.getUrl();
                        //下载弹出框
                        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialogTheme).create();
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setContentView(R.layout.box_pop);
                        TextView messageText = (TextView) window.findViewById(R.id.txt_2);
                        messageText.setText("是否开启2G/3G/4G网络下载");
                        View okButton = window.findViewById(R.id.btn_ok_iv);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                AppUtils.enableListDown(context);//允许下载
                                try {
                                    int size = downloadingList.size();
                                    for (int i = 0; i < size; i++) {
                                        FileModel model = downloadingList.get(i);
                                        if (model.getUrl().equals(url)) {
                                            // Passes the model's index in downloadingList; errors
                                            // while restarting are swallowed and the dialog still
                                            // closes.
                                            DownloadService.startDownload(context, i, model.getUrl(), model);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                dialog.dismiss();
                            }
                        });
                        View noButton = window.findViewById(R.id.btn_no_iv);
                        noButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else if (msg.equals("ACTION_DOWNLOAD_BROAD_CAST")) {
                        // Updates the first-loaded model whose url matches the report, copying
                        // status and, for some statuses, progress and speed text.
                        for (int i = 0, size = downloadingList.size(); i < size; i++) {
                            try {
                                FileModel model = downloadingList.get(i);
                                if (reported.getUrl().equals(model.getUrl())) {
                                    switch (reported.getStatus()) {
                                        case 1:
                                            model.setStatus(1);
                                            break;
                                        case 3:
                                            model.setStatus(3);
                                            LogUtil.debug("==========" + reported.getProgress());
                                            model.setProgress(reported.getProgress());
                                            model.setDownloadPerSize(reported.getDownloadPerSize());
                                            break;
                                        case 4:
                                            model.setStatus(4);
                                            break;
                                        case 5:
                                            model.setStatus(5);//当前下载地址出错了
                                            model.setDownloadPerSize("");
                                            break;
                                        case 6:
                                            // 视频下载成功
                                            model.setStatus(6);
                                            model.setProgress(reported.getProgress());
                                            model.setDownloadPerSize(reported.getDownloadPerSize());
                                            // Each success advances the counter; with totalCount
                                            // 2, the first success shows "2/2" and the second
                                            // makes it 3, which hides the label and reloads the
                                            // list.
                                            completedCount++;//加一步下载
                                            if (downloadingText != null) {
                                                if (completedCount > totalCount) {//下载完成更新数据
                                                    downloadingText.setVisibility(View.GONE);
                                                    if (adapter != null) {
                                                        adapter.items.clear();
                                                        loadDownloadedList();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                } else {
                                                    downloadingText.setVisibility(View.VISIBLE);
                                                    downloadingText.setText("正在下载" + completedCount + "/" + totalCount);
                                                }
                                            }
                                            // After a success is counted the model's status is set
                                            // to 4, the same value case 4 stores.
                                            model.setStatus(4);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
        }
    }
}
