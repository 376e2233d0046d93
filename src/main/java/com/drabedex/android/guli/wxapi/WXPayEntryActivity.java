/*
 * Receives WeChat's pay result, passes it through the SDK to onResp, and turns it into a broadcast
 * carrying the error code as text before closing itself. Both a fresh launch and a relaunch go
 * through handle, so every result reaches sendPayCode or finish.
 */
package com.drabedex.android.guli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the pay result. It broadcasts the result code as the String extra
 * "PAYCODE" ("0" paid, "-2" cancelled) under this class's name, for the screens that wait for it.
 * A result that WeChat's SDK cannot read counts as not paid (ERR_COMM).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION = "com.drabedex.android.guli.wxapi.WXPayEntryActivity";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent calls back onResp when it can read the intent; false means it could not,
        // and that is reported as a failure.
        if (!api.handleIntent(intent, this)) {
            sendPayCode(BaseResp.ErrCode.ERR_COMM);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendPayCode(resp.errCode);
        } else {
            // Responses other than pay close the screen without any broadcast.
            finish();
        }
    }

    private void sendPayCode(int errCode) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("PAYCODE", String.valueOf(errCode));
        sendBroadcast(intent);
        finish();
    }
}
