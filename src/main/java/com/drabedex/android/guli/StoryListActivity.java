/*
 * Builds a song-list screen entirely in code for the age category passed in the launching Intent
 * under "age". onCreate creates a black root RelativeLayout, and setViews stacks the background
 * images, a back button, a title and a three-column GridView on it. Each onResume rereads the
 * category, sets the title and refills the shared song list from Dao, then builds a new
 * ListAdapter. The back button swaps its image while pressed and, on click, plays sound 1 and
 * finishes. onDestroy recycles the view tree and the adapter.
 */
package com.drabedex.android.guli;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.guli.adapter.ListAdapter;
import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.SoundManager;
import com.drabedex.android.guli.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲列表
 * 
 */
public class StoryListActivity extends AbsCommonActivity implements
		OnTouchListener, OnClickListener{
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;
	private Context mContext;
	private ImageView backButton;
	private TextView title_tv;
	private GridView contentList;
	/**
	 * Shared with each ListAdapter built in onResume; it is cleared before refilling, so repeated
	 * resumes do not duplicate songs.
	 */
	private List<SongEntity> songList = new ArrayList<SongEntity>();
	private ListAdapter adapter;
	private Dao dao;
	/**
	 * Set to 0 when Dao reports the category as a local-song type, otherwise 1, and passed to the
	 * adapter.
	 */
	private int type;
	private AgeEntity model;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		mContext = this;

		MyApplication.getInstance().addActivity(this);

		// setViews must run here, before onResume, because onResume writes to title_tv and
		// contentList.
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setViews() {
		// RelativeLayout draws children in the order they are added, so the backgrounds go in
		// first and the controls last, on top.
		ImageView imageview1 = new ImageView(mContext);
		imageview1.setBackgroundDrawable(Tools.backgroundImg);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageview1.setLayoutParams(params);
		layout.addView(imageview1);

		ImageView imageview5 = new ImageView(mContext);
		imageview5.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"SubCatePage/CenterBg.png", false));
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageview5.setLayoutParams(params);
		layout.addView(imageview5);

		ImageView imageview3 = new ImageView(mContext);
		imageview3.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"SubCatePage/TopBg.png", false));
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Tools.cWH(65, 104));
		imageview3.setLayoutParams(params);
		layout.addView(imageview3);
		// 返回
		backButton = new ImageView(mContext);
		backButton.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"SubCatePage/Back.png", false));
		params = new RelativeLayout.LayoutParams(Tools.cWH(67, 107),
				Tools.cWH(41, 65));
		params.setMargins(Tools.cX(10, 40), Tools.cWH(10, 16), 0, 0);
		backButton.setLayoutParams(params);
		layout.addView(backButton);
		// Both listeners are needed: onTouch only swaps the image and returns false, which leaves
		// the click to be delivered to onClick.
		backButton.setOnTouchListener(this);
		backButton.setOnClickListener(this);

		ImageView imageview4 = new ImageView(mContext);
		imageview4.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"SubCatePage/Logo.png", true));
		params = new RelativeLayout.LayoutParams(Tools.cWH(105, 160),
				Tools.cWH(50, 78));
		params.setMargins(Tools.cX(90, 160), Tools.cWH(0, 5), 0, 0);
		imageview4.setLayoutParams(params);
		layout.addView(imageview4);

		title_tv = new TextView(mContext);
		params = new RelativeLayout.LayoutParams(Tools.cWH(114, 182),
				Tools.cWH(31, 50));
		params.setMargins(Tools.cX(208, 334), Tools.cWH(15, 28), 0, 0);
		title_tv.setPadding(Tools.cWH(5, 8), 0, 0, 0);
		title_tv.setLayoutParams(params);
		title_tv.setTextColor(Color.rgb(250, 247, 232));
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setBackgroundDrawable(Tools.getDrawableFromAssets(
				"SubCatePage/TitleBg.png", false));
		layout.addView(title_tv);

		contentList = new GridView(mContext);
		// A transparent selector means tapped or selected cells show no highlight.
		contentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentList.setHorizontalSpacing(Tools.cWH(5, 5));
		contentList.setVerticalSpacing(Tools.cWH(5, 5));
		contentList.setPadding(0, 0, 0, 0);
		contentList.setNumColumns(3);
		contentList.setVerticalScrollBarEnabled(false);
		contentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		contentList.setFadingEdgeLength(0);
		params = new RelativeLayout.LayoutParams(Tools.cWH(800, 1280),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The top margin uses the same pair of numbers as the top bar's height, so the grid starts
		// under that bar.
		params.setMargins(Tools.cX(0, 0), Tools.cY(65, 104), 0, 0);
		contentList.setLayoutParams(params);
		layout.addView(contentList);

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("--onResume--");
		MyApplication.startSound(this);
		songList.clear();
		// Precondition: the Intent must carry an AgeEntity under "age"; without it model is null
		// and the next line throws.
		model = (AgeEntity) getIntent().getSerializableExtra("age");
		// Concatenating with "" turns a null category name into the text "null" instead of
		// throwing.
		title_tv.setText("" + model.getCatname());
		dao = new Dao(mContext);
		// The category id decides the query: a local-song category loads all local songs, any
		// other loads only the songs for that id.
		if (dao.isLocalSongType(model.getCatid())) {
			songList.addAll(dao.getLocalSong());
			type = 0;
		} else {
			songList.addAll(dao.getLocalSong(model.getCatid()));
			type = 1;
		}

		adapter = new ListAdapter(mContext, songList, type, this);
		contentList.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("--onPause--");
		MyApplication.pauseSound(this);
	}

	@Override
	protected void onDestroy() {
		// Recycling runs before super.onDestroy, while the decor view and adapter are still
		// reachable.
		Tools.recursiveRecycle(getWindow().getDecorView());
		if (adapter != null) {
			adapter.recycle();
		}
		System.gc();
		super.onDestroy();
	}

	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.equals(backButton)) {
			// Any action other than ACTION_UP, such as ACTION_DOWN or ACTION_MOVE, shows the hover
			// image, so it stays on while the finger is down.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable((Tools.getDrawableFromAssets(
						"SubCatePage/Back.png", false)));
			} else {
				v.setBackgroundDrawable((Tools.getDrawableFromAssets(
						"SubCatePage/BackHover.png", false)));
			}
		}
		// Returning false leaves the event unconsumed, so the view's normal click handling still
		// runs.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			SoundManager.soundPlay(1);
			this.finish();
		} 
	}

}
