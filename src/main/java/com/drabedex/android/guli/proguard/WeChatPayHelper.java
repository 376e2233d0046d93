/*
 * Starts a WeChat app payment. It shows a progress dialog that cannot be cancelled, checks that
 * WeChat is installed, and then on a new thread posts the amount and description to the server's
 * payment endpoint. A JSON reply carrying the order fields is turned into a PayReq and sent
 * through the SDK, while a reply with retcode is only logged. The dialog is held in a static field
 * so that the HTTP callbacks, which run after pay returns, can dismiss it.
 */
package com.drabedex.android.guli.proguard;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayHelper {

    /**
     * The app id is used only to create the SDK API object. The appid placed on the payment
     * request comes from the server reply instead.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_PAY = "app/wechat_pay/app_code";

    /**
     * This field is shared by pay and its callbacks, and each pay call replaces it with a new
     * dialog.
     */
    private static ProgressDialog progressDialog;
    //微信支付
    public static void pay(final Context context,final double amount,final String body) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("支付中...");
        progressDialog.setCancelable(false);// 使dialog不能用 返回键 取消
        progressDialog.show();

        final IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        //判断是否安装
        boolean isInstal = api.isWXAppInstalled();
        // Without WeChat installed, the dialog closes and pay returns before any network request
        // is made.
        if (!isInstal) {
            progressDialog.dismiss();
            Toast.makeText(context, "微信未安装，请安装，再试!", Toast.LENGTH_SHORT).show();
            return ;
        }

        // The HTTP call starts off the calling thread, so pay returns at once and the outcome
        // arrives only through the callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                // The amount is sent as Java's double-to-string text: 9.9 becomes "9.9" and 10
                // becomes "10.0".
                params.put("total_amount", amount+"");
                params.put("body", body);
                HttpClient.getInstance(context).post(WECHAT_PAY, params, new HttpClient.ResponseCallback() {
                            @Override
                            public void onResponse(Response response) throws IOException {
                                if (response==null){
                                    return;
                                }
                                // bytes() reads the whole response body into memory before the
                                // emptiness check.
                                byte[] data = response.body().bytes();
                                if (data == null || data.length <= 0) {
                                    Log.d("PAY_GET", "异常000------");
                                } else {
                                    String content = new String(data);

                                    Log.e("========payWx===:", "========"+content);
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        // A reply containing retcode is treated as an error, and
                                        // only its retmsg is logged. A reply without retcode must
                                        // hold all seven order fields, or getString throws
                                        // JSONException and no request is sent.
                                        if(!json.has("retcode")) {
                                            PayReq req = new PayReq();
                                            req.appId = json.getString("appid");
                                            req.partnerId = json.getString("partnerid");
                                            req.prepayId = json.getString("prepayid");
                                            req.nonceStr = json.getString("noncestr");
                                            req.timeStamp = json.getString("timestamp");
                                            req.packageValue = json.getString("package");
                                            req.sign = json.getString("sign");
                                            req.extData = "app data"; // optional
                                            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信

                                            api.sendReq(req);

                                        }else{
                                            Log.d("PAY_GET", "retmsg------"+json.getString("retmsg"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // This is reached after every non-null response, whether the
                                // payment request was sent, refused, or the body was empty or
                                // could not be parsed.
                                progressDialog.dismiss();
                            }

                    @Override
                    public void onFailure(IOException e) {
                        Log.d("PAY_GET", "异常222------");
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();

    }

}
