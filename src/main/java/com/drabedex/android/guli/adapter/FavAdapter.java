/*
 * Binds a list of SongEntity items to an adapter view, using cells built in code. getView reuses a
 * convertView when one is given. Otherwise it builds a SingleCell and tags it with a
 * GirdCellWrapper. It then loads the item's image through Universal Image Loader and sets the
 * title. The adapter keeps the caller's list by reference, so getCount, getItem and getView read
 * it live, and setSongList swaps it.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FavAdapter extends BaseAdapter {

	int type;
	Context mContext;
	LayoutInflater inflater = null;
	List<SongEntity> songList;
	DisplayImageOptions options;
	public FavAdapter(Context context, List<SongEntity> songs) {
		songList = songs;
		mContext = context;
		inflater = LayoutInflater.from(context);
		// While loading, and for an empty URI or a failed load, the loader shows item_loading.
		// Images are cached in memory and on disk and drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.item_loading)
			.showImageForEmptyUri(R.drawable.item_loading)
			.showImageOnFail(R.drawable.item_loading).cacheInMemory()
			.cacheOnDisc().displayer(new RoundedBitmapDisplayer(10))
			.build();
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
		// The item id is the row position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		GirdCellWrapper cellWrapper;
		// A null convertView means no recycled cell is available, so a new one is built. Otherwise
		// the tag stored at creation gives back the wrapper.
		if (cell == null)// 如果没有view,进行创建单元格
		{
			cell = new SingleCell(mContext);
			cellWrapper = new GirdCellWrapper(cell);
			cell.setTag(cellWrapper);
		} else {
			cellWrapper = (GirdCellWrapper) cell.getTag();
		}
		ImageView new_iv = cellWrapper.getNew_iv();
		ImageView iv = cellWrapper.getIv();
		TextView tv_title_txt=cellWrapper.getTv_title_txt();
		SongEntity songEntity=songList.get(position);
		// The NEW badge is hidden on every row.
		new_iv.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(songEntity.getPic_s(), iv, options);
		// Concatenating with an empty string turns a null title into the text "null" and avoids a
		// crash.
		tv_title_txt.setText(""+songEntity.getTitle());
		return cell;
	}


	/**
	 * Caches a cell's child views. The first call to each getter copies the field from the
	 * SingleCell, and later calls return the cached view.
	 */
	class GirdCellWrapper {
		private SingleCell cell;

		ImageView iv,new_iv;
		TextView tv_title_txt;

		public GirdCellWrapper(View cell) {
			// The cast requires every cell passed in to be a SingleCell, which holds because
			// getView only creates SingleCells.
			this.cell = (SingleCell) cell;
		}

		public ImageView getNew_iv() {
			if (new_iv == null) {
				new_iv = cell.new_iv;
			}
			return new_iv;
		}
		public ImageView getIv() {
			if (iv == null) {
				iv = cell.iv;
			}
			return iv;
		}
		public TextView getTv_title_txt(){
			if(tv_title_txt==null){
				tv_title_txt=cell.tv_title_txt;
			}
			return tv_title_txt;
		}
	}

	/**
	 * 单元格
	 * 
	 */
	class SingleCell extends RelativeLayout {

		TextView tv_title_txt;
		ImageView iv,new_iv,bg;
		private LayoutParams params;
		/**
		 * Children are added as the image, the mask, the NEW badge and then the title. Each is
		 * placed by its top-left margins, so the mask draws over the image and the badge over
		 * both.
		 */
		public SingleCell(Context context) {
			super(context);
			//图片
			iv = new ImageView(context);
			iv.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Loading.png",false));
			params=new LayoutParams(Tools.cWH(190, 311), Tools.cWH(107,174));
			params.setMargins(Tools.cWH(33, 55),Tools.cWH(27, 43),0,0);//left top right bottom
			iv.setLayoutParams(params);
			addView(iv);
			//遮罩
			bg = new ImageView(context);
			bg.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/ZheZhao.png",true));
			params=new LayoutParams(Tools.cWH(218, 360), Tools.cWH(122,201));
			params.setMargins(Tools.cWH(20, 30),Tools.cWH(20, 30),0,0);//left top right bottom
			bg.setLayoutParams(params);
			addView(bg);
			//NEW图
			new_iv = new ImageView(context);
			new_iv.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/New.png",true));
			params=new LayoutParams(Tools.cWH(56, 76), Tools.cWH(39, 53));
			params.setMargins(Tools.cWH(183, 313),Tools.cWH(20, 30),0,0);//left top right bottom
			new_iv.setLayoutParams(params);
			addView(new_iv);
			//垂直居中
			tv_title_txt = new TextView(context);
			params=new LayoutParams(Tools.cWH(218, 360), Tools.cWH(30,40));
			params.setMargins(Tools.cWH(20, 30),Tools.cWH(147, 241),0,0);//left top right bottom
			tv_title_txt.setLayoutParams(params);
			tv_title_txt.setTextColor(Color.BLACK);
			// Pixel units, so the size comes straight from Tools.cWH.
			tv_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(22, 32));
			tv_title_txt.setGravity(Gravity.CENTER);
			addView(tv_title_txt);
		}
	}
	public List<SongEntity> getSongList() {
		return songList;
	}
	/**
	 * The list is replaced by reference, and the next getCount or getView reads the new list.
	 */
	public void setSongList(List<SongEntity> songList) {
		this.songList = songList;
	}
}
