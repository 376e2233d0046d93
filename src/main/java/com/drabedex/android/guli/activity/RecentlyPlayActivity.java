/*
 * Shows the files recorded as played and lets the user tick rows and delete them in bulk. onCreate
 * runs initViews, initData and initListeners in that order, because initData calls refreshList,
 * which needs the looked-up views and creates the FileListAdapter. That adapter is the shared
 * state: its list, checkedStates, editStates and checkedList are read and changed by row taps, the
 * edit toggle, select-all and deletion. Deletion goes through a confirmation dialog, then an
 * AsyncTask whose background loop posts each row removal back to the UI thread.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.FileListAdapter;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.view.StokeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放
 */
public class RecentlyPlayActivity extends BaseActivity implements OnClickListener{
    /**
     * Refilled by loadRecentRecords on each refreshList call, and handed to a new adapter only
     * when it has entries.
     */
    List<FileModel> recentList = new ArrayList<FileModel>();
	Context context;
	ImageView backImg,delImg;
	StokeTextView titleText;
	TextView playText;
	private LinearLayout noDataLayout;
	ListView listView;
	FileListAdapter adapter;
	/**
	 * Flipped by the delete icon, and true while the selection bar (parentLayout) is shown.
	 */
	boolean editMode;
	LinearLayout parentLayout,checkLayout,delLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_recently);
		context=this;
		initViews();
		initData();
		initListeners();
	}
	@Override
	protected void initViews() {
		titleText=(StokeTextView) findViewById(R.id.tv_title);
		backImg=(ImageView) findViewById(R.id.back_img);
		delImg=(ImageView) findViewById(R.id.del_img);
		listView=(ListView) findViewById(R.id.listview);
		noDataLayout = (LinearLayout) findViewById(R.id.no_txt_lin);
		playText=(TextView) findViewById(R.id.text_click_play);
		
		parentLayout=(LinearLayout) findViewById(R.id.parent_lin); 
		checkLayout=(LinearLayout) findViewById(R.id.check_lin);  
		delLayout=(LinearLayout) findViewById(R.id.del_lin);  
	}

	@Override
	protected void initData() {
		backImg.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("最近播放");
		refreshList();
	}

	@Override
	protected void initListeners() {
		checkLayout.setOnClickListener(this);
		delLayout.setOnClickListener(this);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		playText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the player on the recent records with no pos extra, unlike a row tap,
				// which adds the row index.
				Intent intent = new Intent(context, VideoViewPlayer.class);
				intent.putExtra("record_is_or_no",true);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Edit mode is judged from the tapped row's down_img visibility rather than from
				// the editMode field.
				if(view.findViewById(R.id.down_img).getVisibility()==View.VISIBLE){//如果按钮没有隐藏,即当前在编辑状态，点击列表就是多选操作
					System.out.println("=====选择==="+ adapter.list.size());
					if(adapter!=null){
						try{
							// checkedStates holds a Boolean per URL, and a URL with no entry makes
							// the unboxing throw. The catch then stores false, so that tap leaves
							// the row unchecked. After setEditMode every URL has an entry. Only
							// checkedStates changes here, not checkedList.
							if(adapter.checkedStates.get(adapter.list.get(position).getUrl())){//判断是否勾选，将勾选过的URL再设置为没被勾选过
								adapter.checkedStates.put(adapter.list.get(position).getUrl(), false);
							}else{
								adapter.checkedStates.put(adapter.list.get(position).getUrl(), true);
							}
						}catch (Exception e) {
							adapter.checkedStates.put(adapter.list.get(position).getUrl(), false);
						}
						adapter.notifyDataSetChanged();
					}
				}else{
					Intent intent = new Intent(context, VideoViewPlayer.class);
					intent.putExtra("record_is_or_no",true);
					intent.putExtra("type", 1);
					// pos is the tapped row's index within the adapter's list.
					intent.putExtra("pos", position);
					startActivity(intent);
				}
            }
        });
		
		delImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//批量删除功能
				if(!editMode){
					// Entering edit mode shows the selection bar and the done icon, and leaving
					// hides them. Both ways reset every row's check state through setEditMode.
					editMode=true;
					parentLayout.setVisibility(View.VISIBLE);
					delImg.setImageResource(R.drawable.song_edit_done);
					setEditMode(true);
				}else{
					editMode=false;
					parentLayout.setVisibility(View.GONE);
					delImg.setImageResource(R.drawable.song_edit);
					setEditMode(false);
				}
			}
		});
	}

	/**
	 * 设置编辑状态还是非编辑状态
	 * @param editing
	 */
	void setEditMode(boolean editing) {
		// Does nothing when the list was empty, because refreshList then never creates an adapter.
		// Otherwise every row gets the new edit flag and is unchecked, keyed by URL, so rows
		// sharing a URL share one state.
		if(adapter!=null){
			adapter.checkedStates.clear();
			for(int i = 0; i < adapter.getCount(); i++) {
				adapter.editStates.put(adapter.list.get(i).getUrl(), editing);
				adapter.checkedStates.put(adapter.list.get(i).getUrl(), false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
    public void onStart() {
        super.onStart();
    }
	
	/**
	 * Builds a new adapter on each call, which drops any edit and check state. With no records it
	 * shows the empty layout and hides the list and the delete icon, leaving any earlier adapter
	 * in place.
	 */
	public void refreshList() {
		loadRecentRecords();
		if (null != recentList && recentList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			delImg.setVisibility(View.VISIBLE);
			adapter = new FileListAdapter(context, recentList);
			listView.setAdapter(adapter);

		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			delImg.setVisibility(View.GONE);
		}
	}
		
	void loadRecentRecords() {
		// Cleared first so that repeated loads do not duplicate rows.
		recentList.clear();
		// 只在首次执行：把已有记录写入最近播放
		String recentPlayUpdated = AppUtils.getStringPref(context, "collection_change_recently");
		// A null or empty pref means the one-time copy has not run yet. Afterwards the pref holds
		// "1", so this block is skipped on later loads.
		if ((recentPlayUpdated == null) || recentPlayUpdated.equals("")) {
			List<FileModel> collectedFiles = AppUtils.getCollectedFiles(context);
			if ((collectedFiles != null) && (collectedFiles.size() > 0)) {
				for (FileModel collectedFile : collectedFiles) {
					AppUtils.markAsPlayed(context, collectedFile, 20);
				}
			}
			AppUtils.setStringPref(context, "1", "collection_change_recently");
		}

		List<FileModel> playedFiles = AppUtils.getPlayedFiles(context);
		for (FileModel fileModel : playedFiles) {
			// Progress is set to 100 only for a completed download and to 0 otherwise, replacing
			// whatever value the model held.
			if (AppUtils.isDownloadComplete(context, fileModel)) {
				fileModel.setProgress(100);
			} else {
				fileModel.setProgress(0);
			}
			recentList.add(fileModel);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.del_lin:
			deleteSelected();
			break;
		case R.id.check_lin:
			// Select-all marks every row checked and adds it to checkedList, which deleteSelected
			// reads. The contains check stops a row from being added twice when this is pressed
			// again.
			for(int i = 0; i < adapter.getCount(); i++) {
				FileModel fileModel=adapter.list.get(i);
				adapter.checkedStates.put(fileModel.getUrl(), true);
				if(!adapter.checkedList.contains(fileModel)){
					adapter.checkedList.add(fileModel);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除选中
	 */
	void deleteSelected(){
		// Resets the ischecknum pref to 0 before anything else, even when nothing is selected.
		AppUtils.setIntPref(context, 0, "ischecknum");
		System.out.println("=====已下载==选中的数据=="+adapter.checkedList.size());
		// size is captured before the dialog opens, and the background loop reads exactly that
		// many checkedList entries by index.
		final int size = adapter.checkedList.size();
		if (size > 0) {
			final AlertDialog linkDialog=new AlertDialog.Builder(this.context,R.style.dialogTheme).create();
			linkDialog.show();
			linkDialog.getWindow().setContentView(R.layout.error_reminder);
			// The dialog is not cancelable, so only its two buttons close it.
			linkDialog.setCancelable(false);
			StokeTextView linkTitle=(StokeTextView)linkDialog.getWindow().findViewById(R.id.text_rest_reminder);
			linkTitle.setText("删除");
			TextView linkContent=(TextView)linkDialog.getWindow().findViewById(R.id.text_content);
			linkContent.setText("您确定要删除数据吗？");
			TextView linkCancel=(TextView)linkDialog.getWindow().findViewById(R.id.text_vip_cancel);
			TextView linkOk=(TextView)linkDialog.getWindow().findViewById(R.id.text_vip_ok);
			linkCancel.setText("取消");
			linkOk.setText("确定");

			linkCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linkDialog.dismiss();
				}
			});

			linkOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress dialog is indeterminate and not cancelable, and
					// onDeleteFinished is what dismisses it.
					final ProgressDialog progressDialog = ProgressDialog.show(context,
							"", "正在删除中...", true, false);
					AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... voids) {
							for (int i=0; i<size; i++) {
								FileModel model = adapter.checkedList.get(i);
								// For each selected file, the record is updated by URL and its
								// edit and check states are dropped. Then every row with the same
								// conid is removed, walking backwards so a removal never shifts
								// rows not yet visited. The adapter's rows and states are changed
								// on the UI thread, and the list is told of it at once.
								DbFacade.deleteByStateAndUrl(context, 2, model.getUrl());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.editStates.remove(model.getUrl());
										adapter.checkedStates.remove(model.getUrl());
										for (int i2 = adapter.list.size() - 1; i2 >= 0; i2--) {
											if(adapter.list.get(i2).getConid()==model.getConid()){
												adapter.list.remove(i2);
											}
										}
										adapter.notifyDataSetChanged();
									}
								});
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void param) {
							onDeleteFinished(param);
						}

						// Runs on the UI thread through onPostExecute. It empties checkedList, so
						// a later delete starts with no selection.
						protected void onDeleteFinished(Void param) {
							progressDialog.dismiss();
							// The list is refreshed in onPostExecute, which runs on the UI thread
							// after the removals.
							adapter.checkedList.clear();
							adapter.notifyDataSetChanged();
						}
					};
					progressDialog.show();
					deleteTask.execute();
					// The confirmation closes as soon as the task starts, and from then on only
					// the progress dialog is shown.
					linkDialog.dismiss();
				}
			});

		} else {
			AppUtils.showToast("请选择数据",context);
		}
	
	}
}
