/*
 * Builds a home screen from a list whose header holds an image banner, a four-column grid and five
 * image tiles, with the age-category song groups of ageList shown beneath it. Data comes from a
 * local database after a LoadDataTask finishes. onTaskResult then sorts the rows by category id
 * into the banner, grid and tile lists, and shows either the header or a failure message with a
 * retry button. Order matters: views are bound in onViewCreated, and onActivityCreated then wires
 * listeners, attaches the header and starts the first load. Taps on banner pages, tiles and
 * category items go through handleItemClick, which picks the screen to open from a string code,
 * while grid items open a category screen directly.
 */
package com.drabedex.android.guli.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.AlbumChargesActivity;
import com.drabedex.android.guli.activity.CartoonCategoryActivity;
import com.drabedex.android.guli.activity.GuliRobotActivity;
import com.drabedex.android.guli.activity.PictureBookActivity;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.activity.VipVideoActivity;
import com.drabedex.android.guli.CommonWebActivity;
import com.drabedex.android.guli.adapter.HomeHeadAdapter;
import com.drabedex.android.guli.adapter.SmallIconAdapter;
import com.drabedex.android.guli.banner.ConvenientBanner;
import com.drabedex.android.guli.banner.CBViewHolderCreator;
import com.drabedex.android.guli.banner.BannerViewHolder;
import com.drabedex.android.guli.banner.OnBannerItemClickListener;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.AdConfig;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.proguard.LoadDataTask;
import com.drabedex.android.guli.proguard.RefreshLayout;
import com.drabedex.android.guli.proguard.OnRefreshListener;
import com.drabedex.android.guli.proguard.NativeAdLoader;
import com.drabedex.android.guli.proguard.AdErrorCode;
import com.drabedex.android.guli.proguard.NativeAdData;
import com.drabedex.android.guli.proguard.AdRequest;
import com.drabedex.android.guli.view.DisplayUtil;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */


public class FragmentPageHome extends Fragment implements TaskCallback {
    /**
     * Home page. loadData starts a LoadDataTask, and onTaskResult reads local database rows and
     * refills the lists below in place. The adapters and banner hold references to these lists, so
     * the fields are never reassigned.
     */
    private Context context;
    private RecyclerView recyclerView;
    private SmallIconAdapter smallIconAdapter;
    /**
     * Set in initHeadView; onResume and onPause check it for null before paging it.
     */
    private ConvenientBanner banner;

    private View headView;
    private RecyclerView headRecyclerView;
    private HomeHeadAdapter headAdapter;
    /**
     * One entry per age category that has songs, in category order. Item clicks index it by the
     * adapter's ageId.
     */
    private List<AgeEntity> ageList = new ArrayList<>();

    private RefreshLayout refreshLayout;
    private RelativeLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView msgView;
    private TextView resetButton;

    private LoadDataTask loadTask;

    /**
     * bannerImageUrls is rebuilt from bannerSongList in the same order, so one banner position
     * indexes both lists.
     */
    private List<SongEntity> bannerSongList = new ArrayList<>();
    private List<String> bannerImageUrls = new ArrayList<>();

    /**
     * The grid's data; a complete load replaces its contents with the catid 1880 rows.
     */
    private List<SongEntity> headSongList = new ArrayList<>();
    private ImageView headImageView1;
    private ImageView headImageView2;
    private ImageView headImageView3;
    private ImageView headImageView4;
    private ImageView headImageView5;
    private RelativeLayout adsLayout;
    /**
     * Kept so that showNativeAd can destroy the previous loader before it makes a new one.
     */
    NativeAdLoader nativeAdLoader = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own root layout attributes are not applied here, and the
        // view is returned unattached for the fragment to attach.
        return inflater.inflate(R.layout.fragment_page_home, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured here and later passed to adapters, image loads and intents. It is set before
        // onActivityCreated needs it.
        context = getContext();
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rel_loading);
        // The loading layout starts out covering the content until a load passes the completeness
        // check in onTaskResult.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        msgView = (TextView) view.findViewById(R.id.tv_msg);
        msgView.setText("加载中...");
        resetButton = (TextView) view.findViewById(R.id.btn_reset);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A vertical list; the header added in initHeadView scrolls together with the category
        // entries.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading layout stays visible during a retry; onTaskResult hides it only on success.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the progress bar and loading text again, then runs the same load as
                // pull-to-refresh.
                progressBar.setVisibility(View.VISIBLE);
                msgView.setText("加载中...");
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // onTaskResult calls finishRefresh whatever the outcome, so the indicator ends
                // after each result.
                loadData();
            }
        });

        // The adapter gets the ageList object itself, so clearing and refilling it in onTaskResult
        // needs only a notify afterwards.
        smallIconAdapter = new SmallIconAdapter(context, ageList, R.layout.item_small_icon);
        recyclerView.setAdapter(smallIconAdapter);
        smallIconAdapter.setOnRecyclewItemClick(new SmallIconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int ageId, int position) {
                // ageId is used as an index into ageList and position as an index into that
                // entry's songs, so both must be in range. The song's playurl becomes the code
                // that handleItemClick switches on, and playurl_h becomes the target it passes on.
                String state = ageList.get(ageId).getCat_contents().get(position).getPlayurl();
                String name = ageList.get(ageId).getCat_contents().get(position).getTitle();
                String url = ageList.get(ageId).getCat_contents().get(position).getPlayurl_h();
                handleItemClick(state, url, name);
            }
        });

        // This needs smallIconAdapter from above to attach the header. It must run before
        // loadData, because onTaskResult fills the banner, grid and tiles set up there.
        initHeadView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始轮播
        if (null != banner)
            banner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止轮播
        if (null != banner)
            banner.stopTurning();
    }

    /**
     * 顶部view
     */
    private void initHeadView() {
        // addHeaderView takes the header layout id and returns the header view. The lookups below
        // search that view, not the fragment root.
        headView = smallIconAdapter.addHeaderView(R.layout.item_layout_all_head);
        headImageView1 = (ImageView) headView.findViewById(R.id.imageView1);
        headImageView2 = (ImageView) headView.findViewById(R.id.imageView2);
        headImageView3 = (ImageView) headView.findViewById(R.id.imageView3);
        headImageView4 = (ImageView) headView.findViewById(R.id.imageView4);
        headImageView5 = (ImageView) headView.findViewById(R.id.imageView5);
        adsLayout = (RelativeLayout) headView.findViewById(R.id.rel_ads);
        // The header stays hidden until a load passes the completeness check in onTaskResult.
        headView.setVisibility(View.GONE);
        //轮播
        banner = (ConvenientBanner) headView.findViewById(R.id.convenientBanner);
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        Log.e("====tag==", "====111=" + screenWidth);
        // Height follows a 268:720 ratio of the screen width less 20 dp, plus one pixel. For
        // example, at 1080 px wide with 20 dp equal to 60 px, (1080 - 60) * 268 / 720 + 1 =
        // 380.67, which is cast to 380.
        float height = ((float) screenWidth - DisplayUtil.dpToPx(getResources(), 20)) * 268 / 720 + 1;
        banner.setMinimumHeight((int) height);
        banner.setCanLoop(true);
        //设置图片加载器
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        }, bannerImageUrls).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setOnItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes bannerSongList, and the page shows the URL copied from that
                // same row.
                String state = bannerSongList.get(position).getPlayurl();
                String url = bannerSongList.get(position).getPlayurl_h();
                String name = bannerSongList.get(position).getTitle();
                handleItemClick(state, url, name);
            }
        });

        //横向view
        headRecyclerView = (RecyclerView) headView.findViewById(R.id.recyclerView);
        // Four columns. The grid shows every catid 1880 song from the latest complete load.
        headRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        headAdapter = new HomeHeadAdapter(getContext(), headSongList, R.layout.item_home_head);
        headRecyclerView.setAdapter(headAdapter);
        // Grid taps skip handleItemClick and always open CartoonCategoryActivity with the song's
        // title and playurl_h, whatever its playurl code is.
        headAdapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity data) {
                Intent intent = new Intent(getActivity(), CartoonCategoryActivity.class);
                intent.putExtra("title", data.getTitle());
                intent.putExtra("playurl_h", data.getPlayurl_h());
                startActivity(intent);
            }
        });

    }

    private void loadData() {
        // 1901 is the id that onTaskResult checks, so keep both in step. The task's own progress
        // display is off because this fragment shows its own loading layout.
        loadTask = new LoadDataTask(this, getActivity(), 1901);
        loadTask.setShowProgress(false);
        // The 1873 passed to execute matches the states = 1873 filter that onTaskResult reads
        // back. Each call builds a new task, and the field keeps only the latest.
        loadTask.execute(1873);
    }

    @Override
    public void onTaskResult(int taskId, int result) {
        // Results for other task ids skip straight to finishRefresh.
        if (taskId == 1901) {
            // Any exception in this block is printed and shows the failure text, so the refresh
            // below still finishes.
            try {
                // Emptied before any query, so a load that fails partway leaves the category list
                // empty or partly rebuilt when it is redrawn.
                ageList.clear();
                // requestList feeds the banner, grid and tiles. Age categories come separately
                // from rows with parentid 1881.
                List<SongEntity> requestList = DbFacade.loadSongs(getActivity(), " states = 1873 ");
                //获取age
                List<AgeEntity> ageEntityList = DbFacade.queryAges(getActivity(), " parentid = 1881 ");
                int[] ages = new int[0];
                // With no categories, ages stays empty and so does ageList, which then fails the
                // completeness check below.
                if (ageEntityList != null && ageEntityList.size() > 0) {
                    ages = new int[ageEntityList.size()];
                    for (int m = 0; m < ageEntityList.size(); m++) {
                        ages[m] = ageEntityList.get(m).getCatid();
                    }
                }
                //得到各个年龄段的数据
                if (ages.length > 0) {
                    for (int m = 0; m < ages.length; m++) {
                        // One query per category id. For example, ids [12, 15] run " catid = 12 "
                        // and then " catid = 15 ".
                        List<SongEntity> songsList = DbFacade.loadSongs(getActivity(), " catid = " + ages[m] + " ");
                        // Only an age category with songs gets an entry. Entries keep the order
                        // of ageEntityList.
                        if (songsList != null && songsList.size() > 0) {
                            AgeEntity entity = new AgeEntity();
                            entity.setCat_contents(songsList);
                            ageList.add(entity);
                        }
                    }

                }

                //banner
                bannerSongList.clear();
                int requestListSize = requestList.size();
                //顶部横向view
                List<SongEntity> headLists = new ArrayList<>();
                //辅助数据
                List<SongEntity> helperLists = new ArrayList<>();
                if (requestList != null && requestList.size() > 0) {
                    for (int i = 0; i < requestListSize; i++) {
                        // Routing by catid: 1874 goes to the banner, 1993 to the tiles and 1880 to
                        // the grid, while 1875, 1879, 1994 and any other id are dropped. For
                        // example, rows with catids 1874, 1880, 1993 and 1875 put one row each
                        // into the banner, grid and tiles, and the last row is ignored.
                        if (1874 == requestList.get(i).getCatid()) {
                            bannerSongList.add(requestList.get(i));
                        } else if (1875 != requestList.get(i).getCatid() && 1879 != requestList.get(i).getCatid() && 1994 != requestList.get(i).getCatid()) {
                            if (1993 == requestList.get(i).getCatid()) {
                                helperLists.add(requestList.get(i));
                            } else if (1880 == requestList.get(i).getCatid()) {
                                headLists.add(requestList.get(i));
                            }
                        }
                    }
                }

                //加载数据不完整，则显示加载失败提示界面
                if (ageList.size() <= 3 || bannerSongList.size() <= 0 || helperLists.size() <= 0 || headLists.size() <= 0) {
                    // Only the category list is redrawn on this path. bannerImageUrls,
                    // headSongList and the tiles keep what the last complete load gave them.
                    loadingLayout.setVisibility(View.VISIBLE);
                    msgView.setText("加载失败...");
                    smallIconAdapter.notifyDataSetChanged();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    headView.setVisibility(View.VISIBLE);

                    if (bannerSongList != null && bannerSongList.size() > 0) {
                        // The URLs are rebuilt only after the check passes, so the banner keeps
                        // its previous pages until a complete load arrives.
                        bannerImageUrls.clear();
                        for (SongEntity entity : bannerSongList) {
                            bannerImageUrls.add(entity.getPic_s());
                        }
                    }
                    banner.notifyDataSetChanged();

                    headSongList.clear();
                    headSongList.addAll(headLists);
                    headAdapter.notifyDataSetChanged();

                    // Tiles one to four are filled only when there are at least four helper songs.
                    // With one to three, the header shows but these tiles keep any earlier image
                    // and click target. Each row's values are read into locals so that every click
                    // listener captures its own row.
                    if (helperLists.size() > 3) {
                        String helperImageUrl0 = helperLists.get(0).getPic_s();
                        String helperUrl0 = helperLists.get(0).getPlayurl_h();
                        String helperState0 = helperLists.get(0).getPlayurl();
                        String helperTitle0 = helperLists.get(0).getTitle();
                        String helperImageUrl1 = helperLists.get(1).getPic_s();
                        String helperUrl1 = helperLists.get(1).getPlayurl_h();
                        String helperState1 = helperLists.get(1).getPlayurl();
                        String helperTitle1 = helperLists.get(1).getTitle();
                        String helperImageUrl2 = helperLists.get(2).getPic_s();
                        String helperUrl2 = helperLists.get(2).getPlayurl_h();
                        String helperState2 = helperLists.get(2).getPlayurl();
                        String helperTitle2 = helperLists.get(2).getTitle();
                        String helperImageUrl3 = helperLists.get(3).getPic_s();
                        String helperUrl3 = helperLists.get(3).getPlayurl_h();
                        String helperState3 = helperLists.get(3).getPlayurl();
                        String helperTitle3 = helperLists.get(3).getTitle();

                        ViewGroup.LayoutParams headImage1Params = headImageView1.getLayoutParams();
                        // Tile one follows a 168:710 ratio of the screen width less 20 dp. At 1080
                        // px with 20 dp equal to 60 px, 168 * 1020 / 710 = 241.35, which gives 241
                        // px.
                        headImage1Params.height = (int) ((float) 168 * ((float) AppUtils.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getResources(), 20)) / (float) 710);
                        ImageLoader.loadImage(context, headImageView1, helperImageUrl0, R.drawable.red_background_image, R.drawable.red_background_image);
                        ViewGroup.LayoutParams headImage2Params = headImageView2.getLayoutParams();
                        // Tiles two to four share the width less 40 dp in thirds at a 168:224
                        // ratio. At 1080 px with 40 dp equal to 120 px, 960 / 3 = 320 and 320 *
                        // 168 / 224 = 240 px.
                        headImage2Params.height = (int) (((float) AppUtils.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getResources(), 40)) / 3 * (float) 168 / (float) 224);
                        ImageLoader.loadImage(context, headImageView2, helperImageUrl1, R.drawable.red_background_image, R.drawable.red_background_image);
                        ViewGroup.LayoutParams headImage3Params = headImageView3.getLayoutParams();
                        headImage3Params.height = (int) (((float) AppUtils.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getResources(), 40)) / 3 * (float) 168 / (float) 224);
                        ImageLoader.loadImage(context, headImageView3, helperImageUrl2, R.drawable.red_background_image, R.drawable.red_background_image);
                        ViewGroup.LayoutParams headImage4Params = headImageView4.getLayoutParams();
                        headImage4Params.height = (int) (((float) AppUtils.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getResources(), 40)) / 3 * (float) 168 / (float) 224);
                        ImageLoader.loadImage(context, headImageView4, helperImageUrl3, R.drawable.red_background_image, R.drawable.red_background_image);

                        // Each listener replaces the one from a previous load, so a tap uses the
                        // latest row.
                        headImageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleItemClick(helperState0, helperUrl0, helperTitle0);
                            }
                        });

                        headImageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleItemClick(helperState1, helperUrl1, helperTitle1);
                            }
                        });

                        headImageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleItemClick(helperState2, helperUrl2, helperTitle2);
                            }
                        });

                        headImageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleItemClick(helperState3, helperUrl3, helperTitle3);
                            }
                        });
                    }
                    ViewGroup.LayoutParams headImage5Params = headImageView5.getLayoutParams();
                    // Tile five uses the same formula as tile one, so both get the same height,
                    // 241 px in the example above.
                    headImage5Params.height = (int) ((float) 168 * ((float) AppUtils.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getResources(), 20)) / (float) 710);

                    // Only the first catid 2154 row's picture is used. With no rows, the bundled
                    // drawable is shown instead.
                    List<SongEntity> songLists = DbFacade.loadSongs(getActivity(), " catid = 2154");
                    if (songLists != null && songLists.size() > 0) {
                        ImageLoader.loadImage(context, headImageView5, songLists.get(0).getPic_s(), R.drawable.red_background_image, R.drawable.red_background_image);

                    } else {
                        ImageLoader.loadImageRes(context, headImageView5, R.drawable.ywp_bg, R.drawable.red_background_image, R.drawable.red_background_image);
                    }

                    headImageView5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tile five's target is fixed: code 9 with 2143 makes handleItemClick
                            // open AlbumChargesActivity, whichever row supplied the picture.
                            handleItemClick("9", "2143", "课程详情");

                        }
                    });

                    // The category list is redrawn last, after the header views have been set.
                    smallIconAdapter.notifyDataSetChanged();
                }

                // All three flags are read on every pass through the try, whether the load was
                // complete or not. The chain only logs, with 0 and 1 together taking priority over
                // 0 alone, then 1, then 2.
                boolean conf00 = AdConfig.getInstance().parseSecondaryConfig(context, 0);
                boolean conf01 = AdConfig.getInstance().parseSecondaryConfig(context, 1);
                boolean conf02 = AdConfig.getInstance().parseSecondaryConfig(context, 2);
                if (conf00 && conf01) {
                    Log.e("====4=", "=====51====");
                } else if (conf00) {
                    Log.e("====4=", "=====52====");
                } else if (conf01) {
                    Log.e("====4=", "=====53====");
                } else if (conf02) {
                    Log.e("====4=", "=====54====");
                } else {
                    Log.e("====4=", "=====55====");
                }
            } catch (Exception e) {
                // An exception from any query or view update lands here and shows the same failure
                // text as an incomplete load.
                e.printStackTrace();
                loadingLayout.setVisibility(View.VISIBLE);
                msgView.setText("加载失败...");
                smallIconAdapter.notifyDataSetChanged();
            }
        }

        // Called for every task id and both outcomes, so pull-to-refresh ends after each result.
        refreshLayout.finishRefresh(true);
    }

    /**
     * Loads one native ad into view, which must contain title_tv, good_iv, iv_baidulogo and
     * iv_adlogo. The context parameter goes only to AdView.a, while the loader and image loads use
     * the fragment's own context field.
     */
    private void showNativeAd(Context context, final String appId, final String appKey, final View view) {
        Log.e("====tag==", appId + "====" + appKey);

        AdView.a(context, appId);
        // Only one loader is kept; the previous one is destroyed and dropped before a new one is
        // made.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        nativeAdLoader = new NativeAdLoader(this.context, appKey, new NativeAdLoader.NativeAdListener() {
            @Override
            public void onNativeFail(AdErrorCode nativeErrorCode) {
                // A failed load only logs the error name and leaves the view as it was.
                Log.w("==========", "onNativeFail reason:" + nativeErrorCode.name());
            }

            @Override
            public void onNativeLoad(final List<NativeAdData> list) {
                if (list != null && list.size() > 0) {
                    // Only the first ad of the batch is shown; a null or empty batch leaves the
                    // view untouched.
                    final NativeAdData nativeAdData = list.get(0);
                    // The view is registered with empty callbacks, so exposure, status and click
                    // events are not acted on here.
                    nativeAdData.registerView(view, new NativeAdData.AdInteractionListener() {
                        @Override
                        public void onAdExposed() {

                        }

                        @Override
                        public void onAdExposureFailed() {

                        }

                        @Override
                        public void onAdStatusChanged() {

                        }

                        @Override
                        public void onAdClick() {

                        }
                    });
                    TextView titlevv = (TextView) view.findViewById(R.id.title_tv);
                    ImageView goodiv = (ImageView) view.findViewById(R.id.good_iv);
                    ImageView baidulogo = (ImageView) view.findViewById(R.id.iv_baidulogo);
                    ImageView adlogo = (ImageView) view.findViewById(R.id.iv_adlogo);
                    ImageLoader.loadImage(FragmentPageHome.this.context, baidulogo, nativeAdData.getBaiduLogoUrl());
                    ImageLoader.loadImage(FragmentPageHome.this.context, adlogo, nativeAdData.getAdLogoUrl());

                    titlevv.setText(nativeAdData.getTitle());
                    // A null or empty image URL falls back to the bundled ywp_head_bg drawable.
                    if (nativeAdData.getImageUrl() == null || nativeAdData.getImageUrl().equals("")) {
                        goodiv.setImageResource(R.drawable.ywp_head_bg);
                    } else {
                        ImageLoader.loadImage(FragmentPageHome.this.context, goodiv, nativeAdData.getImageUrl());
                    }
                    // A tap anywhere in view is handed to the ad data's handleClick.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //调用点击
                            nativeAdData.handleClick(view);
                        }
                    });
                }
            }
        });
        // The request sets only policy 1; loadAd starts the load, and results arrive through the
        // listener above.
        AdRequest request = new AdRequest.AdRequestBuilder()
                .setPolicy(1)
                .build();
        nativeAdLoader.loadAd(request);
    }


    //按类型处理分类item点击：2 为网页，3、4 为视频
    private void handleItemClick(String state, String url, String name) {
        // state must not be null, since a switch on a null String throws NullPointerException.
        // Codes not listed, such as "1" or "6", do nothing.
        switch (state) {
            case "2":
                Intent webIntent = new Intent(getActivity(), CommonWebActivity.class);
                // url goes to the web screen as its "url" extra.
                webIntent.putExtra("url", url);
                startActivity(webIntent);
                break;
            case "3":
                // Codes 3 and 4 both open the player and differ only in the record flag, false for
                // 3 and true for 4.
                openVideoPlayer(url, false);
                break;
            case "4":
                openVideoPlayer(url, true);
                break;
            case "5":
                Intent categoryIntent = new Intent(getActivity(), CartoonCategoryActivity.class);
                categoryIntent.putExtra("playurl_h", url);
                categoryIntent.putExtra("title", name);
                startActivity(categoryIntent);
                break;
            case "7":
                Intent vipIntent = new Intent(context, VipVideoActivity.class);
                // Codes 7 and 8 also send the code itself as an int "type" extra, 7 or 8
                // respectively.
                vipIntent.putExtra("type", 7);
                vipIntent.putExtra("playurl_h", url);
                startActivity(vipIntent);
                break;
            case "8":
                Intent robotIntent = new Intent(context, GuliRobotActivity.class);
                robotIntent.putExtra("type", 8);
                robotIntent.putExtra("playurl_h", url);
                startActivity(robotIntent);
                break;
            case "9":
                // Any url containing 2143, such as "2143" or "12143", opens AlbumChargesActivity.
                // Any other url opens the category screen with the same extras.
                if (url.contains("2143")) {
                    Intent chargesIntent = new Intent(getActivity(), AlbumChargesActivity.class);
                    chargesIntent.putExtra("playurl_h", url);
                    chargesIntent.putExtra("title", name);
                    startActivity(chargesIntent);
                } else {
                    Intent itent = new Intent(getActivity(), CartoonCategoryActivity.class);
                    itent.putExtra("playurl_h", url);
                    itent.putExtra("title", name);
                    startActivity(itent);
                }
                break;
            case "10":
                Intent fItemIntent = new Intent(context, PictureBookActivity.class);
                fItemIntent.putExtra("playurl_h", url);
                fItemIntent.putExtra("title", name);
                startActivity(fItemIntent);
                break;
            // Same target and extras as case "10".
            case "11":
                Intent pictureBookIntent = new Intent(context, PictureBookActivity.class);
                pictureBookIntent.putExtra("playurl_h", url);
                pictureBookIntent.putExtra("title", name);
                startActivity(pictureBookIntent);
                break;
        }
    }

    //打开影院
    private void openVideoPlayer(String url, boolean isFromPlayRecord) {
        // url travels as the "catid" extra, and playback is always given position 0.
        Intent intent = new Intent(context, VideoViewPlayer.class);
        intent.putExtra("catid", url);
        intent.putExtra("record_is_or_no", isFromPlayRecord);
        intent.putExtra("pos", 0);
        startActivity(intent);
    }


}
