/*
 * Plain ListView adapter that lists SongEntity titles, one item_song row per entry. getItem
 * returns the entity itself, so click handlers can read the chosen song.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.SongEntity;

import java.util.List;

/** Search results: one title a row. */
public class SongAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The list is held by reference, so the caller can change it and then call
     * notifyDataSetChanged.
     */
    private final List<SongEntity> songs;

    public SongAdapter(Context context, List<SongEntity> songs) {
        this.inflater = LayoutInflater.from(context);
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public SongEntity getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. The title is set every time, so
        // a reused row cannot show an old name.
        if (view == null) {
            view = inflater.inflate(R.layout.item_song, parent, false);
        }
        ((TextView) view.findViewById(R.id.text_name)).setText(songs.get(position).getTitle());
        return view;
    }
}
