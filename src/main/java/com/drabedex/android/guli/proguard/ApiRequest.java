/*
 * Resolves its address once, at construction, through AppConfig.url. Each post sends the
 * parameters' body with the app id and secret headers on the shared HttpClient. The reply is
 * parsed with ApiResponse.parse.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A blocking POST of a body to one server address (a path is taken relative to the base URL). The app id and
 * secret go along as headers; json says whether the body is JSON or a form.
 */
public class ApiRequest implements ApiClient {
    private final String url;
    private final String appId;
    private final String appSecret;
    private final boolean json;

    public ApiRequest(String url, String appId, String appSecret, Context context, boolean json) {
        // The address is fixed here, so a later change of the base URL does not reach an existing
        // ApiRequest.
        this.url = AppConfig.url(context, url);
        this.appId = appId;
        this.appSecret = appSecret;
        this.json = json;
    }

    @Override
    public ApiResponse post(RequestParams params) throws ApiException {
        MediaType type = MediaType.parse(json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
        Request request = new Request.Builder().url(url)
                .header("appid", appId).header("appsecret", appSecret)
                .post(RequestBody.create(type, params.getBody() == null ? "" : params.getBody())).build();
        // try-with-resources closes the response on every path; a non-2xx status and any
        // IOException both become ApiException.
        try (Response response = HttpClient.client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("HTTP " + response.code(), null);
            }
            return ApiResponse.parse(response.body().string());
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }
}
