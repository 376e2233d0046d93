/*
 * Binds each episode's title and picture, and decides per row whether the lock label shows from
 * the episode's data and a stored preference.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/** Episodes of an album; paid episodes (vip_type "4") of the paid album 2143 carry a label until it is bought. */
public class AlbumChargesAdapter extends BaseRVAdapter<SongEntity> {

    public AlbumChargesAdapter(Context context, List<SongEntity> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, SongEntity data, int position, int viewType) {
        holder.setText(R.id.item_title, data.getTitle());
        ImageLoader.loadImage(context, (ImageView) holder.getView(R.id.item_pic), data.getPic_b());
        // All three must hold: catid 2143, vip_type "4" and a stored 2143_price other than 100. An
        // episode of another album, or a stored 100, hides the label.
        boolean locked = data.getCatid() == 2143 && "4".equals(data.getVip_type())
                && AppUtils.getIntPref(context, "2143_price") != 100;
        // Set both ways on every bind, so a recycled row never keeps a label from an earlier
        // episode.
        holder.getView(R.id.item_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
    }
}
