/*
 * Runs a one-at-a-time download queue. startDownload sends an intent, and onStartCommand turns it
 * into a FileModel. enqueue then checks the network, creates the row if needed, marks it waiting
 * and hands a Task to the single worker thread. TASKS is shared by both threads: it blocks a
 * second request for a url that is already waiting or running, and stopDownload uses it to find
 * the Task and raise its flag. Each Task saves resume data and status as it goes and sends every
 * change to local receivers of ACTION_EVENT.
 */
package com.drabedex.android.guli.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.FileModelEvent;
import com.drabedex.android.guli.domain.ThreadInfo;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another into the chosen storage folder. Each download resumes from its
 * ThreadInfo row, writes status (1 waiting, 3 downloading, 4 stopped, 5 error, 6 finished) and
 * progress to its FileModel row, and reports through a local broadcast.
 */
public class DownloadService extends Service {
    public static final String ACTION_EVENT = "com.drabedex.android.guli:action_alert_show";
    private static final String ACTION_START = "com.drabedex.android.guli:download_start";
    /** One worker: the other downloads wait in status 1. */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    /** Waiting or running downloads by url. */
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<String, Task>();

    public static void startDownload(Context ctx, int position, String url, FileModel model) {
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("position", position);
        intent.putExtra("url", url);
        intent.putExtra("model", model);
        ctx.startService(intent);
    }

    /**
     * Removing the entry first lets a later startDownload for the same url queue again at once. A
     * running Task sees the flag at its next read and records status 4; a waiting Task returns as
     * soon as it starts.
     */
    public static void stopDownload(Context ctx, String url) {
        Task task = TASKS.remove(url);
        if (task != null) {
            task.stopped = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            FileModel model = (FileModel) intent.getSerializableExtra("model");
            if (model == null) {
                model = new FileModel();
            }
            model.setUrl(url);
            enqueue(getApplicationContext(), model);
        }
        return START_NOT_STICKY;
    }

    private static void enqueue(Context ctx, FileModel model) {
        String url = model.getUrl();
        if (url == null || TASKS.containsKey(url)) {
            return;
        }
        // Off Wi-Fi and with isListDown false, receivers get "ACTION_ALERT_SHOW" with the model,
        // and nothing is queued or written.
        if (!NetworkUtil.isWifi(ctx) && !AppUtils.isListDown(ctx)) {
            send(ctx, model, "ACTION_ALERT_SHOW");
            return;
        }
        // A url without a row gets one, marked as a download (states 0) at progress 0 and stamped
        // with the current time in milliseconds; an existing row is left as it is.
        if (!DbFacade.exists(ctx, url)) {
            model.setStates(0);
            model.setProgress(0);
            model.setUpdateTime(System.currentTimeMillis() + "");
            DbFacade.insert(ctx, model);
        }
        Task task = new Task(ctx, model);
        TASKS.put(url, task);
        DbFacade.updateState(ctx, url, 1);
        task.report(1, Math.max(model.getProgress(), 0), "");
        QUEUE.execute(task);
    }

    /** The folder of the storage location chosen in DownSaveActivity. */
    public static File downloadDir(Context ctx) {
        return new File(AppUtils.getDownloadDir(ctx));
    }

    private static void send(Context ctx, FileModel model, String msg) {
        FileModelEvent event = new FileModelEvent();
        event.setTag("2");
        event.setMsg(msg);
        event.setFileModel(model);
        Intent intent = new Intent(ACTION_EVENT);
        intent.putExtra("extra_tag", event);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * One download, run once by QUEUE. stopped is volatile because stopDownload sets it from
     * another thread while run reads it.
     */
    private static class Task implements Runnable {
        final Context ctx;
        final FileModel model;
        final String url;
        volatile boolean stopped;

        Task(Context ctx, FileModel model) {
            this.ctx = ctx;
            this.model = model;
            this.url = model.getUrl();
        }

        /** Sends a snapshot, so that later changes do not reach a receiver that reads it late. */
        void report(int status, int progress, String speed) {
            FileModel m = new FileModel();
            m.setUrl(url);
            m.setName(model.getName());
            m.setConid(model.getConid());
            m.setCatid(model.getCatid());
            m.setStatus(status);
            m.setProgress(progress);
            m.setDownloadPerSize(speed);
            send(ctx, m, "ACTION_DOWNLOAD_BROAD_CAST");
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            ThreadInfo info;
            long done = 0;
            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                // The name is derived from the url alone, so the same url always maps to the same
                // file, and a resumed download continues in it.
                File file = new File(downloadDir(ctx), AppUtils.md5(url) + ".mp4");
                List<ThreadInfo> saved = DbFacade.loadThreads(ctx, url);
                if (saved.isEmpty()) {
                    info = new ThreadInfo();
                    info.setId(0);
                    info.setTag(url);
                    info.setUri(url);
                    DbFacade.saveThread(ctx, info);
                } else {
                    info = saved.get(0);
                    // Never resumes past the bytes actually on disk. With finished at 5,000,000
                    // and a 3,000,000-byte file, it resumes at 3,000,000; a missing file (length
                    // 0) restarts from the beginning.
                    done = Math.min(info.getFinished(), file.length());
                }
                DbFacade.updateState(ctx, url, 3);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // 200 means the server ignored the range and is sending the whole file, so writing
                // starts over at 0. 206 keeps done, and any other code takes the error path to
                // status 5.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = conn.getContentLengthLong();
                // Example: resuming at 3,000,000 with a 206 body of 7,000,000 bytes gives a total
                // of 10,000,000. An unknown length keeps total at -1, so percent stays 0.
                long total = length < 0 ? -1 : done + length;
                report(3, percent(done, total), "0KB/s");
                file.getParentFile().mkdirs();
                out = new RandomAccessFile(file, "rw");
                // Cuts off any bytes beyond the resume point, such as a stale tail or, after a
                // 200, the whole old file, before writing continues at done.
                out.setLength(done);
                out.seek(done);
                in = conn.getInputStream();
                byte[] buf = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastDone = done;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (stopped) {
                        DbFacade.updateThreadProgress(ctx, url, info.getId(), done);
                        DbFacade.updateState(ctx, url, 4);
                        report(4, percent(done, total), "");
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 500) {
                        int p = percent(done, total);
                        DbFacade.updateThreadProgress(ctx, url, info.getId(), done);
                        DbFacade.updateProgress(ctx, url, p);
                        // Integer KB/s: 512,000 bytes in 500 ms gives 512,000 * 1000 / 500 / 1024
                        // = 1000KB/s.
                        report(3, p, (done - lastDone) * 1000 / (now - lastTime) / 1024 + "KB/s");
                        lastTime = now;
                        lastDone = done;
                    }
                }
                if (total >= 0 && done < total) {
                    throw new IOException("connection closed at " + done + " of " + total);
                }
                DbFacade.updateProgress(ctx, url, 100);
                DbFacade.updateState(ctx, url, 6);
                DbFacade.deleteDownloadRecord(ctx, url);
                report(6, 100, "");
            } catch (Exception e) {
                if (!stopped) {
                    // Uses id 0, the id a new record gets, because info is not definitely assigned
                    // in this block. After a stop, nothing is written or sent here.
                    DbFacade.updateThreadProgress(ctx, url, 0, done);
                    DbFacade.updateState(ctx, url, 5);
                    report(5, 0, "");
                }
            } finally {
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
                // The two-argument remove drops the entry only if it still maps to this Task, so a
                // newer Task queued for the same url after stopDownload stays in TASKS.
                TASKS.remove(url, this);
            }
        }

        /** 0..99 while running; 100 is written only once the file is whole. */
        private static int percent(long done, long total) {
            // Example: 9,990,000 of 10,000,000 gives 99, and so does a complete 10,000,000; a
            // total of 0 or -1 gives 0.
            return total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
        }

        private static void close(java.io.Closeable c) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
