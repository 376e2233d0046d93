/*
 * Drives a banner that refreshes on a timer across a list of container views. startRefresh posts a
 * runnable that calls loadAds after one second and then reposts itself every refreshInterval ms;
 * stopRefresh removes it, hides and empties the containers. loadAds reads the "ads_3" preference,
 * parses a switch, interval, rate and type plus three id groups, draws a number from 1 to 100
 * against the rate, and fills every container from one of four ad sources. Load callbacks call
 * showBanner or hideBanner, which check AdConfig.needsUpdate and the enabled flag again before
 * views become visible. views, act, placeholderView and enabled are static, so all instances share
 * them and the latest constructor replaces them.
 */
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.d_2;
import com.bytedance.sdk.openadsdk.a.a_2;
import com.bytedance.sdk.openadsdk.ao;
import com.bytedance.sdk.openadsdk.s.g;
import com.drabedex.android.guli.AdSdkManager;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.domain.XWAdEntity;
import com.drabedex.android.guli.view.DisplayUtil;
import com.qq.e.ads.banner.BannerView;

import java.util.List;

import org.json.JSONObject;

public class BannerAdManager {
    /**
     * Static, so setEnabled on any instance switches all of them; showBanner makes views visible
     * only while this is true.
     */
    private  static boolean enabled=false;
    /**
     * refreshInterval is in milliseconds and loadAds overwrites it from the seconds field, e.g.
     * "1,30,50,2" gives 30000. refreshCount is only incremented.
     */
    int refreshCount = 0,refreshInterval = 12000;
    private  static List<View> views =null;
    private  static ImageView placeholderView =null;
    private  static Activity act =null;
    /**
     * new Handler() binds to the Looper of the thread that builds the manager, so the runnable and
     * all the view work it does run on that thread.
     */
    private Handler handler=new Handler();
    private  Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // loadAds runs before the repost, so an interval it reads from the preference applies
            // to the very next delay; a parsed 0 reposts with no delay.
            loadAds();
            handler.postDelayed(this, refreshInterval);
            refreshCount++;
        }
    };

    /**
     * Writes the static fields, so a second manager redirects the first one's loads and callbacks
     * to the new activity and views.
     */
    public BannerAdManager(Activity activity, List<View> views, ImageView placeholder_view) {
        this.views = views;
        this.act = activity;
        this.placeholderView = placeholder_view;
    }


    public  void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    /**
     * Each call queues the runnable once more, and every queued copy reposts itself, so two calls
     * without stopRefresh between them run loadAds twice per interval.
     */
    public void startRefresh(){
        handler.postDelayed(runnable, 1000);
    }
    public void stopRefresh(){
        handler.removeCallbacks(runnable);
        hideBanner();
        clearViews();
    }
    /**
     * Pairs with stopRefresh; calling it while a refresh chain is still queued starts a second
     * chain.
     */
    public void resume() {
        startRefresh();
    }

 /**
  * Only one left and one right loader is kept. When several containers are filled in one pass,
  * each new load destroys the loader from the previous container.
  */
 NativeAdLoader nativeAdLoaderLeft=null;
  NativeAdLoader nativeAdLoaderRight=null;
 AdView adView=null;
    /**
     * Forces each container to 320x50 dp and ignores any exception from that sizing. The cast
     * requires every entry in views to be a LinearLayout, or a ClassCastException is thrown.
     */
    LinearLayout prepareLayout(View view){

        try{
            view.getLayoutParams().width= DisplayUtil.dpToPx(act.getResources(),320);
            view.getLayoutParams().height=DisplayUtil.dpToPx(act.getResources(),50);
        }catch (Exception e){

        }
        return (LinearLayout) view;
    }

    void clearViews(){
        int size = views.size();
        for (int i =0;i<size;i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            layout.removeAllViews();
        }
    }

    /**
     * Applies the visibility to every container; with an empty list this does nothing.
     */
    void setViewsVisibility(int visibility){
        int size = views.size();
        for (int i = 0; i < size; i++) {
            prepareLayout(views.get(i)).setVisibility(visibility);
        }
    }

    void showBanner() {
        //没有配置,放回.
        if (!AdConfig.getInstance().needsUpdate(act)) {
            hideBanner();
            return;
        }

        if (enabled) {
            placeholderView.setVisibility(View.VISIBLE);
            setViewsVisibility(View.VISIBLE);
            // Only the first container gets the background color; the others keep their own.
            if (views.size()>0)
                prepareLayout(views.get(0)).setBackgroundColor(act.getResources().getColor(R.color.banner_bg));
        } else {
            hideBanner();
        }
    }

    /**
     * INVISIBLE rather than GONE, so the containers and placeholder keep their layout space while
     * hidden.
     */
    void hideBanner() {
        placeholderView.setVisibility(View.INVISIBLE);
        setViewsVisibility(View.INVISIBLE);
        if (views.size()>0)
            prepareLayout(views.get(0)).setBackgroundColor(act.getResources().getColor(R.color.banner_bg_gone));
    }
    /**
     * Expected "ads_3" example: "1,15,60,2;sg,nl,nr;ta,tl,tr;xa,xl,xr". That gives switch 1, a
     * 15000 ms interval, rate 60 and type 2; a draw of 42 is at most 60, so the containers are
     * filled from the second group. Any parse error such as NumberFormatException falls into the
     * empty catch and ends the pass silently.
     */
    void loadAds() {
        try {

            //没有配置,放回.
            if (!AdConfig.getInstance().needsUpdate(act)) {
                // Returns before clearViews, so ads that are already shown stay in place while the
                // gate is closed.
                return;
            }

            int adsType=0,adsSwitch=0,rate=0;
            String sougou_appid="";
            String native_appid="";
            String native_ad_id="";
            String image_tx_appid="";
            String image_tx_ad_id="";
            String feed_tx_ad_id="";
            String image_xw_appid="";
            String image_xw_ad_id="";
            String feed_xw_ad_id="";

            String ads_3 = AppUtils.getStringPref(act,"ads_3");
                Log.e("====myBanner==",ads_3);
            //格式: 开关,刷新秒数,显示概率,广告类型;后面三组为逗号分隔的广告id
            String []configs = ads_3.split(";");
            // With fewer than four groups every id stays empty and adsSwitch stays 0, so the draw
            // below always fails, but clearViews still empties the containers.
            if (configs.length >= 4) {
                String[] ads_types=configs[0].split(",");
                // A first group with fewer than four fields also leaves adsSwitch at 0, which
                // blocks display even though the id groups are still read.
                if (ads_types.length>=4){
                    adsSwitch=Integer.parseInt(ads_types[0]);
                    refreshInterval=Integer.parseInt(ads_types[1])*1000;
                    rate=Integer.parseInt(ads_types[2]);
                    adsType=Integer.parseInt(ads_types[3]);
                    //开关关的情况下直接返回.
                    if (adsSwitch == 0) {
                        // A switch of 0 returns before clearViews, so existing ads stay. A
                        // non-numeric first group throws instead.
                        return;
                    }
                }

                //搜狗.
                String[] sougou = configs[1].split(",");
                if (sougou.length >= 3) {
                    sougou_appid = sougou[0];
                    native_appid = sougou[1];
                    native_ad_id = sougou[2];
                }
                String[] txad = configs[2].split(",");
                if (txad.length >= 3) {
                    image_tx_appid = txad[0];
                    image_tx_ad_id = txad[1];
                    feed_tx_ad_id = txad[2];
                }

                //网维.
                String[] xw = configs[3].split(",");
                if (xw.length >= 3) {
                    image_xw_appid = xw[0];
                    image_xw_ad_id = xw[1];
                    feed_xw_ad_id = xw[2];
                }
            }
            // Clearing happens before the draw, so a failed draw leaves every container empty
            // until a later pass succeeds.
            clearViews();
            int adShowNum = 0;
            int  rangeNum1 = 0;
            int  startNum2 = 0;
            if(adsSwitch > 0) {
                rangeNum1 = rate+startNum2;
            }
            // rate is a percentage: the draw is 1 to 100 and shows the banner when it is at most
            // rate. With adsSwitch 0 or rate 0 the range is 0 and the check below fails.
            int  randNum=randomNumber(100);
            if(randNum>startNum2  && randNum <=rangeNum1){
                adShowNum = 4;//自定义广告
            }else{
                adShowNum = -1;
            }

             Log.e("====myBanner=","===ads_type===" + adsType);
            //播放自定义广告.
            if (adShowNum == 4) {
                // Every fill path below inflates its own layout, so the placeholder is hidden as
                // soon as a draw succeeds.
                placeholderView.setVisibility(View.INVISIBLE);
                // Any adsType other than 1 to 4 loads nothing, and the containers stay cleared.
                if (adsType == 1) { //原生.
                    addNativeBanners(sougou_appid.trim(), native_appid.trim(), native_ad_id.trim());
                } else if (adsType == 2) {  //feed.
                    addImageBanners(image_tx_appid.trim(), image_tx_ad_id.trim(), feed_tx_ad_id.trim());
                } else if (adsType == 3) {  //混合.
                    addMixedBanners(image_tx_appid.trim(), image_tx_ad_id.trim(), sougou_appid.trim(), native_appid.trim());
                } else if (adsType == 4) {  //网维.
                    addXwBanners(image_xw_appid.trim(), image_xw_ad_id.trim(), feed_xw_ad_id.trim());
                }
            }

        } catch (Exception e) {

        }
    }


    private void addBaiduBanners(String baidu_ad_id, String space_id) throws Exception {

        int size = views.size();
        for (int i = 0; i < size; i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            loadBaiduAd(layout, baidu_ad_id, space_id);
        }
    }

    //原生.
    private void addNativeBanners(String sougou_appid, String native_ad_id, String space_id) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            fillNativeBanner(sougou_appid, native_ad_id, space_id, layout);
        }
    }

    /**
     * Each container gets its own view_banner inflation with a left and a right slot, and both
     * slots load independently.
     */
    private void fillNativeBanner(String sougou_appid, String native_ad_id, String space_id, LinearLayout view) {
        //把不相关的清空掉
        view.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(act);
        View convertView = inflater.inflate(R.layout.view_banner, null);
        view.addView(convertView);

        RelativeLayout parent1 = (RelativeLayout) convertView.findViewById(R.id.rel_left);
        RelativeLayout parent2 = (RelativeLayout) convertView.findViewById(R.id.rel_right);

        loadNativeInto(sougou_appid, native_ad_id, parent1);

        loadImageAd(sougou_appid, space_id, parent2);
    }

    /**
     * Before a new loader is built, the previous one is destroyed; only the loader from the latest
     * call stays referenced.
     */
    private void loadNativeInto(String sougou_appid, String native_ad_id, RelativeLayout parent) {
        AdView.a(act, sougou_appid);

        if (nativeAdLoaderLeft != null) {
            nativeAdLoaderLeft.destroy();
            nativeAdLoaderLeft = null;
        }

        nativeAdLoaderLeft = new NativeAdLoader(act, native_ad_id, new NativeAdLoader.NativeAdListener() {
            @Override
            public void onNativeLoad(List<NativeAdData> adData) {
                // Only the first returned ad is used; an empty or null list leaves the slot
                // showing the inflated defaults.
                if (adData != null && adData.size() > 0) {
                    final NativeAdData ad = adData.get(0);

                    Log.e("====tag==",adData.size()+"=="+ad.getImageUrl());
                    // showBanner comes before binding, so the gate and the enabled flag decide
                    // visibility for every container, not just this slot.
                    showBanner();
                    placeholderView.setVisibility(View.INVISIBLE);

                    ad.bindView( parent);

                    TextView title = (TextView) parent.findViewById(R.id.tv_title);
                    TextView desc = (TextView) parent.findViewById(R.id.tv_mark);

                    String titleStr = ad.getTitle();
                    String markStr = ad.getDescription();

                    // Title and description are replaced only when non-empty, so the layout's
                    // default text stays otherwise.
                    if (titleStr != null && titleStr.length() > 0) {
                        title.setText(ad.getTitle());
                    }
                    if (markStr != null && markStr.length() > 0) {
                        desc.setText(ad.getDescription());
                    }
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.handleClick(v);
                        }
                    });

                }
            }

            @Override
            public void onNativeFail(AdErrorCode reason) {
                Log.w("==========", "onNativeFail reason:" + reason.name());
            }
        });

        // One ad per request, matching the single ad that the listener uses.
        AdRequest adRequest = new AdRequest.AdRequestBuilder().setCount(1).build();
        nativeAdLoaderLeft.loadAd(adRequest);
    }

    private void loadImageAd(String sougou_appid, final String space_id, final RelativeLayout parent2) {
        AdView.a(act, sougou_appid);

        if (nativeAdLoaderRight != null) {
            nativeAdLoaderRight.destroy();
            nativeAdLoaderRight = null;
        }

        // The close button hides every container through hideBanner, not only this slot; the slots
        // keep their content.
        final ImageView iv_close = (ImageView) parent2.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBanner();
            }
        });

        nativeAdLoaderRight = new NativeAdLoader(act, space_id, new NativeAdLoader.NativeAdListener() {
            @Override
            public void onNativeLoad(List<NativeAdData> adData) {
                if (adData != null && adData.size() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                    final NativeAdData ad = adData.get(0);

                    Log.e("====tag==",adData.size()+"=22="+ad.getImageUrl());
                    showBanner();
                    placeholderView.setVisibility(View.INVISIBLE);

                    ad.bindView(parent2);
                    ImageView logo = (ImageView) parent2.findViewById(R.id.zmt_item_ad_imageView1);

                    //有图片，用网络替代图片
                    if(ad.getImageUrl()==null || ad.getImageUrl().equals("")) {
                        logo.setImageResource(R.drawable.ywp_head_bg);
                    } else {
                        ImageRequests.with(act).load(ad.getImageUrl()).into(logo);
                    }

                    parent2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.handleClick(v);
                        }
                    });
                }
            }

            @Override
            public void onNativeFail(AdErrorCode reason) {
                Log.w("==========", "onNativeFail reason:" + reason.name());
                // On failure the close button is removed from layout, and the banner keeps
                // whatever visibility it had.
                iv_close.setVisibility(View.GONE);
            }
        });

        AdRequest adRequest = new AdRequest.AdRequestBuilder().setCount(1).build();
        nativeAdLoaderRight.loadAd(adRequest);
    }


    //feed.banner.
    private void addImageBanners(String tencent_appid, String image_ad_id, String space_id) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            fillImageBanner(tencent_appid, image_ad_id, space_id, layout);
        }
    }

    private void fillImageBanner(String tencent_appid, String image_ad_id, String space_id, LinearLayout view) {
        //把不相关的清空掉
        view.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(act);
        View convertView = inflater.inflate(R.layout.view_banner, null);
        view.addView(convertView);

        // AdSdkManager is initialized for each container before its two loads start, so this runs
        // once per container in each pass.
        AdSdkManager.getInstance().init(act);

        RelativeLayout parent1 = (RelativeLayout) convertView.findViewById(R.id.rel_left);
        RelativeLayout parent2 = (RelativeLayout) convertView.findViewById(R.id.rel_right);

        loadFeedBanner(tencent_appid, image_ad_id, parent1);
        loadFeedImage(tencent_appid, space_id, parent2);
    }

    /**
     * The request is built only from image_ad_id; tencent_appid appears only in the log. Unlike
     * the right-hand slot, success here does not call showBanner.
     */
    private void loadFeedBanner(String tencent_appid, String image_ad_id, final RelativeLayout parent) {
        // Empties the left slot of its inflated content so that only the rendered ad remains.
        parent.removeAllViews();
        Log.e("====tag==",tencent_appid+"==22=="+image_ad_id);
        com.bytedance.sdk.openadsdk.t.a().b(act).a(
                new a_2()
                        .d(image_ad_id)
                        .b(true)
                        .b(1)
                        .a(230, 0)//期望模板广告view的size,单位dp
                        .b(),
                new g() {
                    @Override
                    public void a(int code, String message) {//加载广告失败的回调
                        Log.e("====tag==",code+"==33=="+message);
                    }


                    @Override
                    public void a(List<ao> ads) {  //原生广告的加载回调
                        if (ads != null && ads.size() > 0) {
                            Log.e("====tag==",ads.size()+"==44==");
                            showFeedBanner(parent, ads);
                        }
                    }

                });
    }

    //展示广告.
    private void showFeedBanner(final RelativeLayout parent, List<ao> ads) {
        // Only the first ad in the list is rendered; callers pass only non-empty lists.
        ao nativeAd = ads.get(0);

        nativeAd.a(new ao.a() {
            @Override
            public void a(View view, int type) {
                Log.i("==loadFeedAd", "\u5e7f\u544a\u88ab\u70b9\u51fb");
            }

            @Override
            public void b(View view, int type) {
                Log.i("==loadFeedAd", "\u5e7f\u544a\u5c55\u793a");
            }

            @Override
            public void a(View view, String msg, int code) {
                Log.i("==loadFeedAd", "$msg code:$code");
            }

            @Override
            public void a(View view, float width, float height) {
                Log.i("==loadFeedAd", "\u6e32\u67d3\u6210\u529f"+width+"=="+height);
                //设置负值，利用偏差进行确切的对齐

                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if(height == 126) {
                    layoutParams.topMargin=dpToPx(act,-16);
                    layoutParams.leftMargin=dpToPx(act, -16);
                } else if(height == 76) {
                    layoutParams.topMargin=dpToPx(act, -10);
                    layoutParams.leftMargin=dpToPx(act, -10);
                }

                parent.addView(view, layoutParams);
            }

            @Override
            public void a() {

            }
        });

        nativeAd.f();  //渲染广告
    }

    /**
     * Truncation after adding 0.5 rounds positive values to nearest but moves negative ones toward
     * zero: at density 2.0, -16 dp gives -32 + 0.5 = -31.5, which becomes -31 px.
     */
    public int dpToPx(Context context, float f) {
        return (int) ((context.getResources().getDisplayMetrics().density*f)+0.5f);
    }

    private void loadFeedImage(String tencent_appid, final String space_id, final RelativeLayout parent2) {
        // Only the placeholder image is removed, so the close button stays in parent2 above the
        // rendered view, which showFeedImage adds beneath it.
        final ImageView iv_close = (ImageView) parent2.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBanner();
            }
        });

        parent2.removeView(parent2.findViewById(R.id.zmt_item_ad_imageView1));
        Log.e("====tag==",tencent_appid+"==22=="+space_id);
        com.bytedance.sdk.openadsdk.t.a().b(act).a(
                new a_2()
                        .d(space_id)
                        .b(true)
                        .b(1)
                        .a( 90, 0)//期望模板广告view的size,单位dp
                        .b(),
                new g() {
                    @Override
                    public void a(int code, String message) {
                        Log.e("====tag==",code+"==33=="+message);
                    }

                    // Close button, banner visibility and rendering happen only on a non-empty
                    // result; on failure only the error is logged and the slot stays without its
                    // placeholder image.
                    @Override
                    public void a(List<ao> ads) {  //原生广告的加载回调
                        if (ads != null && ads.size() > 0) {
                            Log.e("====tag==",ads.size()+"==44==");
                            iv_close.setVisibility(View.VISIBLE);

                            showBanner();
                            showFeedImage(parent2, ads);
                        }
                    }

                });
    }

    //展示广告.
    private void showFeedImage(final RelativeLayout parent, List<ao> ads) {
        ao nativeAd = ads.get(0);
        Log.i("==loadFeedAd", "=55===getImageMode=="+nativeAd.b());

        nativeAd.a(new ao.a() {
            @Override
            public void a(View view, int type) {
                Log.i("==loadFeedAd", "\u5e7f\u544a\u88ab\u70b9\u51fb");
            }

            @Override
            public void b(View view, int type) {
                Log.i("==loadFeedAd", "\u5e7f\u544a\u5c55\u793a");
            }

            @Override
            public void a(View view, String msg, int code) {
                Log.i("==loadFeedAd", "$msg code:$code");
            }

            // An exact height of 30 offsets the view -10 dp at the top and right, 70 offsets only
            // the top by -16 dp, and other heights keep it flush.
            @Override
            public void a(View view, float width, float height) {
                Log.i("==loadFeedAd", "\u6e32\u67d3\u6210\u529f"+width+"=11="+height);
                //设置负值，利用偏差进行确切的对齐

                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if(height == 30) {
                    layoutParams.topMargin=dpToPx(act,-10);
                    layoutParams.rightMargin=dpToPx(act, -10);
                } else if(height == 70) {
                    layoutParams.topMargin=dpToPx(act, -16);
                }

                parent.addView(view, 0, layoutParams);

            }

            @Override
            public void a() {
            }
        });

        nativeAd.f();  //渲染广告
    }
    //混合广告.
    private void addMixedBanners(String tencent_appid,String image_ad_id, String sougou_appid, String space_id) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            fillMixedBanner(tencent_appid,image_ad_id,sougou_appid,space_id, layout);
        }
    }

    /**
     * Left slot from the second group's feed request, right slot from the first group's image
     * load; each slot updates visibility through its own callback.
     */
    private void fillMixedBanner(String tencent_appid,String image_ad_id,String sougou_appid, String space_id, LinearLayout view) {
        //把不相关的清空掉
        view.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(act);
        View convertView = inflater.inflate(R.layout.view_banner, null);
        view.addView(convertView);

        AdSdkManager.getInstance().init(act);

        RelativeLayout parent1 = (RelativeLayout) convertView.findViewById(R.id.rel_left);
        RelativeLayout parent2 = (RelativeLayout) convertView.findViewById(R.id.rel_right);

        loadFeedBanner(tencent_appid, image_ad_id, parent1);
        loadImageAd(sougou_appid, space_id, parent2);
    }

    /**
     * Called with the third id group. wake_push_id is passed on but not used in the fill.
     */
    private void addXwBanners(String xw_push_appid, String xw_push_id, String wake_push_id) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            fillXwBanner(xw_push_appid, xw_push_id, wake_push_id, layout);
        }
    }
    //直接显示网维广告.
    private void fillXwBanner(String xw_push_appid, String xw_push_id, String wake_push_id, LinearLayout layout) {
        //把不相关的清空掉
        layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(act);
        final View convertView = inflater.inflate(R.layout.view_banner, null);
        layout.addView(convertView);

        // All containers stay hidden until the request returns ads; with onNoAds nothing else
        // happens, so they remain hidden.
        hideBanner();

        Log.e("====4=","=====54==22=="+xw_push_id);
        final XWAdRequester xwAdController = new XWAdRequester();
        xwAdController.requestAds("3", xw_push_id, act, new XWAdRequester.XWAdListener() {
            @Override
            public void onAdsLoaded(List<XWAdEntity> list) {
                // Only the first entity is shown. Title and text are set even when empty, unlike
                // the native path.
                if(list!= null && list.size() > 0) {
                    showBanner();
                    final XWAdEntity entity = list.get(0);
                    final TextView title = (TextView) convertView.findViewById(R.id.tv_title);
                    final TextView desc = (TextView) convertView.findViewById(R.id.tv_mark);

                    ImageView logo = (ImageView) layout.findViewById(R.id.zmt_item_ad_imageView1);

                    //有图片，用网络替代图片
                    title.setText(entity.getTitle());
                    desc.setText(entity.getText());
                    if(entity.getImgurl() == null || entity.getImgurl().equals("")) {
                        logo.setImageResource(R.drawable.ywp_head_bg);
                    } else {
                        ImageLoader.loadImage(act,logo,entity.getImgurl(), R.drawable.banner_bg);
                    }

                    //显示事件.
                    List<String> imps=entity.getImps();
                    // Each impression URL is sent once per successful load, so every refresh pass
                    // and every container reports again.
                    if(imps != null && imps.size() > 0) {
                        for (String url : imps) {
                            xwAdController.sendImpression(url);
                        }
                    }

                    //点击方法.
                    layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    String down=motionEvent.getX()+","+motionEvent.getY();
                                    AppUtils.setStringPref(act,down,"view_point_down");
                                    break;
                                case MotionEvent.ACTION_UP:
                                    String up=motionEvent.getX()+","+motionEvent.getY();
                                    AppUtils.setStringPref(act,up,"view_point_up");
                                    break;

                            }
                            return false;
                        }
                    });

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击上报
                            List<String> clk=entity.getClicks();
                            if(clk != null && clk.size() >0) {
                                for(String url: clk) {
                                    xwAdController.sendClick(act,url);
                                }
                            }
                            List<String> durls=entity.getDurls();
                            if(durls != null && durls.size() >0) {
                                for(String url: durls) {
                                    xwAdController.sendClick(act,url);
                                }
                            }
                            // adct 1 and adct 2 both open curl in CommonWebActivity. Any other value
                            // only sends the reports.
                            int adct=entity.getAdct();
                            if(adct == 1) {
                                Intent intent=new Intent(act, CommonWebActivity.class);
                                intent.putExtra("url",entity.getCurl());
                                act.startActivity(intent);
                            } else if(adct == 2) {
                                Intent intent=new Intent(act, CommonWebActivity.class);
                                intent.putExtra("url",entity.getCurl());
                                act.startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            public void onNoAds() {

            }
        });
    }
   //生成随机数.
    private int randomNumber(int num){
        int number = (int)(Math.random()*num + 1);
        Log.e("====randomNum=","===randomNum===" + number);
        return number;
    }

    private void addTencentBanners(String tencent_appid, String space_id) throws Exception{
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LinearLayout layout = prepareLayout(views.get(i));
            loadTencentAd(layout, tencent_appid, space_id);
        }
    }


    private void loadBaiduAd(LinearLayout adContainer, final String baidu_ad_id, final String space_id) {
        try {
            AdView.a(act, baidu_ad_id);
            if (adView != null) {
                adView.a();
                adView = null;
            }
            adView = new AdView(act, space_id);
            //设置监听器
            adView.setListener(new d_2() {
                @Override
                public void a() {
                }

                @Override
                public void a(AdView adView) {

                }

                @Override
                public void a(String reason) {
                    Log.w("AdView=====", "onAdFailed " + reason);
                    hideBanner();
                }

                @Override
                public void a(JSONObject json) {

                    showBanner();

                }

                @Override
                public void b(JSONObject json) {
                }

                @Override
                public void c(JSONObject json) {
                }
            });
            adContainer.addView(adView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadTencentAd(LinearLayout adContainer, final  String appId, final  String spaceId) {
        //展示广告.
        try {
            BannerView tencentAdView = new BannerView(act, com.qq.e.ads.banner.a.BANNER, appId, spaceId);
            tencentAdView.setRefresh(30);
            //设置广告监听器
            tencentAdView.setADListener(new com.qq.e.ads.banner.c() {
                @Override
                public void a(int code) {
                    hideBanner();
                }

                @Override
                public void a() {

                    showBanner();
                    Log.w("BannerView", "onADReceiv");
                }
                @Override
                public void b() {

                }

                @Override
                public void c() {

                }
                @Override
                public void d() {

                }
                @Override
                public void e() {

                }
                @Override
                public void f() {

                }
                @Override
                public void g() {
                }
            });

            //将广告位加入到视图当中
            adContainer.addView(tencentAdView);
            //发送广告请求
            tencentAdView.a();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
