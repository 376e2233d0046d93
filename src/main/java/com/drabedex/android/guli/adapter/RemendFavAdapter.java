package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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

/**
 * 推荐
 * 
 */
public class RemendFavAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater = null;
	List<SongEntity> songList;
	DisplayImageOptions options;
	SongEntity songEntity;
	int type;

	public RemendFavAdapter(Context context, List<SongEntity> songList) {
		this.songList = songList;
		mContext = context;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView为null的时候初始化convertView并且对其tag进行赋值
		final View cell;
		GirdCellWrapper cellWrapper;
		// The songEntity field is overwritten on every bind; taps do not use it, only the position
		// captured by the listener.
		songEntity = songList.get(position);
		if (convertView == null) {
			cell = new SingleCell(mContext, songList.get(position));
			cellWrapper = new GirdCellWrapper(cell);
			cell.setTag(cellWrapper);
		} else {
			cell = convertView;
			cellWrapper = (GirdCellWrapper) cell.getTag();
		}
		ImageView downIcon = cellWrapper.getDownIcon();
		ImageView iv = cellWrapper.getIv();
		TextView tv_title_txt = cellWrapper.getTv_title_txt();

		ImageLoader.getInstance().displayImage(songEntity.getPic_s(), iv,
				options);
		tv_title_txt.setText("" + songEntity.getTitle());
		// 图标的点击事件（不做处理）
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The button image reflects install state only as of this bind; it changes when the row is
		// bound again.
		boolean isInstalled = Tools.isAppInstalled(mContext,
				songEntity.getPic_b());
		if (isInstalled) {
			downIcon.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/RunBt_Normal.png", false));
		} else {
			downIcon.setBackgroundDrawable(Tools.getDrawableFromAssets(
					"SubCatePage/InstallBt_Normal.png", false));
		}

		downIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is resolved against songList at tap time, so if the list was
				// replaced in between, it indexes the new list.
				toDownOropen(position);
			}
		});

		return cell;
	}

	/**
	 * 去下载或者打开
	 * 
	 * @param positionId
	 */
	public void toDownOropen(int positionId) {

		String packageName = songList.get(positionId).getPic_b();
		String downloadUrl = songList.get(positionId).getPlayurl();
		// Checked again here rather than trusting the bind-time result, because the app may have
		// been installed or removed since.
		boolean isInstalled = Tools.isAppInstalled(mContext, packageName);
		if (isInstalled) {
			toOpenApp(packageName);
		} else {
			todownApp(downloadUrl);
		}

	}

	/**
	 * 执行下载方法
	 * 
	 * @param downloadUrl
	 */
	protected void todownApp(String downloadUrl) {

		// ACTION_VIEW lets whichever activity handles the URI scheme take it; startActivity throws
		// ActivityNotFoundException when none does.
		Uri uri = Uri.parse(downloadUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	/**
	 * 执行打开方法
	 * 
	 * @param packageName
	 */
	protected void toOpenApp(String packageName) {
		// getLaunchIntentForPackage returns null when the package has no launcher entry, even if
		// it is installed; then there is nothing to open.
		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);

		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

	/**
	 * cell对象
	 */
	class SingleCell extends RelativeLayout {
		ImageView iv = null;
		ImageView downIcon = null;
		TextView tv_title_txt = null;
		private RelativeLayout.LayoutParams params;

		/**
		 * Places the icon, title and button by margins inside a RelativeLayout, each size taken
		 * from Tools.cWH called with two values. The button starts with no image; getView sets the
		 * run or install image on every bind.
		 */
		public SingleCell(Context context, SongEntity sEntity) {
			super(context);
			iv = new ImageView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(80, 134),
					Tools.cWH(80, 134));
			params.setMargins(Tools.cWH(10, 25), Tools.cWH(22, 33), 0, 0);
			iv.setLayoutParams(params);
			this.addView(iv);
			tv_title_txt = new TextView(context);
			params = new RelativeLayout.LayoutParams(Tools.cWH(100, 174),
					Tools.cWH(40, 80));
			params.setMargins(Tools.cWH(100, 180), Tools.cWH(22, 33), 0, 0);
			tv_title_txt.setLayoutParams(params);
			tv_title_txt.setTextColor(Color.rgb(250, 247, 232));
			tv_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Tools.cWH(16, 26));
			tv_title_txt.setGravity(Gravity.LEFT);
			this.addView(tv_title_txt);
			downIcon = new ImageView(RemendFavAdapter.this.mContext);
			params = new RelativeLayout.LayoutParams(Tools.cWH(90, 144),
					Tools.cWH(30, 50));
			params.setMargins(Tools.cWH(100, 180), Tools.cWH(70, 120), 0, 0);
			downIcon.setLayoutParams(params);
			this.addView(downIcon);
		}
	}

	/**
	 * 存放构造cell的对象
	 */
	class GirdCellWrapper {

		private SingleCell cell;
		ImageView iv = null;
		ImageView downIcon = null;
		TextView tv_title_txt = null;

		/**
		 * The cast assumes every recycled view came from this adapter's getView. Each getter below
		 * fetches its child from the cell on first call and caches it.
		 */
		public GirdCellWrapper(View view) {
			this.cell = (SingleCell) view;
		}

		public ImageView getDownIcon() {
			if (downIcon == null) {
				downIcon = cell.downIcon;
			}
			return downIcon;
		}

		public ImageView getIv() {
			if (iv == null) {
				iv = cell.iv;
			}
			return iv;
		}

		public TextView getTv_title_txt() {
			if (tv_title_txt == null) {
				tv_title_txt = cell.tv_title_txt;
			}
			return tv_title_txt;
		}
	}

	public List<SongEntity> getSongList() {
		return songList;
	}

	/**
	 * BaseAdapter does not notice the new list by itself; the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setSongList(List<SongEntity> songList) {
		this.songList = songList;
	}

}
