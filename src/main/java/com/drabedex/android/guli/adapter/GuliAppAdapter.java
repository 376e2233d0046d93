/*
 * Binds each SongEntity to a recycler row with its title text and its pic_s image loaded through
 * ImageLoader, while the base adapter owns the list and the view holders.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/** Other apps: icon and name (their package name is in playurl_h). */
public class GuliAppAdapter extends BaseRVAdapter<SongEntity> {

    public GuliAppAdapter(Context context, List<SongEntity> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, SongEntity data, int position, int viewType) {
        holder.setText(R.id.item_title, data.getTitle());
        // context here is the field inherited from BaseRVAdapter.
        ImageLoader.loadImage(context, holder.getView(R.id.item_pic), data.getPic_s());
    }
}
