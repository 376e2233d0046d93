/*
 * Shows an album's episode list and gates paid content behind a purchase check. initData takes
 * playUrl from the intent and starts the purchase-record task (id 18). Its result caches the paid
 * state as preference playUrl+"_price" (100 means paid) and then starts the catalog task (id
 * 3002), which refreshes the list from the local SongDao. Only playUrl "2143" is gated; any other
 * album always plays. Paying goes through a login check, a pay-type dialog, then Alipay via
 * PayHelper or WeChat, whose result arrives as a broadcast. A successful WeChat payment starts an
 * order-record task (id 1900), which in turn reloads the purchase records. Every task reports back
 * through onTaskResult, which routes by the task id given to the constructor.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.adapter.AlbumChargesAdapter;
import com.drabedex.android.guli.domain.Recordbean;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.fragment.DialogPayFragment;
import com.drabedex.android.guli.proguard.AppConfig2;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.ChannelUtil;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.PayHelper;
import com.drabedex.android.guli.proguard.SongDao;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.proguard.WeChatPayHelper;
import com.drabedex.android.guli.proguard.BuyListTask;
import com.drabedex.android.guli.proguard.CatalogTask;
import com.drabedex.android.guli.proguard.PayOrderTask;
import com.drabedex.android.guli.view.StokeTextView;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerItemDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 专辑列表
 */
public class AlbumChargesActivity extends BasesActivity implements PayHelper.PayCallback, TaskCallback {

    RecyclerView recyclerView;
    Button priceButton, resetButton;
    ImageView backImage, headImage;
    TextView titleText, desText, payToastText;
    LinearLayout noTextLayout;
    AlbumChargesAdapter adapter;
    private Receiver receiver;
    List<SongEntity> songs;
    Context context;
    StokeTextView songTitle;
    /**
     * Tasks are kept in fields so onTaskResult can read buyRecordTask's result after it finishes.
     */
    CatalogTask songListTask;// 加载任务
    BuyListTask buyRecordTask;
    PayOrderTask payRecordTask;
    /**
     * Overwritten in initData by the "playurl_h" extra. It is used as the catalog id, as the
     * preference-key prefix and as the only gated value.
     */
    String playUrl = "2143";
    boolean needRefresh = false;
    boolean payPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_charges);
        context = this;
        initViews();
        initData();
        initListeners();
        registerPayReceiver();
    }

    /**
     * The action must equal the one Receiver checks. The receiver is unregistered in onDestroy, so
     * it lives exactly as long as the activity.
     */
    private void registerPayReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.drabedex.android.guli.wxapi.WXPayEntryActivity");
        receiver = new Receiver();
        registerReceiver(receiver, iFilter);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclew_cartoon);
        backImage = findViewById(R.id.image_back);
        songTitle = findViewById(R.id.song_title);
        headImage = findViewById(R.id.head_iv);
        titleText = findViewById(R.id.title_tv);
        desText = findViewById(R.id.des_tv);
        payToastText = findViewById(R.id.pay_toast_tv);
        priceButton = findViewById(R.id.price_btn);
        noTextLayout = findViewById(R.id.no_txt_lin);
        resetButton = findViewById(R.id.reset_btn);
    }

    @Override
    protected void initData() {
        songs = new ArrayList<SongEntity>();
        String title = getIntent().getStringExtra("title");
        playUrl = getIntent().getStringExtra("playurl_h");
        songTitle.setText(title);
        // The header comes from local rows with catid 2154, independent of playUrl. The first row
        // supplies image, title and intro, and the code falls back to a bundled image when there
        // are no rows.
        List<SongEntity> allsongs = DbFacade.loadSongs(context, " catid = " + "2154");
        int containerWidth = context.getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
        int value = 140;// 原本高度
        int standardvalue = 375;// 标准宽度
        // Scales the 140-unit height of a 375-unit-wide design to the screen width. For example,
        // 1080 px gives 1080*140/375 = 403, since integer division drops the .2. Multiplying first
        // keeps that precision.
        int h = containerWidth * value / standardvalue;
        ViewGroup.LayoutParams params = headImage.getLayoutParams();
        params.height = h;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (allsongs != null && allsongs.size() > 0) {
            SongEntity songEntity = allsongs.get(0);
            ImageLoader.loadImage(context, headImage, songEntity.getPic_b(), R.drawable.red_background_image, R.drawable.red_background_image);
            titleText.setText(songEntity.getTitle());
            desText.setText(songEntity.getIntro());
        } else {
            ImageLoader.loadImageRes(context, headImage, R.drawable.ywp_head_bg, R.drawable.red_background_image);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shares the songs list instance, so refreshSongs can change it in place and
        // only needs notifyDataSetChanged.
        adapter = new AlbumChargesAdapter(context, songs, R.layout.item_ac_album_charges);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setHasFixedSize(true);
        // 获取付费
        startBuyRecordTask();
    }

    @Override
    protected void initListeners() {
        //返回
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //去播放
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays from the first episode when the album is cached as paid or is not the
                // gated one; otherwise it goes to payment.
                if (AppUtils.getIntPref(context, playUrl + "_price") == 100 || (!"2143".equals(playUrl))) {
                    Intent intent = new Intent(context, VideoViewPlayer.class);
                    intent.putExtra("catid", playUrl);
                    intent.putExtra("pos", 0);
                    intent.putExtra("record_is_or_no", false);
                    startActivity(intent);
                } else {
                    payPending = true;
                    startPay();
                }
            }
        });
        // 重新加载购买记录
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTextLayout.setVisibility(View.GONE);
                priceButton.setVisibility(View.VISIBLE);
                // 请求网络
                startBuyRecordTask();
            }
        });
        //条目点击监听
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View itemView, int i, int position, SongEntity songEntity) {
                int price = AppUtils.getIntPref(context, playUrl + "_price");
                String vip_type = songEntity.getVip_type();
                payPending = false;
                // An item plays if the album is paid, not gated, or the item's vip_type is not
                // "4". So only vip_type "4" items of an unpaid "2143" album ask for payment.
                if (price == 100 || (!"2143".equals(playUrl)) || (!"4".equals(vip_type))) {
                    Intent intent = new Intent(context, VideoViewPlayer.class);
                    intent.putExtra("catid", playUrl);
                    intent.putExtra("pos", position);
                    intent.putExtra("record_is_or_no", true);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("购买提示");
                    builder.setMessage("本课程为付费内容，购买后才能观看哦！");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startPay();
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
    }

    /**
     * 启动支付流程，未登录时先跳转登录
     */
    private void startPay() {
        UserEntity userEntity = AppUtils.readUserInfo(context);
        if (userEntity == null || userEntity.equals("")) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, 100);
        } else {
            DialogPayFragment df = DialogPayFragment.newInstance("", "");
            FragmentManager fragmentManager = getSupportFragmentManager();
            df.show(fragmentManager, "fragment");
            df.setOnPayClickListener(new DialogPayFragment.PayDialogListener() {
                @Override
                public void onPayClick(View view, int payType) {
                    if (payType == 100) {
                        new PayHelper(context, AlbumChargesActivity.this, AlbumChargesActivity.this).pay();
                    } else if (payType == 200) {
                        WeChatPayHelper.pay(context, 98.0, "咕力愿望瓶专题");
                    }
                }
            });
        }
    }

    private void showAlipayConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("跳转提示");
        builder.setMessage("即将前往支付宝支付，是否确定");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new PayHelper(context, AlbumChargesActivity.this, AlbumChargesActivity.this).pay();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the login launched by startPay; purchases are re-read so a user who
        // has already paid is recognised.
        if (requestCode == 100) {
            // 登录返回
            needRefresh = true;
            startBuyRecordTask();
        }
    }

    //加载条目数据
    private void startSongListTask() {
        // The task is given playUrl as its argument. The list is then rebuilt from local rows
        // through querySongs, not from the task object.
        songListTask = new CatalogTask(this, context, 3002);
        songListTask.setShowProgress(true);
        songListTask.execute(playUrl);
    }

    //加载付费
    private void startBuyRecordTask() {
        buyRecordTask = new BuyListTask(this, context, 18);
        buyRecordTask.setShowProgress(true);
        buyRecordTask.execute();
    }

    //添加记录
    private void startPayRecord(int amount, String goodsName, String orderNum, String payDes) {
        // Results come back as id 1900, which only restarts the purchase-record task so the paid
        // state refreshes.
        payRecordTask = new PayOrderTask(this, context, 1900);
        payRecordTask.setShowProgress(true);
        payRecordTask.execute(amount, goodsName, orderNum, payDes);
    }

    private List<SongEntity> querySongs() {
        SongDao songDao = new SongDao(context);
        // The catid filter is built by concatenating playUrl into the query text.
        return songDao.query(" catid = " + playUrl);
    }

    /**
     * Returns 0 for both a null and an empty query result.
     */
    private int countSongs() {
        List<SongEntity> list = querySongs();
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    /**
     * Only replaces the items when the query returns rows, so an empty result leaves the current
     * list shown.
     */
    private void refreshSongs() {
        List<SongEntity> songlist = querySongs();
        if (songlist != null && songlist.size() > 0) {
            this.songs.clear();
            this.songs.addAll(songlist);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-applies the cached paid state each time the screen returns, for example after login or
     * playback. The buy button is hidden only for a paid "2143" album, and the adapter redraws so
     * item states follow the preference.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.getIntPref(context, playUrl + "_price") == 100 && "2143".equals(playUrl)) {
            priceButton.setVisibility(View.GONE);
            payToastText.setVisibility(View.VISIBLE);
        } else {
            payToastText.setVisibility(View.GONE);
            priceButton.setVisibility(View.VISIBLE);
            priceButton.setText("立即购买");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void showPurchaseFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("购买失败请及时联系客户QQ：123456789");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //任务处理
    @Override
    public void onTaskResult(int taskId, int resultCode) {
        try {
            if (taskId == 3002) {
                // 条目更新后回调
                if (resultCode == 1) {
                    // 更新列表
                    refreshSongs();
                } else {
                    // 加载本地歌曲条目
                    int cntSongs = countSongs();
                    if (cntSongs > 0) {
                        // 更新列表
                        refreshSongs();
                    } else {
                        if (resultCode == 7) {
                            AppUtils.showToast(
                                    "没有可用的网络,请检查网络后操作!",
                                    context);
                        } else {
                            AppUtils.showToast("加载失败，请稍后再试...", context);
                        }
                    }
                }

            } else if (taskId == 18) {
                if (resultCode == 1) {
                    // 读取购买记录
                    List<Recordbean.DataBean.BuyListBean> orderlist = buyRecordTask.getResult();
                    // With a null or empty record list the cached price preference is left as it
                    // was, but the catalog still loads.
                    if (orderlist != null && orderlist.size() > 0) {
                        boolean is_order = false;
                        for (Recordbean.DataBean.BuyListBean recordbean : orderlist) {
                            String status = recordbean.getStatus();
                            String goods_id = recordbean.getGoods_id();
                            // One record with goods id "7" and status "0" is enough to mark the
                            // album paid.
                            if ("7".equals(goods_id) && "0".equals(status)) {
                                is_order = true;
                            }
                        }
                        if (is_order) {
                            priceButton.setVisibility(View.GONE);
                            payToastText.setVisibility(View.VISIBLE);
                            // 表明付费过，显示无标签
                            AppUtils.setIntPref(context, 100, playUrl + "_price");
                        } else {
                            // 表明没有付费，显示有标签
                            AppUtils.setIntPref(context, 0, playUrl + "_price");
                            priceButton.setVisibility(View.VISIBLE);
                            payToastText.setVisibility(View.GONE);
                            priceButton.setText("立即购买");
                        }
                    }
                    // 启动条目加载
                    startSongListTask();
                } else if (resultCode == 7) {
                    AppUtils.showToast(
                            "没有可用的网络,请检查网络后操作！",
                            context);
                } else if (resultCode == 3) {
                    // Code 3 is treated as "no purchase": the cache is set to unpaid and loading
                    // continues.
                    AppUtils.setIntPref(context, 0, playUrl + "_price");
                    // 启动条目加载
                    startSongListTask();
                } else {
                    AppUtils.showToast("连接失败...", context);
                    // Any other failure shows the reload layout. resetButton hides it again and
                    // retries task 18.
                    noTextLayout.setVisibility(View.VISIBLE);
                    priceButton.setVisibility(View.GONE);
                }
            } else if (taskId == 1900) {
                startBuyRecordTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 自定义Receiver
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.drabedex.android.guli.wxapi.WXPayEntryActivity".equals(action)) {
                // Only "0" creates an order; "-2" (cancel), any other code or a missing extra does
                // nothing.
                String errCode = intent.getStringExtra("PAYCODE");
                if (errCode != null && errCode.length() > 0) {
                    Log.e("====Receiver====", "========Receiver, errCode = " + errCode);
                    if ("-2".equals(errCode)) {
                        // 取消购买
                    } else if ("0".equals(errCode)) {
                        // 生成订单并发送
                        Date date = new Date();// 生成订单
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String nowtime = sdf.format(date);
                        Random rand = new Random();
                        String rannum = "";
                        for (int i = 0; i < 5; i++) {
                            int n = rand.nextInt(10);
                            rannum = rannum + n;
                        }
                        // The order number is the 14-digit yyyyMMddHHmmss time followed by five
                        // random digits, giving 19 characters. For example, a time of
                        // 20210315093000 plus the digits 48213 gives 2021031509300048213.
                        String result = nowtime + rannum;// 订单号
                        // 商品id
                        String goodsid = "7";
                        // 生成支付描述
                        String descrip = "微信-v" + AppConfig2.getVersionCode(AlbumChargesActivity.this.context) + "-"
                                + ChannelUtil.getChannel(AlbumChargesActivity.this.context);
                        // The first argument is the amount 7, which differs from the 98.0 passed
                        // to WeChatPayHelper.
                        startPayRecord(7, goodsid, result, descrip);
                    }
                }
            }
        }
    }
}
