/*
 * Rotates banner ads inside a set of LinearLayouts supplied by an activity. startBanner posts
 * runnableAd after one second, and each run calls initBanner, reposts itself every showtime
 * milliseconds and then counts the reload. initBanner reads three preference strings, one per ad
 * source, picks a source by a weighted random draw and fills every layout with a fresh view from
 * it. Ad listeners then call showBanner or hideBanner, which switch all layouts and item_del_img
 * together.
 */
package com.drabedex.android.guli.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.appx.BDBannerAd;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.LogUtil;
import com.drabedex.android.guli.view.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.List;

import org.json.JSONObject;

public class MyBanner {
    /**
     * Every element must be a LinearLayout; getLinearLayout casts it and throws ClassCastException
     * otherwise.
     */
    List<View> list;
    Activity mActivity;
    ImageView item_del_img;
    /**
     * Bound to the looper of the thread that builds this object, and every reload runs there.
     */
    Handler handler = new Handler();
    /**
     * Number of reloads so far, checked against the mybanner cycle in addBaiduAd and addQQAd.
     */
    int reloadCount = 0;
    /**
     * Milliseconds between reloads, so 12 seconds.
     */
    int showtime = 12000;
    /**
     * Because the count is raised after initBanner, the first reload sees reloadCount 0.
     */
    private Runnable runnableAd = new Runnable() {
        @Override
        public void run() {
            initBanner();
            handler.postDelayed(this, showtime);
            reloadCount++;
        }
    };

    public MyBanner(Activity mActivity, List<View> list, ImageView item_del_img) {
        this.list = list;
        this.mActivity = mActivity;
        this.item_del_img = item_del_img;
    }

    /**
     * Does not clear a pending post first, so a second call without closeBanner starts a second
     * reload chain; resumeBanner clears before it posts.
     */
    public void startBanner() {
        handler.postDelayed(runnableAd, 1000);
    }

    public void closeBanner() {
        handler.removeCallbacks(runnableAd);
    }

    /**
     * Removing first leaves exactly one pending reload, whether or not the chain was running.
     */
    public void resumeBanner() {
        handler.removeCallbacks(runnableAd);
        handler.postDelayed(runnableAd, 1000);
    }


    LinearLayout getLinearLayout(View view) {
        return (LinearLayout) view;
    }

    /**
     * Same effect as resumeBanner.
     */
    public void closeBannerResume() {
        handler.removeCallbacks(runnableAd);
        handler.postDelayed(runnableAd, 1000);
    }

    void removeView() {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            LinearLayout lay = getLinearLayout(list.get(i));
            // Each layout holds the one ad view of the last reload; a web page ad is destroyed
            // once removed, or its native memory stays.
            View old = lay.getChildAt(0);
            lay.removeAllViews();
            if (old instanceof WebView) ((WebView) old).destroy();
        }
    }

    /**
     * Applies the same visibility to every layout in the list.
     */
    void setBannerVisbileOrHide(int visibility) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            LinearLayout lay = getLinearLayout(list.get(i));
            lay.setVisibility(visibility);
        }
    }

    //显示Banner
    void showBanner() {
        // Only the first layout gets the banner background color.
        item_del_img.setVisibility(View.VISIBLE);
        setBannerVisbileOrHide(View.VISIBLE);
        int size = list.size();
        if (size > 0) {
            getLinearLayout(list.get(0)).setBackgroundColor(mActivity.getResources().getColor(R.color.banner_bg));
        }

    }

    //隐藏Banner
    void hideBanner() {
        // INVISIBLE keeps the space the layouts take, so the screen does not shift when an ad
        // fails.
        item_del_img.setVisibility(View.INVISIBLE);
        setBannerVisbileOrHide(View.INVISIBLE);
        int size = list.size();
        if (size > 0) {
            getLinearLayout(list.get(0)).setBackgroundColor(mActivity.getResources().getColor(R.color.banner_bg_gone));
        }
    }

    /**
     * 初始化广告
     */
    void initBanner() {
        // Each preference is a comma list: show flag, weight, then ids. For ads_1 a type comes
        // third: 0 is followed by a page address, any other type by an image address and a click
        // address. A string without a comma leaves that source at show 0 and weight 0.
        String ads_baidu = AppUtils.getStringPref(mActivity.getApplicationContext(), "ads_baidu");
        String ads_qq = AppUtils.getStringPref(mActivity.getApplicationContext(), "ads_qq");
        String ads_1 = AppUtils.getStringPref(mActivity.getApplicationContext(), "ads_1");
        LogUtil.debug(ads_baidu + "=11=" + ads_qq + "=22=" + ads_1);

        int show_qq = 0, num_qq = 0;
        String app_id_qq = "", ads_id_qq= "",ads_1_url="",ads_1_image_url="",ads_1_image_url_click="";
        int show_baidu = 0, num_baidu = 0,show_ads_1 = 0, num_ads_1 = 0,type_ads_1=0;
        String app_id_baidu = "", ads_id_baidu= "";

        // A list that is too short or a value that is not a number throws here. The empty catch at
        // the end then drops the whole reload and leaves the previous ad in place.
        try {
            // Example: "1,3,a,b" gives show 1, weight 3, app id a and ad id b.
            if (ads_baidu.contains(",")) {
                String[] arr = ads_baidu.split(",");
                show_baidu = Integer.parseInt(arr[0]);
                num_baidu = Integer.parseInt(arr[1]);
                app_id_baidu = arr[2];
                ads_id_baidu = arr[3];
            }
            if (ads_qq.contains(",")) {
                String[] arr = ads_qq.split(",");
                show_qq = Integer.parseInt(arr[0]);
                num_qq = Integer.parseInt(arr[1]);
                app_id_qq = arr[2];
                ads_id_qq = arr[3];
            }
            LogUtil.debug(ads_1);
            if (ads_1.contains(",")) {
                String[] arr = ads_1.split(",");
                show_ads_1 = Integer.parseInt(arr[0]);
                num_ads_1 = Integer.parseInt(arr[1]);
                type_ads_1 = Integer.parseInt(arr[2]);
                if (type_ads_1 == 0) {
                    ads_1_url = arr[3];
                } else {
                    ads_1_image_url = arr[3];
                    ads_1_image_url_click = arr[4];
                }
            }
            // Weights are summed even for sources whose show flag is 0. With a sum of 0 nothing
            // changes, so the old views stay.
            int sum = num_baidu + num_qq + num_ads_1;
            if (sum > 0) {
                // Old views are removed before a source is chosen. A show-flag combination that
                // none of the branches below covers, such as Baidu and ads_1 on with QQ off,
                // leaves the layouts empty.
                removeView();
                if (show_baidu > 0 && show_qq == 0 && show_ads_1 == 0) {
                    showBaiduBanner(app_id_baidu, ads_id_baidu);
                } else if (show_baidu > 0 && show_qq > 0 && show_ads_1 == 0) {
                    int preSum = num_baidu + num_qq;
                    int randomNum = getRandomNum(preSum);
                    sum = num_baidu + num_qq;
                    if (num_baidu > 0 && randomNum <= num_baidu) {
                        showBaiduBanner(app_id_baidu, ads_id_baidu);
                    } else if (num_baidu < randomNum && randomNum <= sum) {
                        showQQBanner(app_id_qq, ads_id_qq);
                    }
                } else if (show_baidu > 0 && show_qq > 0 && show_ads_1 > 0) {
                    // Here the draw covers all three weights. With 1, 1 and 2, r of 1 shows Baidu,
                    // 2 shows QQ, and 3 or 4 shows ads_1.
                    int preSum = sum;
                    int randomNum = getRandomNum(preSum);
                    sum = num_baidu + num_qq;
                    if (num_baidu > 0 && randomNum <= num_baidu) {
                        showBaiduBanner(app_id_baidu, ads_id_baidu);
                    } else if (num_baidu < randomNum && randomNum <= sum) {
                        showQQBanner(app_id_qq, ads_id_qq);
                    } else {
                        showAds1Banner(type_ads_1,ads_1_url,ads_1_image_url,ads_1_image_url_click);
                    }
                } else if (show_baidu == 0 && show_qq > 0 && show_ads_1 == 0) {
                    showQQBanner(app_id_qq, ads_id_qq);
                } else if (show_baidu == 0 && show_qq > 0 && show_ads_1 > 0) {
                    // The same draw over the QQ and ads_1 weights. With 2 and 1, r of 1 or 2 shows
                    // QQ and 3 shows ads_1.
                    int preSum = num_qq + num_ads_1;
                    int randomNum = getRandomNum(preSum);
                    sum = num_qq + num_ads_1;
                    if (num_qq > 0 && randomNum <= num_qq) {
                        showQQBanner(app_id_qq, ads_id_qq);
                    } else if (num_qq < randomNum && randomNum <= sum) {
                        showAds1Banner(type_ads_1,ads_1_url,ads_1_image_url,ads_1_image_url_click);
                    }
                } else if (show_baidu == 0 && show_qq == 0 && show_ads_1 > 0) {
                    showAds1Banner(type_ads_1,ads_1_url,ads_1_image_url,ads_1_image_url_click);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Math.random is in [0, 1), so the result runs from 1 to preSum inclusive. For 5, a draw of 0
     * gives 1 and 0.99 gives 5; a preSum of 0 always gives 1.
     */
    private int getRandomNum(int preSum) {
        return (int) (Math.random() * preSum + 1);
    }


    /**
     * Fills every layout in one pass. This runs on the main thread, so it must not pause.
     */
    private void showBaiduBanner(String AppSid, String AppSec) throws Exception {
        // Each layout gets its own ad view, built from the same ids.
        for (int m = 0; m < list.size(); m++) {
            LinearLayout layout = getLinearLayout(list.get(m));
            addBaiduAd(layout, AppSid, AppSec);
        }
    }

    private void showQQBanner(String AppSid, String AppSec) throws Exception {
        for (int m = 0; m < list.size(); m++) {
            LinearLayout layout = getLinearLayout(list.get(m));
            addQQAd(layout, AppSid, AppSec);
        }
    }

    private void showAds1Banner(int type_ads_1,String ads_1_url,String ads_1_image_url,String ads_1_image_url_click) throws Exception {
        for (int m = 0; m < list.size(); m++) {
            LinearLayout layout = getLinearLayout(list.get(m));
            addAds1Ad(layout, type_ads_1,ads_1_url,ads_1_image_url,ads_1_image_url_click);
        }
    }


    /**
     * 百度广告
     */
    private void addBaiduAd(LinearLayout view, String AppSid, String AppSec) {
        try {
            // mybanner reads "cycle;baiduSid,baiduSec;qqSid,qqSec". On reloads where reloadCount is a
            // multiple of cycle, the second part replaces the ids. Since reloadCount starts at 0, the first
            // reload uses it. A cycle of 0 turns this off and avoids a modulo by zero.
            String banner = AppUtils.getStringPref(mActivity, "mybanner");
            if (banner.contains(";")) {
                String[] banner_arr = banner.split(";");
                int cycle = Integer.parseInt(banner_arr[0]);
                if (cycle != 0 && reloadCount % cycle == 0) {
                    String[] ads_baidu = banner_arr[1].split(",");
                    AppSid = ads_baidu[0];
                    AppSec = ads_baidu[1];
                }
            }
            AdView.setAppSid(mActivity, AppSid);
            AdView.setAppSec(mActivity, AppSec);
            AdSettings.setKey(new String[]{"baidu", "中 国 "});
            final AdView adView = new AdView(mActivity, AppSec);
            // Every layout's AdView has its own listener, but showBanner and hideBanner act on all
            // layouts, so the latest callback from any of them sets visibility for all.
            adView.setListener(new AdViewListener() {
                public void onAdSwitch() {
                    Log.w("AdView", "onAdSwitch");
                }

                public void onAdShow(JSONObject info) {
                    showBanner();
                    Log.w("AdView", "onAdShow " + info.toString());
                }

                public void onAdReady(AdView adView) {
                    Log.w("AdView", "onAdReady " + adView);
                }

                public void onAdFailed(String reason) {
                    Log.w("AdView", "onAdFailed " + reason);
                    hideBanner();
                }

                public void onAdClick(JSONObject info) {
                    Log.w("AdView", "onAdClick " + info.toString());
                }
            });
            view.addView(adView);
        } catch (Exception e) {
        }
    }

    /**
     * 腾讯广告
     */
    private void addQQAd(LinearLayout view, String AppSid, String AppSec) {
        try {
            // Same mybanner override as in addBaiduAd, but it takes the QQ ids from the third
            // part. A string with fewer parts throws into the empty catch, and this layout gets no
            // view.
            String banner = AppUtils.getStringPref(mActivity, "mybanner");
            if (banner.contains(";")) {
                String[] banner_arr = banner.split(";");
                int cycle = Integer.parseInt(banner_arr[0]);
                if (cycle != 0 && reloadCount % cycle == 0) {
                    String[] ads_qq = banner_arr[2].split(",");
                    AppSid = ads_qq[0];
                    AppSec = ads_qq[1];
                }
            }
            BannerView bannerAD = new BannerView(mActivity, ADSize.BANNER, AppSid, AppSec);
            bannerAD.setRefresh(30);
            bannerAD.setADListener(new BannerADListener() {

                @Override
                public void onNoAD(int errorCode) {
                    hideBanner();
                }

                @Override
                public void onADReceiv() {
                    showBanner();
                }

                @Override
                public void onADOpenOverlay() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onADCloseOverlay() {
                }

                @Override
                public void onADClicked() {
                }
            });
            view.addView(bannerAD);
            bannerAD.loadAD();
        } catch (Exception e) {
        }
    }


    private void addBDBannerAd(LinearLayout view, String AppSid, String AppSec) {
        try {
            BDBannerAd bannerAdView = new BDBannerAd(mActivity, AppSid, AppSec);
            bannerAdView.setAdSize(0);
            bannerAdView
                    .setAdListener(new BDBannerAd.BannerAdListener() {
                        @Override
                        public void onAdvertisementDataDidLoadFailure() {
                            Log.e("BDBannerAd", "load failure");
                            hideBanner();
                        }

                        @Override
                        public void onAdvertisementDataDidLoadSuccess() {
                            Log.e("BDBannerAd", "load success");
                            showBanner();
                        }

                        @Override
                        public void onAdvertisementViewDidClick() {
                            Log.e("BDBannerAd", "on click");
                        }

                        @Override
                        public void onAdvertisementViewDidShow() {
                            Log.e("BDBannerAd", "on show");
                        }

                        @Override
                        public void onAdvertisementViewWillStartNewIntent() {
                            Log.e("BDBannerAd", "leave app");
                        }
                    });
            view.addView(bannerAdView);
        } catch (Exception e) {
        }
    }


    /**
     * Holds the last page view built; with several layouts, each call overwrites it.
     */
    private WebView webView = null;

    /**
     * Type 0 shows the ads_1 address as a page in a WebView; any other type shows an image. Both
     * show the banner at once, because neither has a load callback.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void addAds1Ad(LinearLayout view, int type_ads_1,
                       final String ads_1_url, String ads_1_image_url,
                       final String ads_1_image_url_click) {
        if (type_ads_1 == 0) {
            LogUtil.debug("网页");
            webView = new WebView(mActivity.getApplicationContext());
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setPluginState(PluginState.ON);
            webView.loadUrl(ads_1_url);
            // Exposes this object to page scripts as imagelistner. Only methods marked
            // @JavascriptInterface, here openImage, can be called from the page.
            webView.addJavascriptInterface(MyBanner.this, "imagelistner");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // After each page loads, a script sets a click handler on every img element
                    // that passes its src to openImage.
                    view.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{"
                            + "    objs[i].onclick=function()  " + "    {  " + "        window.imagelistner.openImage(this.src);  " + "    }  " + "}" + "})()");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    System.out.println("===================url==" + url);
                    Intent intent = new Intent(mActivity, CommonWebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("url", url);
                    mActivity.startActivity(intent);
                    return true;
                }
            });
            showBanner();
            // A fixed 320 by 50 dp, converted to pixels for the current screen.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(mActivity.getResources(), 320),
                    DisplayUtil.dpToPx(mActivity.getResources(), 50));
            view.addView(webView, params);
        } else {
            ImageView iv = new ImageView(mActivity.getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(mActivity.getResources(), 320),
                    DisplayUtil.dpToPx(mActivity.getResources(), 50));
            // A local placeholder shows until ImageLoader replaces it with the downloaded image.
            iv.setImageResource(R.drawable.item_loading2);
            iv.setScaleType(ScaleType.FIT_XY);
            view.addView(iv, params);
            ImageLoader.getInstance().displayImage(ads_1_image_url, iv);
            showBanner();
            // A tap opens the click address, not the image address, in CommonWebActivity.
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, CommonWebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("url", ads_1_image_url_click);
                    mActivity.startActivity(intent);
                }
            });
        }
    }


    /**
     * Called from the script that is injected after each page load, with the src of the tapped
     * image.
     */
    @JavascriptInterface
    public void openImage(String img) {

    }

}
