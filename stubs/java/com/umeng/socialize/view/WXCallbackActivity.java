// Stand-in for the umeng share SDK's WeChat callback screen (com.umeng.socialize.view.WXCallbackActivity): closes at once.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
