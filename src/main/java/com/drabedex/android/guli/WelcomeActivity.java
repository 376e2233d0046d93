/*
 * Shows a full-screen splash that plays a bundled video and then opens InitActivity. onCreate
 * stacks a background image, the VideoView, a hidden image and a cover layout, then queues
 * START_PLAYBACK. From there myHandler drives every step. START_PLAYBACK sets the video URI and
 * starts it, the prepared listener begins a 200 ms position poll that hides the cover, and
 * completion or error queue OPEN_GUIDE. onPause and onResume save and restore the playback
 * position, and onDestroy empties the handler queue.
 */
package com.drabedex.android.guli;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabedex.android.guli.util.Tools;
import com.drabedex.android.guli.view.VideoView;

public class WelcomeActivity extends AbsCommonActivity {
	/**
	 * Playback position saved in onPause and sought back to in onResume; it is 0 until the first
	 * pause.
	 */
	int positions;	
	/**
	 * The what codes of the messages that myHandler handles.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int START_PLAYBACK = 1;
	private static final int OPEN_GUIDE = 2;

	int lastPosition=0;
	//视频播放
	VideoView mVideoView;
	FrameLayout framelayout;
	RelativeLayout layout;
	RelativeLayout.LayoutParams params;
	LinearLayout lanBg;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Tools.init(this);
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		int w=Tools.cWH(800, 800);
		int h=Tools.cWH(480, 480);
		System.out.println("-w-"+w+"-h-"+h);
		// The root layout gets its width and height from the Tools.cWH values above.
		params = new RelativeLayout.LayoutParams(w, h);
		layout.setLayoutParams(params);
		setContentView(layout);
		//背景
		ImageView imageview = new ImageView(this);
		imageview.setBackgroundDrawable(Tools.backgroundImg);
		layout.addView(imageview);
		//视频
		mVideoView =new VideoView(this);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		mVideoView.setLayoutParams(params);
		
		// Children are drawn in the order they are added, so each later view sits on top of the
		// earlier ones.
		layout.addView(mVideoView);
		//图片
		ImageView iv= new ImageView(this);
		// Nothing outside onCreate holds this view, so it stays hidden.
		iv.setVisibility(View.GONE);
		iv.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/91family.png",false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(380, 380), Tools.cWH(263, 263));
		params.setMargins(Tools.cX(220, 460),Tools.cWH(274, 490),0,0);//left top right bottom
		iv.setLayoutParams(params);
		layout.addView(iv);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// 播放完毕监听
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end of the video and an error both lead to OPEN_GUIDE after 500 ms.
				myHandler.sendEmptyMessageDelayed(OPEN_GUIDE, 500);
			}

		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// 设置播放前的监听
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				myHandler.sendEmptyMessageDelayed(OPEN_GUIDE, 500);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and queue a second OPEN_GUIDE.
				return true;
			}
		});
		lanBg = new LinearLayout(this);
		lanBg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lanBg.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/welcomeBg.jpg",true));
		// Added last, this layout covers the video until the poll sees the position move.
		layout.addView(lanBg);
		// Playback only begins after a 1.5 s delay, in the START_PLAYBACK message.
		myHandler.sendEmptyMessageDelayed(START_PLAYBACK, 1500);
    }
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so these
	 * cases run on the UI thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:// 视频播放设置
    			int position = mVideoView.getCurrentPosition();
    			System.out.println("--i--"+position);
    			// lastPosition holds the position from the previous sample, starting at 0, so the first
    			// sample past 0 hides the cover.
    			if(position!=lastPosition){//播放位置变化后隐藏背景
    				lanBg.setVisibility(View.GONE);
        		}
                // The poll re-queues itself even after the cover is hidden, and it stops only when
                // onDestroy clears the queue.
                sendEmptyMessageDelayed(PROGRESS_CHANGED, 200);
                // The position is read again here and not taken from position. With samples of 0
                // and then 180, the second sample differs from the stored 0 and hides the cover.
                lastPosition=mVideoView.getCurrentPosition();
				break;
			case OPEN_GUIDE:// 播放结束后进入初始化页面
				Intent intent = new Intent(WelcomeActivity.this, InitActivity.class);
			    startActivity(intent);
			    finish();
				break;
			case START_PLAYBACK:// 开始播放视频
				// An android.resource URI built from the package name and the raw resource id.
				Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.android_version);
				mVideoView.setVideoURI(mUri);
                mVideoView.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		// Removes every queued message: the poll, the delayed start of playback and the move on
		// to InitActivity.
		cancleHideDelay();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// 取得当前播放的位置
		positions = mVideoView.getCurrentPosition();
		stopPlayer();
		super.onPause();
	}
	@Override
	protected void onResume() {
		// 播放之前将播放位置传进去
		mVideoView.seekTo(positions);
		startPlayer();
		super.onResume();
	}
	private void stopPlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}
	private void startPlayer() {
		if (mVideoView != null) {
			mVideoView.start();
		}
	}
	private void cancleHideDelay() {
		myHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the splash cannot be left with it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
		    return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
