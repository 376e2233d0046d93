/*
 * Posts a form built from already-encoded name/value pairs with HttpClient's shared OkHttp client
 * and delivers the result on the main thread. The network call runs synchronously on the caller's
 * thread. Only the listener call is posted through a main-looper Handler, so both success and
 * failure arrive on the UI thread.
 */
package com.drabedex.android.guli.proguard;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** A form POST whose text reply (or failure) is handed to the listener on the main thread. */
public class HttpHelper {

    public static class RequestParam {
        final String name;
        final String value;

        public RequestParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public interface ResponseListener<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    /**
     * Bound to the main looper, so Runnables posted from the worker thread run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Blocking: call it off the main thread. Values are sent as given (already encoded). */
    public static void post(String url, List<RequestParam> params, final ResponseListener<String> listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (RequestParam p : params) {
            // addEncoded does no escaping, so characters such as & or = in a value must already be
            // percent-encoded by the caller.
            form.addEncoded(p.name, p.value);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // try-with-resources closes the response on every path, including the thrown status error.
        try (Response response = HttpClient.client().newCall(request).execute()) {
            // A non-2xx status such as 404 becomes IOException("HTTP 404") and takes the failure
            // path below.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The body is read into a String here, while the response is still open, because it
            // can't be read after the try closes it.
            final String body = response.body().string();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(body);
                }
            });
        } catch (final IOException e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }
    }
}
