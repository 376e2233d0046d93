/*
 * Fills a list with rows of up to four category picture buttons, each row built in code as a
 * SingleCell and reached through a GirdCellWrapper kept in the row's tag so reused rows skip the
 * lookup. getView takes the row's AgeListEntity, uses its num to choose how many buttons show, and
 * hands each button and its badge to SetButton. SetButton loads the picture, decides whether the
 * "new" badge shows from the first content's create time and the flags kept by Tools, and wires
 * the click. A click clears that flag, refreshes the list and plays a grow-then-shrink animation
 * whose end opens StoryListActivity with the chosen AgeEntity.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabedex.android.guli.MyApplication;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.StoryListActivity;
import com.drabedex.android.guli.model.AgeEntity;
import com.drabedex.android.guli.model.AgeListEntity;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainAdapter  extends BaseAdapter{
	private Context mContext;
	List<AgeListEntity> cat2Names;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>(); // recycle
	DisplayImageOptions options;
	/**
	 * Loaded once per adapter; the same Drawable is set as the background of every row this
	 * adapter creates.
	 */
	private Drawable cellBG = Tools.getDrawableFromAssets("SubCatePage/CellBG.png", true);
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show after
	 * notifyDataSetChanged. The image options put pic_8 in the button while loading, for an empty
	 * URI and on failure, and cache loaded pictures in memory and on disc.
	 */
	public MainAdapter(Context context,  List<AgeListEntity> cat2Names) {
		mContext=context;
	     this.cat2Names = cat2Names;
	     options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.pic_8) // resource or drawable
			.showImageForEmptyUri(R.drawable.pic_8) // resource or drawable
			.showImageOnFail(R.drawable.pic_8) // resource or drawable

			.cacheInMemory()

			.cacheOnDisc().build();
	     
	}

	/**
	 * Pads the list to at least three rows: with one entry the count is 3, and rows 1 and 2 are
	 * drawn empty by getView.
	 */
	@Override
	public int getCount() {
		int count = cat2Names.size();
		if (count < 3) return 3;
		return count;
	}

	/**
	 * Rows are not exposed as items: getItem gives null and every id is 0, so callers cannot read
	 * data by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds one slot: badge, picture, tag and click listener. The badge is hidden when the
	 * category has no contents; otherwise only its first content decides it, under the key
	 * "conid-catid".
	 */
	void SetButton(ImageView btn1, ImageView newIcon, AgeEntity ageEntity) {
		newIcon.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/NewIcon.png", false));
		Tools.getIsNew(mContext,ageEntity.getCatid()+"");
		int size = ageEntity.getCat_contents().size();
		if (size == 0) {
			newIcon.setVisibility(View.GONE);
		}else{
			SongEntity songEntity=ageEntity.getCat_contents().get(0);
			long server_time=0;
			try {
				// create_time is taken as seconds and "000" appended to make milliseconds, e.g.
				// "1400000000" parses to 1400000000000. Any parse failure uses the current time,
				// so the content counts as fresh.
				server_time=Long.parseLong(songEntity.getCreate_time()+"000");
			} catch (Exception e) {
				server_time=new Date().getTime();
			}
			long now_time=new Date().getTime();		
			// 7*24*60*60*1000 is 604800000 ms, one week, which still fits in an int. Older content
			// hides the badge and clears its flag for good.
			if (now_time-server_time>7*24*60*60*1000) {
				newIcon.setVisibility(View.GONE);
				Tools.closeNew(mContext, songEntity.getConid()+"-"+ageEntity.getCatid());
			}else if(Tools.getIsNew(mContext,songEntity.getConid()+"-"+ageEntity.getCatid())){	
				newIcon.setVisibility(View.VISIBLE);
				Tools.openNew(mContext, songEntity.getConid()+"-"+ageEntity.getCatid());
			}else{
				newIcon.setVisibility(View.GONE);
				Tools.closeNew(mContext, songEntity.getConid()+"-"+ageEntity.getCatid());
			}
		}

		// The picture loads asynchronously with the options built in the constructor.
		ImageLoader.getInstance().displayImage(ageEntity.getCatpic(), btn1, options);
		// The tag is rewritten on every bind, so the listener reads the entity now bound to this
		// possibly reused button, not the one from when the listener was first made.
		btn1.setTag(ageEntity);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgeEntity ageEntity=(AgeEntity)v.getTag();
				if (ageEntity.getCat_contents()!=null&&ageEntity.getCat_contents().size()>0) {
					Tools.closeNew(mContext, ageEntity.getCat_contents().get(0).getConid()+"-"+ageEntity.getCatid());
				}
              // The flag is closed before the refresh, so the rebind run by notifyDataSetChanged
              // hides this badge.
              subCatBtClick(v,ageEntity);
              notifyDataSetChanged();
			}
		});
	}

	/**
	 * A new SingleCell is built only when no view is offered for reuse; otherwise the wrapper
	 * stored in its tag gives the existing child views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView btn1, btn2, btn3, btn4;
		ImageView newIcon1, newIcon2, newIcon3, newIcon4;
		GirdCellWrapper cellWrapper;
		if (convertView == null) {
			convertView = new SingleCell(mContext);
			cellWrapper = new GirdCellWrapper(convertView);
			cellWrapper.getBgImg().setBackgroundDrawable(cellBG);

			convertView.setTag(cellWrapper);
		} else {
			cellWrapper = (GirdCellWrapper) convertView.getTag();
		}
		btn1 = cellWrapper.getCatBt1();
		btn2 = cellWrapper.getCatBt2();
		btn3 = cellWrapper.getCatBt3();
		btn4 = cellWrapper.getCatBt4();

		newIcon1 = cellWrapper.getNewIcon1();
		newIcon2 = cellWrapper.getNewIcon2();
		newIcon3 = cellWrapper.getNewIcon3();
		newIcon4 = cellWrapper.getNewIcon4();

		// rows padded by getCount() beyond the list stay empty
		if (getCount() > position && (cat2Names == null || position < cat2Names.size())) {
			if (cat2Names != null && cat2Names.size() > 0) {
				AgeListEntity ageListEntity = cat2Names.get(position);
				// num picks the layout: 0 fills all four slots, 1 to 3 fill that many, and any
				// other value changes nothing, so a reused row keeps what it showed before. Each
				// case reads mList by index, so the list needs at least as many entries as slots
				// used (four for case 0).
				int size = ageListEntity.getNum();
				System.out.println("-size-"+size);
				List<AgeEntity> mList = ageListEntity.getList();		
				switch (size) {
				case 0:
					SetButton(btn1, newIcon1, mList.get(0));
					SetButton(btn2, newIcon2, mList.get(1));
					SetButton(btn3, newIcon3, mList.get(2));
					SetButton(btn4, newIcon4, mList.get(3));
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.VISIBLE);
					break;
				case 1:
					SetButton(btn1, newIcon1, mList.get(0));
					btn1.setVisibility(View.VISIBLE);
					// Unused slots are hidden explicitly because a reused row may have shown them;
					// the badges of used slots are set inside SetButton.
					btn2.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					newIcon2.setVisibility(View.GONE);
					newIcon3.setVisibility(View.GONE);
					newIcon4.setVisibility(View.GONE);
					break;
				case 2:
					SetButton(btn1, newIcon1, mList.get(0));
					SetButton(btn2, newIcon2, mList.get(1));
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					newIcon3.setVisibility(View.GONE);
					newIcon4.setVisibility(View.GONE);
					break;
				case 3:
					SetButton(btn1, newIcon1, mList.get(0));
					SetButton(btn2, newIcon2, mList.get(1));
					SetButton(btn3, newIcon3, mList.get(2));
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.GONE);
					newIcon4.setVisibility(View.GONE);
					break;

				default:
					break;
				}				
			}
		} else {
			// Reached for the padding rows added by getCount; every button and badge is hidden so
			// a reused row shows nothing.
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			btn4.setVisibility(View.GONE);
			newIcon1.setVisibility(View.GONE);
			newIcon2.setVisibility(View.GONE);
			newIcon3.setVisibility(View.GONE);
			newIcon4.setVisibility(View.GONE);
		}
		return convertView;
		}

	/**
	 * Plays sound 6, then chains two 200 ms scale animations on the clicked view: zoomOut grows it
	 * from 1.0 to 1.1, its end starts zoomIn back to 1.0, and zoomIn's end launches
	 * StoryListActivity, about 400 ms after the click. Both pivot at cWH(85, 85) pixels from the
	 * view's top-left, and setFillAfter keeps each final scale until the next starts.
	 */
	private void subCatBtClick(final View convertView,final AgeEntity ageEntity) {
		MyApplication.soundManager.soundPlay(6);
		final ScaleAnimation zoomIn=new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Tools.cWH(85.0f, 85.0f),Tools.cWH(85.0f, 85.0f));
		zoomIn.setFillAfter(true);
		zoomIn.setDuration(200);
		zoomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {	
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				Intent i = new Intent(mContext, StoryListActivity.class);
				// The entity travels under the key "age"; this putExtra call compiles only because
				// AgeEntity is Serializable or Parcelable.
				i.putExtra("age", ageEntity);
				mContext.startActivity(i);
			}
		});
		
		ScaleAnimation zoomOut=new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,Tools.cWH(85.0f, 85.0f),Tools.cWH(85.0f, 85.0f));
		zoomOut.setFillAfter(true);
		zoomOut.setDuration(200);
		zoomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {		
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {	
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				convertView.startAnimation(zoomIn);
			}
		});
		convertView.startAnimation(zoomOut);

	}

	/**
	 * A row laid out by absolute margins inside a RelativeLayout: a background strip and four
	 * slots, each a button, an app tag and a badge. Slot offsets step by 190 in cWH's first value
	 * (28, 218, 408, 598) and by 260 in its second (115, 375, 635, 895). Views are added in that
	 * order, so each badge draws above its button. No image is set on the app tags here.
	 */
	class SingleCell extends RelativeLayout {
		public int position;
		public ImageView bgImg;
		public ImageView catBt1;
		public ImageView catBt2;
		public ImageView catBt3;
		public ImageView catBt4;
		public ImageView appTag1;
		public ImageView appTag2;
		public ImageView appTag3;
		public ImageView appTag4;
		public ImageView newIcon1;
		public ImageView newIcon2;
		public ImageView newIcon3;
		public ImageView newIcon4;
		/**
		 * One LayoutParams field is reused, but a new instance is made for each child, so no two
		 * children share params.
		 */
		private RelativeLayout.LayoutParams params;

		@SuppressWarnings("deprecation")
		public SingleCell(Context context) {
			super(context);		
			
			bgImg = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(800, 1280), Tools.cWH(190, 220));
			bgImg.setLayoutParams(params);
			this.addView(bgImg);
			
			catBt1 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(170, 190), Tools.cWH(170, 190));
			params.setMargins(Tools.cWH(28, 115), Tools.cWH(5, 5), 0, 0);
			catBt1.setLayoutParams(params);
			this.addView(catBt1);
			appTag1 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(54, 54), Tools.cWH(154, 154));
			params.setMargins(Tools.cWH(26, 147), Tools.cWH(13, 20), 0, 0);
			appTag1.setLayoutParams(params);
			this.addView(appTag1);
			newIcon1 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(51, 51), Tools.cWH(24, 24));
			params.setMargins(Tools.cWH(166, 273), Tools.cWH(20, 22), 0, 0);
			newIcon1.setLayoutParams(params);
			this.addView(newIcon1);

			catBt2 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(170, 190), Tools.cWH(170, 190));
			params.setMargins(Tools.cWH(218, 375), Tools.cWH(5, 5), 0, 0);
			catBt2.setLayoutParams(params);
			this.addView(catBt2);
			appTag2 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(54, 54), Tools.cWH(154, 154));
			params.setMargins(Tools.cWH(216, 407), Tools.cWH(13, 20), 0, 0);
			appTag2.setLayoutParams(params);
			this.addView(appTag2);
			newIcon2 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(51, 51), Tools.cWH(24, 24));
			params.setMargins(Tools.cWH(356, 533), Tools.cWH(20, 22), 0, 0);
			newIcon2.setLayoutParams(params);
			this.addView(newIcon2);

			catBt3 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(170, 190), Tools.cWH(170, 190));
			params.setMargins(Tools.cWH(408, 635), Tools.cWH(5, 5), 0, 0);
			catBt3.setLayoutParams(params);
			this.addView(catBt3);
			appTag3 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(54, 54), Tools.cWH(154, 154));
			params.setMargins(Tools.cWH(406, 667), Tools.cWH(13, 20), 0, 0);
			appTag3.setLayoutParams(params);
			this.addView(appTag3);
			newIcon3 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(51, 51), Tools.cWH(24, 24));
			params.setMargins(Tools.cWH(546, 793), Tools.cWH(20, 22), 0, 0);
			newIcon3.setLayoutParams(params);
			this.addView(newIcon3);

			catBt4 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(170, 190), Tools.cWH(170, 190));
			params.setMargins(Tools.cWH(598, 895), Tools.cWH(5, 5), 0, 0);
			catBt4.setLayoutParams(params);
			this.addView(catBt4);
			appTag4 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(54, 54), Tools.cWH(154, 154));
			params.setMargins(Tools.cWH(596, 927), Tools.cWH(13, 20), 0, 0);
			appTag4.setLayoutParams(params);
			this.addView(appTag4);
			newIcon4 = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(51, 51), Tools.cWH(24, 24));
			params.setMargins(Tools.cWH(736, 1053), Tools.cWH(20, 22), 0, 0);
			newIcon4.setLayoutParams(params);
			this.addView(newIcon4);
		
		}
	}

	/**
	 * Holds a row's child views for getView; each getter copies the matching SingleCell field on
	 * first call and returns the cached value after that.
	 */
	class GirdCellWrapper {
		private ImageView bgImg;
		private ImageView catBt1;
		private ImageView catBt2;
		private ImageView catBt3;
		private ImageView catBt4;
		private ImageView appTag1;
		private ImageView appTag2;
		private ImageView appTag3;
		private ImageView appTag4;
		private ImageView newIcon1;
		private ImageView newIcon2;
		private ImageView newIcon3;
		private ImageView newIcon4;
		private SingleCell cell;

		/**
		 * The cast needs the view to be a SingleCell; any other view type throws
		 * ClassCastException here.
		 */
		public GirdCellWrapper(View base) {
			this.cell = (SingleCell) base;
		}

		public ImageView getBgImg() {
			if (bgImg == null) {
				bgImg = cell.bgImg;
			}
			return bgImg;
		}

		public ImageView getAppTag1() {
			if (appTag1 == null) {
				appTag1 = cell.appTag1;
			}
			return appTag1;
		}

		public ImageView getAppTag2() {
			if (appTag2 == null) {
				appTag2 = cell.appTag2;
			}
			return appTag2;
		}

		public ImageView getAppTag3() {
			if (appTag3 == null) {
				appTag3 = cell.appTag3;
			}
			return appTag3;
		}

		public ImageView getAppTag4() {
			if (appTag4 == null) {
				appTag4 = cell.appTag4;
			}
			return appTag4;
		}

		public ImageView getCatBt1() {
			if (catBt1 == null) {
				catBt1 = cell.catBt1;
			}
			return catBt1;
		}

		public ImageView getCatBt2() {
			if (catBt2 == null) {
				catBt2 = cell.catBt2;
			}
			return catBt2;
		}

		public ImageView getCatBt3() {
			if (catBt3 == null) {
				catBt3 = cell.catBt3;
			}
			return catBt3;
		}

		public ImageView getCatBt4() {
			if (catBt4 == null) {
				catBt4 = cell.catBt4;
			}
			return catBt4;
		}

		public ImageView getNewIcon1() {
			if (newIcon1 == null) {
				newIcon1 = cell.newIcon1;
			}
			return newIcon1;
		}

		public ImageView getNewIcon2() {
			if (newIcon2 == null) {
				newIcon2 = cell.newIcon2;
			}
			return newIcon2;
		}

		public ImageView getNewIcon3() {
			if (newIcon3 == null) {
				newIcon3 = cell.newIcon3;
			}
			return newIcon3;
		}

		public ImageView getNewIcon4() {
			if (newIcon4 == null) {
				newIcon4 = cell.newIcon4;
			}
			return newIcon4;
		}

	}

}
