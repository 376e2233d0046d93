/*
 * Lists the downloaded songs from Dao.getDOWNSong in a three-column grid; grid builds that grid
 * for this page and for FragmentPage3.
 */
package com.drabedex.android.guli.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drabedex.android.guli.adapter.OutLineAdapter;
import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.util.Tools;

/**
 * Second page of the old personal centre: the downloaded songs (play, or select for deleting).
 */
public class FragmentPage2 extends Fragment {
    /**
     * Created in onCreateView, so getAdapter returns null until the view exists and returns a new
     * adapter after each view recreation.
     */
    private OutLineAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The download list is read once per view creation.
        adapter = new OutLineAdapter(getActivity(), new Dao(getActivity()).getDOWNSong());
        return grid(getActivity(), adapter);
    }

    public OutLineAdapter getAdapter() {
        return adapter;
    }

    static GridView grid(android.content.Context context, android.widget.ListAdapter adapter) {
        GridView grid = new GridView(context);
        // A fully transparent selector, so a tapped cell shows no highlight.
        grid.setSelector(new ColorDrawable(0));
        grid.setNumColumns(3);
        grid.setVerticalSpacing(Tools.cWH(5, 5));
        grid.setAdapter(adapter);
        return grid;
    }
}
