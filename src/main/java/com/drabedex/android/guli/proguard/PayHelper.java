/*
 * Runs a purchase in three hops. First, pay checks connectivity and posts fixed order fields to
 * the Alipay order endpoint through ApkDownloader. Next, the returned order string goes to
 * Alipay's PayTask on a new background thread. Finally, the result is posted back to the main
 * thread, where onPayResult reads the order number and starts PayOrderTask. A missing network
 * shows a network toast; every other failure shows the same payment-failed toast.
 */
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay purchase of the paid album (goods "7", 98.0): asks the server for the order string, hands it to
 * Alipay and, when Alipay answers "9000", reports the order with PayOrderTask (id 1900) to the callback.
 */
public class PayHelper {

    /** The screen that started the payment; it receives the PayOrderTask result (1900). */
    public interface PayCallback extends TaskCallback {
    }

    private static final String ALIPAY_URL = "app/alipay/guliguli_code";

    private final Context context;
    private final Activity activity;
    private final PayCallback callback;
    /**
     * Brings the Alipay result back to the UI thread, since payV2 returns on the worker thread and
     * onPayResult shows toasts and starts a task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PayHelper(Context context, Activity activity, PayCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    public void pay() {
        if (!NetworkUtil.isConnected(context)) {
            AppUtils.showToast("请检查网络是否连接", context);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // These fields are fixed here; the server turns them into the order string returned in
        // onSuccess.
        params.put("total_amount", "98.0");
        params.put("body", "咕力愿望瓶专题");
        params.put("subject", "咕力愿望瓶专题");
        params.put("timeout_express", "200");
        params.put("product_code", "QUICK_PAYMENT");
        new ApkDownloader().post(AppConfig.getBaseUrl(context) + ALIPAY_URL, params, new ApkDownloader.HttpCallback() {
            @Override
            public void onFailure(String error) {
                // super.onFailure keeps ApkDownloader.HttpCallback's own handling before the toast
                // is shown.
                super.onFailure(error);
                AppUtils.showToast("支付失败", context);
            }

            @Override
            public void onSuccess(String str) {
                // Html.fromHtml decodes HTML entities in the reply, such as &amp; back to &, so
                // the order string reaches Alipay as plain text.
                final String orderInfo = Html.fromHtml(str).toString();
                // payV2 blocks until the user finishes in Alipay, so it runs on its own thread
                // rather than the main one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument, true, asks the SDK to show its loading indicator.
                        final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPayResult(new PayResult(result));
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void onPayResult(PayResult payResult) {
        // Only "9000" counts as paid. Any other status, a null status from a null map, or
        // unparsable result JSON all fall through to the failure toast.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            try {
                // Reads alipay_trade_app_pay_response.out_trade_no from the result JSON; a missing
                // key throws JSONException.
                String orderNo = new JSONObject(payResult.getResult())
                        .getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no");
                // For example, version 2.1 and channel abc give the subject 支付宝-v2.1-abc.
                String subject = "支付宝-v" + AppConfig2.getVersionName(context) + "-" + ChannelUtil.getChannel(context);
                PayOrderTask task = new PayOrderTask(callback, context, 1900);
                task.setShowProgress(true);
                // Arguments follow PayOrderTask's order: goods type 7, goods id "7", the order
                // number, then the subject.
                task.execute(7, "7", orderNo, subject);
                // Returning here skips the failure toast, which every other path reaches.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppUtils.showToast("支付失败", context);
    }
}
