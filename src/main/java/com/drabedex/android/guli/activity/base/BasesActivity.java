package com.drabedex.android.guli.activity.base;

/**
 * Base of the screens of the coupon, album, points and start group; a support FragmentActivity
 * (getSupportFragmentManager for dialogs) with the same hooks as {@link BaseActivity}.
 */
public class BasesActivity extends BaseActivity {
}
