/*
 * Builds a fragment pager over a list the caller owns and wires itself into the given ViewPager
 * during construction. It gives the pager an id if it has none, keeps every page alive, installs
 * itself as the adapter and forwards page selections to an optional listener. The list is read on
 * every getItem and getCount, so changing it needs a notify.
 */
package com.drabedex.android.guli.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabedex.android.guli.R;

import java.util.List;

/**
 * Pages a fixed list of fragments in the given ViewPager (it sets itself as the pager's adapter)
 * and reports each selected page to an {@link OnExtraPageChangeListener}.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    public interface OnExtraPageChangeListener {
        void onExtraPageSelected(int position);
    }

    private final List<Fragment> fragments;
    private OnExtraPageChangeListener onExtraPageChangeListener;

    public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // Fragments are added to the pager by its id; a pager built in code has none yet.
        if (viewPager.getId() == View.NO_ID) {
            viewPager.setId(R.id.pager);
        }
        // The limit equals the page count, so every fragment stays created while the user swipes:
        // with 3 fragments, all three stay attached whichever page is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener can be set after construction, so it is read when a page is
                // selected and skipped while it is null.
                if (onExtraPageChangeListener != null) {
                    onExtraPageChangeListener.onExtraPageSelected(position);
                }
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
        onExtraPageChangeListener = listener;
    }
}
