/*
 * Shows the membership center: the user's avatar, nickname and VIP status, two tabs, and four VIP
 * plans that are paid for through the Alipay SDK. A plan tap in onClick calls startVipPay, which
 * posts the order to the server and hands the returned order string to PayTask.payV2 on a
 * background thread. The result comes back through messageHandler on the main thread, and on
 * status "9000" reportPayment sends the trade number to a PayOrderTask tagged 1900. onTaskResult
 * then updates the expiry label and calls purchaseVip, whose NicknameUpdateTask tagged 11 returns
 * a user record that is saved and redisplayed. The user and selectedMonths fields carry state
 * between these steps.
 */
package com.drabedex.android.guli.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.ApkDownloader;
import com.drabedex.android.guli.proguard.AppConfig;
import com.drabedex.android.guli.proguard.NetworkUtil;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.proguard.PayOrderTask;
import com.drabedex.android.guli.proguard.NicknameUpdateTask;
import com.drabedex.android.guli.proguard.AuthResult;
import com.drabedex.android.guli.proguard.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberCenterActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    /**
     * Set to this activity in onCreate and used as the Context for intents, prefs, toasts and
     * tasks.
     */
    private Context context;

    ImageView vipIcon,btnBack;
    ImageView headerImage;
    TextView nicknameText,vipExpireText,tabFirstText,tabSecondText,discountText,birthdayGiftText;
    View tabFirstIndicator,tabSecondIndicator;
    ImageButton userButton;
    RelativeLayout redeemCodeLayout;
    RelativeLayout purchaseRecordLayout;
    /**
     * Assigned only in refreshUserInfo's logged-in branch. onClick and startVipPay treat null as
     * not logged in.
     */
    UserEntity user;
    /**
     * Holds the last membership-update task so onTaskResult can read its result when tag 11 comes
     * back.
     */
    NicknameUpdateTask vipTask;
    private static final int PAY_MESSAGE = 1;
    private static final int AUTH_MESSAGE =2;
    /**
     * Holds the last payment-report task so onTaskResult can read its message when tag 1900
     * reports code 8.
     */
    PayOrderTask payTask;

    private TextView priceOneButton,priceTwoButton,priceThreeButton,priceFourButton;
    private TextView priceOneLabel,priceTwoLabel,priceThreeLabel,priceFourLabel,priceFiveLabel;
    private LinearLayout priceDivider;
    private TextView originalPriceOne,originalPriceTwo,originalPriceThree;
    /**
     * Plan code (3 to 6) of the payment in progress. startVipPay sets it, and onTaskResult reads
     * it after the report task returns, because the task result carries no plan.
     */
    private int selectedMonths = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        this.setContentView(R.layout.activity_number_center);
        context = this;

        // initListeners registers the views found here, so this call must come first.
        initViews();
        initListeners();


    }

    @Override
    protected void initViews() {
        super.initViews();
        tabFirstIndicator = findViewById(R.id.view2);
        tabSecondIndicator = findViewById(R.id.view3);
        vipIcon = (ImageView) findViewById(R.id.imageView16);
        userButton = (ImageButton) this.findViewById(R.id.user_rel);
        nicknameText = (TextView) findViewById(R.id.textView2);
        vipExpireText = (TextView) findViewById(R.id.textView3);
        btnBack = (ImageView) findViewById(R.id.imageView);
        headerImage = (ImageView) findViewById(R.id.user_header_img);
        tabFirstText = (TextView) findViewById(R.id.textView16);
        tabSecondText = (TextView) findViewById(R.id.textView17);
        discountText = (TextView) findViewById(R.id.image3);
        birthdayGiftText = (TextView) findViewById(R.id.image4);
        redeemCodeLayout = (RelativeLayout) findViewById(R.id.bt_redeem_code);
        purchaseRecordLayout = (RelativeLayout) findViewById(R.id.bt_purchase_record);
        priceOneButton = (TextView) findViewById(R.id.textView12);
        priceTwoButton = (TextView) findViewById(R.id.textView13);
        priceThreeButton = (TextView) findViewById(R.id.textView14);
        priceFourButton = (TextView) findViewById(R.id.textView15);
        //一个月
        priceOneLabel = (TextView) findViewById(R.id.textView4);
        //三个月
        priceTwoLabel = (TextView) findViewById(R.id.textView5);
        //六个月
        priceThreeLabel = (TextView) findViewById(R.id.textView6);
        //一年
        priceFourLabel = (TextView) findViewById(R.id.textView7);
        // These prices are fixed text and must match the amounts passed to startVipPay in onClick,
        // or the label and the charge will differ.
        priceOneLabel.setText(Html.fromHtml("1个月<font color='#FF6960'><strong>40元</strong>"));
        priceTwoLabel.setText(Html.fromHtml("3个月<font color='#FF6960'><strong>88元</strong>"));
        priceThreeLabel.setText(Html.fromHtml("6个月<font color='#FF6960'><strong>138元</strong>"));
        priceFourLabel.setText(Html.fromHtml("一年<font color='#FF6960'><strong>198元</strong>"));
        priceDivider = (LinearLayout) findViewById(R.id.line11);

        // The three views get a strike-through paint flag so they read as crossed-out list prices.
        originalPriceOne = (TextView) findViewById(R.id.text5);
        originalPriceTwo = (TextView) findViewById(R.id.text6);
        originalPriceThree = (TextView) findViewById(R.id.text7);
        originalPriceOne.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        originalPriceTwo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        originalPriceThree.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线


    }

    @Override
    protected void initListeners() {
        super.initListeners();
        userButton.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tabFirstText.setOnClickListener(this);
        tabSecondText.setOnClickListener(this);
        redeemCodeLayout.setOnClickListener(this);
        purchaseRecordLayout.setOnClickListener(this);
        priceOneButton.setOnClickListener(this);
        priceTwoButton.setOnClickListener(this);
        priceThreeButton.setOnClickListener(this);
        priceFourButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // isLogin is read from prefs, where 0 means logged out, and decides between the login and
        // profile screens.
        int isLogin;
        switch (v.getId()) {
            case R.id.imageView:
                finish();
                break;
            case R.id.user_rel://登陆、注册
                isLogin = AppUtils.getIntPref(context, "isLogin");
                if (isLogin == 0) {
                    //判断用户是否登录
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, UserUpdateActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.textView16:
                switchTab(1);
                break;
            // The redeem and purchase-record entries both use the user field, not the pref, to
            // decide whether to send the user to login.
            case R.id.bt_redeem_code:
                //兑换码
                UserEntity user = this.user;
                if (user==null||user.equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    startActivity(new Intent(context, RedeemCodeActivity.class));
                }
                break;
            case R.id.bt_purchase_record:
                //付款记录
                UserEntity user1 = this.user;
                if (user1==null||user1.equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    startActivity(new Intent(context, PurchaseRecord.class));
                }
                break;
            case R.id.textView17:
                switchTab(2);
                break;
            // Each plan passes its amount, a plan code and vipType 1. Codes 3, 4, 5 and 6 stand
            // for 1, 3, 6 and 12 months in startVipPay's subject and decide the member level in
            // purchaseVip.
            case R.id.textView12:
                startVipPay(40,3,1);
                break;
            case R.id.textView13:
                startVipPay(88,4,1);
                break;
            case R.id.textView14:
                startVipPay(138,5,1);
                break;
            case R.id.textView15:
                startVipPay(198,6,1);
                break;
        }
    }

    //切换显示tab
    private void switchTab(int whichView) {
        // Tab 1 highlights the first title and indicator and shows the selected icon variants with
        // dark text. Any other value highlights the second tab and greys the icons.
        if (whichView == 1) {
            tabSecondText.setTextColor(getResources().getColor(R.color.text_black));
            tabFirstText.setTextColor(getResources().getColor(R.color.text_deep));
            tabFirstIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.price));
            tabSecondIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.linear_item_bg_color_normal));
            setDiscountDrawable(R.drawable.discount_select,discountText,1);
            setDiscountDrawable(R.drawable.birthday_gift_select,birthdayGiftText,1);
        } else {
            tabSecondIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.price));
            tabFirstIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.linear_item_bg_color_normal));
            setDiscountDrawable(R.drawable.discount,discountText,0);
            setDiscountDrawable(R.drawable.birthday_gift,birthdayGiftText,0);
            tabSecondText.setTextColor(getResources().getColor(R.color.text_deep));
            tabFirstText.setTextColor(getResources().getColor(R.color.text_black));
        }
    }
    /**
     * Puts the drawable above the text as its top compound drawable. result 0 gives grey text
     * #AAAAAA, and any other value gives black at half alpha (#80000000).
     */
    private void setDiscountDrawable(int id, TextView view, int result) {
        Drawable drawable= getResources().getDrawable(id);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null,drawable,null,null);
        if (result==0){
            view.setTextColor(Color.parseColor("#AAAAAA"));
        }else {
            view.setTextColor(Color.parseColor("#80000000"));
        }
    }

    /**
     * With no user loaded it only opens login. Otherwise it records the plan and posts the order.
     * For example, startVipPay(88,4,1) sends total_amount "88.0", because the double is joined to
     * a string, and body "3个月VIP".
     */
    private void startVipPay(double total_amount,int months,int vipType) {
        //付款
        UserEntity user = this.user;
        if (user==null||user.equals("")) {
            startActivity(new Intent(context, LoginActivity.class));
        }else {
            // Saved before the request so the later report step knows which plan was bought.
            selectedMonths = months;
            ApkDownloader apkDownloader = new ApkDownloader();
            HashMap<String, String> parmas = new HashMap<String, String>();
            String subject = "";
            // A code outside 3 to 6 leaves the body as an empty string.
            if (months == 3) {
                subject = "1个月VIP";
            } else if (months == 4) {
                subject = "3个月VIP";
            }
            else if (months == 5) {
                subject = "6个月VIP";
            }
            else if (months == 6) {
                subject = "12个月VIP";
            }
            parmas.put("total_amount", ""+total_amount);
            parmas.put("body",subject);
            parmas.put("subject", "会员VIP");
            parmas.put("timeout_express", "200");
            parmas.put("product_code", "QUICK_PAYMENT");
            // The request is skipped and a toast is shown when there is no connection, so no order
            // is created offline.
            if (NetworkUtil.isConnected(context)){
                apkDownloader.post(AppConfig.getBaseUrl(context) + "app/alipay/guliguli_code", parmas, new ApkDownloader.HttpCallback() {

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        AppUtils.showToast(error, context);
                    }

                    @Override
                    public void onSuccess(String str) {
                        // Html.fromHtml turns HTML entities in the server body back into plain
                        // characters before the string is passed to payV2 as the order info.
                        final String url = Html.fromHtml(str).toString();
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the payment UI finishes, so it runs on its
                                // own thread. The result map, plan code and vipType travel back in
                                // a Message with what = PAY_MESSAGE.
                                PayTask alipay = new PayTask(NumberCenterActivity.this);
                                Map<String, String> result = alipay.payV2(url, true);
                                Message msg = new Message();
                                msg.what = PAY_MESSAGE;
                                msg.obj = result;
                                msg.arg1 = months;
                                msg.arg2 = vipType;
                                messageHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                });
            }else {
                AppUtils.showToast("请检查网络是否连接", context);
            }
    }}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the header updates after login, profile edits or
        // a purchase made in another activity.
        refreshUserInfo();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it is bound
     * to the main looper. Pay results posted from the payment thread are handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_MESSAGE: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // arg1 carries the plan code and arg2 carries vipType, which is turned into a
                    // string and passed to reportPayment.
                    int months = msg.arg1;
                    String vipType = String.valueOf(msg.arg2);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    try {
                        JSONObject json = new JSONObject(resultInfo);
                        JSONObject response = new JSONObject();
                        response =json.getJSONObject("alipay_trade_app_pay_response");
                        String total_amount = response.get("total_amount").toString();
                        String seller_id = response.get("seller_id").toString();
                        String app_id = response.get("app_id").toString();
                        String out_trade_no = response.get("out_trade_no").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only status "9000" counts as success. Success is then reported to the server
                    // with the out_trade_no read from the alipay_trade_app_pay_response object of
                    // the result.
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppUtils.showToast("支付成功", context);
                        try {
                            JSONObject json = new JSONObject(resultInfo);
                            JSONObject response = new JSONObject();
                            response =json.getJSONObject("alipay_trade_app_pay_response");
                            String out_trade_no = response.get("out_trade_no").toString();
                            reportPayment(months,vipType, out_trade_no);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showPayFailDialog();
                        }
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        AppUtils.showToast("支付失败", context);
                    }
                    break;
                }
                // Builds an AuthResult from the map in msg.obj and shows the auth code in a toast
                // whether authorization succeeded or failed.
                case AUTH_MESSAGE: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(NumberCenterActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(NumberCenterActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Both buttons only dismiss the dialog. It has no retry or other action.
     */
    private void showPayFailDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("vip购买失败请及时联系客户QQ：123456789");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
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
    /**
     * Fills the header from prefs and the stored user. The logged-out state and a missing stored
     * user both show the default avatar, name and sign-up hint.
     */
    private void refreshUserInfo() {
        String vip_time,vip;
        String vipname = "";
        int isLogin;
        isLogin = AppUtils.getIntPref(context, "isLogin");
        if (isLogin == 0) {
            AppUtils.setIntPref(context, 0, "isLogin");
            vipIcon.setVisibility(View.GONE);
            headerImage.setImageResource(R.drawable.ic_default_head);
            nicknameText.setText("小咕力");
            vipExpireText.setText("登录/注册账号赚取积分");
            nicknameText.setCompoundDrawables(null, null, null, null);
        } else {
            user = AppUtils.readUserInfo(context);
            // A logged-in pref with no stored user returns early and shows the logged-out view.
            if (user==null||user.equals("")){
                vipIcon.setVisibility(View.GONE);
                headerImage.setImageResource(R.drawable.ic_default_head);
                nicknameText.setText("小咕力");
                vipExpireText.setText("登录/注册账号赚取积分");
                nicknameText.setCompoundDrawables(null, null, null, null);
                return;
            }
            if (user.getBaby_nikename() != null && user.getBaby_nikename().length() > 0) {
                nicknameText.setText(user.getBaby_nikename());
            } else {
                nicknameText.setText("小咕力");
            }
            if (user.getAvater() != null && user.getAvater().length() > 0) {
                // head_time is added as a query parameter, so the image URL changes whenever that
                // pref changes and the loader fetches the avatar again instead of reusing the old
                // one.
                ImageLoader.loadImage(context, headerImage, user.getAvater()+"?t=" + AppUtils.getStringPref(context, "head_time"), R.drawable.ic_default_head, R.drawable.ic_default_head);
            }
            // A null or "0" vip_time2 means no active membership, so the crown icon is hidden.
            if (user.getVip_time2() != null && !user.getVip_time2().equals("0")) {
                vip_time = AppUtils.formatDate(user.getVip_time2());

                // vip "1" maps to the regular label and "2" to the annual label. Any other
                // non-null value shows only the expiry date with an empty name, and a null vip
                // leaves the expiry text as it was.
                vip = user.getVip();
                if (null != vip) {
                    if (vip.equals("1")) {
                        vipname = "普通会员";
                    } else if (vip.equals("2")) {
                        vipname = "年费会员";
                    }
                    String formateString = "<font color='#ff6960'><strong>"+vipname+"</strong></font>有效期至："+vip_time;
                    vipExpireText.setText(Html.fromHtml(formateString));
                }
                vipIcon.setVisibility(View.VISIBLE);
                Log.d("===1",System.currentTimeMillis()+"");
            } else {
                vipIcon.setVisibility(View.GONE);
                vipExpireText.setText("还未开通vip哦");
                nicknameText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * The two-argument constructor values are passed to the task in this order: plan code, the
     * value in mount, the order id and the payment channel name. Tag 1900 routes the result to
     * onTaskResult.
     */
    private void reportPayment(int months,String mount, String order_id) {
        payTask = new PayOrderTask(this, context, 1900);
        payTask.setShowProgress(true);
        payTask.execute(months, mount, order_id,"支付宝");
    }

    /**
     * Sends member level "2" for plan code 6. Codes 3 to 5 send "1" only when there is no stored
     * user, no stored level, or a stored level other than "2", so an annual member buying a
     * shorter plan sends no update. Any other code does nothing.
     */
    private void purchaseVip(int months) {
        UserEntity userInfo = AppUtils.readUserInfo(context);
        if (months == 6){
            vipTask = new NicknameUpdateTask(this, context, 11);
            vipTask.setShowProgress(false);
            vipTask.execute("", "", "", "", "2");
        }
        else if (months == 5||months == 4||months == 3){
            if (userInfo == null || userInfo.getVip() == null) {
                vipTask = new NicknameUpdateTask(this, context, 11);
                vipTask.setShowProgress(false);
                vipTask.execute("", "", "", "", "1");
            }
            else if(!userInfo.getVip().equals("2")){

                vipTask = new NicknameUpdateTask(this, context, 11);
                vipTask.setShowProgress(false);
                vipTask.execute("", "", "", "", "1");}
        }
    }

    @Override
    public void onTaskResult(int tag, int tag1) {
        // Tag 11 is the membership update. Code 1 saves the returned user as JSON and refreshes
        // the header. Code 7 is silent, and any other code shows the server message when one can
        // be read. Exceptions in this branch are dropped.
        if (tag==11){
            try {
                if (tag1 == 1) {
                    AppUtils.showToast("会员购买成功", context);
                    UserEntity user = vipTask.getResult().getData().getUser();
                    if (user != null) {
                        Gson gson = new GsonBuilder().create();
                        AppUtils.saveUserInfo(context, gson, user);
                        refreshUserInfo();
                    }
                }else if (tag1 != 7) {
                    String msg = "";
                    try {
                        msg = vipTask.getResult().getMsg();
                    }catch (Exception e){

                    }

                    if (msg!=null) {
                        AppUtils.showToast(msg, context);
                    }
                }
            }catch (Exception e){

            }
        }
        else if (tag == 1900){
            // Tag 1900 is the payment report. On code 1 the label is built from the stored expiry
            // date and the plan code. For example, code 6 shows the annual name, and codes 3 to 5
            // show the regular name. The membership update follows.
            if (tag1 == 1) {
                String vip_time2 = AppUtils.readUserInfo(context).getVip_time2();
                String vipname = "";
                if (vip_time2 != null && vip_time2.length() > 0) {
                    vip_time2 = AppUtils.formatDate(vip_time2);

                    int months = selectedMonths;
                    if (months == 3||months == 4||months == 5) {
                        vipname = "普通会员";
                    } else if (months == 6) {
                        vipname = "年费会员";
                    }

                    String formateString = "<font color='#ff6960'><strong>"+vipname+"</strong></font>有效期至："+vip_time2;
                    vipExpireText.setText(Html.fromHtml(formateString));
                }
                // Called even when the stored expiry date is empty, so the level update does not
                // depend on the label being shown.
                purchaseVip(selectedMonths);
            }else if (tag1 == 7) {
                AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
                showPayFailDialog();
            }else if (tag1 == 8) {
                if (payTask.getResult().getMsg() == null) {
                    String.valueOf(R.string.no_net_tip);
                }
                AppUtils.showToast(payTask.getResult().getMsg() != null ? payTask.getResult().getMsg() : getString(R.string.no_net_tip), context);
                showPayFailDialog();
            }else if (tag1 == 0) {
                showPayFailDialog();
            }
        }
    }
}
