/*
 * Shows the playlist passed in the fragment arguments under "list" as a vertical RecyclerView, and
 * on an item tap broadcasts action.play_song_video with the whole playlist and the tapped
 * position. The adapter is created only when that list has items, so with no items setItemListener
 * attaches nothing and getAdapter returns null.
 */
package com.drabedex.android.guli.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.adapter.VideoplayerPlayAdapter;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.PlayListEntity;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentSongPlaylist extends Fragment {
    View rootView;
    private RecyclerView recyclerView;
    private Context context;
    private LinearLayoutManager layoutManager;
    private VideoplayerPlayAdapter adapter;
    /**
     * This starts as an empty entity, but loadPlaylist overwrites it with the argument value,
     * which may be null.
     */
    PlayListEntity playList=new PlayListEntity();
    private List<FileModel> fileList=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_song_playlist, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context=getActivity();
        //绑定布局
        bindViews();
        //加载数据
        loadPlaylist();
        //点击事件
        setItemListener();
    }

    private void bindViews() {
        recyclerView=rootView.findViewById(R.id.recycleview_latest_hot);
    }
    //加载数据
    private void loadPlaylist(){
        Bundle bundle = getArguments();
        if(bundle!=null) {
            playList= (PlayListEntity) bundle.getSerializable("list");
            if(playList!=null&& playList.getFilelist()!=null) {
                // Clearing before copying keeps a repeated load from duplicating items in the
                // adapter's list.
                fileList.clear();
                fileList.addAll(playList.getFilelist());
                if (fileList != null && fileList.size() > 0) {
                    layoutManager = new LinearLayoutManager(context);
                    // Auto-measure together with disabled nested scrolling lets the list size
                    // itself to all its items inside a scrolling parent.
                    layoutManager.setAutoMeasureEnabled(true);
                    adapter = new VideoplayerPlayAdapter(context, fileList, R.layout.item_list_show, R.layout.item_list_show);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setFocusable(false);
                }
            }
        }
    }

    private void setItemListener() {
        if(adapter!=null) {
            //点击播放指定视频
            adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<FileModel>(){
                @Override
                public void onItemClick(View view, int viewType, int position, FileModel fileModel) {
                    final Intent intent = new Intent();
                    intent.setAction("action.play_song_video");
                    // Setting the package limits delivery to receivers in that package. The whole
                    // playlist and the index are sent so the receiver can play from that position.
                    intent.setPackage("com.drabedex.android.guli");
                    intent.putExtra("playlist", playList);
                    intent.putExtra("pos", position);
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * This returns null until loadPlaylist has found a non-empty file list.
     */
    public VideoplayerPlayAdapter getAdapter() {
        return adapter;
    }
}
