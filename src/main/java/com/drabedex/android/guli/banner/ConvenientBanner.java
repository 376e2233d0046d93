/*
 * Self-contained banner view: a ViewPager built in code, with a dot row laid over its bottom edge
 * and one page per data item. Each page comes from a new holder made by the CBViewHolderCreator.
 * setPages installs the creator and the data, and setPageIndicator sets the dot drawables, so dots
 * show only once both are set. Auto-turning is a Runnable that is reposted on the main-thread
 * handler every turningTime until stopTurning is called or a list without looping ends.
 */
package com.drabedex.android.guli.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged banner: one page per data item (made by the holder creator), page dots, a tap listener and
 * automatic turning. With looping on, turning goes from the last page back to the first.
 */
public class ConvenientBanner extends FrameLayout {

    /**
     * This enum has a single value, and passing it to setPageIndicatorAlign centres the dot row.
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> dots = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The data list is held by reference, so after changing it in place, call notifyDataSetChanged
     * to make the pages and dots follow.
     */
    private List<?> data = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private OnBannerItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int[] indicatorIds;
    /**
     * When true, turning past the last page wraps to page 0; when false, turning stops at the last
     * page.
     */
    private boolean canLoop = true;
    /**
     * This flag is checked at the start of each turn. stopTurning clears it and also removes the
     * queued post.
     */
    private boolean turning;
    private long turningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With 3 pages and page 1 showing, next is 2. On page 2, next is 3, which wraps to 0
            // with looping or ends turning without it.
            int count = data.size();
            if (!turning || count == 0) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= count) {
                if (!canLoop) {
                    turning = false;
                    return;
                }
                next = 0;
            }
            viewPager.setCurrentItem(next);
            // The task reposts itself, so a single startTurning keeps pages moving at the same
            // interval. The early returns never repost.
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full width, so that a wrap_content banner gives the pager its (minimum) height too.
        addView(indicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots follow every selection, whether it comes from a swipe, setcurrentitem or
                // turning, before the outer listener hears of it.
                showIndicator(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Replaces the creator and the data and installs a new adapter, which rebuilds every page,
     * then redraws the dots for page 0.
     */
    public ConvenientBanner setPages(CBViewHolderCreator creator, List<?> data) {
        this.holderCreator = creator;
        this.data = data;
        viewPager.setAdapter(new PageAdapter());
        showIndicator(0);
        return this;
    }

    /** Two drawables: the dot of the other pages and the dot of the current page. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        this.indicatorIds = ids;
        // The dots are redrawn at once, so they appear even when the drawables are set after
        // setPages.
        showIndicator(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setOnItemClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(index);
    }

    /** Rebuilds the pages and dots after the data list changed in place. */
    public void notifyDataSetChanged() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        showIndicator(viewPager.getCurrentItem());
    }

    public void startTurning(long time) {
        // Stopping first removes any queued turn, so repeated calls never run two turn loops at
        // once.
        stopTurning();
        turning = true;
        turningTime = time;
        // The first turn comes one interval after the call, not at once.
        handler.postDelayed(turnTask, time);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    private void showIndicator(int current) {
        // Without both drawables no dots are drawn, so calls made before setPageIndicator do
        // nothing.
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        // The dot views are rebuilt only when their count differs from the data size, as when the
        // data goes from 3 to 5 items. Otherwise the existing dots are only recoloured.
        if (dots.size() != data.size()) {
            indicatorLayout.removeAllViews();
            dots.clear();
            for (int i = 0; i < data.size(); i++) {
                ImageView dot = new ImageView(getContext());
                dot.setPadding(5, 0, 5, 0);
                indicatorLayout.addView(dot);
                dots.add(dot);
            }
        }
        for (int i = 0; i < dots.size(); i++) {
            // Index 1 is the drawable for the current page and index 0 for the rest. A current of
            // -1, or one past the end, leaves every dot at drawable 0.
            dots.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for every page makes each notify destroy and rebuild all pages, so
            // changes to the data in place always show.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets its own holder, because a holder keeps references to one page's
            // views.
            BannerViewHolder holder = holderCreator.createHolder();
            View page = holder.createView(getContext());
            holder.updateUI(getContext(), position, data.get(position));
            // position is captured per page, so a tap reports that page's index in the data.
            // Rebuilding on notify keeps that index current.
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed rather than cached, so a page that scrolls beyond the offscreen
            // limit is rebuilt later with a new holder.
            container.removeView((View) object);
        }
    }
}
