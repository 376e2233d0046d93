package com.drabedex.android.guli;

import com.umeng.socialize.view.WXCallbackActivity;

/**
 * 微信回调
 *
 */
public class WXEntryActivity extends WXCallbackActivity {}
