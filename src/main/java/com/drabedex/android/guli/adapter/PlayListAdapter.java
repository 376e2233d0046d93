/*
 * ListView adapter that numbers each FileModel row from 1, colours the row at playingPosition and
 * fills the state word from VideoplayerPlayAdapter.stateText, so it matches the recycler version
 * of the same list. Callers set the playing position and then notify to redraw.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.FileModel;

import java.util.List;

/**
 * The song list shown on the right of the fullscreen player.
 */
public class PlayListAdapter extends BaseAdapter {
    private final Context context;
    public List<FileModel> dataList;
    /**
     * -1 matches no position, so no row is highlighted until setPlayingPosition is called.
     */
    private int playingPosition = -1;

    public PlayListAdapter(Context context, List<FileModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public FileModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. Every field is set below, so text and colour
        // left from the previous row are always overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_show, parent, false);
        }
        FileModel data = dataList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.text_item_name);
        // The display number is one-based: position 0 shows as "1. name".
        name.setText((position + 1) + ". " + data.getName());
        name.setTextColor(position == playingPosition ? Color.parseColor("#FF6F00") : Color.parseColor("#212121"));
        ((TextView) convertView.findViewById(R.id.text_item_state)).setText(VideoplayerPlayAdapter.stateText(context, data));
        return convertView;
    }
}
