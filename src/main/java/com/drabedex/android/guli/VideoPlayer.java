/*
 * Plays one video entry passed in the launching intent, inside a screen built entirely in code: a
 * full-size VideoView, a top bar (back, volume slider, lock, sleep timer, favourite) and a bottom
 * bar (play/pause, times, progress bar, loop). At creation it loads a playlist from Dao according
 * to the intent's "type" extra and finds the entry's index by conid. Before opening any entry it
 * switches to a copy under the SD-card folder when one exists there. Two handlers drive timing:
 * `handler` hides the bars a fixed delay after the last interaction, and `myHandler` refreshes the
 * progress once a second after a video is prepared. When a video completes the player either
 * restarts it or moves on round the list; when playback fails it removes that entry's file and
 * database records and moves on, and a popup starts or stops SleepServer and shows the countdown
 * it broadcasts.
 */
package com.drabedex.android.guli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.service.SleepServer;
import com.drabedex.android.guli.util.MyBanner;
import com.drabedex.android.guli.util.Tools;
import com.drabedex.android.guli.view.VideoView;
import com.drabedex.android.guli.view.VideoView.MyErrorLinstener;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器
 */
public class VideoPlayer extends AbsCommonActivity implements OnErrorListener,
		OnCompletionListener, OnClickListener {

	Context mContext;
	Dao dao;
	LinearLayout adv_layout,adv_layout_1;

	/**
	 * Empty means there is nothing to open, so initVideo skips playback; it starts as the entry's
	 * play URL and may be replaced by a local file path.
	 */
	private String video_path = "";
	private VideoView player_vv;
	public static final String SONG_ENTITY_KEY = "songEntity";
	private SongEntity songEntity;
	/**
	 * Playback position saved when the user pauses or the activity pauses, and restored with
	 * seekTo when playback resumes.
	 */
	private int positions = 0;
	/**
	 * User's play/pause choice. onPause does not change it, so a video the user paused stays
	 * paused after onResume, while one that was playing restarts.
	 */
	private boolean isPlay = true;
	private boolean isFull = false;// 默认非全屏
	/**
	 * isOneLoop and isAllLoop are always set as a pair of opposites by the loop button; isLoop
	 * records which of the two modes the icon shows. List loop is the default.
	 */
	private boolean isOneLoop = false;
	private boolean isAllLoop = true, isLoop = false;
	/**
	 * While true, taps and double taps no longer show or hide the bars.
	 */
	boolean isLock = false;

	ImageButton ib_back, ib_share, ib_fav;
	ImageView iv_volume, iv_lock_screen, iv_timing;
	ImageView iv_lock_screen1;
	ImageView iv_left, iv_right;
	ImageView iv_play, iv_loop;
	ImageView item_del_img;
	SeekBar sound_bar, scorll_seekbar;
	// 视频播放
	private RelativeLayout videoplayer_top_layout, videoplayer_bottom_layout;
	private MyReceiver myReceiver;
	IntentFilter filter;
	private Button cancle_btn;
	TextView distanct_tv;
	TextView sleep_unit_tv;
	private TextView tv_now_time, tv_total_time;
	private PopupWindow sleepPopupWindow;
	MyBanner myBanner;
	// 播放列表
	private List<SongEntity> songList = new ArrayList<SongEntity>();
	private int currentSong = 0;// 当前播放歌曲
	private AudioManager mAudioManager = null;

	private int maxVolume = 0;
	private int currentVolume = 0;
	private boolean isSilent = false;
	/**
	 * Message codes handled by `handler`: HIDE_CONTROL hides the bars, SHOW_CONTROL shows them.
	 */
	private final int SHOW_CONTROL = 3, HIDE_CONTROL = 4;
	private boolean isControlShow = true;// 默认显示
	/**
	 * Delay before the bars hide, measured from the latest cancleHideDelay/hideControlDelay pair.
	 */
	private int hideTime = 5000;// 发送信息后到隐藏控制的时间
	
	private GestureDetector gestureScanner;
	
	int type;
	boolean isSound=false;
	boolean isTiming=false;
	/**
	 * True while the sleep timer is not running; it is also what tells onDestroy whether
	 * myReceiver is still registered.
	 */
	private boolean isSleep = true;
	/**
	 * Runs on the main thread's looper, so setFull and setNotFull can touch views directly.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_CONTROL:
				setNotFull();
				break;
			case HIDE_CONTROL:
				setFull();
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the display from sleeping while this screen is in front, since watching video
		// gives no touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		dao = new Dao(mContext);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The intent carries the entry under SONG_ENTITY_KEY and an int "type" that init uses to
		// choose the playlist; a missing type reads as 0.
		Intent intent = getIntent();
		if (intent != null) {
			songEntity = (SongEntity) intent
					.getSerializableExtra(SONG_ENTITY_KEY);
			if (songEntity != null)
				video_path = songEntity.getPlayurl();
			type = intent.getIntExtra("type", 0);
		}

		// Order matters: init needs type and songEntity from the intent, setViews calls
		// useLocalCopyIfDownloaded which may replace video_path with a local file, and initVideo then
		// opens that path.
		init();
		findViews();
		setViews();
		setListeners();
		initVideo();
		initSleepDialog();
		updateFavIcon();
	}

	/**
	 * Extra keys read by MyReceiver: a minute count arrives under UPDATE_SLEEP_KEY and a second
	 * count under UPDATE_SS_KEY.
	 */
	public static final String UPDATE_SLEEP_KEY = "UPDATE_SLEEP_KEY";


	public static final String UPDATE_SS_KEY = "UPDATE_SS_KEY";


	public static final int UPDATE_SLEEP_VALUE = 5;

	/**
	 * Updates the sleep popup's number and unit from broadcasts. The seconds check runs second, so
	 * a broadcast carrying both keys, say 3 minutes and 40 seconds, ends up showing 40 with the
	 * seconds unit.
	 */
	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {
			super();
			System.out.println("MyReceiver");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("OnReceiver");
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(UPDATE_SLEEP_KEY)) {
				int minutes = bundle.getInt(UPDATE_SLEEP_KEY);
				distanct_tv.setText(String.valueOf(minutes));
				sleep_unit_tv.setText("分钟");
			}
			if (bundle != null && bundle.containsKey(UPDATE_SS_KEY)) {
				int seconds = bundle.getInt(UPDATE_SS_KEY);
				distanct_tv.setText(String.valueOf(seconds));
				sleep_unit_tv.setText("秒");
			}
		}
	}

	/**
	 * Builds the sleep popup once at startup. The first number shown is the Tools.distanctSleep
	 * value divided by 60 with integer division, so 150 displays as 2.
	 */
	private void initSleepDialog() {
		int DISTANCT_SLEEP = Tools.distanctSleep(this);
		// 加载弹出框的布局
		View view = LayoutInflater.from(this).inflate(R.layout.sleep_dialog,
				null);
		cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
		distanct_tv = (TextView) view.findViewById(R.id.distanct_tv);
		distanct_tv.setText(String.valueOf(DISTANCT_SLEEP / 60));
		sleep_unit_tv = (TextView) view.findViewById(R.id.sleep_unit_tv);
		ImageView dismiss_dialog_iv = (ImageView) view
				.findViewById(R.id.dismiss_dialog_iv);
		dismiss_dialog_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sleepPopupWindow != null) {
					sleepPopupWindow.dismiss();
				}
			}
		});
		// Toggles the timer. myReceiver and filter are created in the iv_timing branch of onClick,
		// which is the only place that shows this popup, so both exist before the first press here
		// registers the receiver.
		cancle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSleep) {
					registerReceiver(myReceiver, filter);
					cancle_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.stop_but));
					startService(new Intent(VideoPlayer.this,
							SleepServer.class));
					isSleep = false;
				} else {
					cancle_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.start_but));
					stopService(new Intent(VideoPlayer.this,
							SleepServer.class));
					unregisterReceiver(myReceiver);
					isSleep = true;
				}
			}
		});

		// 创建PopupWindow对象，指定宽度和高度
		sleepPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		sleepPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sleepPopupWindow.setOutsideTouchable(true);
		sleepPopupWindow.setFocusable(true);
		sleepPopupWindow.update();
	}

	/**
	 * Fills songList from Dao: type 0 gives the play list, type 2 the favourites, and any other
	 * value the songs in the launched entry's category. It then sets currentSong to the first row
	 * whose conid matches; for conids [11, 25, 40] and entry 25, currentSong becomes 1.
	 */
	private void init() {
		List<SongEntity> templist = new ArrayList<SongEntity>();
		if (type == 0) {
			templist.addAll(dao.getPlaySong());
		} else  if (type == 2) {
			templist.addAll(dao.getFavSong());
		}else {
			templist.addAll(dao.getPlaySong(songEntity.getCatid()));
		}
		for (int i = 0; i < templist.size(); i++) {
			SongEntity tempEntity = templist.get(i);
			if (tempEntity != null) {
				songList.add(tempEntity);
			}
		}
		// With no list or no launched entry, currentSong keeps its default of 0.
		if (songList == null || (songList != null && songList.isEmpty())
				|| songEntity == null) {
			return;
		}
		for (int i = 0; i < songList.size(); i++) {
			SongEntity tempEntity = songList.get(i);
			System.out.println("--" + tempEntity.getTitle());
			if (songEntity.getConid() == tempEntity.getConid()) {
				currentSong = i;
				break;
			}
		}
	}

	@Override
	protected void findViews() {
		player_vv = new VideoView(mContext);
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		player_vv.setLayoutParams(params);
		layout.addView(player_vv);

		adv_layout_1 = new LinearLayout(mContext);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adv_layout_1.setLayoutParams(params);
		layout.addView(adv_layout_1);
		adv_layout = new LinearLayout(mContext);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adv_layout.setLayoutParams(params);
		layout.addView(adv_layout);
		// 广告关闭按钮
		item_del_img = new ImageView(mContext);
		
		//顶部bar
		videoplayer_top_layout = new RelativeLayout(mContext);
		videoplayer_top_layout.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/PlayTop.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(726, 1162),
				Tools.cWH(80, 128));
		params.setMargins(Tools.cX(37, 59), Tools.cWH(0, 0), 0, 0);
		videoplayer_top_layout.setLayoutParams(params);
		layout.addView(videoplayer_top_layout);

		// 返回
		ib_back = new ImageButton(mContext);
		ib_back.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/TopBack.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(45, 72),
				Tools.cWH(45, 72));
		params.setMargins(Tools.cWH(29, 46), Tools.cWH(18, 29), 0, 0);
		ib_back.setLayoutParams(params);
		videoplayer_top_layout.addView(ib_back);

		// 声音
		iv_volume = new ImageView(mContext);
		iv_volume.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/TopSound.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(22, 44),
				Tools.cWH(16, 32));
		params.setMargins(Tools.cWH(107, 171), Tools.cWH(30, 48), 0, 0);
		iv_volume.setLayoutParams(params);
		videoplayer_top_layout.addView(iv_volume);

		// 声音滑动条
		View view = LayoutInflater.from(mContext).inflate(R.layout.top_seekbar,
				null);
		sound_bar = (SeekBar) view.findViewById(R.id.sound_bar);
		params = new RelativeLayout.LayoutParams(Tools.cWH(400, 640),
				Tools.cWH(40, 64));
		params.setMargins(Tools.cWH(127, 203), Tools.cWH(20, 36), 0, 0);
		view.setLayoutParams(params);
		videoplayer_top_layout.addView(view);

		// 锁屏
		iv_lock_screen = new ImageView(mContext);
		iv_lock_screen.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/TopLockScreen.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(45, 72),
				Tools.cWH(45, 72));
		params.setMargins(Tools.cWH(497, 795), Tools.cWH(18, 29), 0, 0);
		iv_lock_screen.setLayoutParams(params);
		videoplayer_top_layout.addView(iv_lock_screen);

		// 定时
		iv_timing = new ImageView(mContext);
		iv_timing.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/TopTiming.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(45, 72),
				Tools.cWH(45, 72));
		params.setMargins(Tools.cWH(573, 917), Tools.cWH(18, 29), 0, 0);
		iv_timing.setLayoutParams(params);
		videoplayer_top_layout.addView(iv_timing);

		// 收藏
		ib_fav = new ImageButton(mContext);
		ib_fav.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/TopFav.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(45, 72),
				Tools.cWH(45, 72));
		params.setMargins(Tools.cWH(649, 1038), Tools.cWH(18, 29), 0, 0);
		ib_fav.setLayoutParams(params);
		videoplayer_top_layout.addView(ib_fav);

		// 底部bar
		videoplayer_bottom_layout = new RelativeLayout(mContext);
		videoplayer_bottom_layout
				.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/PlayBottom.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(726, 1162),
				Tools.cWH(80, 128));
		params.setMargins(Tools.cX(37, 59), Tools.cWH(400, 592), 0, 0);
		videoplayer_bottom_layout.setLayoutParams(params);
		layout.addView(videoplayer_bottom_layout);

		// 播放暂停
		iv_play = new ImageView(mContext);
		iv_play.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/BottomStop.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(54, 86),
				Tools.cWH(54, 86));
		params.setMargins(Tools.cWH(29, 46), Tools.cWH(13, 21), 0, 0);
		iv_play.setLayoutParams(params);
		videoplayer_bottom_layout.addView(iv_play);

		//开始时间
		tv_now_time = new TextView(mContext);
		params = new RelativeLayout.LayoutParams(Tools.cWH(50, 80),
				Tools.cWH(31, 48));
		params.setMargins(Tools.cWH(102, 163), Tools.cWH(24, 38), 0, 0);
		tv_now_time.setLayoutParams(params);
		tv_now_time.setTextColor(Color.rgb(250, 247, 232));
		tv_now_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		tv_now_time.setGravity(Gravity.CENTER);
		videoplayer_bottom_layout.addView(tv_now_time);
		// 进度条滑动条
		View view1 = LayoutInflater.from(mContext).inflate(
				R.layout.bottom_seekbar, null);
		scorll_seekbar = (SeekBar) view1.findViewById(R.id.scroll_btn);
		params = new RelativeLayout.LayoutParams(Tools.cWH(440, 704),
				Tools.cWH(40, 64));
		params.setMargins(Tools.cWH(146, 234), Tools.cWH(20, 36), 0, 0);
		view1.setLayoutParams(params);
		videoplayer_bottom_layout.addView(view1);

		//结束时间
		tv_total_time = new TextView(mContext);
		params = new RelativeLayout.LayoutParams(Tools.cWH(50, 80),
				Tools.cWH(31, 48));
		params.setMargins(Tools.cWH(580, 928), Tools.cWH(24, 38), 0, 0);
		tv_total_time.setLayoutParams(params);
		tv_total_time.setTextColor(Color.rgb(250, 247, 232));
		tv_total_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		tv_total_time.setGravity(Gravity.CENTER);
		videoplayer_bottom_layout.addView(tv_total_time);
		
		//循环
		iv_loop = new ImageView(mContext);
		iv_loop.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/BottomLoop.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(44, 70),
				Tools.cWH(44, 70));
		params.setMargins(Tools.cWH(649, 1038), Tools.cWH(18, 29), 0, 0);
		iv_loop.setLayoutParams(params);
		videoplayer_bottom_layout.addView(iv_loop);

		//锁屏2
		iv_lock_screen1 = new ImageView(mContext);
		// The floating unlock button starts hidden and sits on the root layout rather than a bar,
		// so it stays visible when setFull hides both bars during lock.
		iv_lock_screen1.setVisibility(View.GONE);
		iv_lock_screen1.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"Video/OpenLockScreen.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(56, 100),
				Tools.cWH(63, 113));
		params.setMargins(Tools.cX(30,  30), Tools.cY(30, 30), 0, 0);
		iv_lock_screen1.setLayoutParams(params);
		layout.addView(iv_lock_screen1);
	}

	/**
	 * Opens the path chosen in onCreate and setViews, then arms the auto-hide timer. Cancelling
	 * first leaves at most one pending HIDE_CONTROL message.
	 */
	private void initVideo() {
		if (!video_path.equals("")) {
			player_vv.setVideoPath(video_path);
			cancleHideDelay();// 延时隐藏底部控制栏
			hideControlDelay();
		}
	}

	@Override
	protected void setListeners() {
		ib_back.setOnClickListener(this);
		ib_fav.setOnClickListener(this);
		iv_lock_screen.setOnClickListener(this);
		iv_lock_screen1.setOnClickListener(this);
		iv_loop.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_timing.setOnClickListener(this);
		iv_volume.setOnClickListener(this);
		sound_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Writes the slider value straight to the music stream with no flags, so the system
			// volume panel does not appear. onKeyDown's setProgress calls also pass through here,
			// which is how the volume keys reach the stream.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				currentVolume = progress;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
		// Same handling as the MediaPlayer error listener below: stop, drop the failed entry's
		// local file and its download, play-list and favourite records, then advance.
		player_vv.setmMyErrorLinstener(new MyErrorLinstener() {

			@Override
			public void myError() {
				System.out.println("======MyErrorLinstener========");
				player_vv.stopPlayback();
				Toast.makeText(VideoPlayer.this, "视频文件不完整，请重新下载该文件",
						Toast.LENGTH_LONG).show();
				// The failing entry is re-read from songList, because songEntity may still hold
				// the entry from the intent.
				songEntity = songList.get(currentSong);
				String path = songEntity.getPlayurl();
				String videoFolder = Tools.getSDPath() + "/qinbao/" + "guliguli";
				String videoFilePath = videoFolder + "/" + Tools.fileName(path);
				Tools.delFile(videoFilePath);
				dao.deleteDOWNSong(songEntity.getConid());
				dao.deletePlaySong(songEntity.getConid());
				dao.deleteFav(songEntity.getConid() + "");
				player_vv.stopPlayback();
				player_vv.stopPlayback();
				setNotFull();
				// Advances one place with wraparound. For a list of 3 with currentSong 2, it
				// becomes 3 and resets to 0.
				if (songList != null && !songList.isEmpty()
						&& songList.size() > 0) {
					currentSong = currentSong + 1;
					int next_int = currentSong + 1;
					int pre_int = currentSong - 1;
					if (currentSong >= songList.size()) {
						currentSong = 0;
					} else if (currentSong < 0) {
						currentSong = songList.size() - 1;
					}
					if (next_int < 0) {
						next_int = songList.size() - 1;
					} else if (next_int >= songList.size()) {
						next_int = 0;
					}
					if (pre_int < 0) {
						pre_int = songList.size() - 1;
					} else if (pre_int >= songList.size()) {
						pre_int = 0;
					}

					// Sets the remote URL here; startPlayer may replace it with a local copy
					// before opening.
					video_path = songList.get(currentSong).getPlayurl();
					startPlayer();
				} else {
					finish();
				}
			}
		});
		// Single loop seeks to 0 and restarts the same video. List loop advances, wrapping when
		// the index reaches the size: for a list of 4, index 3 becomes 4 and then 0.
		player_vv.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("--onCompletion--");
				if (isOneLoop) {
					positions = 0;
					player_vv.seekTo(positions);
					player_vv.start();
				} else if (isAllLoop) {

					currentSong = currentSong + 1;

					int next_int = currentSong + 1;
					int pre_int = currentSong - 1;
					if (currentSong < 0) {
						currentSong = songList.size() - 1;
					} else if (currentSong == songList.size()) {
						currentSong = 0;
					}
					if (next_int == songList.size()) {
						next_int = 0;
					}
					if (pre_int < 0) {
						pre_int = songList.size() - 1;
					}
					video_path = songList.get(currentSong).getPlayurl();
					startPlayer();

				}
			}
		});
		// The progress bar's maximum is the duration, so the bar's progress, seekTo and
		// getCurrentPosition all use the same unit. This callback also starts the once-a-second
		// refresh and re-arms the hide timer.
		player_vv.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				scorll_seekbar.setMax(player_vv.getDuration());
				tv_total_time.setText(Tools.secondsToString(player_vv
						.getDuration()));
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				cancleHideDelay();// 延时隐藏底部控制栏
				hideControlDelay();
			}
		});
		scorll_seekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// The fromUser check keeps the refresh loop's own setProgress calls from
					// seeking the video onto its current position.
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if(fromUser){
						player_vv.seekTo(progress);
						}
					}
				});

		// Returning true marks the error as handled under the MediaPlayer listener contract. With
		// an empty list the activity finishes instead of advancing.
		player_vv.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				player_vv.stopPlayback();
				Toast.makeText(VideoPlayer.this, "视频文件不完整，请重新下载该文件",
						Toast.LENGTH_LONG).show();
				songEntity = songList.get(currentSong);
				String path = songEntity.getPlayurl();
				String videoFolder = Tools.getSDPath() + "/qinbao/" + "guliguli";
				String videoFilePath = videoFolder + "/" + Tools.fileName(path);
				Tools.delFile(videoFilePath);
				dao.deleteDOWNSong(songEntity.getConid());
				dao.deletePlaySong(songEntity.getConid());
				dao.deleteFav(songEntity.getConid() + "");
				player_vv.stopPlayback();
				player_vv.stopPlayback();
				setNotFull();
				if (songList != null && !songList.isEmpty()
						&& songList.size() > 0) {
					currentSong = currentSong + 1;
					int next_int = currentSong + 1;
					int pre_int = currentSong - 1;
					if (currentSong >= songList.size()) {
						currentSong = 0;
					} else if (currentSong < 0) {
						currentSong = songList.size() - 1;
					}
					if (next_int < 0) {
						next_int = songList.size() - 1;
					} else if (next_int >= songList.size()) {
						next_int = 0;
					}
					if (pre_int < 0) {
						pre_int = songList.size() - 1;
					} else if (pre_int >= songList.size()) {
						pre_int = 0;
					}
					video_path = songList.get(currentSong).getPlayurl();
					startPlayer();
				} else {
					finish();
				}
				return true;
			}
		});
		
		
		// Single taps (once confirmed not to be double taps) and double taps both toggle the bars
		// based on the top bar's current visibility, and both re-arm the hide timer so shown bars
		// disappear again after hideTime. Both are ignored while isLock is set.
		gestureScanner = new GestureDetector(new SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!isLock) {
				// 点击播放视频，进入全屏view
				if (videoplayer_top_layout.getVisibility() == View.GONE) {
					setNotFull();
					cancleHideDelay();
					hideControlDelay();
				} else {
					setFull();
					cancleHideDelay();
					hideControlDelay();
				}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			     
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (!isLock) {
					System.out.println("--onSingleTapConfirmed--");
				// 点击播放视频，进入全屏view
				if (videoplayer_top_layout.getVisibility() == View.GONE) {
					setNotFull();
					cancleHideDelay();// 延时隐藏底部控制栏
					hideControlDelay();
				} else {
					setFull();
					cancleHideDelay();
					hideControlDelay();
				}
				}
				return true;
			}});
		  
	}

	private static final int HIDE_CONTROLER = 1;
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Each PROGRESS_CHANGED message reads the position, updates the bar and the elapsed-time text,
	 * then posts itself again 1000 ms later. The loop runs until onDestroy removes the pending
	 * message.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				int position = player_vv.getCurrentPosition();

				scorll_seekbar.setProgress(position);
				scorll_seekbar.setSecondaryProgress(0);
				tv_now_time.setText(Tools.secondsToString(position));
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * When isSilent is set the stream is forced to 0 and index is ignored; otherwise index is
	 * written to the music stream as is.
	 */
	private void setVolume(int index) {
		if (isSilent) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		}
	}

	@Override
	protected void setViews() {
		if (songList != null && !songList.isEmpty()) {
			int next_int = currentSong + 1;
			int pre_int = currentSong - 1;
			if (next_int == songList.size()) {
				next_int = 0;
			}
			if (pre_int < 0) {
				pre_int = songList.size() - 1;
			}
			
		}
		// The slider's range is the music stream's maximum from onCreate, and it starts at the
		// volume read there.
		sound_bar.setMax(maxVolume);
		sound_bar.setProgress(currentVolume);
		// Must run before initVideo, because it decides whether video_path points at a local copy.
		useLocalCopyIfDownloaded();
		advlist.clear();
		advlist.add(adv_layout);
		advlist.add(adv_layout_1);
		// The banner starts 20000 ms after setup and rotates between the two ad containers
		// collected in advlist.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				myBanner = new MyBanner(VideoPlayer.this, advlist, item_del_img);
				myBanner.startBanner();
			}
		}, 20000);
	}
	List<View> advlist = new ArrayList<View>();
	/**
	 * Builds the local path from the folder under Tools.getSDPath() and Tools.fileName of the
	 * current entry's URL, creating the folder if it is missing. video_path changes only when that
	 * file exists; otherwise it keeps whatever was set before.
	 */
	private void useLocalCopyIfDownloaded() {
		String path = songList.get(currentSong).getPlayurl();
		String videoFolder = Tools.getSDPath() + "/qinbao/" + "guliguli";
		String videoFilePath = videoFolder + "/" + Tools.fileName(path);
		if (!Tools.isFileExist(videoFolder)) {
			Tools.createFile(videoFolder);
		}
		// 已下载到本地则播放本地文件
		if (Tools.isFileExist(videoFilePath)) {
			System.out.println("aaa");
			video_path = videoFilePath;
		}
	}

	int k = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			currentVolume++;
			if (currentVolume > maxVolume){ 
				currentVolume = maxVolume; 
			} 
			sound_bar.setProgress(currentVolume);
			
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentVolume--;
			if (currentVolume < 0){ 
				currentVolume = 0; 
			} 
			sound_bar.setProgress(currentVolume);
			
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (isPlay) {
			player_vv.stopPlayback();
		}
		cancleHideDelay();// 延时隐藏底部控制栏
		hideControlDelay();
		myHandler.removeMessages(PROGRESS_CHANGED);
		if(myBanner!=null){
		myBanner.closeBanner();
		}
		// The sleep receiver stays registered while the timer runs; it goes with the screen.
		if (!isSleep) {
			unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		positions = player_vv.getCurrentPosition();
		System.out.println("--------------onPause----------");
		if (this.isPlaying()) {
			this.stopPlayer();
		}
		if(myBanner!=null){
			myBanner.closeBanner();
			}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (isPlay) {
			player_vv.seekTo(positions);
			player_vv.start();
			
			cancleHideDelay();// 延时隐藏底部控制栏
			hideControlDelay();
		}
		if(myBanner!=null){
			myBanner.closeBannerResume();
			}
		super.onResume();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Chooses the filled or plain favourite icon by asking Dao whether the current entry's conid,
	 * as a string, is stored. With an empty list the icon is left as it is.
	 */
	private void updateFavIcon() {
		if (songList == null || (songList != null && songList.isEmpty())) {
			return;
		}
		SongEntity temp = songList.get(currentSong);
		if (temp != null) {

			if (dao.isHasSong(String.valueOf(temp.getConid()))) {
				ib_fav.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/TopFavSel.png", false));
			} else {
				ib_fav.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/TopFav.png", false));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ib_back)) {
			this.finish();
		} else if (v.equals(ib_fav)) {// 收藏

			cancleHideDelay();// 延时隐藏底部控制栏
			hideControlDelay();
			// Whether this adds or removes the favourite depends on the same Dao lookup that
			// updateFavIcon uses, so the icon is refreshed afterwards to match.
			SongEntity temp = songList.get(currentSong);
			if (dao.isHasSong(String.valueOf(temp.getConid()))) {
				dao.deleteFav(String.valueOf(temp.getConid()));
				Toast.makeText(this, "取消收藏成功!", Toast.LENGTH_LONG).show();
			} else {
				dao.saveFavSong(temp);
				Toast.makeText(this, "收藏成功!", Toast.LENGTH_LONG).show();
			}
			updateFavIcon();
		} else if (v.equals(ib_share)) {
		} else if (v.equals(iv_play)) {
			// Resuming seeks back to the saved position and shows the stop icon; pausing saves the
			// position first and shows the start icon. Both paths show the bars and restart the
			// hide timer.
			if (!isPlay) {
				setNotFull();
				cancleHideDelay();
				hideControlDelay();
				player_vv.seekTo(positions);
				player_vv.start();
				isPlay = true;
				iv_play.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/BottomStop.png", false));
			} else {
				setNotFull();
				cancleHideDelay();
				hideControlDelay();
				positions = player_vv.getCurrentPosition();
				player_vv.pause();
				isPlay = false;
				iv_play.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/BottomStart.png", false));
			}
		} else if (v.equals(iv_timing)) {

			// The first press creates the receiver if needed and a filter for
			// "android.intent.action.sleep". The popup opens on every press, whatever isTiming
			// holds.
			if (!isTiming) {
				isTiming = true;
				if (myReceiver == null)
					myReceiver = new MyReceiver();
				filter = new IntentFilter();
				filter.addAction("android.intent.action.sleep");// 添加实现广播接收的过滤器过滤器
				cancleHideDelay();// 延时隐藏底部控制栏
				hideControlDelay();
			} else {

				isTiming = false;
			}
			if (sleepPopupWindow != null) {
				sleepPopupWindow.showAtLocation(videoplayer_top_layout,
						Gravity.TOP, 0, 0);
			}

		} else if (v.equals(iv_loop)) { // 循环

			// Switches between single loop and list loop, showing the bars, the matching icon and
			// a toast for the new mode.
			if (!isLoop) {

				setNotFull();
				cancleHideDelay();// 延时隐藏底部控制栏
				hideControlDelay();
				iv_loop.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/BottomSign.png", false));
				Tools.showToast(mContext, "单曲循环");
				isAllLoop = false;
				isOneLoop = true;
				isLoop = true;
			} else {
				setNotFull();
				cancleHideDelay();// 延时隐藏底部控制栏
				hideControlDelay();
				iv_loop.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/BottomLoop.png", false));
				Tools.showToast(mContext, "列表循环");
				isOneLoop = false;
				isAllLoop = true;
				isLoop = false;
			}
		} else if (v.equals(iv_lock_screen)) {

			// Locking hides both bars and shows the floating unlock button. The bars, and with
			// them this button, are hidden while locked, so a press can only come when unlocked.
			if (!isLock) {
				isLock = true;
				iv_lock_screen.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/TopLockScreen.png", false));
				iv_lock_screen1.setVisibility(View.VISIBLE);
				setFull();
			}
		} else if (v.equals(iv_lock_screen1)) {
			
				// Unlocking hides the floating button and shows the bars again.
				isLock = false;
				iv_lock_screen.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Video/TopLockScreen.png", false));
				iv_lock_screen1.setVisibility(View.GONE);
				setNotFull();
		} else if (v.equals(iv_volume)) {

			if (!isSound) {
				isSound = true;
			} else {

				isSound = false;
			}
		}
	}


	/**
	 * Always paired with hideControlDelay, so the bars hide hideTime after the latest interaction;
	 * a tap at time t hides them at t + 5000.
	 */
	private void cancleHideDelay() {
		handler.removeMessages(HIDE_CONTROL);
	}

	private void hideControlDelay() {
		handler.sendEmptyMessageDelayed(HIDE_CONTROL, hideTime);
	}

	/**
	 * isFull and isControlShow mirror the bars' visibility; setNotFull sets them back.
	 */
	private void setFull() {
		videoplayer_bottom_layout.setVisibility(View.GONE);
		videoplayer_top_layout.setVisibility(View.GONE);
		isFull = true;
		isControlShow = false;
	}

	private void setNotFull() {
		videoplayer_bottom_layout.setVisibility(View.VISIBLE);
		videoplayer_top_layout.setVisibility(View.VISIBLE);
		isFull = false;
		isControlShow = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * The gesture detector sees every touch first, and super handles the event only when no
	 * gesture consumed it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = gestureScanner.onTouchEvent(event);
		 
		if (!result) {
			
		    if (event.getAction() == MotionEvent.ACTION_UP) { 
		        
		    } 
		    result = super.onTouchEvent(event);
		}
		return result;
	}
	
	public void updateViews(int asyncUpdateType, int result) {

	}

	/**
	 * Making the view focusable first matters, because requestFocus does nothing on a view that
	 * cannot take focus.
	 */
	public void setViewFocusable(View view) {
		view.setFocusable(true);
		view.requestFocus();
	}

	/**
	 * Pauses without resetting the position, so a later start continues from where it stopped.
	 */
	private void stopPlayer() {
		if (player_vv != null) {
			player_vv.pause();
		}
	}

	/**
	 * Used for every change of entry after the first. The video view is given the final path and
	 * started right away.
	 */
	private void startPlayer() {
		System.out.println("---------video_path1---------" + video_path);
		// Refresh the favourite icon for the new currentSong, and let useLocalCopyIfDownloaded swap
		// video_path to a local file before it is opened.
		updateFavIcon();
		useLocalCopyIfDownloaded();
		System.out.println("---------video_path2---------" + video_path);
		player_vv.setVideoPath(video_path);
		if (player_vv != null) {
			player_vv.start();
		}
	}

	private boolean isPlaying() {
		return player_vv != null && player_vv.isPlaying();
	}

	/**
	 * Root view of the screen and a scratch params object that findViews reassigns for each child.
	 */
	private RelativeLayout.LayoutParams params;
	private RelativeLayout layout;
}
