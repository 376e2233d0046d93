/*
 * Binds each SongEntity to a recycler cell showing its pic_s image and its title. SmallIconAdapter
 * nests one of these for each age group as a horizontal row.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/**
 * Picture and title of each entry (home's cartoon grid, and the entries of an age group).
 */
public class HomeHeadAdapter extends BaseRVAdapter<SongEntity> {

    public HomeHeadAdapter(Context context, List<SongEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, SongEntity data, int position, int viewType) {
        ImageView icon = holder.getView(R.id.iv_icon);
        // Passes red_background_image for both extra image arguments, the same pair that
        // BannerViewHolder uses.
        ImageLoader.loadImage(context, icon, data.getPic_s(), R.drawable.red_background_image, R.drawable.red_background_image);
        holder.setText(R.id.tv_name, data.getTitle());
    }
}
