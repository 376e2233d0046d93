/*
 * Behaves exactly like CartoonCategoryActivity apart from the title used when the caller passes no
 * "title" extra.
 */
package com.drabedex.android.guli.activity;

/**
 * The VIP video category (extra "playurl_h" = category id, "type" 7): its series as a list; the player
 * applies the category's VIP rule when one is played.
 */
public class VipVideoActivity extends CartoonCategoryActivity {
    @Override
    protected String defaultTitle() {
        return "VIP专区";
    }
}
