/*
 * Recycler adapter for the download popup. Each FileModel row shows its name and a check image
 * chosen from checkedMap, which is keyed by url. Callers toggle checkedMap and selectedList
 * themselves and then refresh, and this adapter only reads the map.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The songs offered in the player's download popup; checkedMap (by url, all false at first) and
 * selectedList hold the choice.
 */
public class VideoplayerDownloadAdapter extends BaseRVAdapter<FileModel> {
    public Map<String, Boolean> checkedMap = new HashMap<>();
    public List<FileModel> selectedList = new ArrayList<>();

    public VideoplayerDownloadAdapter(Context context, List<FileModel> dataList, int layoutId, int layoutId2) {
        super(context, dataList, layoutId, layoutId2);
        // This uses the inherited dataList. Songs that share a url also share one map entry.
        for (FileModel model : this.dataList) {
            checkedMap.put(model.getUrl(), false);
        }
    }

    @Override
    protected void convert(ViewHolder holder, FileModel data, int position, int viewType) {
        holder.setText(R.id.text_down_name, data.getName());
        ImageView check = holder.getView(R.id.image_down_check);
        Boolean checked = checkedMap.get(data.getUrl());
        // A url missing from the map counts as unchecked, which also avoids unboxing a null
        // Boolean.
        check.setImageResource(checked != null && checked ? R.drawable.song_select_true : R.drawable.circle_select_all);
    }
}
