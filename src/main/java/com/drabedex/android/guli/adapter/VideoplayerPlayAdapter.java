/*
 * Recycler adapter for the player's song list. It numbers rows from 1, tints the playing row and
 * shows a state word from stateText, which PlayListAdapter also uses so both lists agree.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/**
 * The player's song list: name, the playing one marked, and a state word (paid, queued, downloaded).
 */
public class VideoplayerPlayAdapter extends BaseRVAdapter<FileModel> {
    private int playingPosition = -1;

    public VideoplayerPlayAdapter(Context context, List<FileModel> dataList, int layoutId, int layoutId2) {
        super(context, dataList, layoutId, layoutId2);
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public FileModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    protected void convert(ViewHolder holder, FileModel data, int position, int viewType) {
        TextView name = holder.getView(R.id.text_item_name);
        name.setText((position + 1) + ". " + data.getName());
        name.setTextColor(position == playingPosition ? Color.parseColor("#FF6F00") : Color.parseColor("#212121"));
        holder.setText(R.id.text_item_state, stateText(context, data));
    }

    /**
     * The checks run in order and the first match wins. A song with vip_type "4" gives 付费 unless
     * the int preference "2143_price" equals 100. After that, progress 100 gives 已下载, progress -1
     * gives 等待下载, and anything else gives an empty string. So a song with vip_type "4" that is
     * fully downloaded still shows 付费.
     */
    static String stateText(Context context, FileModel data) {
        if ("4".equals(data.getVip_type()) && AppUtils.getIntPref(context, "2143_price") != 100) {
            return "付费";
        }
        if (data.getProgress() == 100) {
            return "已下载";
        }
        if (data.getProgress() == -1) {
            return "等待下载";
        }
        return "";
    }
}
