/*
 * Runs a first-launch guide of PageCount full-screen image pages in a ViewPager, with a row of dot
 * indicators that tracks the selected page. setViews builds each page once from the asset images
 * and keeps it in viewList, which the PagerAdapter attaches and detaches by position. The last
 * page carries an enter button that plays sound 1, closes the "init" flag and opens MainActivity.
 * findViews must run before setViews, because setViews fills viewPager and lin_flow.
 */
package com.drabedex.android.guli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabedex.android.guli.util.SoundManager;
import com.drabedex.android.guli.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pager shown on first launch; its last page has a button that leads to MainActivity.
 */
public class InitActivity extends AbsCommonActivity {
	/**
	 * Sets both the number of pages built and the number of dots; asset names run from pic1.png to
	 * picN.png, so pic1.png to pic5.png with the value 5.
	 */
	int PageCount = 5;
	Context mContext;
	ViewPager viewPager;
	LinearLayout lin_flow;
	boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_init);
		mContext = this;
		// When getIsNew is true the guide is built; otherwise the "init" flag is closed and the
		// app goes straight to MainActivity.
		if(Tools.getIsNew(mContext, "init")){
		findViews();
		setViews();
		setListeners();
		}else{

			Tools.closeNew(mContext, "init");
			 Intent intent = new Intent (mContext,MainActivity.class);
			 startActivity(intent);
			 finish();
		}
	}

	@Override
	protected void findViews() {
		viewPager = (ViewPager) this.findViewById(R.id.pager);
		lin_flow = (LinearLayout) findViewById(R.id.lin_flow);
	}

	List<View> viewList = new ArrayList<View>();
	RelativeLayout.LayoutParams params;

	@Override
	protected void setViews() {
		// Cleared first so a repeated call rebuilds the pages instead of adding a second set to
		// the list the adapter reads.
		viewList.clear();
		for (int i = 0; i < PageCount; i++) {
			RelativeLayout layout = new RelativeLayout(this);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(params);

			ImageView iv = new ImageView(mContext);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			iv.setLayoutParams(params);
			iv.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/pic"
					+ (i + 1) + ".png", false));
			layout.addView(iv);

			// With PageCount 5 this is index 4, the fifth page, showing pic5.png.
			if (i == PageCount - 1) {
				Button enterButton = new Button(this);

				enterButton.setBackgroundDrawable(Tools.getDrawableFromAssets(
						"Common/Kan.png", true));
				params = new RelativeLayout.LayoutParams(
						Tools.cWH(371, 594), Tools.cWH(77, 123));
				params.setMargins(Tools.cX(215, 344), Tools.cWH(340,
						504), 0, 0);

				enterButton.setLayoutParams(params);
				layout.addView(enterButton);

				enterButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						SoundManager soundManager = MyApplication.soundManager;
						soundManager.soundPlay(1);
						Tools.closeNew(mContext, "init");
						 Intent intent = new Intent (mContext,MainActivity.class);
						 startActivity(intent);
						 finish();

					}
				});

			}
			viewList.add(layout);
		}
		// The adapter reads viewList, so it is attached only after the loop has filled the list.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				setCurPage(position);
			}
		});
		// The listener is attached after setCurrentItem(0), so this direct call draws the first
		// row of dots.
		setCurPage(0);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	/**
	 * Rebuilds every dot on each call. A page equal to PageCount wraps to 0, and a negative page
	 * wraps to the last index, so -1 becomes 4 with 5 pages. Any other value outside 0 to
	 * PageCount-1 lights no dot.
	 */
	public void setCurPage(int page) {
		lin_flow.removeAllViews();
		System.out.println(page);
		if (page == PageCount) {
			page = 0;
		}
		if (page < 0) {
			page = PageCount - 1;
		}
		if (PageCount > 0) {
			for (int i = 0; i < PageCount; i++) {
				ImageView imgCur = new ImageView(mContext);
				imgCur.setBackgroundResource(R.drawable.slioff);
				// The id equals the loop index, so the check below lights only the dot whose index
				// equals page.
				imgCur.setId(i);
				if (imgCur.getId() == page)
					imgCur.setBackgroundResource(R.drawable.slion);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 15, 5, 15);
				imgCur.setLayoutParams(lp);

				lin_flow.addView(imgCur);
			}
		}
	}

	/**
	 * The page views live in viewList for the whole activity, so instantiateItem re-adds the same
	 * object and destroyItem only detaches it. isViewFromObject can compare by identity because
	 * the view itself is the returned key.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		public int getCount() {
			return viewList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(viewList.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
}
