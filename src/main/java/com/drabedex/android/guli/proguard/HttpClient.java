/*
 * Sends form-encoded POST requests through one shared OkHttp client with a 10 s connect and 20 s
 * read timeout, resolving the given path with AppConfig.url. getInstance builds a single
 * HttpClient around the application context. post builds the body with form, enqueues the call and
 * relays the outcome to a ResponseCallback on OkHttp's worker thread. HttpHelper reuses the same
 * OkHttp client through client().
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Form POSTs to the server (a path is taken relative to the base URL); the reply comes on a worker thread. */
public class HttpClient {

    /**
     * Both methods run on an OkHttp worker thread, so any UI work must be posted to the main
     * thread by the implementer.
     */
    public interface ResponseCallback {
        void onResponse(Response response) throws IOException;

        void onFailure(IOException e);
    }

    /**
     * Shared by every instance and by HttpHelper, so the connection pool and timeouts are common
     * to all server calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static HttpClient instance;

    private final Context context;

    private HttpClient(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity in
        // the long-lived singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads can't both see null and create two instances; only the first
     * call's context is kept, and later contexts are ignored.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient(context);
        }
        return instance;
    }

    /** The shared OkHttp client of the app's server calls. */
    static OkHttpClient client() {
        return CLIENT;
    }

    static FormBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field rather than skipped, so {a=null} posts a= ;
            // the builder encodes keys and values itself.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return form.build();
    }

    public void post(String url, Map<String, String> params, final ResponseCallback callback) {
        Request request = new Request.Builder().url(AppConfig.url(context, url)).post(form(params)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The finally closes the response even if the callback throws, so the connection
                // is released; callbacks must read the body before returning.
                try {
                    callback.onResponse(response);
                } finally {
                    response.close();
                }
            }
        });
    }
}
