/*
 * Builds song grid cells in code and binds each song's thumbnail, title and check mark to them.
 * getView creates a SingleCell tagged with a GirdCellWrapper on first use and reuses it
 * afterwards. It then stores the check icon, the current type and the song as tags on the overlay
 * image, so the single onCellClick listener can act without knowing the position. Check state
 * lives in isSelected, keyed by play URL, and selectedSongs is brought in line with it both while
 * binding and on each tap. setType should be called before the grid draws, because getView copies
 * type into every cell it binds.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.VideoPlayer;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.SoundManager;
import com.drabedex.android.guli.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter for song cells. When type is 0, a tap on a cell plays the song; otherwise the tap
 * toggles its check mark. Check state is stored in isSelected and mirrored in selectedSongs.
 */
public class OutLineAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater = null;
	List<SongEntity> songList;
	DisplayImageOptions options;
	/**
	 * These view fields are overwritten on each getView call and so only ever refer to the most
	 * recently bound cell's children; the click path reads its views from tags instead.
	 */
	ImageView bg = null;
	ImageView iv = null;
	ImageView new_iv = null;
	ImageView select_iv = null;
	TextView tv_title_txt = null;
	int type;// 0：点击播放视频；其他：点击切换选中状态

	public OutLineAdapter(Context context,
			List<SongEntity> songList) {
		this.songList = songList;
		mContext = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.item_loading)
				.showImageForEmptyUri(R.drawable.item_loading)
				.showImageOnFail(R.drawable.item_loading).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(10))
				.build();
		// Both collections must exist before the loop below fills the map, and songList must
		// already be assigned because getCount reads it.
		selectedSongs = new ArrayList<SongEntity>();
		isSelected = new HashMap<String, Boolean>();
		// Every song starts unchecked. Because the key is the play URL, two songs sharing a URL
		// share one check state. Songs added later through setSongList get no entry and show as
		// unchecked, since Boolean.TRUE.equals(null) is false.
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(songList.get(i).getPlayurl(), false);
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView为null的时候初始化convertView并且对其tag进行赋值
		final View cell;
		GirdCellWrapper cellWrapper;
		if (convertView == null) {
			cell = new SingleCell(mContext);
			cellWrapper = new GirdCellWrapper(cell);
			cell.setTag(cellWrapper);
		} else {
			cell = convertView;
			cellWrapper = (GirdCellWrapper) cell.getTag();
		}
		bg = cellWrapper.getBg();
		iv = cellWrapper.getIv();
		new_iv = cellWrapper.getNew_iv();
		select_iv = cellWrapper.getSelect_iv();
		tv_title_txt = cellWrapper.getTv_title_txt();
		// Type 0 hides the check icon entirely; any other value shows it.
		if (type == 0) {
			select_iv.setVisibility(View.GONE);
		} else {
			select_iv.setVisibility(View.VISIBLE);
		}

		final SongEntity songEntity = songList.get(position);
		String path = songEntity.getPlayurl();
		// Binding also syncs selectedSongs with the map for this row, so the list can change while
		// scrolling as well as on taps.
		if (!Boolean.TRUE.equals(isSelected.get(path))) {
			select_iv.setBackgroundDrawable(Tools
					.getDrawableFromAssets("SubCatePage/CbNor.png", true));
			// Removing a song that is not in the list leaves the list unchanged, so this is
			// harmless for rows that were never checked.
			selectedSongs.remove(songEntity);

		} else {
			select_iv.setBackgroundDrawable(Tools
					.getDrawableFromAssets("SubCatePage/CbOn.png", true));
			// The contains test relies on SongEntity.equals and keeps a row bound many times while
			// scrolling from being added more than once.
			if (!selectedSongs.contains(songEntity)) {
				selectedSongs.add(songEntity);
			}
		}
		// The new badge is always hidden here, whatever the song.
		new_iv.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(songEntity.getPic_s(), iv,
				options);
		tv_title_txt.setText("" + songEntity.getTitle());
		// The overlay bg is added after the thumbnail, so it sits on top and receives taps; tags
		// keyed by resource ids carry everything the listener needs.
		bg.setTag(R.id.select_iv, select_iv);
		bg.setTag(R.id.type, type);
		bg.setTag(R.id.song,songEntity);
		bg.setOnClickListener(onCellClick);
		return cell;
	};

	View.OnClickListener onCellClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SoundManager.soundPlay(2);
			ImageView select_iv = (ImageView) v.getTag(R.id.select_iv);
			// The listener uses the type saved at bind time, not the field, so after setType a
			// cell keeps its old tap behaviour until it is bound again.
			int type=((Integer)v.getTag(R.id.type)).intValue();
			SongEntity songEntity=(SongEntity)v.getTag(R.id.song);
			if (type==0) {
				Intent videoplay = new Intent(mContext, VideoPlayer.class);
				videoplay.putExtra("songEntity", songEntity);
				mContext.startActivity(videoplay);
			} else {
				String path = songEntity.getPlayurl();
				// Flips the map entry, keeps selectedSongs in step and swaps the icon directly,
				// without a full notifyDataSetChanged.
				if (Boolean.TRUE.equals(isSelected.get(path))) {
					isSelected.put(path, false);
					selectedSongs.remove(songEntity);
					select_iv
							.setBackgroundDrawable(Tools.getDrawableFromAssets(
									"SubCatePage/CbNor.png", true));
				} else {
					isSelected.put(path, true);
					if (!selectedSongs.contains(songEntity)) {
						selectedSongs.add(songEntity);
					}
					select_iv
							.setBackgroundDrawable(Tools.getDrawableFromAssets(
									"SubCatePage/CbOn.png", true));
				}
			}
		}
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * cell对象
	 */
	class SingleCell extends RelativeLayout {
		ImageView bg = null;
		ImageView iv = null;
		ImageView new_iv = null;
		ImageView select_iv = null;
		TextView tv_title_txt = null;
		private RelativeLayout.LayoutParams params;

		/**
		 * Lays out five children by margins inside a RelativeLayout, each size taken from
		 * Tools.cWH called with two values. The addView order sets drawing order: thumbnail first,
		 * then the bg overlay above it, then the new badge, the check icon and the title.
		 */
		public SingleCell(Context context) {
			super(context);
			iv = new ImageView(context);
			iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/Loading.png", false));
			params = new RelativeLayout.LayoutParams(Tools.cWH(190, 311),
					Tools.cWH(107, 174));
			params.setMargins(Tools.cWH(33, 55), Tools.cWH(27, 43), 0, 0);
			iv.setLayoutParams(params);
			this.addView(iv);
			bg = new ImageView(context);
			bg.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/ZheZhao.png", true));
			params = new RelativeLayout.LayoutParams(Tools.cWH(218, 360),
					Tools.cWH(122, 201));
			params.setMargins(Tools.cWH(20, 30), Tools.cWH(20, 30), 0, 0);
			bg.setLayoutParams(params);
			this.addView(bg);

			new_iv = new ImageView(context);
			new_iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/New.png", true));
			params = new RelativeLayout.LayoutParams(Tools.cWH(56, 76),
					Tools.cWH(39, 53));
			params.setMargins(Tools.cWH(183, 313), Tools.cWH(20, 30), 0, 0);
			new_iv.setLayoutParams(params);
			this.addView(new_iv);
			select_iv = new ImageView(context);
			select_iv.setId(R.id.select_iv);
			select_iv.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/CbNor.png", true));
			params = new RelativeLayout.LayoutParams(Tools.cWH(56, 76),
					Tools.cWH(51, 69));
			params.setMargins(Tools.cWH(20, 30), Tools.cWH(92, 162), 0, 0);
			select_iv.setLayoutParams(params);
			this.addView(select_iv);
			tv_title_txt = new TextView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(218, 360),
					Tools.cWH(30, 40));
			params.setMargins(Tools.cWH(20, 30), Tools.cWH(147, 241), 0, 0);
			tv_title_txt.setLayoutParams(params);
			tv_title_txt.setTextColor(0xFF000000);
			// The text size is given in pixels from the same Tools.cWH call style as the layout,
			// so text and boxes are sized the same way.
			tv_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Tools.cWH(22, 32));
			tv_title_txt.setGravity(Gravity.CENTER);
			this.addView(tv_title_txt);
		}
	}

	/**
	 * 存放构造cell的对象
	 */
	class GirdCellWrapper {

		private SingleCell cell;
		ImageView bg = null;
		ImageView iv = null;
		ImageView new_iv = null;
		ImageView select_iv = null;
		TextView tv_title_txt = null;

		/**
		 * The cast assumes every recycled view came from this adapter's getView. Each getter below
		 * fetches its child from the cell on first call and caches it.
		 */
		public GirdCellWrapper(View view) {
			this.cell = (SingleCell) view;
		}

		public ImageView getNew_iv() {
			if (new_iv == null) {
				new_iv = cell.new_iv;
			}
			return new_iv;
		}

		public ImageView getBg() {
			if (bg == null) {
				bg = cell.bg;
			}
			return bg;
		}

		public ImageView getIv() {
			if (iv == null) {
				iv = cell.iv;
			}
			return iv;
		}

		public ImageView getSelect_iv() {
			if (select_iv == null) {
				select_iv = cell.select_iv;
			}
			return select_iv;
		}

		public TextView getTv_title_txt() {
			if (tv_title_txt == null) {
				tv_title_txt = cell.tv_title_txt;
			}
			return tv_title_txt;
		}

	}

	/**
	 * Returns the live list, not a copy, so callers see later taps.
	 */
	public List<SongEntity> getSelectedSongs() {
		return selectedSongs;
	}

	/**
	 * Replacing this list does not touch isSelected; the next bind of each visible row adds or
	 * removes songs to match the map again.
	 */
	public void setSelectedSongs(List<SongEntity> selectedSongs) {
		this.selectedSongs = selectedSongs;
	}

	public List<SongEntity> getSongList() {
		return songList;
	}

	public void setSongList(List<SongEntity> songList) {
		this.songList = songList;
	}

	/*
	 * 用来记录用户选择的书集
	 */
	public List<SongEntity> selectedSongs;
	/**
	 * Maps play URL to checked flag; getView and onCellClick read and write it for every row.
	 */
	public HashMap<String, Boolean> isSelected;

}
