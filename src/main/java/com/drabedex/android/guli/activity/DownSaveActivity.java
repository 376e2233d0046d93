/*
 * Shows the save locations carried in the launching intent and lets the user pick one. initData
 * copies the entity's save list into the adapter's list. A row tap then sets every item's state to
 * 1, stores the tapped position through AppUtils, sets that item to 0 and refreshes the list.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.DownSaveAdapter;
import com.drabedex.android.guli.domain.DownListEntity;
import com.drabedex.android.guli.domain.DownSave;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownSaveActivity extends BaseActivity {

    DownListEntity downListEntity;
    DownSaveAdapter saveAdapter;
    List<DownSave> saveList;
    TextView titleText;
    ImageView backImage;
    ListView listView;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_down_save);
        context = this;
        // initViews must run first, because initData and initListeners both use the views it looks
        // up.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.back_img);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        // The launching intent must carry a DownListEntity under "savelist". If it does not, the
        // cast yields null and the getSavelist() call below throws.
        downListEntity  = (DownListEntity) getIntent().getSerializableExtra("savelist");
        backImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("下载设置");
        saveList = new ArrayList<>();
        saveList.clear();
        // The entity's items are copied into a new list, so the adapter is not given the entity's
        // own list object.
        saveList.addAll(downListEntity.getSavelist());
        saveAdapter = new DownSaveAdapter(context,saveList);
        listView.setAdapter(saveAdapter);
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose down_img view is hidden react to a tap; a tap on a row showing
                // it changes nothing.
                if(view.findViewById(R.id.down_img).getVisibility() != View.VISIBLE){
                    // state 0 marks the chosen save location, 1 all others
                    for(int i =0;i<saveAdapter.getCount();i++){
                        saveAdapter.items.get(i).setState(1);
                    }
                    LogUtil.debug("======Tools.downfileSave(mContext)======="+ AppUtils.getDownloadSave(context));
                    // The position is stored as a decimal string, so tapping the third row saves
                    // "2". The debug line just before logs the value being replaced.
                    AppUtils.setDownloadSave(context,position+"");
                    saveAdapter.items.get(position).setState(0);
                    saveAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
