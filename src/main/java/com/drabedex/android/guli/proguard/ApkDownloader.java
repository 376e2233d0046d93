/*
 * Runs OkHttp calls asynchronously on the shared HttpClient and hands each result to an
 * HttpCallback on the main thread. post and download differ only in how enqueue's Body reads the
 * response. post returns the reply text, while download streams the body into a file and reports
 * progress. The last started call is kept so cancel can stop it.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a file with progress, or posts a form; the callback runs on the main thread. */
public class ApkDownloader {

    /** Override what is needed; onFailure does nothing by default. */
    public abstract static class HttpCallback {
        public abstract void onSuccess(String message);

        public void onFailure(String error) {
        }

        public void onProgress(int progress) {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Only the most recent call is held; starting another replaces it, so cancel reaches only the
     * latest. volatile lets a cancel from another thread see the current call.
     */
    private volatile Call call;

    public void cancel() {
        // Read into a local once, so a concurrent replacement cannot change it between the null
        // check and cancel.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /** Form POST; the reply text goes to onSuccess. */
    public void post(String url, Map<String, String> params, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).post(HttpClient.form(params)).build();
        enqueue(request, callback, new Body() {
            @Override
            public String read(ResponseBody body) throws IOException {
                return body.string();
            }
        });
    }

    /** Writes url to file; onProgress gets 0..100, onSuccess the file's path. */
    public void download(Context context, String url, final File file, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).build();
        enqueue(request, callback, new Body() {
            @Override
            public String read(ResponseBody body) throws IOException {
                // contentLength is -1 when the server sends no length, and then every percent is
                // 0.
                long total = body.contentLength();
                long done = 0;
                int shown = -1;
                byte[] buf = new byte[8192];
                // Both streams close when the loop ends or throws.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Percent is computed after each chunk and posted only when it changes.
                        // For a 1,000,000-byte body read in 8192-byte chunks, the first chunk
                        // gives 819200/1000000 = 0 and the second 1638400/1000000 = 1. At most 101
                        // progress posts reach the main thread.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(percent);
                                }
                            });
                        }
                    }
                }
                return file.getPath();
            }
        });
    }

    private interface Body {
        String read(ResponseBody body) throws IOException;
    }

    private void enqueue(Request request, final HttpCallback callback, final Body reader) {
        call = HttpClient.client().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // e.getMessage() may be null; String.valueOf turns it into the text null.
                fail(callback, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, "HTTP " + response.code());
                        return;
                    }
                    // The body is read on OkHttp's worker thread; only the finished result is
                    // posted to the main thread.
                    final String result = reader.read(response.body());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    fail(callback, String.valueOf(e.getMessage()));
                } finally {
                    // The response is closed on every path, including the HTTP error return.
                    response.close();
                }
            }
        });
    }

    private void fail(final HttpCallback callback, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
