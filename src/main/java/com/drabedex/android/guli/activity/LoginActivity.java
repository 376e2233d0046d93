/*
 * Signs a user in. onCreate registers the screen in ActivityStack and runs the BaseActivity hooks.
 * The confirm button checks the phone number and password and starts a LoginTask, which reports
 * back through onTaskResult. onDestroy takes the screen off the stack again, so MyApplication.exit
 * sees only open screens.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.TaskCallback;

/**
 * 登录: phone and password. On success the user is stored, isLogin is 1 and the screen closes with
 * RESULT_OK (callers start it for result 100). Links to registration and password reset (MobileActivity).
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    Context context;
    ImageView backImg;
    TextView titleView, okBtn, registerText, forgetText;
    EditText phoneEdit, passwordEdit;
    /**
     * Kept so that onTaskResult can read the message of a failed attempt.
     */
    LoginTask loginTask;
    /**
     * The caller's "type" extra, 0 when absent, passed on unchanged to MobileActivity.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        setTitle("LoginActivity");
        ActivityStack.addActivity(this);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        registerText = (TextView) findViewById(R.id.register_tv);
        forgetText = (TextView) findViewById(R.id.forget_tv);
        phoneEdit = (EditText) findViewById(R.id.phone_number_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 0);
        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("登录");
    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.register_tv || v.getId() == R.id.forget_tv) {
            Intent intent = new Intent(context, MobileActivity.class);
            // "types" is 1 for the register link and 0 for the forgotten-password link, so the two
            // links differ only in this extra.
            intent.putExtra("types", v.getId() == R.id.register_tv ? 1 : 0);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (v.getId() == R.id.ok_btn) {
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // An invalid number stops here with focus back on the phone field, and no task starts.
            if (!AppUtils.validatePhoneNumber(context, phone)) {
                phoneEdit.requestFocus();
                return;
            }
            // Only emptiness is checked; after trimming, a password made only of spaces counts as
            // empty.
            if (password.length() == 0) {
                AppUtils.showToast("请输入密码", context);
                passwordEdit.requestFocus();
                return;
            }
            // Each tap makes a new task with id 5 and overwrites the field, so onTaskResult reads
            // the message of the latest one.
            loginTask = new LoginTask(this, context, 5);
            loginTask.setShowProgress(true);
            // Phone first, then password: run reads the params in this order.
            loginTask.execute(phone, password);
        }
    }

    @Override
    public void onTaskResult(int taskId, int result) {
        if (result == GenericTask.SUCCESS) {
            // isLogin is stored as 1 before closing, and RESULT_OK tells a caller that started
            // this screen for a result that sign-in worked.
            AppUtils.setIntPref(context, 1, "isLogin");
            AppUtils.showToast("登录成功", context);
            setResult(RESULT_OK);
            finish();
        } else if (result == GenericTask.NO_NETWORK) {
            AppUtils.showToast("没有可用的网络,请检查网络后操作!", context);
        } else {
            // Any other result shows the task's message, or the fallback text when that message is
            // null or empty.
            String msg = loginTask.getMessage();
            AppUtils.showToast(msg != null && msg.length() > 0 ? msg : "登录失败", context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /** POST app/user/login {mobile, password}: stores the user of an ok reply. 1 ok, 7 no network, 0 refused. */
    static class LoginTask extends GenericTask<ApiResponse> {
        LoginTask(TaskCallback callback, Context context, int taskId) {
            super(callback, context, taskId);
        }

        @Override
        protected int run(Object... params) throws Exception {
            // The parsed reply is stored in the task's result field before it is checked.
            result = toResponse(post("app/user/login", "mobile", (String) params[0], "password", (String) params[1]));
            // Any retcode other than "0", including null, counts as FAIL, and the user is not
            // saved.
            if (!"0".equals(result.getRetcode())) {
                return FAIL;
            }
            saveUser(result);
            return SUCCESS;
        }
    }
}
