/*
 * Lists unfinished downloads and lets the user resume, select and delete them. initData reads rows
 * with states 0 and progress under 100 from DbFacade into the adapter. A row tap either toggles
 * that URL's check state or writes state 7 and asks DownloadService to start it. While the screen
 * is resumed, a local Receiver passes each event on the alert action to handleEvent. With tag 2 it
 * either offers mobile-network downloading or copies status and progress into matching rows,
 * touching only visible row views. Deletion is confirmed in a dialog, then each selected download
 * is cleared off the UI thread and its rows are dropped on it.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.DownloadingAdapter;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.FileModelEvent;
import com.drabedex.android.guli.down.DownloadService;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.LogUtil;
import com.drabedex.android.guli.view.StokeTextView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private ImageView backImage;
	private ImageView editImage;
	private LocalBroadcastManager broadcastManager;
	/**
	 * A new receiver is created in every onResume and unregistered in onPause, so events arrive
	 * only while this screen is in front.
	 */
	Receiver receiver;
	LinearLayout parentLayout;
	LinearLayout checkLayout;
	LinearLayout deleteLayout;

	private Context context;
	/**
	 * True while parentLayout is visible; the edit button flips it.
	 */
	boolean editMode;
	DownloadingAdapter adapter;

	/**
	 * Rows loaded in initData and handed to the adapter. handleEvent looks up rows by URL in this
	 * list.
	 */
	private List<FileModel> fileModels = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloading);
		context = this;
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		backImage = (ImageView) findViewById(R.id.back_img);
		editImage = (ImageView) findViewById(R.id.image_edit);
		listView = (ListView) findViewById(R.id.listview_download_manager);
		parentLayout = (LinearLayout) findViewById(R.id.parent_lin);
		checkLayout = (LinearLayout) findViewById(R.id.check_lin);
		deleteLayout = (LinearLayout) findViewById(R.id.del_lin);

	}

	@Override
	protected void initData() {
		broadcastManager = LocalBroadcastManager.getInstance(context);
		// The SQL-style filter keeps only rows with states 0 and progress below 100, so a download
		// that has reached 100 is not listed here.
		List<FileModel> rows = DbFacade.queryFiles(this, " states = 0 and progress < 100 ");
		fileModels.clear();
		for (FileModel temp : rows) {
			fileModels.add(temp);
		}

		adapter = new DownloadingAdapter(context, fileModels);
		listView.setAdapter(adapter);
	}


	@Override
	protected void initListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A visible down_img marks a checkable row, and the tap flips that URL's entry in
				// checkStates. If reading the entry throws, the catch stores false for that URL
				// instead.
				if (view.findViewById(R.id.down_img).getVisibility() == View.VISIBLE) {
					if (adapter != null) {
						try {
							if (adapter.checkStates.get(adapter.fileModels.get(position).getUrl())) {
								adapter.checkStates.put(adapter.fileModels.get(position).getUrl(), false);
							} else {
								adapter.checkStates.put(adapter.fileModels.get(position).getUrl(), true);
							}
						} catch (Exception e) {
							adapter.checkStates.put(adapter.fileModels.get(position).getUrl(), false);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// Otherwise the row's URL gets state 7 in the database before DownloadService
					// is asked to start it, with the row position and model passed along.
					DbFacade.updateState(context, adapter.fileModels.get(position).getUrl(), 7);

					DownloadService.startDownload(context, position, adapter.fileModels.get(position).getUrl(), adapter.fileModels.get(position));

				}
			}

		});

		backImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		checkLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this app on
		// this action reach the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drabedex.android.guli:action_alert_show");
		receiver = new Receiver();
		broadcastManager.registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		broadcastManager.unregisterReceiver(receiver);

	}

	/**
	 * Resets the selection for every row: checkStates is cleared and refilled with false, while
	 * allChecked gets the given flag under each URL. onClick calls this with true when edit mode
	 * starts and with false when it ends.
	 */
	void setAllChecked(boolean checked) {

		if (adapter != null) {
			adapter.checkStates.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.allChecked.put(adapter.fileModels.get(i).getUrl(), checked);
				adapter.checkStates.put(adapter.fileModels.get(i).getUrl(), false);
			}
			adapter.notifyDataSetChanged();
		}

	}

	void deleteSelected() {
		if (adapter != null) {
			System.out.println("=================下载中==选中的数据==" + adapter.selectedList.size());
			// The count is read when delete is pressed, and the background loop runs that many
			// times. selectedList is cleared only in onPostExecute, after the loop has finished.
			final int size = adapter.selectedList.size();
			if (size > 0) {
				final AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.dialogTheme).create();
				alertDialog.show();
				alertDialog.getWindow().setContentView(R.layout.error_reminder);
				alertDialog.setCancelable(false);
				StokeTextView titleText = (StokeTextView) alertDialog.getWindow().findViewById(R.id.text_rest_reminder);
				titleText.setText("删除");
				TextView contentText = (TextView) alertDialog.getWindow().findViewById(R.id.text_content);
				contentText.setText("您确定要删除数据吗？");
				TextView cancelButton = (TextView) alertDialog.getWindow().findViewById(R.id.text_vip_cancel);
				TextView okButton = (TextView) alertDialog.getWindow().findViewById(R.id.text_vip_ok);
				cancelButton.setText("取消");
				okButton.setText("确定");
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();

					}
				});
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ProgressDialog dialog = ProgressDialog.show(context, "", "正在删除中...", true, false);
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// Each selected item goes through broadcast, stop, cache, record
								// and file deletion. An exception in one item ends that item's
								// steps, and the loop moves on to the next.
								for (int i = 0; i < size; i++) {
									try {
										FileModel info = adapter.selectedList.get(i);
										FileModelEvent event = new FileModelEvent();
									    event.setFileModel(info);
										// This event also reaches this activity's own handleEvent
										// as tag 2. There msg DELETE_SONG matches neither message
										// branch, so it changes nothing.
										event.setTag("2");
										event.setMsg("DELETE_SONG");
										Intent intentBroadcast = new Intent("com.drabedex.android.guli:action_alert_show");
										intentBroadcast.putExtra("extra_tag", event);
										// Sent locally with the download event action, where the
										// download screens' receivers listen.
										broadcastManager.sendBroadcast(intentBroadcast);
										List<FileModel> rows;
										// Single quotes in the URL are doubled so it stays one
										// quoted literal: a'b becomes 'a''b'. The query finds the
										// unfinished rows for that URL, and each one is stopped,
										// then removed from cache, records and storage.
										String where = " states = 0 and progress < 100 and url='"
												+ String.valueOf(info.getUrl()).replace("'", "''") + "'";
										rows = DbFacade.queryFiles(context, where);
										for (int k = 0; k < rows.size(); k++) {
											DownloadService.stopDownload(context, rows.get(k).getUrl());
											DbFacade.deleteCache(context, rows.get(k).getUrl());
                                            DbFacade.deleteDownloadRecord(context, rows.get(k).getUrl());
                                            AppUtils.deleteVideoFile(rows.get(k), context);
										}
										// The adapter's rows and states are changed on the UI
										// thread, and the list is told of it at once.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												adapter.allChecked.remove(info.getUrl());
												adapter.checkStates.remove(info.getUrl());
												// The scan runs from the end, so removing index j
												// does not shift rows still to be checked. Every row
												// with the same conid is removed, not just the first
												// one found.
												for (int j = adapter.fileModels.size() - 1; j >= 0; j--) {
													if (adapter.fileModels.get(j).getConid() == info.getConid()) {
														adapter.fileModels.remove(j);
													}
												}
												adapter.notifyDataSetChanged();
											}
										});
									} catch (Exception e) {
									}
								}

								return null;
							}

							@Override
							protected void onPostExecute(Void arg) {
								// Runs on the UI thread after the rows were removed there.
								dialog.dismiss();
								adapter.selectedList.clear();
								adapter.notifyDataSetChanged();
							}
						};
						dialog.show();
						task.execute();
						alertDialog.dismiss();
					}
				});
			} else {
				AppUtils.showToast("请选择数据", context);
			}
		}
	}

	/**
	 * Takes the app-local alert action and forwards the serialized FileModelEvent found under
	 * extra_tag. An intent without extras is dropped.
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// broadcast handler
			if ("com.drabedex.android.guli:action_alert_show".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					return;
				}
				FileModelEvent fileModelEvent = (FileModelEvent) bundle.getSerializable("extra_tag");
				handleEvent(fileModelEvent);
			}
		}
	}

	/**
	 * The tag must parse as an int, or Integer.parseInt throws NumberFormatException; only tag 2
	 * is handled. For tag 2, msg picks the branch: ACTION_ALERT_SHOW asks about mobile-network
	 * downloading, and ACTION_DOWNLOAD_BROAD_CAST copies the new status into the row with the same
	 * URL. An empty msg or a missing model ends the call.
	 */
	public void handleEvent(FileModelEvent fileModelEvent) {

		int tag = Integer.parseInt(fileModelEvent.getTag());
		LogUtil.debug("===========1====" + tag);
		switch (tag) {
			case 2:
				String msg = fileModelEvent.getMsg();
				if (msg == null || TextUtils.isEmpty(msg)) {
					return;
				}
				final FileModel dbFileModel = fileModelEvent.getFileModel();
				if (dbFileModel == null) {
					return;
				}
				if (msg.equals("ACTION_ALERT_SHOW")) {
					final String url = dbFileModel.getUrl();
					// Confirming calls AppUtils.enableListDown, then restarts each row whose URL
					// matches, passing its index in fileModels as the position. Both buttons close
					// the dialog.
					final AlertDialog myDialog = new AlertDialog.Builder(this,R.style.dialogTheme).create();
					myDialog.show();
					myDialog.getWindow().setContentView(R.layout.box_pop);
					TextView messageText = (TextView) myDialog.getWindow().findViewById(R.id.txt_2);
					messageText.setText("是否开启2G/3G/4G网络下载");
					myDialog.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppUtils.enableListDown(context);
							try {
								int listCount = fileModels.size();
								for (int i = 0; i < listCount; i++) {
									FileModel temp = fileModels.get(i);
									if (temp.getUrl().equals(url)) {
										DownloadService.startDownload(context, i, temp.getUrl(), temp);
									}
								}
							} catch (Exception e) {
							}
							myDialog.dismiss();
						}
					});
					myDialog.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
				}else if(msg.equals("ACTION_DOWNLOAD_BROAD_CAST")){
					int counts = fileModels.size();
					// Every row is scanned, and only rows with the event's URL are updated. The
					// model always changes, but the row view changes only when isItemVisible
					// reports the row on screen, since a ListView keeps child views only for
					// visible positions.
					for (int i = 0; i < counts; i++) {
						try {
							FileModel temp = fileModels.get(i);
								if (!dbFileModel.getUrl().equals(temp.getUrl())) {
									continue;
								}
							switch (dbFileModel.getStatus()) {
								// Status 1 hides the icon and progress bar and shows the waiting
								// label.
								case 1:
									temp.setStatus(1);
									if (isItemVisible(i)) {
										DownloadingAdapter.ViewHolder viewHolder = getViewHolder(i);
										viewHolder.stateIcon.setVisibility(View.GONE);
										viewHolder.progressBar.setVisibility(View.GONE);
										viewHolder.stateText.setVisibility(View.VISIBLE);
										viewHolder.stateText.setText("等待");
									}
									break;
								// Status 3 copies the progress and per-size text, then shows the
								// progress bar set to that progress.
								case 3:
									temp.setStatus(3);
									LogUtil.debug("==========" + dbFileModel.getProgress());
									temp.setProgress(dbFileModel.getProgress());
									temp.setDownloadPerSize(dbFileModel.getDownloadPerSize());
									if (isItemVisible(i)) {
										DownloadingAdapter.ViewHolder viewHolder = getViewHolder(i);
                                        viewHolder.stateText.setVisibility(View.GONE);
                                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                                        viewHolder.progressBar.setProgress(temp.getProgress());
										LogUtil.debug("=========21=" + dbFileModel.getProgress());
									}
									break;
								// Status 5 clears the per-size text and shows the error label.
								case 5:
									temp.setStatus(5);
									temp.setDownloadPerSize("");
									if (isItemVisible(i)) {
										DownloadingAdapter.ViewHolder viewHolder = getViewHolder(i);
										viewHolder.stateIcon.setVisibility(View.GONE);
										viewHolder.progressBar.setVisibility(View.GONE);
										viewHolder.stateText.setVisibility(View.VISIBLE);
										viewHolder.stateText.setText("错误");
									}
									break;
								// Status 6 copies the final progress, shows the downloaded label
								// and drops the URL from the adapter's selection and check states.
								case 6:
									temp.setStatus(6);
									temp.setProgress(dbFileModel.getProgress());
									temp.setDownloadPerSize(dbFileModel.getDownloadPerSize());
									if (isItemVisible(i)) {
										DownloadingAdapter.ViewHolder viewHolder = getViewHolder(i);
										viewHolder.stateIcon.setVisibility(View.GONE);
										viewHolder.progressBar.setVisibility(View.GONE);
										viewHolder.stateText.setVisibility(View.VISIBLE);
										viewHolder.stateText.setText("已下载");
									}
									if (adapter != null) {
										adapter.removeFromSelection(temp.getUrl());
										adapter.removeFromCheckStates(temp.getUrl());
									}
									// falls through: the item then gets status 4
								case 4:
									temp.setStatus(4);
									if (isItemVisible(i)) {
										getViewHolder(i);
									}
									break;
								default:
									break;
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * True when the position lies in the on-screen range: with first 5 and last 12, position 8 is
	 * visible and 13 is not.
	 */
	private boolean isItemVisible(final int position) {
		final int first = listView.getFirstVisiblePosition();
		final int last = listView.getLastVisiblePosition();
		return first <= position && position <= last;
	}

	/**
	 * Call this only for a visible position. The child index is relative to the first visible row,
	 * so position 8 with first 5 reads child 3. That child's tag must be a
	 * DownloadingAdapter.ViewHolder.
	 */
	private DownloadingAdapter.ViewHolder getViewHolder(final int position) {
		return (DownloadingAdapter.ViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			// Switching edit mode flips parentLayout's visibility and the edit icon, then resets
			// every row's checks through setAllChecked.
			case R.id.image_edit: {
				if (!editMode) {
					editMode = true;
					parentLayout.setVisibility(View.VISIBLE);
					editImage.setImageResource(R.drawable.song_edit_done);
					setAllChecked(true);
				} else {
					editMode = false;
					parentLayout.setVisibility(View.GONE);
					editImage.setImageResource(R.drawable.song_edit);
					setAllChecked(false);
				}
			}
			break;
			/** Select all */
			case R.id.check_lin:
				// Marks every row checked and appends each model not already in selectedList, so a
				// second press adds nothing new.
				if (adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						FileModel fileModel = adapter.fileModels.get(i);
						adapter.checkStates.put(fileModel.getUrl(), true);
						if (!adapter.selectedList.contains(fileModel)) {
							adapter.selectedList.add(fileModel);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			/** Delete selected */
			case R.id.del_lin:
				deleteSelected();
				break;
			default:
				break;
		}
	}
}
