/*
 * Shows the stored user's avatar and lets the user confirm or cancel a login keyed by the "result"
 * extra. Confirming builds a JSON map of the stored mobile, that result as "code" and the stored
 * password. It encrypts the JSON with AppUtils.desEncrypt, encodes it with CodecUtil, URL-encodes
 * it, and posts it as "data" from a new thread. The response is decoded and decrypted in the
 * reverse order and parsed into LoginResponse. Cancel and every parsed response go back to
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP; the activity joins ActivityStack in onCreate and
 * leaves it in onDestroy.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppConfig;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CodecUtil;
import com.drabedex.android.guli.proguard.HttpHelper;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.JsonUtil;
import com.drabedex.android.guli.proguard.LoginResponse;
import com.drabedex.android.guli.view.CustomToast2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultActivity extends BasesActivity {
    private ImageView avatarView;
    private TextView loginOkView;
    private TextView loginCancelView;
    private Context context;
    private ImageView backImg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        context = this;
        // Paired with removeActivity in onDestroy, so ActivityStack only holds live instances of
        // this screen.
        ActivityStack.addActivity(this);

        Bundle bundle = getIntent().getExtras();
        avatarView = (ImageView) findViewById(R.id.result_image);
        loginOkView = (TextView) findViewById(R.id.text_login_ok);
        loginCancelView = (TextView) findViewById(R.id.text_login_cancel);
        backImg = (ImageView) findViewById(R.id.image_back);

        // Without extras no listeners are set, so the confirm, cancel and back views do nothing.
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent; the value is final so the
            // click listener can capture it.
            final String result = bundle.getString("result");

            // The user record is read once here; its mobile and password are what a confirm click
            // sends.
            final UserEntity userEntity = AppUtils.readUserInfo(context);

            // The avatar is only loaded for a non-empty URL. The stored "head_time" value is
            // appended as a "t" query parameter, and the default head drawable is passed for both
            // image arguments.
            if (userEntity.getAvater() != null && userEntity.getAvater().length() > 0) {
                ImageLoader.loadImage(context, avatarView, userEntity.getAvater() + "?t="
                                + AppUtils.getStringPref(context, "head_time"),
                        R.drawable.ic_default_head, R.drawable.ic_default_head);
            }

            loginOkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The toast is shown on the UI thread before the background work starts.
                    CustomToast2.makeText(context, "正在登录中", Toast.LENGTH_LONG).show();
                    // The request is built and sent off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("mobile", userEntity.getMobile());
                                map.put("code", result);
                                map.put("password", userEntity.getPassword());

                                String json = JsonUtil.toJson(map);
                                CodecUtil codecUtil = new CodecUtil();
                                // Order matters: JSON bytes, then desEncrypt with a fixed key
                                // string, then CodecUtil.encode, then a String, then URL-encoding
                                // as UTF-8. onSuccess undoes the first steps in reverse with the
                                // same key.
                                String data = URLEncoder.encode(new String(codecUtil.encode(AppUtils.desEncrypt(json.getBytes(),
                                        "http://www.vendor.example"))), "UTF-8");

                                List<HttpHelper.RequestParam> params = new ArrayList<HttpHelper.RequestParam>();
                                params.add(new HttpHelper.RequestParam("data", data));

                                // The endpoint is the configured base URL from AppConfig with the
                                // login path appended.
                                HttpHelper.post(AppConfig.getBaseUrl(context) + "app/saoyisao/login_by_code",
                                        params, new HttpHelper.ResponseListener<String>() {
                                            @Override
                                            public void onSuccess(String response) {
                                                CodecUtil codecUtil = new CodecUtil();
                                                String json = AppUtils.desDecryptToString(codecUtil.decode(
                                                        response.getBytes()), "http://www.vendor.example");

                                                // This local result hides the captured "result"
                                                // extra inside the callback.
                                                LoginResponse result = JsonUtil.fromJson(json, LoginResponse.class);
                                                // Success is judged only by the message containing
                                                // the text "登录成功"; both branches open MainActivity,
                                                // and only the toast differs.
                                                if (result.getMsg().contains("登录成功")) {
                                                    AppUtils.showToast("登录成功", context);
                                                    Intent newIntent = new Intent(ResultActivity.this, MainActivity.class);
                                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(newIntent);
                                                } else {
                                                    AppUtils.showToast("登录失败", context);
                                                    Intent newIntent = new Intent(ResultActivity.this, MainActivity.class);
                                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(newIntent);
                                                }
                                            }

                                            @Override
                                            public void onFailure(final Exception e) {
                                                e.printStackTrace();
                                                AppUtils.showToast("登录失败", context);
                                            }
                                        }
                                );
                            } catch (Exception e) {
                                // This catch covers errors while building the request, such as the
                                // checked exception URLEncoder.encode declares; it only prints the
                                // stack trace and gives the user no feedback.
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            });

            loginCancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel sends no request and returns to MainActivity, clearing the activities
                    // above it.
                    Intent newIntent = new Intent(ResultActivity.this, MainActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);
                }
            });

            backImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Back only closes this screen, without going through MainActivity.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
