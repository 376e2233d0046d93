/*
 * Shows the user's points history in a RecyclerView. initData sets up the title bar, binds an
 * empty pointsList to a MyCoreAdapter, and starts a CorePointsTask. The task reports to
 * onTaskResult, which refills that same list instance and notifies the adapter. The right-hand
 * "规则" text opens RuleActivity.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.adapter.MyCoreAdapter;
import com.drabedex.android.guli.domain.Points;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CorePointsTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:我的积分列表
 */
public class UserCoreListActivity extends BasesActivity implements View.OnClickListener, TaskCallback {
    Context context;
    ImageView backImg;
    TextView titleText, rightText;
    RecyclerView coreRecycler;
    TextView statusLabel;
    Button statusButton;
    MyCoreAdapter coreAdapter;
    /**
     * Created empty in initData and given to the adapter; onTaskResult clears and refills this
     * same instance instead of assigning a new list.
     */
    List<Points> pointsList;
    CorePointsTask pointsTask;
    /**
     * Comes from the "back_type" extra: 0 makes the status_btn branch finish the screen, and any
     * other value opens CouponGoodsActivity.
     */
    int backType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_core_list);
        context = this;
        initViews();
        initData();
        initListeners();
    }


    @Override
    protected void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.right_tv);
        coreRecycler = (RecyclerView) findViewById(R.id.recyclew_user_core);
    }

    @Override
    protected void initData() {
        backImg.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("我的积分");
        rightText.setTextColor(context.getResources().getColor(R.color.txt_bg6));
        rightText.setText("规则");
        backType = getIntent().getIntExtra("back_type", 0);
        pointsList = new ArrayList<Points>();
        coreRecycler.setLayoutManager(new LinearLayoutManager(context));
        coreAdapter = new MyCoreAdapter(context, pointsList, R.layout.item_core);
        coreRecycler.setAdapter(coreAdapter);
        coreRecycler.setItemAnimator(new DefaultItemAnimator());
        coreRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
        // Tells RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size.
        coreRecycler.setHasFixedSize(true);
        loadPoints();
    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }


    void loadPoints() {
        // The task is kept in a field so onTaskResult can read getResult(). The 16 is the task
        // type passed back as taskType, which this callback does not check.
        pointsTask = new CorePointsTask(this, context, 16);
        pointsTask.setShowProgress(true);
        pointsTask.execute();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.right_tv) {
            startActivity(new Intent(context, RuleActivity.class));
        } else if (v.getId() == R.id.status_btn) {
            if (backType == 0) {
                finish();
            } else {
                startActivity(new Intent(context, CouponGoodsActivity.class));
            }
        }
    }

    @Override
    public void onTaskResult(int taskType, int resultType) {
        // On success the list is cleared before it is filled, so it holds only the latest result;
        // a null or empty result leaves an empty list. On no-network or any other failure, only a
        // toast appears and the list is left as it was.
        if (resultType == GenericTask.SUCCESS) {
            List<Points> pointsItems = pointsTask.getResult();
            pointsList.clear();
            if (pointsItems != null && pointsItems.size() > 0) {
                pointsList.addAll(pointsItems);
            }
            coreAdapter.notifyDataSetChanged();
        } else if (resultType == GenericTask.NO_NETWORK) {
            AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
        } else {
            AppUtils.showToast("连接失败...", context);
        }
    }

}
