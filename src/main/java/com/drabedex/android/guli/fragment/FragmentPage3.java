/*
 * Builds a grid of favourite songs with FragmentPage2.grid. A tap on a cell starts VideoPlayer
 * with the tapped SongEntity and the value 2 under "type".
 */
package com.drabedex.android.guli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabedex.android.guli.VideoPlayer;
import com.drabedex.android.guli.adapter.FavAdapter;
import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.model.SongEntity;

/**
 * Third page of the old personal centre: the favourite songs; a tap plays the favourites list
 * (VideoPlayer type 2) from that song.
 */
public class FragmentPage3 extends Fragment {
    /**
     * Set in onCreateView; getAdapter returns null before that.
     */
    private FavAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new FavAdapter(getActivity(), new Dao(getActivity()).getFavSong());
        // Same grid settings as the downloads page: three columns and no selection highlight.
        GridView grid = FragmentPage2.grid(getActivity(), adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoPlayer.class);
                // The adapter's item is cast to SongEntity and passed as a Serializable extra, so
                // the adapter must hold SongEntity items.
                intent.putExtra(VideoPlayer.SONG_ENTITY_KEY, (SongEntity) adapter.getItem(position));
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        return grid;
    }

    public FavAdapter getAdapter() {
        return adapter;
    }
}
