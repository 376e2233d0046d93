package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.GuliAppAdapter;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.LoadDataTask;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuliAllActivity extends BaseActivity implements TaskCallback{

    private Context context;
    ImageView backImage;
    TextView titleText;
    private GuliAppAdapter adapter;
    /**
     * The list handed to the adapter when it is built. It is filled only while adapter is still
     * null; later refreshes go through adapter.clear and addAll.
     */
    private List<SongEntity> songs = new ArrayList<>();
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_guli_all);
        initViews();
        initData();
        initListeners();
    }
    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.back_img);
        titleText = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_guli_all);
    }

    @Override
    protected void initData() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("咕力大全");
        // Cached rows are shown at once. The adapter and RecyclerView setup happen here only when
        // the cache is non-empty; otherwise onTaskResult does them.
        List<SongEntity> templist = DbFacade.loadSongs(context, " states = 2110 and catid = 2110 ");
        // A null or empty cache leaves adapter null, which tells onTaskResult to build the list
        // itself.
        if (templist != null && templist.size() > 0) {
            songs.clear();
            songs.addAll(templist);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Auto-measure lets the layout manager size the RecyclerView by its content.
            layoutManager.setAutoMeasureEnabled(true);
            adapter = new GuliAppAdapter(context,songs, R.layout.item_guli_app);
            //设置Adapter
            recyclerView.setAdapter(adapter);
            //设置布局管理器
            recyclerView.setLayoutManager(layoutManager);
            //设置分隔线
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
            //设置固定大小
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            if (adapter != null) {
                adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<SongEntity>() {
                    @Override
                    public void onItemClick(View v, int type, int position, SongEntity data) {
                        String marketUrl = "market://details?id=" + data.getPlayurl_h() + "&referrer=utm_source=vendor_example&utm_medium=mobile";
                        if (!TextUtils.isEmpty(marketUrl)) {
                            try {
                                Uri uri = Uri.parse(marketUrl);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                // When no installed app handles the market scheme, startActivity
                                // throws ActivityNotFoundException, and the catch shows a
                                // not-found toast instead.
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast("该应用市场搜索不到",context);
                            }
                        }
                    }
                });
            }
        }
        // The load runs even when cached rows are already shown, so a successful result replaces
        // them.
        loadSongs();
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    void loadSongs() {
        // The 2110 given to the constructor and to execute must match the id checked in onTaskResult.
        LoadDataTask loadTask = new LoadDataTask(this, context, 2110);
        loadTask.setShowProgress(true);
        loadTask.execute(2110);
    }

    @Override
    public void onTaskResult(int id, int result) {
        // Results with any other id are ignored.
        if (id == 2110) {
            if (result == GenericTask.SUCCESS) {
                List<SongEntity> templist = DbFacade.loadSongs(context, " states = 2110 and catid = 2110 ");
                if(templist !=null && templist.size()>0){
                    // When an adapter was already built from the cache, the rows are swapped in
                    // place. The setup is not repeated, because that would add a second divider
                    // decoration to the RecyclerView.
                    if (adapter != null) {
                        adapter.clear();
                        adapter.addAll(templist);
                        adapter.notifyDataSetChanged();
                    }else{
                        songs.clear();
                        songs.addAll(templist);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setAutoMeasureEnabled(true);
                        adapter = new GuliAppAdapter(context,songs, R.layout.item_guli_app);
                        //设置Adapter
                        recyclerView.setAdapter(adapter);
                        //设置布局管理器
                        recyclerView.setLayoutManager(layoutManager);
                        //设置分隔线
                        recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
                        //设置固定大小
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        if (adapter != null) {
                            adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<SongEntity>() {
                                @Override
                                public void onItemClick(View v, int type, int position, SongEntity data) {
                                    // Same link as in initData: the entry's getPlayurl_h() becomes
                                    // the id parameter, and an ActivityNotFoundException ends in
                                    // the toast.
                                    String marketUrl = "market://details?id=" + data.getPlayurl_h() + "&referrer=utm_source=vendor_example&utm_medium=mobile";
                                    if (!TextUtils.isEmpty(marketUrl)) {
                                        try {
                                            Uri uri = Uri.parse(marketUrl);
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AppUtils.showToast("该应用市场搜索不到",context);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }else{
                    // A successful load that finds no matching rows shows the no-information
                    // toast; any rows already listed stay on screen.
                    AppUtils.showToast("没有相关信息",context);
                }

            } else {
                // A failed load shows the same toast and leaves any cached rows on screen.
                AppUtils.showToast("没有相关信息",context);
            }
        }
    }


}
