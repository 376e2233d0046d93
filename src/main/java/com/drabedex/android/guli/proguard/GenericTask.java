/*
 * Base of the server tasks. onPreExecute runs on the main thread and may show a dialog;
 * doInBackground checks the network and calls the subclass's run; onPostExecute closes the dialog
 * and passes the code to the callback. Subclasses build requests with get, post or postAsUser, and
 * all three go through call, which parses the JSON body and records its msg in message. The
 * helpers isOk, data, listOf and toResponse read the reply, and run stores what it found in result
 * before returning a code.
 */
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drabedex.android.guli.domain.UserEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The common base of the server tasks: runs one call in the background and reports
 * onTaskResult(taskId, result) on the main thread: 1 ok, 7 no network, 0 failed, or a task's own refusal code.
 * The task's data is read afterwards with getResult().
 */
public abstract class GenericTask<R> extends AsyncTask<Object, Integer, Integer> {
    /**
     * Subclasses return their own extra codes, such as 3 or 6, alongside these three.
     */
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int NO_NETWORK = 7;

    protected final Context context;
    private final TaskCallback callback;
    private final int taskId;
    /**
     * Must be set before execute, because onPreExecute reads it.
     */
    private boolean showProgress;
    private ProgressDialog progressDialog;
    /**
     * Written by run on the background thread and read by the caller after onTaskResult, which
     * onPostExecute calls on the main thread.
     */
    protected R result;
    /**
     * Overwritten on every call, so after several calls in one run it holds the last reply's msg,
     * or null when that reply had none.
     */
    protected String message;

    public GenericTask(TaskCallback callback, Context context, int taskId) {
        this.callback = callback;
        this.context = context;
        this.taskId = taskId;
    }

    /** Whether a progress dialog shows while the task runs. */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public R getResult() {
        return result;
    }

    /** The server's message of the last reply. */
    public String getMessage() {
        return message;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs an Activity that is not finishing; with an application context or a
        // finishing activity no dialog is shown. The dialog can be cancelled by the user.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "加载中...", true, true);
        }
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // The network check runs before run, so run is never invoked while offline.
        if (!NetworkUtil.isConnected(context)) {
            return NO_NETWORK;
        }
        try {
            return run(params);
        } catch (Exception e) {
            LogUtil.debug(getClass().getSimpleName() + " failed: " + e);
            return FAIL;
        }
    }

    /** The call itself, in the background; returns the result code. */
    protected abstract int run(Object... params) throws Exception;

    @Override
    protected void onPostExecute(Integer code) {
        // isShowing skips a dialog that the user has already cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onTaskResult(taskId, code);
        }
    }

    /** GET path?query under the base URL. */
    protected JsonObject get(String pathAndQuery) throws IOException {
        return call(new Request.Builder().url(AppConfig.url(context, pathAndQuery)).build());
    }

    /** Form POST of name/value pairs to path under the base URL. */
    protected JsonObject post(String path, String... nameValues) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        // Pairs are read two at a time, so a trailing name without a value is dropped. A repeated
        // name keeps its last value in the position of its first use.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            form.put(nameValues[i], nameValues[i + 1]);
        }
        return call(new Request.Builder().url(AppConfig.url(context, path)).post(HttpClient.form(form)).build());
    }

    /** Like post, signed with the stored user's uid and password; null when no user is stored. */
    protected JsonObject postAsUser(String path, String... nameValues) throws IOException {
        UserEntity user = AppUtils.readUserInfo(context);
        if (user == null) {
            return null;
        }
        // Credentials go first, so a caller that passes uid or password again overrides them,
        // because the later put wins.
        String[] all = new String[nameValues.length + 4];
        all[0] = "uid";
        all[1] = user.getUid();
        all[2] = "password";
        all[3] = user.getPassword();
        System.arraycopy(nameValues, 0, all, 4, nameValues.length);
        return post(path, all);
    }

    protected JsonObject call(Request request) throws IOException {
        // try-with-resources closes the response, and the body is read in full inside it.
        try (Response response = HttpClient.client().newCall(request).execute()) {
            // A non-2xx status throws, and doInBackground turns that into FAIL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // A body that is not a JSON object throws here, which also ends as FAIL, and message
            // then keeps its earlier value.
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            message = reply.has("msg") ? reply.get("msg").getAsString() : null;
            return reply;
        }
    }

    protected static boolean isOk(JsonObject reply) {
        // retcode is compared as text, so both a numeric 0 and the string "0" pass; a null reply,
        // a missing key or any other value fails.
        return reply != null && reply.has("retcode") && "0".equals(reply.get("retcode").getAsString());
    }

    /** reply.data.name as T (null when absent). */
    protected static <T> T data(JsonObject reply, String name, Type type) {
        JsonElement data = reply.get("data");
        // For {"data":{"list":[]}}, data(reply, "list", ...) gives an empty list. A missing data
        // element, a data element that is not an object, or a missing list key gives null.
        if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has(name)) {
            return null;
        }
        return GsonProvider.getGson().fromJson(data.getAsJsonObject().get(name), type);
    }

    protected static <T> Type listOf(Class<T> cls) {
        // Builds List<cls> at run time so that Gson keeps the element type instead of producing
        // maps.
        return TypeToken.getParameterized(List.class, cls).getType();
    }

    protected static ApiResponse toResponse(JsonObject reply) {
        // Serialises the reply back to text and lets ApiResponse.parse read it into its own typed
        // form.
        return ApiResponse.parse(reply.toString());
    }

    /** Stores the user of an ok reply as the logged-in user. */
    protected void saveUser(ApiResponse response) throws IOException {
        // A reply without data or without a user leaves the stored user untouched.
        if (response.getData() != null && response.getData().getUser() != null) {
            AppUtils.saveUserInfo(context, GsonProvider.getGson(), response.getData().getUser());
        }
    }
}
