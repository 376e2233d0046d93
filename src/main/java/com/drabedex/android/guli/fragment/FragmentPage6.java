/*
 * Builds a scrollable home page from song and age-group rows queried through ContentQuery, and
 * sends taps on its items to other activities. onActivityCreated wires the pull-to-refresh
 * listener and calls loadContent, which starts a SongLoadTask and then runs buildPage; each pull
 * empties the section lists and the marquee views and runs loadContent again. buildPage splits one
 * query result into per-section lists by catid and fills the banner, headline marquee, hot
 * section, four-image grid, pay image and two RecyclerViews from them. Most taps pass a song's
 * playurl and playurl_h to openByType, which treats the first as a type code that picks the
 * destination.
 */
package com.drabedex.android.guli.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.AlbumChargesActivity;
import com.drabedex.android.guli.activity.CartoonCategoryActivity;
import com.drabedex.android.guli.activity.GuliRobotActivity;
import com.drabedex.android.guli.activity.PictureBookActivity;
import com.drabedex.android.guli.activity.VideoViewPlayer;
import com.drabedex.android.guli.activity.VipVideoActivity;
import com.drabedex.android.guli.activity.WebActivity;
import com.drabedex.android.guli.adapter.MyRecyclewViewAdapter;
import com.drabedex.android.guli.adapter.SmallIconAdapter;
import com.drabedex.android.guli.banner.ConvenientBanner;
import com.drabedex.android.guli.banner.BannerHolder;
import com.drabedex.android.guli.banner.HolderCreator;
import com.drabedex.android.guli.banner.PageClickListener;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.PlayGuard;
import com.drabedex.android.guli.proguard.DensityUtil;
import com.drabedex.android.guli.proguard.ContentQuery;
import com.drabedex.android.guli.proguard.Logger;
import com.drabedex.android.guli.proguard.TaskListener;
import com.drabedex.android.guli.proguard.SongLoadTask;
import com.drabedex.android.guli.view.FullyLinearLayoutManager;
import com.drabedex.android.guli.view.ScrollGridLayoutManager;
import com.drabedex.android.guli.view.UPMarqueeView;
import com.drabedex.android.guli.view.recyclerview.decoration.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FragmentPage6 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TaskListener {
    private View rootView;
    private ConvenientBanner banner;
    private PullToRefreshScrollView refreshScroll;
    private Context context;
    private SongLoadTask loadTask;
    /**
     * Image URLs for the banner. bannerUrls entry i comes from bannerSongs entry i, so a banner
     * position also indexes bannerSongs; the list is created in onActivityCreated and emptied at
     * each build.
     */
    private List<String> bannerUrls;
    /**
     * Per-section lists that buildPage only appends to; clearLists empties them before every
     * reload, otherwise a pull would add a second copy of each row.
     */
    private List<AgeEntity> ageGroups = new ArrayList<>();
    private List<SongEntity> bannerSongs = new ArrayList<>();
    private List<SongEntity> headlineSongs = new ArrayList<>();
    private List<SongEntity> hotSongs = new ArrayList<>();
    private List<SongEntity> featuredSongs = new ArrayList<>();
    private List<SongEntity> gridSongs = new ArrayList<>();
    private List<SongEntity> cartoonSongs = new ArrayList<>();
    ImageView gridImage1;
    ImageView gridImage2;
    ImageView gridImage3;
    ImageView gridImage4;
    ImageView payImage;
    /**
     * Headline rows, one per headlineSongs entry and in the same order, so the marquee's displayed
     * child index also indexes headlineSongs; the refresh listener empties it at the start of each
     * pull.
     */
    List<View> marqueeViews = new ArrayList<>();
    /**
     * Becomes true once the cartoon list's item decoration is added, so later rebuilds reuse it
     * instead of adding another.
     */
    private boolean spacingAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root; context is the host activity from here on.
        rootView = inflater.inflate(R.layout.fragment_page6, null);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These three views are looked up once per view; the others are looked up again inside
        // buildPage on every build.
        payImage = (ImageView) view.findViewById(R.id.pay_iv);
        refreshScroll = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bannerUrls must exist before loadContent, since buildPage clears and refills it; the
        // refresh listener must be set before a pull can reload the page.
        bannerUrls = new ArrayList<>();
        setupRefresh();
        loadContent();
    }

    //读取数据
    private void loadContent() {
        startLoad();        //启动数据读取
        buildPage();        //提取数据，构建页面，显示
    }


    private void setupRefresh() {
        // On a pull the old content is dropped and the page is rebuilt inside this callback; the
        // refresh indicator is finished 1200 ms later by a posted runnable, not when loading ends.
        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (marqueeViews != null && marqueeViews.size() > 0) {
                    marqueeViews.clear();
                }
                if (banner != null) {
                    banner.c();//停止滚动
                }
                // A Handler made without a looper argument posts to the looper of the thread that
                // runs this callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshScroll.onRefreshComplete();
                        if (banner != null) {
                            banner.a(5000L);//开始滚动，5s换图
                        }
                    }
                }, 1200);
                // The lists must be emptied before loadContent, because buildPage appends to them
                // rather than replacing them.
                clearLists();
                loadContent();
            }
        });
    }

    /**
     * bannerUrls and marqueeViews are not emptied here; buildPage clears the first and the refresh
     * listener clears the second.
     */
    private void clearLists() {
        bannerSongs.clear();
        ageGroups.clear();
        headlineSongs.clear();
        hotSongs.clear();
        featuredSongs.clear();
        gridSongs.clear();
        cartoonSongs.clear();
    }

    /**
     * Reads ContentQuery directly on the calling thread, so the page shows whatever rows exist
     * when it runs. Each section is filled only when its list has data; views of an empty section
     * keep what the layout or an earlier build gave them.
     */
    private void buildPage() {
        computeHeight();

        // The first query returns the rows for every section; the second returns age categories,
        // whose catid values go into num for one more query each. If ls is null or empty, num
        // stays a zero-length array and no age group is built.
        List<SongEntity> list = ContentQuery.querySongs(getActivity(), " states = 1873 ");
        List<AgeEntity> ls = ContentQuery.queryAges(getActivity(), " parentid = 1881 ");
        int[] num = {};
        if (ls != null && ls.size() > 0) {
            num = new int[ls.size()];
            for (int i = 0; i < ls.size(); i++) {
                num[i] = ls.get(i).getCatid();
            }
        }
        int size = list.size();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < size; i++) {
                // Each row goes to at most one list by its catid, and rows with any other catid
                // are dropped. For example a row with catid 1993 lands in gridSongs and one with
                // 1994 in featuredSongs.
                if (1874 == list.get(i).getCatid()) {//轮播图
                    bannerSongs.add(list.get(i));
                } else if (1875 == list.get(i).getCatid()) {//头条
                    headlineSongs.add(list.get(i));
                } else if (1879 == list.get(i).getCatid()) {//热销榜
                    hotSongs.add(list.get(i));
                } else if (1994 == list.get(i).getCatid()) {
                    featuredSongs.add(list.get(i));
                } else if (1993 == list.get(i).getCatid()) {//九宫格
                    gridSongs.add(list.get(i));
                } else if (1880 == list.get(i).getCatid()) {
                    cartoonSongs.add(list.get(i));
                }
            }
        }
        // Categories whose query returns no rows are skipped, so ageGroups can be shorter than num
        // and its indices need not line up with num's.
        if (num != null && num.length > 0) {//年龄段分组
            for (int i = 0; i < num.length; i++) {
                List<SongEntity> twoList = ContentQuery.querySongs(getActivity(), " catid = " + num[i] + " ");
                if (twoList != null && twoList.size() > 0) {
                    AgeEntity ageEntity = new AgeEntity();
                    ageEntity.setCat_contents(twoList);
                    ageGroups.add(ageEntity);
                }
            }
        }

        final int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The banner height keeps a 268:720 ratio to the screen width plus one pixel: a width of
        // 1080 gives 1080 * 268 / 720 + 1 = 403, and 720 gives 269.
        final float height = widthPixels * 268.0F / 720.0F + 1.0F;
        banner.setMinimumHeight((int) height);
        final boolean canLoop = true;
        banner.setCanLoop(canLoop);

        // Emptied before refilling so a rebuild on refresh does not list the previous banner
        // images a second time.
        bannerUrls.clear();

        if (bannerSongs != null && bannerSongs.size() > 0) {
            int size1 = bannerSongs.size();
            for (int i = 0; i < size1; i++) {
                String url = bannerSongs.get(i).getPic_s();
                bannerUrls.add(url);
            }
            // The banner is set up only when there are banner songs; the click position passed
            // back indexes bannerSongs directly.
            banner.a(new HolderCreator<BannerHolder>() {
                @Override
                public BannerHolder createHolder() {
                    return new BannerHolder();
                }

            }, bannerUrls).a(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                    .a(ConvenientBanner.a.CENTER_HORIZONTAL).a(new PageClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (!PlayGuard.isFastClick()) {
                        // The fast-click check drops repeated taps; the song's playurl is the type
                        // code for openByType and playurl_h its target.
                        SongEntity songEntity = bannerSongs.get(position);
                        Logger.debug("===FragmentPage1===getPlayurl_h===" + songEntity.getPlayurl());
                        String playurl = songEntity.getPlayurl();
                        String playurl_h = songEntity.getPlayurl_h();
                        String title = songEntity.getTitle();
                        openByType(playurl, playurl_h, title);
                    }
                }
            });
        }
        final UPMarqueeView headLine = (UPMarqueeView) rootView.findViewById(R.id.headLine);
        if (headlineSongs != null && headlineSongs.size() > 0) {
            // Appends one row per headline song; rows from an earlier build are removed only by
            // the refresh listener.
            fillMarquee(marqueeViews, headlineSongs);
        }
        headLine.setViews(marqueeViews);

        headLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headlineSongs != null && headlineSongs.size() > 0) {
                    // The displayed child index maps onto headlineSongs because fillMarquee added
                    // the rows in list order.
                    int displayedChild = headLine.getDisplayedChild();
                    String playurl = headlineSongs.get(displayedChild).getPlayurl();
                    String playurl_h = headlineSongs.get(displayedChild).getPlayurl_h();
                    String title = headlineSongs.get(displayedChild).getTitle();
                    openByType(playurl, playurl_h, title);
                }
            }
        });
        final LinearLayout hotLayout = (LinearLayout) rootView.findViewById(R.id.lin_hot_commidify);
        final TextView hotTextview = (TextView) rootView.findViewById(R.id.textView9);
        final ImageView imageView6 = (ImageView) rootView.findViewById(R.id.imageView6);
        final ImageView imageView7 = (ImageView) rootView.findViewById(R.id.imageView7);
        // The hot section is shown only with at least one song; its header takes the first song's
        // category name when that name is non-empty, otherwise the layout's text stays.
        if (hotSongs != null && hotSongs.size() > 0) {
            hotLayout.setVisibility(View.VISIBLE);
            final int size1 = hotSongs.size();
            final String ca = hotSongs.get(0).getCatName();
            if (ca != null && ca.length() > 0) {
                hotTextview.setText(ca);
            }
            final String[] hotImgs;
            final String[] playurl_hs;
            hotImgs = new String[size1];
            playurl_hs = new String[size1];
            for (int i = 0; i < size1; i++) {
                hotImgs[i] = hotSongs.get(i).getPic_s();
                playurl_hs[i] = hotSongs.get(i).getPlayurl_h();
            }
            // With two or more songs only the first two get images; later songs still fill the
            // arrays but are never shown.
            if (size1 >= 2) {     //热销榜2张照片
                int screenwidth = widthPixels;
                int i1 = DensityUtil.dip2px(context, 40.0f);
                float f = 0.56363636F;
                // (screenwidth - i1) / 2 is integer division done before the float multiply: with
                // a width of 1080 and 120 pixels for the 40 dp margin, 480 * 0.56363636 = 270.5,
                // cast to 270.
                float imgheight = (screenwidth - i1) / 2 * f;
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, //宽
                        (int) imgheight);       //高

                imageView6.setLayoutParams(llp);
                imageView7.setLayoutParams(llp);
                ImageLoader.displayImage(context, imageView6, hotImgs[0], R.drawable.red_background_image,
                        R.drawable.red_background_image);
                ImageLoader.displayImage(context, imageView7, hotImgs[1], R.drawable.red_background_image,
                        R.drawable.red_background_image);
            } else if (size1 == 1) {    //热销榜1张照片
                int screenwidth = widthPixels;
                int i1 = DensityUtil.dip2px(context, 32.0f);
                float f = 0.56363636F;
                // A single image spans the width less the margin: with a width of 1080 and 96
                // pixels for 32 dp, 984 * 0.56363636 = 554.6, cast to 554.
                float imgheight = (screenwidth - i1) * f;
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, //宽
                        (int) imgheight);       //高

                imageView6.setLayoutParams(llp);
                ImageLoader.displayImage(context, imageView6, hotImgs[0], R.drawable.red_background_image,
                        R.drawable.red_background_image);
            }

            // Both listeners are set for one song or many; with one song imageView7 gets no image,
            // and its tap shows the toast because playurl_hs has length 1.
            imageView6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(playurl_hs[0]);
                }
            });
            imageView7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playurl_hs.length > 1 && playurl_hs[1] != null && !playurl_hs[1].equals("")) {
                        openUrl(playurl_hs[1]);
                    } else {
                        Toast.makeText(getActivity(), "暂无商品", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        gridImage1 = (ImageView) rootView.findViewById(R.id.imageView);
        gridImage2 = (ImageView) rootView.findViewById(R.id.imageView2);
        gridImage3 = (ImageView) rootView.findViewById(R.id.imageView3);
        gridImage4 = (ImageView) rootView.findViewById(R.id.imageView4);
        // The grid needs at least four songs; with fewer, its images, sizes and listeners are left
        // as they were, and songs after the fourth are ignored.
        if (gridSongs != null && gridSongs.size() > 3) {
            String gridImg1 = gridSongs.get(0).getPic_s();
            String gridUrL1 = gridSongs.get(0).getPlayurl_h();
            String gridUrl11 = gridSongs.get(0).getPlayurl();
            String gridTitle1 = gridSongs.get(0).getTitle();
            String gridImg2 = gridSongs.get(1).getPic_s();
            String gridUrL2 = gridSongs.get(1).getPlayurl_h();
            String gridUrl22 = gridSongs.get(1).getPlayurl();
            String gridTitle2 = gridSongs.get(1).getTitle();
            String gridImg3 = gridSongs.get(2).getPic_s();
            String gridUrL3 = gridSongs.get(2).getPlayurl_h();
            String gridUrl33 = gridSongs.get(2).getPlayurl();
            String gridTitle3 = gridSongs.get(2).getTitle();
            String gridImg4 = gridSongs.get(3).getPic_s();
            String gridUrL4 = gridSongs.get(3).getPlayurl_h();
            String gridUrl44 = gridSongs.get(3).getPlayurl();
            String gridTitle4 = gridSongs.get(3).getTitle();

            int screenwidth1 = widthPixels;
            int i11 = DensityUtil.dip2px(context, 32.0f);

            // The top grid image uses a 160:680 ratio of the width less 32 dp: with a width of
            // 1080 and 96 pixels, 984 * 160 / 680 = 231.5, cast to 231.
            float f1 = (float) (160.0 / 680.0);
            float imgheight1 = (screenwidth1 - i11) * f1;
            LinearLayout.LayoutParams llg = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, //宽
                    (int) imgheight1);       //高
            gridImage1.setLayoutParams(llg);

            int screenwidth2 = widthPixels;
            int i12 = DensityUtil.dip2px(context, 52.0f);
            float f2 = (float) (510.0 / 680.0);
            // The three smaller images share one params object: the width less 52 dp, split in
            // three by integer division, times 510/680. With 1080 and 156 pixels, 924 / 3 = 308
            // and 308 * 0.75 = 231, the same height as the top image.
            float imgheight2 = (screenwidth2 - i12) / 3 * f2;
            LinearLayout.LayoutParams llg2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, //宽
                    (int) imgheight2);       //高
            gridImage2.setLayoutParams(llg2);
            gridImage3.setLayoutParams(llg2);
            gridImage4.setLayoutParams(llg2);


            ImageLoader.displayImage(context, gridImage1, gridImg1, R.drawable.red_background_image,
                    R.drawable.red_background_image);
            ImageLoader.displayImage(context, gridImage2, gridImg2, R.drawable.red_background_image,
                    R.drawable.red_background_image);
            ImageLoader.displayImage(context, gridImage3, gridImg3, R.drawable.red_background_image,
                    R.drawable.red_background_image);
            ImageLoader.displayImage(context, gridImage4, gridImg4, R.drawable.red_background_image,
                    R.drawable.red_background_image);

            // bindClick takes playurl_h before playurl and hands them to openByType in the other
            // order.
            bindClick(gridImage1, gridUrL1, gridUrl11, gridTitle1);
            bindClick(gridImage2, gridUrL2, gridUrl22, gridTitle2);
            bindClick(gridImage3, gridUrL3, gridUrl33, gridTitle3);
            bindClick(gridImage4, gridUrL4, gridUrl44, gridTitle4);

        }
        // The pay image gets the same 160:680 height as the top grid image, and is sized on every
        // build, even when the grid is not.
        int screenwidth3 = widthPixels;
        int i13 = DensityUtil.dip2px(context, 32.0f);
        float f3 = (float) (160.0 / 680.0);
        float imgheight3 = (screenwidth3 - i13) * f3;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) imgheight3);
        payImage.setLayoutParams(llp);
        // Its picture comes from the first row of a separate query, or from a bundled drawable
        // when that query returns nothing.
        List<SongEntity> payList = ContentQuery.querySongs(getActivity(), " catid = 2154");
        if (payList != null && payList.size() > 0) {
            ImageLoader.displayImage(context, payImage, payList.get(0).getPic_s(), R.drawable.red_background_image,
                    R.drawable.red_background_image);
        } else {
            ImageLoader.displayResource(context, payImage, R.drawable.ywp_bg, R.drawable.red_background_image,
                    R.drawable.red_background_image);

        }
        // A tap always takes openByType's "9" branch with "2143" as the url; that url contains
        // "2143", so AlbumChargesActivity opens with this fixed title.
        payImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String catid = "2143";
                openByType("9", catid, "课程详情");
            }
        });

        RecyclerView recyclewCartoon = (RecyclerView) rootView.findViewById(R.id.recyclew_cartoon);
        if (cartoonSongs != null && cartoonSongs.size() > 0) {
            recyclewCartoon.setVisibility(View.VISIBLE);
            final String[] titles = new String[cartoonSongs.size()];
            String[] imgs = new String[cartoonSongs.size()];
            final String[] playurls_h = new String[cartoonSongs.size()];
            for (int i = 0; i < cartoonSongs.size(); i++) {
                imgs[i] = cartoonSongs.get(i).getPic_s();
                playurls_h[i] = cartoonSongs.get(i).getPlayurl_h();
                titles[i] = cartoonSongs.get(i).getTitle();
            }

            // Four columns, matching the column count given to SpacesItemDecoration below.
            final ScrollGridLayoutManager kam = new ScrollGridLayoutManager(context, 4, LinearLayoutManager.VERTICAL,
                    false);
            MyRecyclewViewAdapter adapter = new MyRecyclewViewAdapter(context, imgs, titles);
            recyclewCartoon.setLayoutManager(kam);
            // Decorations stack on a RecyclerView, so without this flag each refresh would add one
            // more and the spacing between items would grow.
            if (!spacingAdded) {
                final int spacingInPixels = context.getResources().getDimensionPixelOffset(R.dimen.cartoon_margin);
                recyclewCartoon.addItemDecoration(new SpacesItemDecoration(spacingInPixels, 0, 4,
                        LinearLayoutManager.VERTICAL, context));
                spacingAdded = true;
            }
            recyclewCartoon.setAdapter(adapter);
            // Titles and targets were copied into arrays when this adapter was built, so a tap
            // uses that build's data even after cartoonSongs is cleared.
            adapter.setOnItemClickListener(new MyRecyclewViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), CartoonCategoryActivity.class);
                    intent.putExtra("title", titles[position]);
                    intent.putExtra("playurl_h", playurls_h[position]);
                    String playurl_h = playurls_h[position];

                    startActivity(intent);              //进入二级界面
                }
            });
        }
        // The age-group list is set up whether or not there are cartoon songs.
        RecyclerView recyclewSmall = (RecyclerView) rootView.findViewById(R.id.recyclew_small);
        // Each row shows one age group. The click listener reads the ageGroups field at tap time,
        // and since a refresh clears and refills that same list, its positions index the current
        // groups.
        if (ageGroups != null && ageGroups.size() > 0) {
            recyclewSmall.setVisibility(View.VISIBLE);
            recyclewSmall.setLayoutManager(new FullyLinearLayoutManager(context));
            final SmallIconAdapter smallIconAdapter = new SmallIconAdapter(context, ageGroups);
            recyclewSmall.setAdapter(smallIconAdapter);

            smallIconAdapter.setOnRecyclewItemClick(new SmallIconAdapter.OnRecyclewItemClickListener() {
                @Override
                public void onItemClick(int parentPosition, int position) {
                    if (!PlayGuard.isFastClick()) {
                        // parentPosition picks the age group and position picks the song inside
                        // its cat_contents; as elsewhere, playurl is the type code passed to
                        // openByType.
                        String playurl = ageGroups.get(parentPosition).getCat_contents().get(position).getPlayurl();
                        String title = ageGroups.get(parentPosition).getCat_contents().get(position)
                                .getTitle();
                        String playurl_h = ageGroups.get(parentPosition).getCat_contents().get(position)
                                .getPlayurl_h();
                        openByType(playurl, playurl_h, title);
                    }
                }
            });
        }
    }

    /**
     * Derives a height from the screen width at 180:320 and halves it: a width of 1080 gives
     * 607.5, half is 303.75, truncated to 303 in the params.
     */
    private void computeHeight() {
        final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        final float height = widthPixels * 180.0F / 320.0F;
        float gridHeight = height / 2;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, //宽
                (int) gridHeight);       //高
    }

    /**
     * Opens WebActivity with the value under the "url" extra; the hot section calls it with
     * playurl_h and no type code.
     */
    private void openUrl(String playurl_h) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", playurl_h);
        startActivity(intent);
    }

    /**
     * Chooses the destination by barType; "1", "6" and any value without a case do nothing. A null
     * barType throws NullPointerException, since a switch on a String calls hashCode on it. url is
     * passed on under a different extra key depending on the case.
     */
    private void openByType(String barType, String url, String title) {
        switch (barType) {
            case "1":
                break;
            case "2":       //外链接
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("url", url);
                startActivity(intent2);
                break;
            case "3":
                // Cases 3 and 4 differ only in the boolean given to openVideoPlayer.
                openVideoPlayer(url, false);
                break;
            case "4":
                openVideoPlayer(url, true);
                break;
            case "5":
                Intent intent5 = new Intent(getActivity(), CartoonCategoryActivity.class);
                intent5.putExtra("playurl_h", url);
                intent5.putExtra("title", title);

                startActivity(intent5);

                break;
            case "6":
                break;
            case "7":
                Intent intent7 = new Intent(context, VipVideoActivity.class);
                intent7.putExtra("type", 7);
                intent7.putExtra("playurl_h", url);
                startActivity(intent7);
                break;
            case "8":
                Intent intent8 = new Intent(context, GuliRobotActivity.class);
                intent8.putExtra("type", 8);
                intent8.putExtra("playurl_h", url);
                startActivity(intent8);
                break;
            // Splits on whether url contains "2143": for example "2143" opens
            // AlbumChargesActivity, while a url without that substring opens
            // CartoonCategoryActivity with the same two extras.
            case "9":
                if (url.contains("2143")) {
                    Intent intent2143 = new Intent(getActivity(), AlbumChargesActivity.class);
                    intent2143.putExtra("playurl_h", url);
                    intent2143.putExtra("title", title);
                    startActivity(intent2143);
                } else {
                    Intent intent9 = new Intent(getActivity(), CartoonCategoryActivity.class);
                    intent9.putExtra("playurl_h", url);
                    intent9.putExtra("title", title);
                    startActivity(intent9);
                }
                break;
            // Cases 10 and 11 both open PictureBookActivity with only the url; the title is not
            // passed.
            case "10":      //绘本
                Intent intent10 = new Intent(context, PictureBookActivity.class);
                intent10.putExtra("playurl_h", url);
                startActivity(intent10);
                break;
            case "11":      //绘本
                Intent intent11 = new Intent(context, PictureBookActivity.class);
                intent11.putExtra("playurl_h", url);
                startActivity(intent11);
                break;
        }
    }

    /**
     * The url travels under the "catid" key and isZhiBo under "record_is_or_no".
     */
    private void openVideoPlayer(String url, boolean isZhiBo) {
        Intent intent = new Intent(context, VideoViewPlayer.class);
        intent.putExtra("catid", url);
        intent.putExtra("record_is_or_no", isZhiBo);
        //在线视频 默认都是从第一个开始播放
        intent.putExtra("pos", 0);
        startActivity(intent);
    }

    /**
     * Takes the target first and the type code second; openByType gets them swapped into its type,
     * url, title order.
     */
    private void bindClick(ImageView imgView, final String playUrL_H, final String playUrL, final String title) {
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PlayGuard.isFastClick()) {
                    openByType(playUrL, playUrL_H, title);
                }
            }
        });
    }

    /**
     * Appends rather than replaces, so marqueeViews has to be cleared first when the page is
     * rebuilt; each row is inflated with no parent and shows the song's title.
     */
    private void fillMarquee(List<View> marqueeViews, List<SongEntity> headlineSongs) {
        for (int i = 0; i < headlineSongs.size(); i++) {
            RelativeLayout moreView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                    .item_view, null);
            TextView tv1 = (TextView) moreView.findViewById(R.id.textView);
            tv1.setText(headlineSongs.get(i).getTitle());
            marqueeViews.add(moreView);
        }

    }

    private void removeMarquee(List<View> marqueeViews, List<SongEntity> headlineSongs) {
        for (int i = 0; i < headlineSongs.size(); i++) {
            RelativeLayout moreView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                    .item_view, null);
            TextView tv1 = (TextView) moreView.findViewById(R.id.textView);
            tv1.setText("");
            marqueeViews.remove(moreView);
        }
    }

    /**
     * A new task object is made on each load, with this fragment as its listener and the progress
     * display turned off; buildPage runs right after execute returns, not from onTaskComplete.
     */
    private void startLoad() {
        loadTask = new SongLoadTask(this, getActivity(), 1901);
        loadTask.setShowProgress(false);
        loadTask.execute(1873);
    }

    @Override
    public void onTaskComplete(int i, int i1) {

    }

    @Override
    public void onResume() {
        // Each resume makes the same banner.a(5000L) call that follows a refresh, and onPause
        // makes the matching banner.c call.
        super.onResume();
        //开始自动翻页
        if (banner != null) {
            banner.a(5000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //停止翻页
    @Override
    public void onPause() {
        super.onPause();
        // banner is null until onViewCreated assigns it, so the guard covers a pause before the
        // view exists.
        if (banner != null) {
            banner.c();
        }
    }

    @Override
    public void onRefresh() {
    }

}
