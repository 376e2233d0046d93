/*
 * Builds the favorites screen from the collected files and lets the user empty it. loadFavorites
 * refills a shared list, marking each file whose download is complete with progress 100, and
 * refreshAdapter hands that list to a new adapter. The clear button, after confirmation, clears
 * the store and the adapter's rows together so the list empties without a new query.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.FavoriteListAdapter;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists files from AppUtils.getCollectedFiles under the "我的收藏" title. The delete button, after
 * confirmation, clears the rows DbFacade stores with type 1.
 */
public class MyFavActivity extends BaseActivity {
    Context context;
    TextView titleText;
    ImageView backImage,clearImage;
    ListView listView;
    FavoriteListAdapter adapter;
    List<FileModel> favorites = new ArrayList<FileModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recently);
        // Stored before initData, since loading the favorites and building the adapter both use
        // it.
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.back_img);
        clearImage = (ImageView) findViewById(R.id.del_img);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("我的收藏");
        refreshAdapter();
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyFavActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否清空我的收藏");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The store is cleared first, then the adapter's own rows, so the screen
                        // empties without reloading.
                        DbFacade.clearByType(context, 1);
                        adapter.items.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void refreshAdapter() {
        loadFavorites();
        // A new adapter is made on each call and replaces the one set on the list.
        adapter = new FavoriteListAdapter(context, favorites);
        listView.setAdapter(adapter);
    }

    @SuppressWarnings("static-access")
    void loadFavorites() {
        // Cleared first so a repeated call does not add the same files twice.
        favorites.clear();
        List<FileModel> temp = AppUtils.getCollectedFiles(context);
        for (FileModel fileModel : temp) {
            // Files whose download is complete get progress 100; the others keep the progress they
            // were loaded with.
            if (AppUtils.isDownloadComplete(context, fileModel)) {
                fileModel.setProgress(100);
            }
            favorites.add(fileModel);
        }
    }
}
