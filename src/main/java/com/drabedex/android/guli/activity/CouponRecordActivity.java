/*
 * Lists the coupons the user has already redeemed. Buy records from the server (task 4002) are
 * joined by goods id with the goods list passed in by the list screen. Each match becomes a
 * CouponGoodBuyData holding both the goods and its code. Tapping a row opens the details screen
 * with that code, so it goes straight to the use state.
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
import android.widget.LinearLayout;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.adapter.CouponRecordAdapter;
import com.drabedex.android.guli.domain.CouponGoodBuyData;
import com.drabedex.android.guli.domain.CouponGoodBuyEntity;
import com.drabedex.android.guli.domain.CouponGoodEntity;
import com.drabedex.android.guli.domain.CouponGoodRecordEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.BuyRecordsTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.StokeTextView;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerItemDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换优惠券记录界面
 */
public class CouponRecordActivity extends BasesActivity implements TaskCallback {
    Context context;
    RecyclerView recordsRecyclerView;
    /**
     * Backing list of the adapter, refilled in place on each successful load.
     */
    List<CouponGoodBuyData> records;
    CouponRecordAdapter adapter;
    BuyRecordsTask recordsTask;
    /**
     * Goods passed in by the list screen; buy records whose goods are not in it are never shown.
     */
    List<CouponGoodEntity> goodsList;
    StokeTextView titleText;
    ImageView backImage;
    LinearLayout emptyLayout;
    Button resetButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_record);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        recordsRecyclerView = (RecyclerView) findViewById(R.id.recyclew_cartoon);
        backImage = (ImageView) findViewById(R.id.image_back);
        titleText = (StokeTextView) findViewById(R.id.song_title);
        emptyLayout = (LinearLayout) findViewById(R.id.no_txt_lin);
        resetButton = (Button) findViewById(R.id.reset_btn);
    }


    @Override
    protected void initData() {
        records = new ArrayList<>();
        // The caller must put this extra; without it the next line throws.
        CouponGoodRecordEntity couponGoodRecordEntity = (CouponGoodRecordEntity) getIntent().getSerializableExtra("couponGoodRecordEntity");
        goodsList = couponGoodRecordEntity.getData();
        titleText.setText("兑换记录");
        recordsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CouponRecordAdapter(context, records, R.layout.item_ac_coupon_record);
        recordsRecyclerView.setAdapter(adapter);

        recordsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recordsRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recordsRecyclerView.setHasFixedSize(true);

        loadRecords();
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });


        // On this screen the empty-view button closes the screen instead of retrying.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<CouponGoodBuyData>() {
            @Override
            public void onItemClick(View view, int position, int itemType, CouponGoodBuyData data) {
                Intent intent = new Intent(context, CouponGoodInfoActivity.class);
                intent.putExtra("song", data);
                startActivity(intent);
            }
        });
    }

    void loadRecords() {
        recordsTask = new BuyRecordsTask(this, context, 4002);
        recordsTask.setShowProgress(true);
        recordsTask.execute();
    }


    /**
     * Only one task runs here, so the task id is not checked.
     */
    @Override
    public void onTaskResult(int taskId, int resultCode) {
        if (resultCode == GenericTask.SUCCESS) {
            List<CouponGoodBuyEntity> buyRecords = recordsTask.getResult();
            int gSize = goodsList.size();
            // An empty goods list skips the join entirely, leaving records and the empty view
            // unchanged.
            if (buyRecords != null && gSize > 0) {
                records.clear();
                // Every goods entry with a matching id yields a row. Records with goods ids "7"
                // and "9" against goods ["9"] give one row; a goods id listed twice would give
                // two.
                for (CouponGoodBuyEntity record : buyRecords) {
                    String id = record.getGoods_id();
                    if (id != null) {
                        for (CouponGoodEntity couponGoodEntity : goodsList) {
                            if (id.equals(couponGoodEntity.getId())) {
                                CouponGoodBuyData couponGoodBuyData = new CouponGoodBuyData();
                                couponGoodBuyData.setGoods(couponGoodEntity);
                                couponGoodBuyData.setCode(record);
                                records.add(couponGoodBuyData);
                            }
                        }
                    }
                }
                // The empty view is only ever shown here, never hidden again, since this screen
                // does not reload.
                if (records.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (resultCode == 6) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (resultCode == GenericTask.NO_NETWORK) {
            AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
        } else {
            AppUtils.showToast("连接失败...", context);
        }
    }
}
