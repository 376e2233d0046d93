/*
 * Builds the "Me" page: it fills the header from the stored login flag and user info, sends each
 * row tap to its own activity, and runs the daily sign-in flow. Tapping the sign label either
 * reopens the sign dialog from stored point records or starts a points lookup task. That task's
 * result picks the day-of-week from server time, keeps the matching sign-in records and opens the
 * dialog. When the dialog finds no record for that day, it submits a sign-in task whose result
 * updates the shown and stored point total. The isSigned flag, pointsList, currentSignDay and the
 * "week" and points preferences carry state between these steps and onResume.
 */
package com.drabedex.android.guli.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.CaptureActivity;
import com.drabedex.android.guli.activity.GuliAllActivity;
import com.drabedex.android.guli.activity.LoginActivity;
import com.drabedex.android.guli.activity.MoreActivity;
import com.drabedex.android.guli.activity.MyDown1Activity;
import com.drabedex.android.guli.activity.RecentlyPlayActivity;
import com.drabedex.android.guli.activity.UserUpdateActivity;
import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.domain.Points;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.proguard.CorePointsTask;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.GenericTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Both background tasks report back through onTaskResult and are told apart by the ids passed to
 * their constructors: 16 for the points lookup and 15 for the sign-in submit.
 */
public class FragmentPageMe extends Fragment implements TaskCallback{
    Context context;
    View rootView;
    TextView countText,pointText,titleSignText;
    CorePointsTask pointsTask;
    AddPointsTask signTask;
    List<Points> pointsList;
    /**
     * signImage1 is only assigned inside showSignDialog, from the dialog's window, so it refers to
     * the views of the most recently built dialog.
     */
    ImageView signImage1,headImage,headBadge;
    TextView signText;
    AlertDialog dialog;
    /**
     * Holds the day-of-week number derived from the server time in the last points lookup, and
     * stays 1 until a lookup succeeds; the value 7 selects the 1000-point image.
     */
    int currentSignDay=1;
    /**
     * Set to true once a record for today is seen or a sign-in succeeds, and cleared only when
     * onResume finds the user logged out (isLogin 0).
     */
    boolean isSigned=false;
    List<ImageView> signList=new ArrayList<>();
    List<ImageView> weekList=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ac_me, null);
        // The activity is kept here because the click listeners, onResume and the task callbacks
        // all use this field rather than calling getActivity again.
        this.context=getActivity();
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //收藏
        RelativeLayout fav_rel= (RelativeLayout) rootView.findViewById(R.id.fav_rel);
        // 下载
        RelativeLayout down_rel=(RelativeLayout) rootView.findViewById(R.id.download_rel);
        //更多
        RelativeLayout more_rel=(RelativeLayout) rootView.findViewById(R.id.more_rel);
        //头像
        ImageButton user_img=(ImageButton) rootView.findViewById(R.id.user_rel);
        //古力
        LinearLayout app_lin=(LinearLayout) rootView.findViewById(R.id.app_lin);
		// The entry is hidden at once, while its click listener below is still attached.
		app_lin.setVisibility(View.GONE);
        app_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(context,GuliAllActivity.class);
                startActivity(intent);
			}
		});
        //商城
        RelativeLayout shop_relate=(RelativeLayout) rootView.findViewById(R.id.shop_rel);
        shop_relate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(),CommonWebActivity.class);
                intent2.putExtra("url","https://detail.m.tmall.com/item.htm?id=40414731208");
                startActivity(intent2);
            }
        });
        //扫一扫
        RelativeLayout scan_relate=(RelativeLayout) rootView.findViewById(R.id.scan_code_relate);
        scan_relate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of 0 means logged out and leads to the login screen; any other value
                // opens the scanner only when stored user info can be read, and otherwise the tap
                // does nothing.
                int flags=AppUtils.getIntPref(context,"isLogin");
                if(flags!=0){
                    UserEntity user= AppUtils.readUserInfo(context);
                    if(user!=null&&!user.equals("")){
                        Intent intent2 = new Intent(context,CaptureActivity.class);
                        startActivity(intent2);
                    }
                }else{
                    AppUtils.setIntPref(context,0,"isLogin");
                    Intent intent2 = new Intent(context,LoginActivity.class);
                    startActivity(intent2);
                }
            }
        });
        //积分banner
        RelativeLayout banner_rel=(RelativeLayout) rootView.findViewById(R.id.banner_rel);

        // This one list object is cleared and refilled on every points lookup result, so the list
        // written to preferences and handed to showSignDialog is always this instance.
        pointsList =new ArrayList<>();
        headImage=(ImageView) rootView.findViewById(R.id.user_header_img);
        signText=(TextView)rootView.findViewById(R.id.sign_iv);
        countText=(TextView) rootView.findViewById(R.id.user_count_num);
        pointText=(TextView) rootView.findViewById(R.id.user_point);
        headBadge=(ImageView) rootView.findViewById(R.id.imageView16);
        signText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSigned alone does not open the dialog: the stored records are checked again
                // against the start of today. For example, a stored update_time at or after
                // today's timestamp shows the cached dialog with no network call, while only older
                // records, an empty list, or isSigned false all fetch fresh records from the
                // server.
                if(isSigned){
                    List<Points> plist = AppUtils.readPoints(context);
                    if(plist!=null&&plist.size()>0){
                        boolean isSignToday=false;//今天是否签到过
                        for(Points points:plist){
                            if(Integer.valueOf(points.getUpdate_time())>=Integer.valueOf(AppUtils.getTodayTimestamp())){
                                isSignToday=true;
                            }
                        }
                        if(isSignToday) {
                            // The "week" preference is the currentSignDay saved by the last
                            // successful points lookup.
                            int curSignDay=AppUtils.getIntPref(context,"week");
                            showSignDialog(curSignDay,plist);
                        }else{
                            startPointsTask();
                        }
                    }else{

                        startPointsTask();
                    }
                }else{
                    startPointsTask();
                }

            }
        });
        //个人信息
        user_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users, with flag 0, are sent to login, and everyone else goes to the
                // profile edit screen.
                int flags=AppUtils.getIntPref(context,"isLogin");
                if(flags==0) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, UserUpdateActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        //收藏
        fav_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RecentlyPlayActivity.class);
                context.startActivity(intent);
            }
        });
        //下载+管理
        down_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MyDown1Activity.class);
                context.startActivity(intent);
            }
        });
        //积分任务
        banner_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //设置
        more_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MoreActivity.class);
                context.startActivity(intent);
            }
        });

    }
    private void markSignDay(int day){
    }
    /**
     * This does nothing when no dialog has been built yet.
     */
    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    void showSignDialog(int currentSignDay,List<Points> plist) {

        // The dialog is shown before its window content is set, because AlertDialog installs its
        // own layout when first shown, so setting dialog_sign afterwards replaces it. The views
        // below can only be found after that.
        dialog = new AlertDialog.Builder(getActivity(),R.style.dialogTheme).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_sign);
        titleSignText=(TextView)window.findViewById(R.id.title_sign_tv);
        signImage1=(ImageView)window.findViewById(R.id.sign_num_1);

        markSignDay(currentSignDay);

        TextView okText=(TextView)window.findViewById(R.id.ok_btn);
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        //如果有积分记录且是签到
        if(plist.size()>0){
            boolean sign_flag=false;//签到标识

            for(Points points:plist){
                // Each record's update_time is turned into a day-of-week and compared with the
                // current day number.
                if(currentSignDay==AppUtils.getDayOfWeek(points.getUpdate_time())){
                    //同一天内是签到还是累计签到
                    sign_flag=true;

                }
            }
            if(sign_flag){
                isSigned=true;
                titleSignText.setText("已经签到");
                AppUtils.showToast("亲,今天已经签到",context);
                // Seven records, meaning today's plus six earlier ones, switch the dialog's reward
                // image to 1000.
                if(plist.size()==7) {
                    signImage1.setImageResource(R.drawable.num_1000);
                }
                signText.setText("已签到");
            }else{
                //无记录
                if(plist.size()==6) {
                    submitSign("连续7天签到送积分1000","1000");
                }else if(plist.size()<=6){
                    submitSign("每天签到送积分40","40");
                }
            }

        }else{
            // With no records at all, the first sign-in always claims the 40-point reward.
            markSignDay(currentSignDay);
            submitSign("每天签到送积分40","40");
        }
    }

    class SignClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            // The view tag is read as an int: 100 logs the daily message and any other number logs
            // the 7-day message, while a non-numeric tag throws NumberFormatException.
            int tagPoint=Integer.parseInt(String.valueOf(view.getTag()));
            if(tagPoint==100){
                Log.w("======","===每天签到送积分40===");
            }else{
                Log.w("======","===连续7天签到送积分1000===");
            }
        }
    }

    void startPointsTask() {
        // Id 16 sends the result to the lookup branch of onTaskResult, which reads pointsTask
        // again, so this field must still hold the task that reported.
        pointsTask = new CorePointsTask(this, context, 16);
        pointsTask.setShowProgress(true);
        pointsTask.execute();
    }
    void submitSign(String text,String point) {
        // Both strings are passed to execute as the description and point amount, and id 15 sends
        // the result to the submit branch, which reads signTask.
        signTask = new AddPointsTask(this, context, 15);
        signTask.setShowProgress(true);
        signTask.execute(text,point);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the page becomes visible again, so logging in, editing the profile or
        // signing in on another screen is shown here without extra wiring.
        int flags = AppUtils.getIntPref(context, "isLogin");
        if (flags == 0) {
            isSigned=false;
            headImage.setImageResource(R.drawable.ic_default_head);
            headBadge.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            countText.setText("登录/注册");
            pointText.setText("登录/注册账号赚取积分");
        }else{
            UserEntity entity=AppUtils.readUserInfo(context);
            if(entity!=null) {
                if (entity.getPoint() != null && entity.getPoint().length() > 0) {
                    pointText.setVisibility(View.VISIBLE);
                    pointText.setText("当前积分：" + entity.getPoint());
                } else {
                    pointText.setVisibility(View.VISIBLE);
                    pointText.setText("当前积分：0");
                }
                if (entity.getBaby_nikename() != null && entity.getBaby_nikename().length() > 0) {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(entity.getBaby_nikename());
                } else {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(context.getResources().getString(R.string.nice_name_text));
                }
                if (entity.getAvater() != null && entity.getAvater().length() > 0) {
                    // Appending the stored head_time gives a different URL for the same avatar
                    // whenever that value changes, and the default head is used both while loading
                    // and on failure.
                    ImageLoader.loadImage(context, headImage, entity.getAvater() + "?t=" + AppUtils.getStringPref(context, "head_time"), R.drawable.ic_default_head, R.drawable.ic_default_head);
                    headBadge.setVisibility(View.GONE);
                }
                signText.setVisibility(View.VISIBLE);
                // Records are only checked once a lookup has stored a positive day, and this loop
                // can only set isSigned, never clear it, so an earlier true survives here.
                if(AppUtils.getIntPref(context,"week")>0) {
                    List<Points> plist = AppUtils.readPoints(context);
                    if(plist!=null&&plist.size()>0){

                        for(Points points:plist){
                            if(Integer.valueOf(points.getUpdate_time())>=Integer.valueOf(AppUtils.getTodayTimestamp())){
                                isSigned=true;
                            }
                        }
                    }
                }

                if(isSigned){
                    signText.setText("已签到");
                }else{
                    signText.setText("签到");
                }

            } else {
                // The flag says logged in but no user info can be read, so the flag is reset to 0
                // and the logged-out header is shown.
                AppUtils.setIntPref(context,0,"isLogin");
                headImage.setImageResource(R.drawable.ic_default_head);
                signText.setVisibility(View.GONE);
                countText.setText("登录/注册");
                pointText.setText("登录/注册账号赚取积分");
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onTaskResult(int taskId, int result) {
        try {
            if (taskId == 16) {
                if (result == GenericTask.SUCCESS) {
                    String echoTime=pointsTask.getServerTime();
                    List<Points> allPoints=pointsTask.getResult();
                    // The day number comes from the server's time rather than the device clock, so
                    // a wrong phone date does not shift the sign-in day.
                    currentSignDay=AppUtils.getDayOfWeek(echoTime);
                    // With a null or empty list, pointsList stays empty, so no earlier records are
                    // saved or shown again.
                    pointsList.clear();
                    if(allPoints!=null&&allPoints.size()>0) {
                        // The cutoff is derived from currentSignDay and the server time, and only
                        // records at or after it are kept, compared as parsed integers.
                        String startTime=AppUtils.getTimestampDaysAgo(currentSignDay,echoTime);//获取签到起始时间戳

                        for (Points points : allPoints) {
                            // Only records whose oper text contains the sign-in marker 签到 count
                            // toward the sign-in total; other point operations are dropped.
                            if(points.getOper().contains("签到")) {
                                if (Integer.valueOf(points.getUpdate_time()) >= Integer.valueOf(startTime)) {
                                    pointsList.add(points);
                                }
                            }
                        }
                    }
                    // Saving the day and the filtered records lets onResume and the sign label's
                    // click handler decide "signed today" later without a network call.
                    AppUtils.setIntPref(context,currentSignDay,"week");
                    AppUtils.writePoints(context, pointsList);
                    showSignDialog(currentSignDay,pointsList);
                }else if(result == GenericTask.NO_NETWORK){
                    Toast.makeText(context, R.string.no_net_tip,Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context,"连接失败...",Toast.LENGTH_SHORT).show();
                }
            } else if (taskId == 15) {
                if (result == GenericTask.SUCCESS) {
                    // The total returned by the server replaces both the shown points and the
                    // points in the stored user info, which is written back through Gson so
                    // onResume shows the same value.
                    String total_point = signTask.getResult().getData().getPoint();
                    pointText.setText("当前积分：" + total_point);
                    //更新积分
                    UserEntity entity = AppUtils.readUserInfo(context);
                    entity.setPoint(total_point);
                    Gson gson = new GsonBuilder().create();
                    AppUtils.saveUserInfo(context, gson, entity);
                    // On the seventh day the dialog image switches to the 1000-point reward, using
                    // the image view of the dialog that sent this request.
                    if (currentSignDay == 7) {
                        signImage1.setImageResource(R.drawable.num_1000);
                    }
                    signText.setText("已签到");
                    isSigned=true;
                }else if(result == GenericTask.NO_NETWORK){
                    Toast.makeText(context, R.string.no_net_tip,Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context,"连接失败...",Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
