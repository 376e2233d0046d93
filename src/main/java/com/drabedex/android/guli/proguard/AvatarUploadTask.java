/*
 * Runs in the background through GenericTask: it reads the stored user, posts the given file as an
 * image/png body to app/user/avatar with the user's uid and password in the query, and keeps the
 * parsed reply as the result.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.net.Uri;

import com.drabedex.android.guli.domain.UserEntity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads execute(File) as the stored user's avatar. 1 ok, 7 no network, 0 refused (message in
 * getResult().getMsg()) or no stored user.
 */
public class AvatarUploadTask extends GenericTask<ApiResponse> {
    public AvatarUploadTask(TaskCallback callback, Context context, int taskId) {
        super(callback, context, taskId);
    }

    @Override
    protected int run(Object... params) throws Exception {
        UserEntity user = AppUtils.readUserInfo(context);
        if (user == null) {
            return FAIL;
        }
        // Uid and password travel in the query string, since the request body already carries the
        // raw file.
        String url = Uri.parse(AppConfig.url(context, "app/user/avatar")).buildUpon()
                .appendQueryParameter("uid", user.getUid())
                .appendQueryParameter("password", user.getPassword()).build().toString();
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), (File) params[0]);
        result = toResponse(call(new Request.Builder().url(url).post(body).build()));
        // A retcode other than "0", including a missing one, counts as FAIL. A non-2xx HTTP status
        // throws and ends as FAIL in doInBackground.
        return "0".equals(result.getRetcode()) ? SUCCESS : FAIL;
    }
}
