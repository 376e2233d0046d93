/*
 * Shows the details of one points-exchange coupon good and lets the user redeem it or use a code
 * already obtained. The screen starts from a CouponGoodBuyData passed under the extra "song"; when
 * that carries no code, it asks the server for the user's buy records (task 4002) and takes the
 * code whose goods id matches. The status button then either opens a confirm dialog that runs the
 * exchange (task 4003), or copies the code and opens the shop page. Every task reports back
 * through onTaskResult, which tells results apart by task id and then calls refreshStatus, which
 * redraws the button from the shared fields goods, buyEntity and enoughPoints.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.domain.CouponGoodBuyData;
import com.drabedex.android.guli.domain.CouponGoodBuyEntity;
import com.drabedex.android.guli.domain.CouponGoodEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.BuyRecordsTask;
import com.drabedex.android.guli.proguard.ExchangeTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.StokeTextView;

import java.io.IOException;
import java.util.List;

public class CouponGoodInfoActivity extends BasesActivity implements TaskCallback {
    Context context;
    ImageView backImage;
    StokeTextView titleText;
    ImageView headImage;
    TextView nameText;
    TextView coreText;
    TextView timeText;
    TextView couponCodeText;
    LinearLayout coreLayout;
    Button statusButton;
    /**
     * Read from the intent in initData; its goods is used at once, so it must carry a non-null
     * goods.
     */
    CouponGoodBuyData buyData;
    CouponGoodEntity goods = null;
    /**
     * Null means no redemption code is known yet. It is set by a matching buy record or by a
     * successful exchange, and it decides whether a click exchanges or uses the code.
     */
    CouponGoodBuyEntity buyEntity = null;
    BuyRecordsTask recordsTask;
    ExchangeTask exchangeTask;
    AddPointsTask pointsTask;
    /**
     * Only ever set to true, in refreshStatus, when the saved user points cover a positive goods
     * price.
     */
    boolean enoughPoints = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_good_info);
        context = this;
        initViews();
        initData();
        initListeners();

    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.image_back);
        titleText = (StokeTextView) findViewById(R.id.song_title);
        headImage = (ImageView) findViewById(R.id.head_iv);
        nameText = (TextView) findViewById(R.id.name_tv);
        coreText = (TextView) findViewById(R.id.core_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        couponCodeText = (TextView) findViewById(R.id.coupon_core_tv);
        coreLayout = (LinearLayout) findViewById(R.id.core_lin);
        statusButton = (Button) findViewById(R.id.status_btn);
    }

    @Override
    protected void initData() {
        titleText.setText("优惠券详情");
        // The caller must put this extra; without it the next line throws before any view is
        // filled.
        buyData = (CouponGoodBuyData) getIntent().getSerializableExtra("song");
        goods = buyData.getGoods();
        buyEntity = buyData.getCode();
        nameText.setText(goods.getName());
        coreText.setText(goods.getPoint());
        String status = "";
        if (goods.getStatus() == 1) {
            status = "(已结束)";
        }
        // The ended suffix is added only for status 1, which the list screen sets when the end
        // time is before the server time.
        timeText.setText(AppUtils.formatDate(goods.getEnd_time()) + status);
        refreshStatus();
        // widthPixels is an int, so the division truncates before the float is made: a 1080 px
        // wide screen gives 1080*140/375 = 403, plus 1 = 404 px.
        float imageHeight = context.getResources().getDisplayMetrics().widthPixels * 140 / 375 + 1;
        ViewGroup.LayoutParams headParams = headImage.getLayoutParams();
        headParams.height = (int) imageHeight;
        headParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headImage.setLayoutParams(headParams);
        headImage.setBackgroundResource(R.drawable.red_background_image_no_round);
        String imageUrl = buyData.getGoods().getImg();
        ImageLoader.loadImage(context, headImage, imageUrl);

        // buyEntity is checked at click time rather than when the listener is set, because the
        // record lookup or an exchange may fill it in after the screen opens.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (buyEntity == null) {
                    coreLayout.setVisibility(View.GONE);
                    if (goods.getStatus() == 1) {
                        statusButton.setEnabled(false);
                        statusButton.setText("活动已结束");
                        statusButton.setBackgroundResource(R.drawable.border_gray);
                    } else {
                        final String goodsId = goods.getId();
                        showExchangeDialog(goodsId);
                    }
                } else {
                    // With a code present, a click copies it and then opens the goods' shop page
                    // in the in-app web screen.
                    copyToClipboard(buyEntity.getCode(), context);
                    AppUtils.showToast("复制成功", context);
                    Intent intent = new Intent(context, com.drabedex.android.guli.CommonWebActivity.class);
                    intent.putExtra("url", goods.getShop_good_url());
                    startActivity(intent);
                }


            }
        });


        //查询兑换号码
        if (buyEntity == null) {
            // Only the list screen opens this screen without a code; the record screen passes one,
            // so no lookup is needed then.
            loadBuyRecords();
        }
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
    }

    /**
     * 复制
     */
    public void copyToClipboard(String text, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text.trim());
    }

    /**
     * Compares the user's saved points with the goods price and sets the button: ended, exchange,
     * not enough points, or use. For example, 300 user points against a price of 200 allow an
     * exchange, while a price of 0 never does.
     */
    void refreshStatus() {
        UserEntity userEntity = AppUtils.readUserInfo(context);
        if (userEntity != null) {
            int myPoint = AppUtils.parseIntSafe(userEntity.getPoint());
            int goodsPoint = AppUtils.parseIntSafe(goods.getPoint());
            if (myPoint >= goodsPoint) {
                // A price of zero or less never counts as affordable, even though any point total
                // is at least that.
                if (goodsPoint > 0) {
                    enoughPoints = true;
                }
            }
        }

        //无兑换号码
        if (buyEntity == null) {
            coreLayout.setVisibility(View.GONE);
            if (goods.getStatus() == 1) {
                statusButton.setEnabled(false);
                statusButton.setText("活动已结束");
                statusButton.setBackgroundResource(R.drawable.border_gray);
            } else {
                //有积分
                if (enoughPoints) {
                    statusButton.setText("立即兑换");
                } else {
                    statusButton.setEnabled(false);
                    statusButton.setText("积分不足");
                    statusButton.setBackgroundResource(R.drawable.border_gray);
                }

            }
        } else {
            // The button is enabled again explicitly, because it may have been disabled as
            // unaffordable before an exchange gave this screen a code.
            statusButton.setEnabled(true);
            statusButton.setText("立即使用");
            statusButton.setBackgroundResource(R.drawable.border_tuoyuan);
            coreLayout.setVisibility(View.VISIBLE);
            couponCodeText.setText(buyEntity.getCode());
        }
    }

    /**
     * Asks for confirmation first. Only the positive button starts the exchange, so cancelling
     * leaves all state unchanged.
     */
    void showExchangeDialog(final String goodsId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("兑换提示");
        alertDialog.setMessage("是否兑换该商品");
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setPositiveButton("兑换",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exchangeGoods(goodsId);

                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Id 4002 is the id onTaskResult matches to read recordsTask's result.
     */
    void loadBuyRecords() {
        recordsTask = new BuyRecordsTask(this, context, 4002);
        recordsTask.setShowProgress(true);
        recordsTask.execute();
    }

    /**
     * Id 4003 routes the result to the exchange branch, which reads exchangeTask.
     */
    void exchangeGoods(final String goodsId) {
        exchangeTask = new ExchangeTask(this, context, 4003);
        exchangeTask.setShowProgress(true);
        exchangeTask.execute(goodsId);
    }

    /**
     * Called after a successful exchange with the goods name and a negative point string. No
     * progress indicator is shown for this follow-up call.
     */
    void updatePoints(String type, String point) {
        pointsTask = new AddPointsTask(this, context, 15);
        pointsTask.setShowProgress(false);
        pointsTask.execute(type, point);
    }

    /**
     * Each branch reads the result from the task field that the matching id created, so a new task
     * of the same kind must be stored in that field before it runs.
     */
    @Override
    public void onTaskResult(int taskId, int resultCode) {
        try {
            if (taskId == 4002) {
                if (resultCode == GenericTask.SUCCESS) {
                    // The first record whose goods id equals this goods wins. The status is
                    // refreshed only when the list is non-empty, even if none match.
                    List<CouponGoodBuyEntity> buyRecords = recordsTask.getResult();
                    if (buyRecords != null && buyRecords.size() > 0) {
                        for (CouponGoodBuyEntity record : buyRecords) {
                            String goodsId = record.getGoods_id();
                            if (goodsId != null && goods != null) {
                                if (goodsId.equals(goods.getId())) {
                                    buyEntity = record;
                                    break;
                                }
                            }
                        }
                        refreshStatus();
                    }
                } else if (resultCode == 6) {

                    refreshStatus();

                } else if (resultCode == GenericTask.NO_NETWORK) {
                    AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
                } else {
                    AppUtils.showToast("连接失败...", context);
                }
            } else if (taskId == 4003) {
                if (resultCode == GenericTask.SUCCESS) {
                    CouponGoodBuyData exchanged = exchangeTask.getResult();
                    if (exchanged != null) {
                        CouponGoodEntity goodsInfo = exchanged.getGoods();
                        // The returned code is stored even when the goods part is missing, but the
                        // button is redrawn and points are charged only when both are present.
                        buyEntity = exchanged.getCode();
                        if (goodsInfo != null && buyEntity != null) {
                            refreshStatus();
                            // A price of "200" is sent as "-200".
                            updatePoints(goodsInfo.getName(), "-" + goodsInfo.getPoint());
                        }
                    }
                } else if (resultCode == GenericTask.NO_NETWORK) {
                    AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
                } else if (resultCode == 6) {
                    // The server message is shown as given; one exact message also disables the
                    // button for good on this screen.
                    String msg = exchangeTask.getMessage();
                    AppUtils.showToast("" + msg, context);
                    if ("优惠券已兑换完!".equals(msg)) {
                        statusButton.setEnabled(false);
                        statusButton.setText("优惠券已兑换完");
                        statusButton.setBackgroundResource(R.drawable.border_gray);
                    }
                } else {
                    AppUtils.showToast("连接失败...", context);
                }
            } else if (taskId == 15) {
                if (resultCode == GenericTask.SUCCESS) {
                    UserEntity userEntity = AppUtils.readUserInfo(context);
                    if (userEntity != null) {
                        ApiResponse response = pointsTask.getResult();
                        // Only retcode "0" counts. The new total is saved to the local user info,
                        // which the list screen reads back in onResume.
                        if (response != null && response.getRetcode().equals("0")) {
                            String point = response.getData().getPoint();
                            Gson gson = new GsonBuilder().create();
                            userEntity.setPoint(point);
                            try {
                                AppUtils.saveUserInfo(context, gson, userEntity);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
