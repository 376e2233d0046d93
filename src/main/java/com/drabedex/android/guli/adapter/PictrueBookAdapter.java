/*
 * Binds each SongEntity of a category to a recycler row with its title, a state word and its pic_s
 * image.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/** The picture books of a category: cover, title, and whether the book is on the device (intro "yes"). */
public class PictrueBookAdapter extends BaseRVAdapter<SongEntity> {

    public PictrueBookAdapter(Context context, List<SongEntity> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, SongEntity data, int position, int viewType) {
        holder.setText(R.id.item_title, data.getTitle());
        // Only an intro exactly equal to "yes" gives 阅读, and null, "Yes" or any other value gives
        // 下载. Putting the constant first means a null intro cannot throw.
        holder.setText(R.id.item_state, "yes".equals(data.getIntro()) ? "阅读" : "下载");
        ImageLoader.loadImage(context, holder.getView(R.id.item_pic), data.getPic_s());
    }
}
