/*
 * Plays one downloaded picture book page by page. initData reads story/note.txt from the book's
 * unpacked folder and turns each blank-line separated block into a page with its i.jpg picture and
 * i.mp3 sound, shown in a non-looping banner. Playback runs in PlayMusicService, which this
 * activity drives with start intents carrying the page list, the sound path, the page index and a
 * MSG code. The service reports the page it is playing through UPDATE_ACTION broadcasts, which
 * move the banner. The position field holds the page index shared by swipes, buttons and those
 * broadcasts.
 */
package com.drabedex.android.guli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.banner.ConvenientBanner;
import com.drabedex.android.guli.banner.BannerViewHolder;
import com.drabedex.android.guli.banner.CBViewHolderCreator;
import com.drabedex.android.guli.domain.PictureBookEntity;
import com.drabedex.android.guli.domain.PictureBookList;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.down.PlayMusicService;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.FileUtil;
import com.drabedex.android.guli.view.StokeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureBookInfoActivity extends BaseActivity {
	ImageView backImage;
	StokeTextView titleView;
	Context context;
	ConvenientBanner banner;
	Button statusButton;
	Button resetButton;
	Button previousButton;
	Button nextButton;
	int playMode = 1;	//播放模式 1为手动，2为自动
	List<PictureBookEntity> notes;
	SongEntity song;
	String currentUrl;
	/**
	 * Index of the current page; written by swipes, by the previous and next buttons and by
	 * PlayerReceiver, and sent to the service with each start request.
	 */
	int position;
	PlayerReceiver playerReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_book_info);
		context = this;
		initViews();
		initData();
		initListeners();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		playerReceiver = new PictureBookInfoActivity.PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drabedex.android.guli.down.action.UPDATE_ACTION");
		registerReceiver(playerReceiver, filter);
		
	}

	@Override
	protected void initViews() {
		backImage = (ImageView) findViewById(R.id.image_back);
		titleView = (StokeTextView) findViewById(R.id.song_title);
		banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		statusButton = (Button) findViewById(R.id.status_btn);
		resetButton = (Button) findViewById(R.id.reset_btn);
		previousButton = (Button) findViewById(R.id.previous_btn);
		nextButton = (Button) findViewById(R.id.next_btn);
	}

	@Override
	protected void initData() {
		notes = new ArrayList<PictureBookEntity>();
		// The caller puts the tapped SongEntity under "song"; both the title and the folder path
		// come from it.
		song = (SongEntity) getIntent().getSerializableExtra("song");
		titleView.setText(song.getTitle());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// 设置控件宽度填满父布局，高度为屏幕的高度
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
		layoutParams.gravity = Gravity.CENTER;
		banner.setLayoutParams(layoutParams);
		String dir = AppUtils.getPictureBookDir();
		String fileName =AppUtils.getFileName(song.getPlayurl()).replace(".zip", "");
		// Same folder PictureBookActivity unpacks into, plus its story subfolder, for example
		// <picture book dir>/abc/story for abc.zip.
		String storyDir=dir+"/"+fileName+"/story";
		File noteFile = new File(storyDir, "note.txt");
		if(noteFile.exists()){
			try {
				String content =FileUtil.readText(noteFile.getPath());
				// Pages are separated by a blank line and each block starts with its index line,
				// so "0\nHello\n\n1\nBye" gives two pages, Hello and Bye, once the "i\n" prefix is
				// removed below.
				String[] text = content.split("\n\n");
				int length = text.length;
				for (int i = 0; i < length; i++) {
					PictureBookEntity page = new PictureBookEntity();
					String item = text[i];
					page.setNoteTxt(item.replace(i+"\n", ""));//去掉索引
					// Picture and sound names follow the page index, 0.jpg and 0.mp3 for the first
					// page; only paths are stored, and no check is made that the files exist.
					page.setNotePic(new File(storyDir,i+".jpg").getPath());
					page.setNoteSound(new File(storyDir,i+".mp3").getPath());
					notes.add(page);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		if(notes.size()>0){
			banner.setCanLoop(false);
			banner.setPages(new CBViewHolderCreator() {

				@Override
			    public BannerViewHolder createHolder() {
			        return new BannerViewHolder();//设置自定义ViewHolder
			    }
			    
			},notes);
			
			// Playback starts on the first page as soon as the pages are set.
			currentUrl = notes.get(0).getNoteSound();
			startPlayback();
			banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pageIndex) {
						// A swipe restarts playback for the newly selected page at its own index.
						position = pageIndex;
						currentUrl = notes.get(pageIndex).getNoteSound();
						startPlayback();		
						
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		
		}
		
	}
	// 开始播放
	private void startPlayback() {
		// MSG 0 asks the service to play; the whole page list goes along with the current sound
		// and index.
		PictureBookList pictureBookList = new PictureBookList();
		pictureBookList.setData(notes);
		Intent intent = new Intent(context, PlayMusicService.class);
		intent.putExtra("pictureBookList", pictureBookList);
		intent.putExtra("url",currentUrl);
		intent.putExtra("listPosition", position);
		intent.putExtra("MSG", 0);
		startService(intent);
	}
	// 暂停播放
		private void pausePlayback() {
			// MSG 1 with only the current sound path.
			Intent intent = new Intent(context, PlayMusicService.class);
			intent.putExtra("url", currentUrl);
			intent.putExtra("MSG", 1);
			startService(intent);
		}

		// 停止播放
		private void stopPlayback() {
			// MSG 2 with only the current sound path.
			Intent intent = new Intent(context, PlayMusicService.class);
			intent.putExtra("url", currentUrl);
			intent.putExtra("MSG", 2);
			startService(intent);
		}
	@Override
	protected void initListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		statusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playMode toggles between 1 and 2, and the label shows the mode just chosen; the
				// new value reaches the service as the "control" extra of a CTL_ACTION broadcast.
				if(playMode==1){
					playMode=2;
					statusButton.setText("自动播放");
					
				}else{
					playMode=1;
					statusButton.setText("手动播放");
				}
				//发送广播，通知service,当前模式发生改变
				Intent intent = new Intent("com.drabedex.android.guli.down.action.CTL_ACTION");
				intent.putExtra("control", playMode);
				sendBroadcast(intent);
				
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replays the current page's sound at the current position.
				if(notes.size()>0){
					startPlayback();
				}
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(notes.size()>0){
					// Wraps around: with 5 pages, previous on page 0 goes to 4, and next on page 4
					// returns to 0.
					position--;
					if(position<0){
						position=notes.size()-1;
					}
					banner.setcurrentitem(position);
					currentUrl = notes.get(position).getNoteSound();
					startPlayback();
				}				
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(notes.size()>0){
					position++;
					if(position>(notes.size()-1)){
						position=0;
					}
					banner.setcurrentitem(position);
					currentUrl = notes.get(position).getNoteSound();
					startPlayback();
				}
			}
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();			
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the service along with the activity, so page sounds do not keep playing after the
		// reader closes.
		super.onDestroy();
		unregisterReceiver(playerReceiver);
		Intent intent = new Intent(context, PlayMusicService.class);
		stopService(intent);
	}
	public class PlayerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.drabedex.android.guli.down.action.UPDATE_ACTION")){
                //获取Intent中的current消息，current代表当前正在播放的页
                int id = intent.getIntExtra("current", 0);
                // A missing "current" extra counts as page 0; updating position keeps the previous
                // and next buttons in step with the page the service is playing.
                position = id;
                banner.setcurrentitem(id);
            }
            
        }	
    }
	
}
