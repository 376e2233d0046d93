/*
 * Binds a list of SongEntity items to grid cells built in code, each showing a thumbnail, a title,
 * a "new" badge and an icon that depends on whether the item's video already exists in the SD-card
 * folder. Tapping a cell either plays the local file at once or, when online, opens a progress
 * dialog and calls downMp4, which streams the URL to disk on a background thread. That thread
 * reports to the handler with what codes 1 (progress percent), 2 (failure) and 3 (paused or
 * cancelled), and reaching 100 closes the dialog and starts VideoPlayer. The download's state
 * lives in single adapter fields (songEntity, path, percent, state, show_bar, trackrow_tv), so
 * they describe one download at a time. recycle walks weak references to the cells that getView
 * handed out.
 */
package com.drabedex.android.guli.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.guli.MyApplication;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.SetActivity;
import com.drabedex.android.guli.VideoPlayer;
import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListAdapter extends BaseAdapter {

	/**
	 * state is set to INIT by reset before each download and to PAUSE by stop; the copy loop and
	 * its timer both watch for PAUSE.
	 */
	private static final int INIT = 1;// 下载初始化状态
	private static final int DOWNLOADING = 2;// 下载中状态
	private static final int PAUSE = 3; // 暂停状态
	LayoutInflater inflater = null;
	/**
	 * Passed unchanged to VideoPlayer as the "type" extra.
	 */
	int type;
	List<SongEntity> songList;
	Context mContext;
	Dao dao;
	Activity mActivity;
	DisplayImageOptions options;
	Bitmap bitmap;
	Drawable drawable;
	/**
	 * Both dialogs are created on first use and then shown again on later taps, so their listeners
	 * are attached only once.
	 */
	Dialog dialog;
	Dialog dialogSet;

	/**
	 * Weak references let recycle reach cells without keeping them alive; getView appends one on
	 * every call, including when it reuses a cell.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public ListAdapter(Context mContext, List<SongEntity> songList, int type,
			Activity mActivity) {
		this.songList = songList;
		this.type = type;
		this.mContext = mContext;
		dao = new Dao(mContext);
		inflater = LayoutInflater.from(mContext);
		this.mActivity = mActivity;
		// Stub, empty-URI and failure states all show the same loading drawable; images are cached
		// in memory and on disc and drawn with corner radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.item_loading)
				.showImageForEmptyUri(R.drawable.item_loading)
				.showImageOnFail(R.drawable.item_loading).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	/**
	 * Scratch references to the children of the cell being bound; each getView call overwrites
	 * them.
	 */
	ImageView bg = null;
	ImageView iv = null;
	ImageView new_iv = null;
	ImageView xiazha_iv = null;
	TextView tv_title_txt = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		GirdCellWrapper cellWrapper;
		// View-holder pattern: a new SingleCell gets a GirdCellWrapper as its tag, and a recycled
		// convertView reuses the wrapper already stored in it.
		if (cell == null) {
			cell = new SingleCell(mContext);
			cellWrapper = new GirdCellWrapper(cell);
			cell.setTag(cellWrapper);

		} else
			cellWrapper = (GirdCellWrapper) cell.getTag();

		bg = cellWrapper.getBg();
		iv = cellWrapper.getIv();
		new_iv = cellWrapper.getNew_iv();
		xiazha_iv = cellWrapper.getXiaZha_iv();
		tv_title_txt = cellWrapper.getTv_title_txt();
		final SongEntity songEntity = songList.get(position);
		final String path = songEntity.getPlayurl();
		// The folder is created if missing so the existence check below and any later download
		// have a directory to use.
		videoFolder = Tools.getSDPath() + "/qinbao/guliguli";
		videoFilePath = videoFolder + "/" + Tools.fileName(path);
		if (!Tools.isFileExist(videoFolder)) {
			Tools.createFile(videoFolder);
		}
		// An existing file gets the done icon and a missing one gets the download icon, so after a
		// download notifyDataSetChanged switches the icon.
		if (Tools.isFileExist(videoFilePath)) {
			xiazha_iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/CbOn.png", true));
		} else {
			xiazha_iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/XiaZai.png", true));
		}
		long server_time;
		try {
			// create_time is read as seconds and the appended "000" turns it into milliseconds,
			// e.g. "120" becomes 120000. Text that does not parse, including a null time (which
			// concatenates to "null000"), falls back to now, so the item counts as recent.
			server_time = Long.parseLong(songEntity.getCreate_time() + "000");
		} catch (Exception e) {
			server_time = new Date().getTime();
		}

		long now_time = new Date().getTime();
		// The limit is 604800000 ms, seven days, which still fits in an int. Older items always
		// lose the badge; newer ones show it only while Tools.getIsNew reports the flag set.
		if (now_time - server_time > 1000 * 60 * 60 * 24 * 7) {
			new_iv.setVisibility(View.GONE);
			Tools.closeNew(mContext, songEntity.getConid() + "");
		} else {
			if (Tools.getIsNew(mContext, songEntity.getConid() + "")) {
				new_iv.setVisibility(View.VISIBLE);
				Tools.openNew(mContext, songEntity.getConid() + "");
			} else {
				new_iv.setVisibility(View.GONE);
				Tools.closeNew(mContext, songEntity.getConid() + "");
			}
		}
		ImageLoader.getInstance().displayImage(songEntity.getPic_s(), iv,
				options);
		tv_title_txt.setText(songEntity.getTitle() + "");
		// The song is kept under the R.id.song tag because every cell shares the one onCellClick
		// listener, which reads it back from the clicked view.
		bg.setTag(R.id.song, songEntity);
		bg.setOnClickListener(onCellClick);
		mRecycleList.add(new WeakReference<View>(cell));
		return cell;
	}

	public View.OnClickListener onCellClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap plays sound 2 of MyApplication.soundManager before any other work.
			MyApplication.soundManager.soundPlay(2);
			SongEntity songEntity = (SongEntity) v.getTag(R.id.song);
			String path = songEntity.getPlayurl();
			videoFolder = Tools.getSDPath() + "/qinbao/guliguli";
			videoFilePath = videoFolder + "/" + Tools.fileName(path);
			if (!Tools.isFileExist(videoFolder)) {
				Tools.createFile(videoFolder);
			}
			// A missing file needs a connection. If Tools.getIS3G is on and Wi-Fi is off, the
			// settings dialog is shown instead of downloading; otherwise the download dialog
			// opens.
			if (!Tools.isFileExist(videoFilePath)) {
				if (Tools.checkConnection(mContext)) {
					if (Tools.getIS3G(mContext)
							&& !Tools.isWiFiActive(mContext)) {
						if (dialogSet == null) {
							dialogSet = new Dialog(mContext,
									R.style.AnimBottomStyle);
							dialogSet.setContentView(R.layout.create_set_dialog);
							dialogSet.show();
							dialogSet.findViewById(R.id.dismiss_dialog_iv)
									.setOnClickListener(onCloseSetDialogClick);
							dialogSet.findViewById(
									R.id.cteate_activity_album_layout)
									.setOnClickListener(onOpenSettingsClick);
						} else {
							dialogSet.show();
						}

					} else {
						if (dialog == null) {
							dialog = new Dialog(mContext,
									R.style.AnimBottomStyle);
							dialog.setOwnerActivity(mActivity);
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// While a download is in progress the back key is consumed and
									// a toast shown; when idle the dialog is cancelled and false
									// lets default handling continue.
									if (keyCode == KeyEvent.KEYCODE_BACK
											&& event.getRepeatCount() == 0) {
										if (!isIdle()) {
											Tools.showToast(mContext, "正在下载中...");
											return true;
										} else {
											if (dialog != null) {
												dialog.cancel();
											}
										}
									}

									// 默认返回 false
									return false;
								}
							});
							dialog.setContentView(R.layout.create_down_dialog);
							dialog.show();
							dialog.findViewById(R.id.dismiss_dialog_iv)
									.setOnClickListener(onCancelDownloadClick);
						} else {
							dialog.show();
						}
						((TextView) dialog.findViewById(R.id.tv_title))
								.setText(songEntity.getTitle());
						// These views are fetched after every show because the handler and isIdle
						// read them through the fields; zeroing them first gives a new download a
						// clean bar.
						show_bar = (ProgressBar) dialog
								.findViewById(R.id.show_bar);
						trackrow_tv = (TextView) dialog
								.findViewById(R.id.trackrow_tv);
						show_bar.setProgress(0);
						trackrow_tv.setText(0 + "%");
						downMp4(songEntity);
					}
				} else {
					Tools.showToast(mContext, "没有网络!");
				}
			} else {
				// A local file is played directly: it is recorded in the download and play tables,
				// its new flag is cleared, and VideoPlayer gets the entity and type.
				dao.saveDOWNSong(songEntity);
				dao.savePlaySong(songEntity);
				Tools.closeNew(mContext, songEntity.getConid() + "");
				Intent intent = new Intent(mContext, VideoPlayer.class);
				intent.putExtra("songEntity", songEntity);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		}
	};
	public View.OnClickListener onCloseSetDialogClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialogSet != null) {
				dialogSet.cancel();
			}
		}

	};
	public View.OnClickListener onOpenSettingsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialogSet != null) {
				dialogSet.cancel();
			}
			Intent intent = new Intent(mContext, SetActivity.class);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Cancelling only sets the PAUSE flag through stop; the download thread notices after its next
	 * chunk and posts what 3, which deletes the partial file.
	 */
	public View.OnClickListener onCancelDownloadClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.cancel();
			}
			stop();
			Tools.showToast(mContext, "取消下载文件...");
		}
	};

	/**
	 * Built with no Looper argument, the handler runs on the thread that created the adapter, so
	 * the download thread's messages update views there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				int progress = msg.arg1;
				System.out.println("----" + progress);
				if (show_bar != null) {
					percent = progress;
					show_bar.setProgress(percent);
					if (trackrow_tv != null) {
						trackrow_tv.setText(percent + "%");
					}
					// Completion is either the bar reaching its max or percent 100. The song is
					// then recorded, the list refreshed so the cell shows the done icon, and
					// playback started.
					if (show_bar.getProgress() >= show_bar.getMax()
							|| percent >= 100) {
						if (dialog != null) {
							dialog.cancel();
						}
						dao.saveDOWNSong(songEntity);
						dao.savePlaySong(songEntity);
						Tools.showToast(mContext, songEntity.getTitle()
								+ "--下载完成");
						Tools.closeNew(mContext, songEntity.getConid() + "");
						notifyDataSetChanged();
						Intent intent = new Intent(mContext, VideoPlayer.class);
						intent.putExtra("songEntity", songEntity);
						intent.putExtra("type", type);
						mContext.startActivity(intent);
					}
				}
				break;
			}
			case 2: {
				Tools.showToast(mContext, "下载失败");
				// A failed download deletes the partly written file, so getView and the click
				// handler no longer treat it as present. Its name comes from path, which getView
				// does not rewrite.
				Tools.delFile(videoFolder + "/" + Tools.fileName(path));
				percent = 0;
				show_bar.setProgress(percent);
				trackrow_tv.setText(percent + "%");
				break;
			}
			case 3: {
				// Pause or cancel: the partial file is removed and percent returns to 0, which
				// lets isIdle allow the next download.
				Tools.delFile(videoFolder + "/" + Tools.fileName(path));
				percent = 0;
				show_bar.setProgress(percent);
				trackrow_tv.setText(percent + "%");
				break;
			}
			}
			return true;
		}
	});
	ProgressBar show_bar;
	TextView trackrow_tv;
	String path;
	String videoFolder;
	String videoFilePath;
	private int percent = 0;
	private int state = INIT;
	SongEntity songEntity;

	/**
	 * reset comes first so a PAUSE left by an earlier cancel does not end the new copy loop at its
	 * first chunk. path and songEntity are stored in fields because the handler reads them when
	 * the download ends.
	 */
	private void downMp4(final SongEntity songEntity) {
		reset();
		path = songEntity.getPlayurl();
		this.songEntity = songEntity;
		// This checks videoFilePath, the field the click handler just set; getView also writes that
		// field.
		if (!Tools.isFileExist(videoFilePath)) {
			// No thread starts unless isIdle is true.
			if (isIdle()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							newDownloadFile(path);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			Tools.showToast(mContext, "正在下载中...");
		}
	}

	/**
	 * Idle means finished (bar full or percent 100) or not started, since failure and cancel put
	 * percent back to 0. For example, percent 40 counts as busy.
	 */
	private boolean isIdle() {
		return show_bar.getProgress() >= show_bar.getMax() || percent >= 100
				|| percent == 0;
	}

	String tag = "----down----";

	/**
	 * Sends a GET with a 6 s connect and 10 s read timeout. Only an HTTP 200 response writes the
	 * file; any other code returns without writing or posting a message.
	 */
	public void newDownloadFile(String url_str) throws IOException {
		FileOutputStream out = null;
		InputStream is = null;
		Timer timer = null;
		try {
			URL url = new URL(url_str);
			System.out.println("-url-" + url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				final int size = conn.getContentLength();
				if (is != null) {
					// This local path is the folder and hides the field of the same name, which
					// holds the URL.
					final String path = videoFolder;
					System.out.println("-path-" + path);
					final String fileName = Tools.fileName(url_str);
					System.out.println("-fileName-" + fileName);
					File folder = null;
					try {
						folder = new File(path);
						// mkdirs returns false when the folder already exists, so only a new
						// folder is logged.
						if (folder.mkdirs()) {
							Log.i(tag, "Directory: " + path + " created");
						}
					} catch (Exception e) {
						Log.e(tag, "Error creating folder", e);
					}
					out = new FileOutputStream(new File(path, fileName));
					byte[] buf = new byte[4096];
					// 每秒检查一次：文件写完或已暂停时停止
					timer = new Timer();
					// From 50 ms on, once a second, the task reads the file's available() count as
					// the written size and cancels itself once it reaches the content length. When
					// PAUSE is set it posts what 3 and cancels.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try (FileInputStream fileInputStream = new FileInputStream(
									new File(path, fileName))) {
								int downloadedSize = fileInputStream.available();
								if (downloadedSize >= size) {
									cancel();
								}
							} catch (Exception e) {
							}
							if (state == PAUSE) {
								System.out.println("dddddddddddddddddd");
								Message msg = Message.obtain();
								msg.what = 3;
								handler.sendMessage(msg);
								cancel();
							}
						}
					}, 50, 1000);
					long count = 0;
					int read = 0;
					// Each read moves up to 4096 bytes to the file and posts one progress message,
					// so the handler sees a message per chunk.
					while ((read = is.read(buf)) != -1) {
						count += read;
						out.write(buf, 0, read);
						// 进度条加载中
						Message msg = Message.obtain();
						msg.what = 1;
						// count is a long, so count * 100 cannot overflow before the division. For
						// example, 2048 of 8192 bytes gives 25. A zero content length throws here,
						// and the outer catch then reports a failure with what = 2. Without a
						// content length (-1) the bar stays at 0 until the end of the stream.
						msg.arg1 = size < 0 ? 0 : (int) (count * 100 / size);
						handler.sendMessage(msg);

						// The flag is checked after the chunk is written, so a stop takes effect
						// only when the next read returns.
						if (state == PAUSE) {
							Message msg1 = Message.obtain();
							msg1.what = 3;
							handler.sendMessage(msg1);
							break;
						}
					}
					out.flush();
					// Without a content length the bar never moves, so a finished stream posts 100
					// to trigger the completion path; a paused one does not.
					if (size < 0 && state != PAUSE) {
						handler.sendMessage(handler.obtainMessage(1, 100, 0));
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a bad URL or a write error, is reported to the handler as
			// what 2.
			Log.e(tag, e.getMessage(), e);
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessage(msg);
		} finally {
			// The timer is stopped and both streams closed whatever the outcome; errors while
			// closing are ignored.
			if (timer != null) {
				timer.cancel();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Only sets the flag; the download thread and its timer act on it.
	 */
	public void stop() {
		state = PAUSE;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * Builds the cell in code: each child is sized and placed by top and left margins from
	 * Tools.cWH values. Order of addView sets stacking, so the overlay lies above the thumbnail
	 * and the badge, icon and title lie above both.
	 */
	class SingleCell extends RelativeLayout {
		ImageView bg;
		ImageView iv;
		ImageView new_iv;
		ImageView xiazha_iv;
		TextView tv_title_txt;
		private LayoutParams params;

		public SingleCell(Context context) {
			super(context);
			// ×××××××××××× 图片
			// Loading×××××××××××××××××××××××××××××
			iv = new ImageView(context);
			iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/Loading.png", false));
			params = new LayoutParams(Tools.cWH(190, 311), Tools.cWH(107, 174));
			params.setMargins(Tools.cWH(33, 55), Tools.cWH(27, 43), 0, 0);
			iv.setLayoutParams(params);
			addView(iv);
			// ×××××××× 阴影
			// ZheZhao........................................................
			bg = new ImageView(context);
			bg.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/ZheZhao.png", true));
			params = new LayoutParams(Tools.cWH(218, 360), Tools.cWH(122, 201));
			params.setMargins(Tools.cWH(20, 30), Tools.cWH(20, 30), 0, 0);
			bg.setLayoutParams(params);
			addView(bg);
			// ×××××××× New
			// ........................................................
			new_iv = new ImageView(context);
			new_iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/New.png", true));
			params = new LayoutParams(Tools.cWH(56, 76), Tools.cWH(39, 53));
			params.setMargins(Tools.cWH(183, 313), Tools.cWH(20, 30), 0, 0);
			new_iv.setLayoutParams(params);
			addView(new_iv);
			// ×××××××× 下载 XiaZai
			// ........................................................
			xiazha_iv = new ImageView(context);
			// The download icon gets the R.id.select_iv id so it can be found by id.
			xiazha_iv.setId(R.id.select_iv);
			xiazha_iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/XiaZai.png", true));
			params = new LayoutParams(Tools.cWH(56, 76), Tools.cWH(51, 69));
			params.setMargins(Tools.cWH(20, 30), Tools.cWH(92, 162), 0, 0);
			xiazha_iv.setLayoutParams(params);
			addView(xiazha_iv);
			// ×××××××××××× 文字
			// ××××××××××××××××××××××××××××××
			tv_title_txt = new TextView(context);
			params = new LayoutParams(Tools.cWH(218, 360), Tools.cWH(30, 40));
			params.setMargins(Tools.cWH(20, 30), Tools.cWH(147, 241), 0, 0);
			tv_title_txt.setLayoutParams(params);
			tv_title_txt.setTextColor(Color.BLACK);
			// The size is given in pixels so it matches the Tools.cWH values used for the layout.
			tv_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(22, 32));
			tv_title_txt.setGravity(Gravity.CENTER);
			addView(tv_title_txt);
		}

	}

	/**
	 * Looks up each child of its SingleCell on first request and returns the cached reference
	 * after that.
	 */
	class GirdCellWrapper {
		private SingleCell cell;
		ImageView bg;
		ImageView iv;
		ImageView new_iv;
		ImageView xiazha_iv;
		TextView tv_title_txt;

		public GirdCellWrapper(View view) {
			this.cell = (SingleCell) view;
		}

		public ImageView getNew_iv() {
			if (this.new_iv == null) {
				new_iv = this.cell.new_iv;
			}
			return this.new_iv;
		}

		public ImageView getBg() {

			if (this.bg == null) {
				bg = this.cell.bg;
			}
			return this.bg;
		}

		public ImageView getIv() {
			if (this.iv == null) {
				iv = this.cell.iv;
			}
			return this.iv;
		}

		public ImageView getXiaZha_iv() {
			if (this.xiazha_iv == null) {
				xiazha_iv = this.cell.xiazha_iv;
			}
			return this.xiazha_iv;
		}

		public TextView getTv_title_txt() {
			if (this.tv_title_txt == null) {
				tv_title_txt = this.cell.tv_title_txt;
			}
			return this.tv_title_txt;
		}
	}

	/**
	 * Each referenced cell goes to Tools.recursiveRecycle; a cell already collected yields null
	 * from get.
	 */
	public void recycle() {
		for (WeakReference<View> v : mRecycleList)
			Tools.recursiveRecycle(v.get());
	}
}
