/*
 * Builds a user-centre screen entirely in code: a black RelativeLayout holding background images,
 * a back button, a title, two action buttons, three tab labels and a ViewPager over three fragment
 * pages. onCreate calls findViews, setViews and setListeners in that order, because each later
 * step uses views the earlier one created. Tab taps in onClick and swipes reported to the
 * page-selected callback apply the same tab highlight and button visibility. On the second page,
 * btn_cz switches a delete mode on and off; btn_del confirms and removes the chosen songs from the
 * Dao tables and from storage. onResume rebuilds the Dao and reloads the download list, and
 * reloads the favourites once that page has been shown.
 */
package com.drabedex.android.guli;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drabedex.android.guli.adapter.FragmentViewPagerAdapter;
import com.drabedex.android.guli.adapter.FragmentViewPagerAdapter.OnExtraPageChangeListener;
import com.drabedex.android.guli.adapter.OutLineAdapter;
import com.drabedex.android.guli.dbhelper.Dao;
import com.drabedex.android.guli.fragment.FragmentPage1;
import com.drabedex.android.guli.fragment.FragmentPage2;
import com.drabedex.android.guli.fragment.FragmentPage3;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends AbsCommonActivity implements OnTouchListener, OnClickListener{

	ImageView ib_back;
	TextView btn_cz,btn_del;
	private RelativeLayout layout;
	private LayoutParams params;
	Context mContext;
	
	/**
	 * True while the downloads page is in selection-for-deletion mode. btn_cz flips it, a
	 * confirmed delete clears it, and the tab handlers read it to restore btn_cz's text and
	 * btn_del's visibility.
	 */
	boolean deleteMode;
	
	private ViewPager vp;
	/**
	 * Always holds three fragments in the order FragmentPage1, FragmentPage2, FragmentPage3. Code
	 * casts list.get(1) and list.get(2) to the second and third types, so reordering this list
	 * breaks those casts.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	
	FragmentViewPagerAdapter fadapter;
	TextView text1, text2, text3;
	
	Dao dao;
	/**
	 * Set once the favourites page has been shown and never cleared here, so from then on every
	 * onResume reloads the favourites too.
	 */
	boolean isFav;
	
	/**
	 * Pager index the screen opens on; it starts at 1, the downloads page, and the page-selected
	 * callback keeps it current.
	 */
	int page = 1;
	/**
	 * The same list object is handed to the downloads adapter, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	List<SongEntity> songList = new ArrayList<SongEntity>();
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this activity's window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		
		// Order matters: setViews needs vp and the tab labels, and setListeners needs every
		// control, all of which findViews creates; calling them in another order would hit null
		// fields.
		findViews();
		setViews();
		setListeners();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findViews() {
		// Children of a RelativeLayout with no positioning rules are stacked at the top-left and
		// drawn in the order added, so the background images go in first and every control is
		// placed only by its left and top margins.
		ImageView imageview1 = new ImageView(mContext);
		imageview1.setBackgroundDrawable(Tools.backgroundImg);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageview1.setLayoutParams(params);
		layout.addView(imageview1);
		
		
		ImageView imageview5 = new ImageView(mContext);
		imageview5.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/CenterBg.png",false));
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageview5.setLayoutParams(params);
		layout.addView(imageview5);
		
		ImageView imageview3 = new ImageView(mContext);
		imageview3.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/TopBg.png",false));
		params = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.cWH(65, 104));
		imageview3.setLayoutParams(params);
		layout.addView(imageview3);
		
		ib_back = new ImageView(mContext);
		ib_back.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Back.png",false));
		params = new LayoutParams(Tools.cWH(67, 107), Tools.cWH(41, 65));
		params.setMargins( Tools.cX(10, 40), Tools.cWH(10, 16), 0, 0);
		ib_back.setLayoutParams(params);
		layout.addView(ib_back);
		ib_back.setOnTouchListener(this);
		ib_back.setOnClickListener(this);
		
		ImageView imageview4 = new ImageView(mContext);
		imageview4.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Logo.png", true));
		params = new LayoutParams(Tools.cWH(105, 160), Tools.cWH(50, 78));
		params.setMargins(Tools.cX(90, 160), Tools.cWH(0, 5), 0, 0);
		imageview4.setLayoutParams(params);
		layout.addView(imageview4);
		
		TextView title_tv = new TextView(mContext);
		params = new LayoutParams(Tools.cWH(114, 182), Tools.cWH(31, 50));
		params.setMargins( Tools.cX(208, 334), Tools.cWH(15, 28), 0, 0);
		title_tv.setPadding(Tools.cWH(5, 8), 0, 0, 0);
		title_tv.setLayoutParams(params);
		title_tv.setTextColor(Color.rgb(250, 247, 232));
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));//设置字体大小
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/TitleBg.png",false));
		title_tv.setText("个人中心");
		layout.addView(title_tv);
		
		// btn_cz starts with the "删除" label and switches to "取消" while deleteMode is on. Both
		// action buttons start visible, and later tab changes set their visibility.
		btn_cz = new TextView(mContext);
		btn_cz.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
		params = new LayoutParams(Tools.cWH(102, 163), Tools.cWH(32, 51));
		params.setMargins(Tools.cX(600, 920), Tools.cWH(15, 28), 0, 0);
		btn_cz.setLayoutParams(params);
		btn_cz.setText("删除");
		btn_cz.setTextColor(Color.rgb(250, 247, 232));
		btn_cz.setGravity(Gravity.CENTER);
		layout.addView(btn_cz);
		btn_cz.setOnTouchListener(this);
		btn_cz.setOnClickListener(this);
		
		btn_del = new TextView(mContext);
		btn_del.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
		params = new LayoutParams(Tools.cWH(102, 163), Tools.cWH(32, 51));
		params.setMargins(Tools.cX(720, 1100), Tools.cWH(15, 28), 0, 0);
		btn_del.setLayoutParams(params);
		btn_del.setText("删除");
		btn_del.setTextColor(Color.rgb(250, 247, 232));
		btn_del.setGravity(Gravity.CENTER);
		layout.addView(btn_del);
		btn_del.setOnTouchListener(this);
		btn_del.setOnClickListener(this);
		
		text1 = new TextView(mContext);
		params = new LayoutParams(Tools.cWH(114, 182), Tools.cWH(31, 50));
		params.setMargins(Tools.cX(210, 350), Tools.cWH(70, 120), 0, 0);
		text1.setPadding(Tools.cWH(5, 8), 0, 0, 0);
		text1.setLayoutParams(params);
		text1.setTextColor(Color.rgb(0, 0, 0));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		text1.setGravity(Gravity.CENTER);
		text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
		text1.setText("个人信息");
		layout.addView(text1);
		
		// text2 starts with the selected background, matching the initial page of 1.
		text2 = new TextView(mContext);
		params = new LayoutParams(Tools.cWH(114, 182), Tools.cWH(31, 50));
		params.setMargins(Tools.cX(350, 550), Tools.cWH(70, 120), 0, 0);
		text2.setPadding(Tools.cWH(5, 8), 0, 0, 0);
		text2.setLayoutParams(params);
		text2.setTextColor(Color.rgb(0, 0, 0));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		text2.setGravity(Gravity.CENTER);
		text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
		text2.setText("下载管理");
		layout.addView(text2);
		
		text3 = new TextView(mContext);
		params = new LayoutParams(Tools.cWH(114, 182), Tools.cWH(31, 50));
		params.setMargins(Tools.cX(490, 750), Tools.cWH(70, 120), 0, 0);
		text3.setPadding(Tools.cWH(5, 8), 0, 0, 0);
		text3.setLayoutParams(params);
		text3.setTextColor(Color.rgb(0, 0, 0));
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		text3.setGravity(Gravity.CENTER);
		text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
		text3.setText("我的最爱");
		layout.addView(text3);
		
		// Added last, so the pager draws above the earlier views, offset down by its top margin so
		// it starts below the tab row.
		vp = new ViewPager(mContext);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins( Tools.cX(0, 0),  Tools.cWH(101, 180), 0, 0);
		vp.setLayoutParams(params);
		layout.addView(vp);
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setViews() {
		
		FragmentPage1 p1 = new FragmentPage1();
		FragmentPage2 p2 = new FragmentPage2();
		FragmentPage3 p3 = new FragmentPage3();
		
		list.add(p1);
		list.add(p2);
		list.add(p3);
		
		fadapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), vp, list);
		fadapter.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {
				System.out.println("Extra...i: " + i);
				page = i;
				switch (i) {
				case 0:
					MyApplication.soundManager.soundPlay(0);
					text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
					text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
					text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
					btn_cz.setVisibility(View.GONE);
					btn_del.setVisibility(View.GONE);
					break;

				case 1:
					MyApplication.soundManager.soundPlay(0);
					text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
					text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
					text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
					btn_cz.setVisibility(View.VISIBLE);
					btn_del.setVisibility(View.GONE);
					// Restores the button state that deleteMode recorded when this page was last left.
					if(!deleteMode){
						btn_del.setVisibility(View.GONE);
						btn_cz.setText("删除");
					}else{
						btn_del.setVisibility(View.VISIBLE);
						btn_cz.setText("取消");
					}
					break;
				// Favourites are re-read from dao each time this page is selected; isFav then
				// makes onResume refresh them as well.
				case 2:
					MyApplication.soundManager.soundPlay(0);
					text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
					text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
					text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
					btn_cz.setVisibility(View.GONE);
					btn_del.setVisibility(View.GONE);
					((FragmentPage3)list.get(2)).getAdapter().setSongList(dao.getFavSong());
					((FragmentPage3)list.get(2)).getAdapter().notifyDataSetChanged();
					isFav = true;
					break;
				}
			}
		});
		
		// Opens on the downloads page because page is still 1 here.
		vp.setCurrentItem(page);
		
	}

	@Override
	protected void setListeners() {
		// The three buttons already had this listener set in findViews, so setting it again
		// changes nothing. The tab labels get their listener only here.
		ib_back.setOnClickListener(this);
		btn_cz.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("--onResume--");
		MyApplication.startSound(this);
		
		//查询下载数据
		songList.clear();
		// A new Dao is made on every resume. The download list is reloaded here so records changed
		// elsewhere are picked up, and handed to the downloads page once its adapter exists.
		dao = new Dao(mContext);
		songList.addAll(dao.getDOWNSong());
		OutLineAdapter adapter=((FragmentPage2)list.get(1)).getAdapter();
		if(adapter!=null){
			adapter.setSongList(songList);
			adapter.notifyDataSetChanged();
		}
		// Skipped until the favourites page has been shown once, so the favourites adapter is only
		// touched after that.
		if(isFav){
			((FragmentPage3)list.get(2)).getAdapter().setSongList(dao.getFavSong());
			((FragmentPage3)list.get(2)).getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("--onPause--");
		// Pairs with MyApplication.startSound in onResume, so the sound starts and pauses with the
		// activity's foreground state.
		MyApplication.pauseSound(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Dispatches on which view was clicked. Only the back button plays sound 1 and closes the
		// activity.
		if(v.equals(ib_back)){
			MyApplication.soundManager.soundPlay(1);
			finish();
		}else if(v.equals(btn_cz)){
			MyApplication.soundManager.soundPlay(0);
			// type is the int form of deleteMode (1 on, 0 off) and is passed to the downloads
			// adapter, which then redraws in the matching mode.
			if(!deleteMode){
				type = 1;
				deleteMode = true;
				btn_del.setVisibility(View.VISIBLE);
				btn_cz.setText("取消");
			}else{
				type = 0;
				deleteMode = false;
				btn_del.setVisibility(View.GONE);
				btn_cz.setText("删除");
			}
			((FragmentPage2)list.get(1)).getAdapter().setType(type);
			((FragmentPage2)list.get(1)).getAdapter().notifyDataSetChanged();
		}else if(v.equals(btn_del)){
			MyApplication.soundManager.soundPlay(0);
			// The selection is copied into a field because the dialog's button handler runs later
			// and reads this copy. An empty selection only shows a toast and opens no dialog.
			selectedSongs.clear();
			selectedSongs.addAll(((FragmentPage2)list.get(1)).getAdapter().getSelectedSongs());
			if(selectedSongs.size()==0){
				Tools.showToast(mContext, "请选择删除的数据");
			}else{
				new AlertDialog.Builder(mContext).setTitle("温馨提示！").setMessage("您确定要删除下载文件吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For each selected song, its records are removed by conid from the
						// download, play and favourite data (the favourite call takes it as a
						// string). The file is then deleted at the SD path plus
						// "/qinbao/guliguli/" plus the name Tools.fileName derives from the play
						// URL; for example, a name of "a.mp4" gives "<sd>/qinbao/guliguli/a.mp4".
						for(int i=0;i<selectedSongs.size();i++){
							dao.deleteDOWNSong(selectedSongs.get(i).getConid());
							dao.deletePlaySong(selectedSongs.get(i).getConid());
							dao.deleteFav(""+selectedSongs.get(i).getConid());
							//删除下载文件
							String path = selectedSongs.get(i).getPlayurl();
							String videoFolder = Tools.getSDPath() + "/qinbao/guliguli";
							String videoFilePath = videoFolder + "/" + Tools.fileName(path);
							Tools.delFile(videoFilePath);
						}
						// After deleting, the download list is reloaded from the database and the
						// page leaves delete mode. type, deleteMode and the buttons are reset together
						// so they stay in step.
						songList.clear();
						songList.addAll(dao.getDOWNSong());
						OutLineAdapter adapter=((FragmentPage2)list.get(1)).getAdapter();
						adapter.setSongList(songList);
						type = 0;
						adapter.setType(type);
						deleteMode = false;
						btn_del.setVisibility(View.GONE);
						btn_cz.setText("删除");
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancelling only closes the dialog; deleteMode, type and the adapter's
					// selection are left unchanged.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}else if(v.equals(text1)){
			// The three tab branches mirror cases 0, 1 and 2 of the page-selected callback; the
			// tab being tapped gets UserAnSel.png and the others get UserAnNor.png.
			MyApplication.soundManager.soundPlay(0);
			text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
			text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			vp.setCurrentItem(0);
			btn_cz.setVisibility(View.GONE);
			btn_del.setVisibility(View.GONE);
		}else if(v.equals(text2)){
			MyApplication.soundManager.soundPlay(0);
			text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
			text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			vp.setCurrentItem(1);
			btn_cz.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.GONE);
			if(!deleteMode){
				btn_del.setVisibility(View.GONE);
				btn_cz.setText("删除");
			}else{
				btn_del.setVisibility(View.VISIBLE);
				btn_cz.setText("取消");
			}
		}else if(v.equals(text3)){
			MyApplication.soundManager.soundPlay(0);
			text1.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			text2.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			text3.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
			vp.setCurrentItem(2);
			btn_cz.setVisibility(View.GONE);
			btn_del.setVisibility(View.GONE);
			((FragmentPage3)list.get(2)).getAdapter().setSongList(dao.getFavSong());
			((FragmentPage3)list.get(2)).getAdapter().notifyDataSetChanged();
			isFav = true;
		}
	}
	
	/**
	 * Mirrors deleteMode as the value given to the downloads adapter's setType.
	 */
	int type;
	/**
	 * Snapshot of the downloads adapter's selection, taken when btn_del is clicked and read by the
	 * confirm handler.
	 */
	List<SongEntity> selectedSongs = new ArrayList<SongEntity>();

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The back button shows BackHover.png for any touch event other than ACTION_UP and returns
		// to Back.png on ACTION_UP.
		if(v.equals(ib_back)){
			if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Back.png",false));
			}else{
				v.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/BackHover.png",false));
			}
		}
		// The two action buttons use the same press effect with the UserAnSel.png and
		// UserAnNor.png backgrounds.
		if(v.equals(btn_cz)||v.equals(btn_del)){
			if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnNor.png",false));
			}else{
				v.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/UserAnSel.png",false));
			}
		}
		// Returning false leaves the event unconsumed, so the view's own handling continues and
		// onClick still fires after the press effect.
		return false;
	}
}
