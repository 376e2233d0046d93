/*
 * Reuses CartoonCategoryActivity's list and playback unchanged, replacing only the fallback title.
 */
package com.drabedex.android.guli.activity;

/**
 * The Guli robot category (extra "playurl_h" = category id, "type" 8): its series as a list, a tap
 * plays them.
 */
public class GuliRobotActivity extends CartoonCategoryActivity {
    @Override
    protected String defaultTitle() {
        return "咕力机器人";
    }
}
