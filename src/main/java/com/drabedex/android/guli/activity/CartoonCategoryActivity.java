/*
 * Lists one category's child series in a three-column grid. initData reads the title and the
 * category id from the intent, loads the matching rows from the local database into the series
 * list, and binds them through SeriesAdapter. A tap starts VideoViewPlayer for that series.
 * Subclasses change only the fallback title, through defaultTitle.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.view.StokeTextView;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One category's video series (extras "title" and "playurl_h" = the category id; the series are the
 * stored categories whose parent it is). A tap plays that series in VideoViewPlayer.
 */
public class CartoonCategoryActivity extends BaseActivity {
    ImageView backImage;
    StokeTextView titleView;
    RecyclerView recyclerView;
    SeriesAdapter adapter;
    /**
     * Filled once in initData, before the adapter is built over it.
     */
    final List<AgeEntity> series = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_category);
        initViews();
        initData();
        initListeners();
    }

    /** The title shown when the caller puts none. */
    protected String defaultTitle() {
        return "动画片";
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.image_back);
        titleView = (StokeTextView) findViewById(R.id.song_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclew_cartoon);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing "title" extra falls back to defaultTitle, so each subclass gets its own label.
        titleView.setText(title != null ? title : defaultTitle());
        // The id is read as a number, so the clause carries only digits.
        int catId = AppUtils.parseIntSafe(String.valueOf(getIntent().getStringExtra("playurl_h")));
        // The clause is built from the parsed int, so id 12 gives " parentid = 12 ". A null result
        // leaves the list empty and the grid blank.
        List<AgeEntity> list = DbFacade.queryAges(this, " parentid = " + catId + " ");
        if (list != null) {
            series.addAll(list);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SeriesAdapter(this, series);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set after initData because the adapter exists only from there; calling the hooks in
        // another order would throw here.
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<AgeEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, AgeEntity data) {
                Intent intent = new Intent(CartoonCategoryActivity.this, VideoViewPlayer.class);
                // The series' own category id goes on as a string; record_is_or_no false and pos 0
                // are passed to the player as they stand.
                intent.putExtra("catid", String.valueOf(data.getCatid()));
                intent.putExtra("record_is_or_no", false);
                intent.putExtra("pos", 0);
                startActivity(intent);
            }
        });
    }

    /** Picture and name of each series. */
    static class SeriesAdapter extends BaseRVAdapter<AgeEntity> {
        SeriesAdapter(Context context, List<AgeEntity> list) {
            super(context, list, R.layout.item_home_head);
        }

        @Override
        protected void convert(ViewHolder holder, AgeEntity data, int position, int viewType) {
            ImageView icon = holder.getView(R.id.iv_icon);
            ImageLoader.loadImage(context, icon, data.getCatpic(), R.drawable.red_background_image, R.drawable.red_background_image);
            holder.setText(R.id.tv_name, data.getCatname());
        }
    }
}
