/*
 * Lists the coupon goods that can be bought with points, in a two-column grid with a header
 * showing a banner and the user's points. Loading runs in two steps: the catalog task (3002) runs
 * first, then showCatalogHeader loads the banner from locally stored catalog rows, reads the
 * allowed goods ids from a preference and starts the coupon task (4001). The coupon result is
 * marked ended against the server time and filtered down to the allowed ids. Tapping a good opens
 * the details screen with that good only, and the header links open the points list and the
 * exchange-record screen, which receives the current goodsList.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.adapter.CouponGoodsAdapter;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.CouponGoodBuyData;
import com.drabedex.android.guli.domain.CouponGoodEntity;
import com.drabedex.android.guli.domain.CouponGoodRecordEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AgeDao;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CatalogTask;
import com.drabedex.android.guli.proguard.CouponGoodsTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.StokeTextView;
import com.drabedex.android.guli.view.recyclerview.decoration.GridItemDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换优惠列表界面
 */
public class CouponGoodsActivity extends BasesActivity implements TaskCallback {
    Context context;
    RecyclerView goodsRecyclerView;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then followed
     * by notifyDataSetChanged, never replaced.
     */
    List<CouponGoodEntity> goodsList;
    CouponGoodsAdapter adapter;
    CatalogTask catalogTask;
    /**
     * Null until showCatalogHeader runs; while null, isAdsNote rejects every id and no good is
     * listed.
     */
    String[] adsNoteIds;
    ImageView headImage;
    StokeTextView titleText;
    TextView pointsText;
    ImageView backImage;
    LinearLayout emptyLayout;
    Button resetButton;
    CouponGoodsTask couponListTask;
    CouponGoodEntity selectedGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_goods);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        goodsRecyclerView = (RecyclerView) findViewById(R.id.recyclew_cartoon);
        backImage = (ImageView) findViewById(R.id.image_back);
        titleText = (StokeTextView) findViewById(R.id.song_title);
        emptyLayout = (LinearLayout) findViewById(R.id.no_txt_lin);
        resetButton = (Button) findViewById(R.id.reset_btn);
    }


    @Override
    protected void initData() {
        goodsList = new ArrayList<>();
        titleText.setText("积分商城");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        goodsRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CouponGoodsAdapter(context, goodsList, R.layout.item_ac_coupon_goods);
        goodsRecyclerView.setAdapter(adapter);

        // The header is the adapter's first row, so headImage and pointsText are looked up inside
        // it rather than in the activity layout.
        View headView = adapter.addHeaderView(R.layout.headview_coupon_goods);

        headImage = (ImageView) headView.findViewById(R.id.head_iv);
        pointsText = (TextView) headView.findViewById(R.id.core_tv);
        // Integer math: on a 1080 px wide screen the banner is 1080*140/375 = 403 px tall.
        int imageHeight = context.getResources().getDisplayMetrics().widthPixels * 140 / 375;
        ViewGroup.LayoutParams headParams = headImage.getLayoutParams();
        headParams.height = imageHeight;
        headParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Placeholder until showCatalogHeader loads the catalog picture.
        headImage.setImageResource(R.drawable.red_background_image_no_round);

        goodsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        goodsRecyclerView.addItemDecoration(new GridItemDecoration(this, true, false));
        goodsRecyclerView.setHasFixedSize(true);

        headView.findViewById(R.id.coupon_core_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserCoreListActivity.class);
                startActivity(intent);
            }
        });

        headView.findViewById(R.id.coupon_record_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen matches buy records against this list. If the coupons have not
                // loaded yet, it gets an empty list and shows no records.
                CouponGoodRecordEntity couponGoodRecordEntity = new CouponGoodRecordEntity();
                couponGoodRecordEntity.setData(goodsList);
                Intent intent = new Intent(context, CouponRecordActivity.class);
                intent.putExtra("couponGoodRecordEntity",couponGoodRecordEntity);
                startActivity(intent);
            }
        });

        loadCatalog();

    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<CouponGoodEntity>() {
            @Override
            public void onItemClick(View view, int position, int itemType, CouponGoodEntity data) {
                selectedGoods = data;
                Intent intent = new Intent(context, CouponGoodInfoActivity.class);
                // Only the goods is set, so the details screen starts without a code and looks one
                // up from the buy records.
                CouponGoodBuyData buyData = new CouponGoodBuyData();
                buyData.setGoods(selectedGoods);
                intent.putExtra("song", buyData);
                startActivity(intent);
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the catalog step, so the allowed ids are read again before the
                // coupons load.
                emptyLayout.setVisibility(View.GONE);
                goodsRecyclerView.setVisibility(View.VISIBLE);
                loadCatalog();
            }
        });
    }

    /**
     * The catalog id "2151" matches the local query and the preference key used in
     * showCatalogHeader.
     */
    void loadCatalog() {
        catalogTask = new CatalogTask(this, context, 3002);
        catalogTask.setShowProgress(true);
        catalogTask.execute("2151");
    }

    /**
     * Runs only from showCatalogHeader, so adsNoteIds is already set when its result arrives.
     */
    void loadCoupons() {
        couponListTask = new CouponGoodsTask(this, context, 4001);
        couponListTask.setShowProgress(true);
        couponListTask.execute();
    }

    /**
     * Reads catalog rows stored locally for catalog 2151. Both the fallback check and the banner
     * use this query.
     */
    private List<AgeEntity> queryCatalogGoods() {
        AgeDao ageDao = new AgeDao(context);
        return ageDao.queryAges(" catid = 2151");
    }

    /**
     * Returns the row count, or 0 when the query gives null or an empty list.
     */
    private int hasCatalogGoods() {
        List<AgeEntity> ageEntityList = queryCatalogGoods();
        if (ageEntityList != null && ageEntityList.size() > 0) {
            return ageEntityList.size();
        }
        return 0;
    }

    /**
     * The first stored row's picture becomes the banner. The preference holds a comma-separated id
     * list, so "12,15" gives ["12","15"]. Starting the coupon load here keeps the two steps in
     * order.
     */
    private void showCatalogHeader() {
        List<AgeEntity> ageEntityList = queryCatalogGoods();
        if (ageEntityList != null && ageEntityList.size() > 0) {
            AgeEntity ageEntity = ageEntityList.get(0);
            String url = ageEntity.getCatpic();
            ImageLoader.loadImage(context, headImage, url,R.drawable.red_background_image_no_round);
        }
        String idsString = AppUtils.getStringPref(context, "2151_ads_note");
        adsNoteIds = idsString.split(",");
        loadCoupons();
    }

    /**
     * Linear scan with exact string matching: with ids ["12","15"], "15" is kept and "150" is not.
     */
    private boolean isAdsNote(String id) {
        boolean result = false;
        if (adsNoteIds != null) {
            for (String idString : adsNoteIds) {
                if (id.equals(idString)) {
                    result = true;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Runs each time the screen returns, so points changed by an exchange on the details screen
     * show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserEntity userEntity = AppUtils.readUserInfo(context);
        if (userEntity != null) {
            pointsText.setText(userEntity.getPoint());
        }
    }


    @Override
    public void onTaskResult(int taskId, int resultCode) {
        try {
            // A failed catalog call still goes on to the coupons when catalog rows are already
            // stored locally.
            if (taskId == 3002) {
                if (resultCode == GenericTask.SUCCESS) {
                    showCatalogHeader();
                } else {
                    int count = hasCatalogGoods();
                    if (count > 0) {
                        showCatalogHeader();
                    } else {
                        // Without a network only a toast appears and the grid stays visible; other
                        // failures switch to the empty view with its retry button.
                        if (resultCode == GenericTask.NO_NETWORK) {
                            AppUtils.showToast("没有可用的网络,请检查网络后操作!", context);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            goodsRecyclerView.setVisibility(View.GONE);
                            AppUtils.showToast("加载失败，请稍后再试...", context);
                        }
                    }
                }

            } else if (taskId == 4001) {
                if (resultCode == GenericTask.SUCCESS) {
                    List<CouponGoodEntity> couponList = couponListTask.getResult();
                    String serverTime = couponListTask.getServerTime();
                    // A null or empty result keeps the previous goods in place, but the adapter is
                    // still notified.
                    if (couponList != null && couponList.size() > 0) {
                        goodsList.clear();
                        for (CouponGoodEntity couponGoodEntity : couponList) {
                            // Times are compared as numbers. Ended goods stay listed but get
                            // status 1, which the details screen shows as ended. A non-numeric
                            // or missing time leaves the status as it is.
                            try {
                                // For example, an end time of 100 against a server time of 200
                                // sets status 1.
                                if (Long.valueOf(couponGoodEntity.getEnd_time()) < Long.valueOf(serverTime)) {
                                    couponGoodEntity.setStatus(1);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Goods whose id is not in the preference list are dropped, even when
                            // they have not ended.
                            if (isAdsNote(couponGoodEntity.getId())) {
                                goodsList.add(couponGoodEntity);
                            }
                        }

                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // As with the catalog step, a missing network leaves the view alone, while
                    // other errors show the empty view.
                    if (resultCode == GenericTask.NO_NETWORK) {
                        AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        goodsRecyclerView.setVisibility(View.GONE);
                        AppUtils.showToast("连接失败...", context);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
