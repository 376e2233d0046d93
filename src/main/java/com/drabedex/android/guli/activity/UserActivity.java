/*
 * Profile screen that shows the stored user's nickname, age and zodiac sign (both derived from the
 * birthday), avatar, points and sex icon. These views are refilled from AppUtils.readUserInfo in
 * every onResume, so changes made on screens opened from here appear on return. At creation it
 * reads the "type" extra and finishes any activity in ActivityStack.activities whose title matches
 * the login, registration, welcome or app-name titles. Clicks open the edit, points-list or
 * BannerActivity screens, or ask before logging out. When entryType is 1, both the back key and
 * the back icon start WelcomeActivity before finishing.
 */
package com.drabedex.android.guli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.WelcomeActivity;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.TaskCallback;

/**
 * @Description:个人中心
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    Context context;
    ImageView backImg;
    TextView rightText;
    RelativeLayout coreLayout, bannerLayout, outLayout;
    ImageView headerImg, sexImg;
    TextView nameText, ageText, starText, coreCountText;
    /**
     * Comes from the "type" intent extra. A value of 1 makes back navigation start
     * WelcomeActivity; any other value, including the default 0, just finishes.
     */
    int entryType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user);
        context = this;
        initViews();
        initData();
        initListeners();
    }


    @Override
    protected void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        rightText = (TextView) findViewById(R.id.right_tv);
        coreLayout = (RelativeLayout) findViewById(R.id.core_rel);
        bannerLayout = (RelativeLayout) findViewById(R.id.banner_rel);
        outLayout = (RelativeLayout) findViewById(R.id.out_rel);
        headerImg = (ImageView) findViewById(R.id.user_header_img);
        sexImg = (ImageView) findViewById(R.id.user_sex_iv);
        nameText = (TextView) findViewById(R.id.user_name_text);
        ageText = (TextView) findViewById(R.id.user_age_text);
        starText = (TextView) findViewById(R.id.user_star_text);
        coreCountText = (TextView) findViewById(R.id.user_core_count_num);
    }

    @Override
    protected void initData() {
        entryType = getIntent().getIntExtra("type", 0);
        // 关闭登录、注册及启动相关的页面
        for (Activity a : ActivityStack.activities) {
            String name = a.getTitle().toString();
            System.out.println("=====" + name);
            if (name.equals("LoginActivity") || name.equals("MobileActivity") || name.equals("RegisterActivity") || name.equals(getResources().getString(R.string.app_name)) || name.equals("WelcomeActivity")) {
                a.finish();
            }
        }
        backImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
        coreLayout.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, not only at creation, so profile edits made
        // elsewhere are shown.
        super.onResume();
        UserEntity userInfo = AppUtils.readUserInfo(context);
        // If no user is stored, every view keeps its current content. Each field overwrites its
        // view only when non-empty, except points, where a missing value shows "0".
        if (userInfo != null) {
            if (userInfo.getBaby_birth() != null && userInfo.getBaby_birth().length() > 0) {
                String birthday = userInfo.getBaby_birth();
                ageText.setText(AppUtils.getAgeFromBirthday(birthday));
                starText.setText(AppUtils.getZodiacSign(birthday));
            }
            if (userInfo.getBaby_nikename() != null && userInfo.getBaby_nikename().length() > 0) {
                nameText.setText(userInfo.getBaby_nikename());
            }
            if (userInfo.getAvater() != null && userInfo.getAvater().length() > 0) {
                String url = userInfo.getAvater();
                // Appending "?t=" and the head_time preference changes the URL string whenever
                // head_time changes. For example, avatar ".../a.jpg" with head_time "123" becomes
                // ".../a.jpg?t=123". The default head image is passed in both drawable positions.
                String headerTime = AppUtils.getStringPref(context, "head_time");
                ImageLoader.loadImage(context, headerImg, url + "?t=" + headerTime, R.drawable.ic_default_head, R.drawable.ic_default_head);
            }
            if (userInfo.getPoint() != null && userInfo.getPoint().length() > 0) {
                coreCountText.setText(userInfo.getPoint());
            } else {
                coreCountText.setText("0");
            }
            if (userInfo.getBaby_sex() != null && userInfo.getBaby_sex().length() > 0) {
                // A parsed 0 shows the male icon and any other number the female icon. A
                // non-numeric value makes parseInt throw NumberFormatException, which this method
                // does not catch.
                if (Integer.parseInt(userInfo.getBaby_sex()) == 0) {
                    sexImg.setImageResource(R.drawable.ic_alive_male);
                } else {
                    sexImg.setImageResource(R.drawable.ic_alive_female);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when the repeat count is 0 means a held back key triggers once. Returning
        // true consumes the event, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (entryType == 1) {
                startActivity(new Intent(context, WelcomeActivity.class));
                finish();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            if (entryType == 1) {
                startActivity(new Intent(context, WelcomeActivity.class));
                finish();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.right_tv) {
            // Opens the profile edit screen; any change it saves is picked up by onResume when
            // this screen returns.
            Intent in = new Intent(context, UserUpdateActivity.class);
            context.startActivity(in);
        } else if (v.getId() == R.id.core_rel) {
            Intent in = new Intent(context, UserCoreListActivity.class);
            context.startActivity(in);
        } else if (v.getId() == R.id.banner_rel) {
            Intent in = new Intent(context, BannerActivity.class);
            context.startActivity(in);
        } else if (v.getId() == R.id.out_rel) {
            // Logout happens only after confirmation. Cancel just dismisses the dialog and leaves
            // the login state unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("是否退出当前帐号");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Sets isLogin to 0 and deletes the stored user before this screen closes.
                    AppUtils.setIntPref(context, 0, "isLogin");
                    AppUtils.deleteUserInfo(context);
                    finish();
                }
            });
            builder.create();
            builder.show();
        }
    }


    /**
     * Required by TaskCallback; no task is started in this class, so there is nothing to handle.
     */
    @Override
    public void onTaskResult(int taskType, int resultType) {
    }

}
