/*
 * Edits the user's nickname. On load it fills the field from the stored user and sets the int
 * preference "baby_nikename_data" to 1 if a nickname existed, or 0 if not. Save rejects empty
 * input and runs NicknameUpdateTask (type 11); on success the returned user is saved locally. If
 * the flag was 0, an AddPointsTask (type 15) is also scheduled 300 ms later. When that task
 * succeeds, loadUserInfo runs again: it writes the returned point total into the stored user and,
 * since a nickname now exists, sets the flag to 1. Both tasks report to onTaskResult, which tells
 * them apart by task type.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.NicknameUpdateTask;
import com.drabedex.android.guli.proguard.TaskCallback;

import java.io.IOException;

/**
 * @Description:用户呢称修改
 */
public class UserUpdateNiceNameActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    Context context;
    ImageView backImg;
    TextView titleText, rightText;
    EditText nameEdit;
    InputMethodManager inputManager;
    NicknameUpdateTask nicknameTask;
    AddPointsTask pointsSyncTask;
    /**
     * Captured from the field when save is clicked; onTaskResult reads this copy rather than the
     * live field text.
     */
    String nickname = "";

    /**
     * 程序入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_update_nicename);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backImg = (ImageView) findViewById(R.id.back_img);
        rightText = (TextView) findViewById(R.id.right_tv);
        nameEdit = (EditText) findViewById(R.id.user_name_et);
    }

    @Override
    protected void initData() {
        backImg.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("更改昵称");
        rightText.setText("保存");
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadUserInfo();
    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }


    /**
     * Called twice: once at startup, when pointsSyncTask is still null so only the nickname and
     * flag part runs, and again after a successful points sync, when the point total is also
     * saved.
     */
    void loadUserInfo() {
        UserEntity infoBean = AppUtils.readUserInfo(context);
        if (infoBean != null) {
            if (infoBean.getBaby_nikename() != null && infoBean.getBaby_nikename().length() > 0) {
                nameEdit.setText(infoBean.getBaby_nikename());
                // Moves the cursor to the end of the loaded nickname.
                nameEdit.setSelection(nameEdit.getText().length());
                // The flag is read in onTaskResult: a value of 0 there is what triggers the
                // first-time points award. If the sync never succeeds, the flag stays 0, and a
                // later save tries the award again.
                AppUtils.setIntPref(context, 1, "baby_nikename_data");
            } else {
                AppUtils.setIntPref(context, 0, "baby_nikename_data");
            }
            if (pointsSyncTask != null) {
                ApiResponse apiResponse = pointsSyncTask.getResult();
                // A retcode of "0" counts as success. Only the point field of the stored user is
                // replaced, and an IOException from saving is printed, not rethrown.
                if (apiResponse != null && apiResponse.getRetcode().equals("0")) {
                    String point = apiResponse.getData().getPoint();
                    Gson gson = new GsonBuilder().create();
                    infoBean.setPoint(point);
                    try {
                        AppUtils.saveUserInfo(context, gson, infoBean);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            // The soft keyboard is asked to hide first; finishing is posted to run 200 ms later
            // rather than immediately.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 200);
        } else if (v.getId() == R.id.right_tv) {
            nickname = nameEdit.getText().toString();
            // Only empty text is rejected; text made only of spaces is submitted.
            if (nickname == null || nickname.length() == 0) {
                AppUtils.showToast("昵称不为空!", context);
                return;
            }
            submitNickname();
        }
    }

    /**
     * 提交昵称
     */
    void submitNickname() {
        nicknameTask = new NicknameUpdateTask(this, context, 11);
        nicknameTask.setShowProgress(true);
        // Only the first argument carries data here; the other four are passed as empty strings.
        nicknameTask.execute(nickname, "", "", "", "");
    }

    /**
     * Runs without a progress dialog, and its result reaches onTaskResult as taskType 15.
     */
    void syncPoints(String reason, String point) {
        pointsSyncTask = new AddPointsTask(this, context, 15);
        pointsSyncTask.setShowProgress(false);
        pointsSyncTask.execute(reason, point);
    }


    @Override
    public void onTaskResult(int taskType, int resultType) {
        // A type 15 result is handled and the method returns here, so it never reaches the type 11
        // branch. Exceptions thrown by loadUserInfo are swallowed.
        if (taskType == 15) {
            if (resultType == GenericTask.SUCCESS) {
                try {
                    loadUserInfo();
                } catch (Exception e) {
                }
            }
            return;
        }
        // Any exception thrown while handling the type 11 result is caught and ignored.
        try {
            if (taskType == 11) {
                if (resultType == GenericTask.SUCCESS) {
                    AppUtils.showToast("修改成功", context);
                    UserEntity infoBean = nicknameTask.getResult().getData().getUser();
                    if (infoBean != null) {
                        if (nickname.length() > 0) {
                            // Example: a user with no stored nickname saves "abc". The flag is 0,
                            // so after 300 ms syncPoints("第一次更新用户昵称", "100") runs. Because the
                            // runnable is posted, saveUserInfo below runs first, and the later
                            // loadUserInfo reads the user with the new nickname.
                            if (AppUtils.getIntPref(context, "baby_nikename_data") == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        syncPoints("第一次更新用户昵称", "100");
                                    }
                                }, 300);
                            }
                        }
                        Gson gson = new GsonBuilder().create();
                        AppUtils.saveUserInfo(context, gson, infoBean);
                    }
                } else if (resultType == GenericTask.NO_NETWORK) {
                    AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
                } else {
                    // The server message is used if it can be read; a missing result or an empty
                    // message falls back to "修改失败".
                    String msg = "";
                    try {
                        msg = nicknameTask.getResult().getMsg();
                    } catch (Exception e) {
                    }
                    if (msg == null || msg.length() == 0) {
                        msg = "修改失败";
                    }
                    AppUtils.showToast(msg, context);
                }
            }
        } catch (Exception e) {
        }
    }

}
