/*
 * Lets the user pick one sleep-timer option (15分, 30分, 45分 or 60分, or 3首, 5首 or 10首) and stores
 * the chosen label as the string preference "sleep_time_video". onCreate sets the layout, then
 * calls initViews, initData and initListeners in that order, because initData needs the bound
 * views. initData reads the preference back to restore the check mark. Each row click writes a new
 * label and moves the mark. selectOption is the single place that turns an option number into
 * exactly one visible image.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.proguard.AppUtils;

/**
 * @Description:睡眠时间设置
 */
public class SleepTimeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate; the preference, toast and listener calls use it as their
     * Context.
     */
    Context context;
    ImageView backImg;
    TextView titleText;
    /**
     * Seven clickable rows in display order; each pairs with the image at the same position in the
     * next declaration, and option numbers 1 to 7 follow this order.
     */
    private LinearLayout minute15Layout, minute30Layout, minute45Layout, minute60Layout, sing3Layout, sing5Layout, sing10Layout;
    private ImageView image15Minute, image30Minute, image45Minute, image60Minute, image3Sing, image5Sing, image10Sing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks only in the current
        // content view.
        setContentView(R.layout.activity_sleep_time);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        titleText = (TextView)findViewById(R.id.tv_title);
        minute15Layout = (LinearLayout) findViewById(R.id.linearlayout_15_minute);
        minute30Layout = (LinearLayout) findViewById(R.id.linearlayout_30_minute);
        minute45Layout = (LinearLayout) findViewById(R.id.linearlayout_45_minute);
        minute60Layout = (LinearLayout) findViewById(R.id.linearlayout_60_minute);
        sing3Layout = (LinearLayout) findViewById(R.id.linearlayout_3_sing);
        sing5Layout = (LinearLayout) findViewById(R.id.linearlayout_5_sing);
        sing10Layout = (LinearLayout) findViewById(R.id.linearlayout_10_sing);

        image15Minute = (ImageView) findViewById(R.id.image_15_minute);
        image30Minute = (ImageView) findViewById(R.id.image_30_minute);
        image45Minute = (ImageView) findViewById(R.id.image_45_minute);
        image60Minute = (ImageView) findViewById(R.id.image_60_minute);
        image3Sing = (ImageView) findViewById(R.id.image_3_sing);
        image5Sing = (ImageView) findViewById(R.id.image_5_sing);
        image10Sing = (ImageView) findViewById(R.id.image_10_sing);
    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(this);
        minute15Layout.setOnClickListener(this);
        minute30Layout.setOnClickListener(this);
        minute45Layout.setOnClickListener(this);
        minute60Layout.setOnClickListener(this);
        sing3Layout.setOnClickListener(this);
        sing5Layout.setOnClickListener(this);
        sing10Layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleText.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        titleText.setText("睡眠时间");
        // The stored value is the exact label that onClick wrote, such as "30分"; null or empty
        // means no choice has been saved yet.
        String sleep_time_video = AppUtils.getStringPref(context, "sleep_time_video");
        // No saved choice marks option 1 by default. A stored string that matches none of the
        // seven labels calls selectOption not at all, so the images keep whatever visibility the
        // layout gave them.
        if (sleep_time_video == null || sleep_time_video.equals("") || sleep_time_video.equals("15分")) {
            selectOption(1);
        } else if (sleep_time_video.equals("30分")) {
            selectOption(2);
        } else if (sleep_time_video.equals("45分")) {
            selectOption(3);
        } else if (sleep_time_video.equals("60分")) {
            selectOption(4);
        } else if (sleep_time_video.equals("3首")) {
            selectOption(5);
        } else if (sleep_time_video.equals("5首")) {
            selectOption(6);
        } else if (sleep_time_video.equals("10首")) {
            selectOption(7);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row case does three things in order: it moves the mark, saves its label and shows a
        // toast. The saved label must equal the string initData compares against, or the choice
        // will not be restored on the next visit.
        switch (v.getId()) {
            case R.id.back_img:
                // Back only closes the screen and leaves the stored choice unchanged.
                finish();
                break;
            case R.id.linearlayout_15_minute:
                selectOption(1);
                // In these calls the value comes before the key; the key is the same
                // "sleep_time_video" that initData reads.
                AppUtils.setStringPref(context, "15分", "sleep_time_video");
                AppUtils.showToast("你选择定时15分钟", context);
                break;
            case R.id.linearlayout_30_minute:
                selectOption(2);
                AppUtils.setStringPref(context, "30分", "sleep_time_video");
                AppUtils.showToast("你选择定时30分钟", context);
                break;
            case R.id.linearlayout_45_minute:
                selectOption(3);
                AppUtils.setStringPref(context, "45分", "sleep_time_video");
                AppUtils.showToast("你选择定时45分钟", context);
                break;
            case R.id.linearlayout_60_minute:
                selectOption(4);
                AppUtils.setStringPref(context, "60分", "sleep_time_video");
                AppUtils.showToast("你选择定时60分钟", context);
                break;
            case R.id.linearlayout_3_sing:
                selectOption(5);
                AppUtils.setStringPref(context, "3首", "sleep_time_video");
                AppUtils.showToast("你选择定时3首", context);
                break;
            case R.id.linearlayout_5_sing:
                selectOption(6);
                AppUtils.setStringPref(context, "5首", "sleep_time_video");
                AppUtils.showToast("你选择定时5首", context);
                break;
            case R.id.linearlayout_10_sing:
                selectOption(7);
                AppUtils.setStringPref(context, "10首", "sleep_time_video");
                AppUtils.showToast("你选择定时10首", context);
                break;
        }
    }

    /**
     * 查看的选项
     */
    private void selectOption(int option) {
        // All seven marks are hidden first, so at most one is visible afterwards. For example,
        // selectOption(6) hides all seven and then shows only image5Sing. A number outside 1 to 7
        // leaves every mark hidden.
        image15Minute.setVisibility(View.GONE);
        image30Minute.setVisibility(View.GONE);
        image45Minute.setVisibility(View.GONE);
        image60Minute.setVisibility(View.GONE);
        image3Sing.setVisibility(View.GONE);
        image5Sing.setVisibility(View.GONE);
        image10Sing.setVisibility(View.GONE);
        switch (option) {
            case 1:
                image15Minute.setVisibility(View.VISIBLE);
                break;
            case 2:
                image30Minute.setVisibility(View.VISIBLE);
                break;
            case 3:
                image45Minute.setVisibility(View.VISIBLE);
                break;
            case 4:
                image60Minute.setVisibility(View.VISIBLE);
                break;
            case 5:
                image3Sing.setVisibility(View.VISIBLE);
                break;
            case 6:
                image5Sing.setVisibility(View.VISIBLE);
                break;
            case 7:
                image10Sing.setVisibility(View.VISIBLE);
                break;
        }
    }

}
