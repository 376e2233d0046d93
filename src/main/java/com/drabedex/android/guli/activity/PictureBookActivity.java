/*
 * Lists the picture books of one catalog, downloads and unpacks a book on demand, and opens the
 * reader for books already on disk. A CatalogTask fetches the catalog for catId and reports back
 * through onTaskResult. refreshList rebuilds the shared songs list from the local SongDao table
 * and marks each row whose unpacked folder exists with intro "yes". Tapping a row opens
 * PictureBookInfoActivity for a marked row. For any other row it shows a progress dialog whose
 * downloader fetches the zip and unzips it into the picture book folder.
 */
package com.drabedex.android.guli.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.PictrueBookAdapter;
import com.drabedex.android.guli.domain.ClientVersion;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.ApkDownloader;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.CatalogTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.LogUtil;
import com.drabedex.android.guli.proguard.SongDao;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.StokeTextView;
import com.drabedex.android.guli.view.recyclerview.decoration.DividerDecoration;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PictureBookActivity extends BaseActivity implements TaskCallback{
	RecyclerView cartoonList;
	ImageView backImage;
	StokeTextView titleView;
	/**
	 * Defaults that onCreate overwrites from the "playurl_h" and "title" extras before any view or
	 * query uses them.
	 */
	String catId = "2120";
	String bookTitle = "绘本";
	ClientVersion clientVersion;
	CatalogTask catalogTask;
	/**
	 * Backing list handed to the adapter; refreshList clears and refills this same instance rather
	 * than replacing it, so the adapter and the download callback keep seeing the current rows.
	 */
	List<SongEntity> songs;
	PictrueBookAdapter adapter;
	Context context;
	ApkDownloader downloader;
	AlertDialog downloadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_book);
		context = this;
		catId = getIntent().getStringExtra("playurl_h");
		bookTitle = getIntent().getStringExtra("title");
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		cartoonList = (RecyclerView) findViewById(R.id.recyclew_cartoon);
		backImage = (ImageView) findViewById(R.id.image_back);
		titleView = (StokeTextView) findViewById(R.id.song_title);
	}

	@Override
	protected void initData() {
		songs = new ArrayList<SongEntity>();
		titleView.setText(bookTitle);
		// The catalog task is started here, and refreshList at the end of this method fills the
		// list from rows already in the local table; onTaskResult fills it again when the task
		// reports.
		requestSongList();
		adapter = new PictrueBookAdapter(context, songs,R.layout.item_ac_picture_book);
		cartoonList.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setAutoMeasureEnabled(true);
		//添加分行线
		cartoonList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(context, R.color.common_divider_narrow), 1, 0, 0));
		cartoonList.setHasFixedSize(true);
		cartoonList.setNestedScrollingEnabled(false);
		cartoonList.setFocusable(false);
		cartoonList.setLayoutManager(layoutManager);
		refreshList();
	}

	@Override
	protected void initListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<SongEntity>() {

			@Override
			public void onItemClick(View view, int position, int type, SongEntity song) {
				// intro doubles as the downloaded flag set by refreshList: anything other than
				// "yes", including null, means the unpacked folder was missing and the book must
				// be fetched first.
				if(!"yes".equals(song.getIntro())){
					showDownloadDialog(song);
				}else{
					Intent intentBook = new Intent(context, PictureBookInfoActivity.class);
					intentBook.putExtra("song", song);
					startActivity(intentBook);					
				}

			}
		});
	}
	/**
	 * 显示下载框
	 * @param song
	 */
	void showDownloadDialog(SongEntity song){
		// The dialog is shown before its window content is replaced, so the custom layout is set
		// on a window the dialog has already built.
		downloadDialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme).create();
		downloadDialog.show();
		downloadDialog.setCanceledOnTouchOutside(false);
		Window window = downloadDialog.getWindow();
		window.setContentView(R.layout.dialog_down_picture_book);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.fade_in_out);
		TextView title = (TextView) window.findViewById(R.id.title_tv);
		ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.progress);
		TextView progress_tv = (TextView) window.findViewById(R.id.progress_tv);
		ImageView close_iv = (ImageView) window.findViewById(R.id.close_iv);
		title.setText(song.getTitle());
		// A new downloader per dialog is kept in a field so both the close button and the success
		// callback can cancel the transfer this dialog started.
		downloader = new ApkDownloader();
		close_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (downloadDialog != null) {
					downloader.cancel();
					downloadDialog.dismiss();
				}
				
			}
		});
		downloadSong(song, progressBar, progress_tv);
	}

	private void downloadSong(SongEntity song, final ProgressBar progressBar, final TextView progress_tv) {
		try{
			final String dir = AppUtils.getPictureBookDir();
			File downloadPath = new File(dir+"/download");
			String url = song.getPlayurl();
			String fileName = AppUtils.getFileName(url);
			final File zipFile = new File(downloadPath,fileName);
			// Creates the download folder and an empty target file before the transfer starts, so
			// the downloader is handed a file that exists.
			if(!zipFile.getParentFile().exists()){
				zipFile.getParentFile().mkdirs();
			}
			if(!zipFile.exists()){
				zipFile.createNewFile();
			}
			// Same list object as songs, so after refreshList below it holds the refreshed rows; a
			// non-empty list is required before the reader is opened.
			final List<SongEntity> list = songs;
			downloader.download(this.context, url, zipFile, new ApkDownloader.HttpCallback(){

				@Override
				public void onProgress(int progress) {
					progressBar.setProgress(progress);
					progress_tv.setText(progress+"%");
				}

				@Override
				public void onFailure(String message) {
					AppUtils.showToast("下载失败，请稍后再试...", context);
				}

				@Override
				public void onSuccess(String message) {
					try {
						// Unpacking comes before refreshList so the new folder exists when rows
						// are re-marked, which turns this book's intro into "yes".
						unzip(zipFile.getPath(), dir);
						if (downloadDialog != null) {
							refreshList();
							downloader.cancel();
							downloadDialog.dismiss();
						}
						if(list!=null&&list.size()>0){
							Intent intentBook = new Intent(context, PictureBookInfoActivity.class);
							intentBook.putExtra("song", song);
							startActivity(intentBook);
						}
					} catch (IOException e) {
						LogUtil.debug("faile to unzip file");
						AppUtils.showToast("文件下载失败...", context);
					}
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast("下载失败，请稍后再试...", context);
		}
	}
	/**
	 * 解压文件
	 * @param fileName
	 * @param descDir
	 * @throws IOException
	 */
	private void unzip(String fileName,String descDir) throws IOException{
		ZipFile zipFile = new ZipFile(fileName);
		try {
			String basePath = new File(descDir+"/"+AppUtils.getFileName(fileName).replace(".zip", "")).getCanonicalPath();
			Enumeration enumeration = zipFile.entries();
			ZipEntry zEntry = null;
			while(enumeration.hasMoreElements()){
				zEntry = (ZipEntry) enumeration.nextElement();
				String name = zEntry.getName();
				String dirPth = descDir+"/"+AppUtils.getFileName(fileName).replace(".zip", "")+"/"+name;
				String entryPath = new File(dirPth).getCanonicalPath();
				if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
					zipFile.close();
					throw new IOException("zip entry outside target directory: " + name);
				}
				if(zEntry.isDirectory()){
					LogUtil.debug("正在创建解压目录 - " + name);
					File unzipFile = new File(dirPth);
					if(!unzipFile.getParentFile().exists()){
						unzipFile.getParentFile().mkdirs();
					}
					if(!unzipFile.exists()){
						unzipFile.mkdirs();
					}
				}else{
					LogUtil.debug("正在创建解压文件 - " + name);
					// The parent folder is cut at the last "/" of the built path, so files listed
					// without their own directory entry still get their folders created.
					String temPath = dirPth.substring(0,dirPth.lastIndexOf("/"));
					File temFile = new File(temPath);
					if(!temFile.exists()){
						temFile.mkdirs();
					}
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dirPth));
					try {
						BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zEntry));
						// Copies in 1 KB chunks; read returns -1 at the end of the entry, and only
						// num bytes of each chunk are written because the last read is usually
						// short.
						byte[] bufArray = new byte[1024];
						int num;
						while ((num = bis.read(bufArray)) != -1) {
							outputStream.write(bufArray, 0, num);
						}
					} finally {
						outputStream.close();
					}
				}

			}
		} finally {
			zipFile.close();
		}
	}
	private void requestSongList() {
		// 访问网络
		catalogTask = new CatalogTask(this, context, 3002);
		catalogTask.setShowProgress(true);
		catalogTask.execute(catId);
	}
	// 把字符串转成数字
	private int toInt(String text) {
		int re = 0;
		try {
			re = Integer.parseInt(text);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return re;
	}
	// 读取本地songs数据表的歌曲数据
	private List<SongEntity> queryLocalSongs() {
		SongDao sdb = new SongDao(context);
		// Filters rows by catalog id, with catId placed into the clause as it stands.
		String where = " catid = " + catId;
		return sdb.query(where);
	}

	// 读取本地songs数据表的歌曲数量
	private int countLocalSongs() {
		List<SongEntity> countSongs = queryLocalSongs();
		if (countSongs != null && countSongs.size() > 0) {
			return countSongs.size();
		}
		return 0;
	}

	private void refreshList() {
		List<SongEntity> datas = queryLocalSongs();

		if (datas != null && datas.size() > 0) {
			songs.clear();
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				SongEntity data = datas.get(i);
				String dir = AppUtils.getPictureBookDir();
				String zipPath = AppUtils.getFileName(data.getPlayurl()).replace(".zip", "");
				File zipFile = new File(dir,zipPath);
				if(zipFile.exists()){
					data.setIntro("yes");
				}
				songs.add(data);
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onTaskResult(int taskType, int code) {
		if (taskType == 3002) {
			try {
				if (code == GenericTask.SUCCESS) {
					refreshList();
				} else {
					if (countLocalSongs() > 0) {
						refreshList();
					} else {
						if (code == GenericTask.NO_NETWORK) {
							AppUtils.showToast("没有可用的网络,请检查网络后操作!", context);
						} else {
							AppUtils.showToast("加载失败，请稍后再试...", context);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
}
