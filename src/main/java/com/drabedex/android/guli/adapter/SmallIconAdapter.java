/*
 * Outer recycler adapter over age groups. Each row holds a horizontal RecyclerView whose
 * HomeHeadAdapter shows that group's cat_contents. A tap on an inner cell becomes a pair of
 * indexes, the outer row and the inner cell, which is sent to the listener set with
 * setOnRecyclewItemClick.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/**
 * One row per age group, below an optional header: the group's entries as a horizontal row of small
 * icons. A tap reports the group's index and the entry's index in that group.
 */
public class SmallIconAdapter extends BaseRVAdapter<AgeEntity> {

    public interface OnItemClickListener {
        void onItemClick(int ageIndex, int position);
    }

    private OnItemClickListener itemClick;

    public SmallIconAdapter(Context context, List<AgeEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    public void setOnRecyclewItemClick(OnItemClickListener listener) {
        this.itemClick = listener;
    }

    @Override
    protected void convert(ViewHolder holder, AgeEntity data, final int ageIndex, int viewType) {
        RecyclerView icons = holder.getView(R.id.recycler_icons);
        // A new layout manager and a new inner adapter are made on every bind, so a recycled row
        // never keeps another group's list.
        icons.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        HomeHeadAdapter adapter = new HomeHeadAdapter(context, data.getCat_contents(), R.layout.item_home_head);
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int type, int position, SongEntity song) {
                // itemClick is read when the tap happens, so a listener set after binding still
                // gets taps, and taps with no listener are dropped.
                if (itemClick != null) {
                    itemClick.onItemClick(ageIndex, position);
                }
            }
        });
        icons.setAdapter(adapter);
    }
}
