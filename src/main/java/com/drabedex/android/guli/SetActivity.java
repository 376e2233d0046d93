/*
 * Builds a settings screen entirely in code: a black root layout with stacked background images, a
 * title bar with a back button, and a scroll area holding two checkbox toggles (background music,
 * key sound) above a five-row table. Each toggle reads its current state from a Tools getter,
 * swaps its image and then writes the opposite state back, so the stored preference is the single
 * source of truth. The sleep row opens a bottom dialog that is built once and reused, whose four
 * options store a duration and mark the chosen one. Background sound is started in onResume and
 * paused in onPause.
 */
package com.drabedex.android.guli;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabedex.android.guli.activity.AboutActivity;
import com.drabedex.android.guli.activity.ConversationDetailActivity;
import com.drabedex.android.guli.util.BasicItem;
import com.drabedex.android.guli.util.SoundManager;
import com.drabedex.android.guli.util.Tools;
import com.drabedex.android.guli.view.UITableView;
import com.drabedex.android.guli.view.UITableView.ClickListener;
import com.umeng.message.PushAgent;

/**
 * Acts as its own touch and click listener, so onClick and onTouch must tell views apart by
 * identity against the fields below.
 */
public class SetActivity extends AbsCommonActivity implements OnTouchListener,OnClickListener{
	UITableView tableView;
	/**
	 * Created lazily on the first tap of the sleep row and kept for later taps; null until then.
	 */
	Dialog dialog;
	TextView keySoundLabel;
	private ImageView keySoundCheckBox;
	private ImageView musicCheckBox;
	TextView musicLabel;
	TextView title_tv;
	private ImageView backButton;
	/**
	 * Check marks inside the sleep dialog, assigned only when the dialog is first built, so they
	 * stay null until the sleep row is tapped once.
	 */
	ImageView one_iv;
	ImageView two_iv;
	ImageView three_iv;
	ImageView four_iv;
	Context mContext;
	private RelativeLayout layout;
	/**
	 * Shared scratch field, reassigned for every child in findViews; each view keeps the instance
	 * it was given, so reuse is harmless as long as a fresh one is made before each
	 * setLayoutParams.
	 */
	private RelativeLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The root layout must exist before findViews runs, because every view it builds is added
		// to this layout.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		// Assigned before findViews, which passes mContext to every view constructor.
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// Order matters: findViews creates tableView, which setViews then fills and commits.
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		// Children of a RelativeLayout are drawn in the order they are added, so the two
		// full-screen backgrounds go first and sit under everything else.
		ImageView imageview1 = new ImageView(mContext);
		imageview1.setBackgroundDrawable(Tools.backgroundImg);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageview1.setLayoutParams(params);
		layout.addView(imageview1);
		ImageView imageview5 = new ImageView(mContext);
		imageview5.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/CenterBg.png", false));
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageview5.setLayoutParams(params);
		layout.addView(imageview5);
		ImageView imageview3 = new ImageView(mContext);
		imageview3.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/TopBg.png", false));
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Tools.cWH(65, 104));
		imageview3.setLayoutParams(params);
		layout.addView(imageview3);
		backButton = new ImageView(mContext);
		backButton.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Back.png", false));
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(67, 107), Tools.cWH(41, 65));
		params.setMargins(Tools.cX(10, 40), Tools.cWH(10, 16), 0, 0);
		backButton.setLayoutParams(params);
		layout.addView(backButton);
		backButton.setOnTouchListener(this);
		backButton.setOnClickListener(this);
		ImageView imageview4 = new ImageView(mContext);
		imageview4.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Logo.png", true));
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(105, 160), Tools.cWH(50, 78));
		params.setMargins(Tools.cX(90, 160), Tools.cWH(0, 5), 0, 0);
		imageview4.setLayoutParams(params);
		layout.addView(imageview4);

		title_tv = new TextView(mContext);
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(114, 182), Tools.cWH(31, 50));
		params.setMargins(Tools.cX(208, 334), Tools.cWH(15, 28),
				0, 0);
		title_tv.setPadding(Tools.cWH(5, 8), 0, 0, 0);
		title_tv.setLayoutParams(params);
		title_tv.setTextColor(Color.rgb(250, 247, 232));
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(18, 30));
		title_tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		title_tv
				.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/TitleBg.png", false));
		title_tv.setText("设置");
		layout.addView(title_tv);
		
		ScrollView scrollView = new ScrollView(mContext);
		scrollView.setScrollbarFadingEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Top margin pushes the scroll area below the title bar built above.
		params.setMargins(0, Tools.cWH(61, 104), 0, 0);
		scrollView.setLayoutParams(params);
		layout.addView(scrollView);
		RelativeLayout relayout = new RelativeLayout(mContext);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relayout.setLayoutParams(params);
		scrollView.addView(relayout);
		
		musicCheckBox = new ImageView(mContext);
		// Initial checkbox image reflects the stored music preference; onClick later flips both
		// the image and the preference together.
		if (Tools.getIsSound(mContext)) {
			musicCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbOn.png", true));
		} else {
			musicCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbNor.png", true));
		}
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(26, 73), Tools.cWH(22, 70));
		params.setMargins(Tools.cX(260, 400), Tools.cWH(31, 30), 0, 0);
		musicCheckBox.setLayoutParams(params);
		musicCheckBox.setOnClickListener(this);
		relayout.addView(musicCheckBox);
		musicLabel = new TextView(mContext);
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(110, 150), Tools.cWH(30, 40));
		params.setMargins(Tools.cX(290, 480), Tools.cWH(28, 40), 0, 0);
		musicLabel.setLayoutParams(params);
		musicLabel.setTextColor(Color.rgb(0, 0, 0));
		musicLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(22, 32));
		musicLabel.setGravity(Gravity.LEFT);
		musicLabel.setText("背景音乐");
		musicLabel.setOnClickListener(this);
		relayout.addView(musicLabel);

		keySoundCheckBox = new ImageView(mContext);
		if (Tools.getIsAnSound(mContext)) {
			keySoundCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbOn.png", true));
		} else {
			keySoundCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbNor.png", true));
		}
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(26, 73), Tools.cWH(22, 70));
		params.setMargins(Tools.cX(430, 700), Tools.cWH(31, 30), 0, 0);
		keySoundCheckBox.setLayoutParams(params);
		keySoundCheckBox.setOnClickListener(this);
		relayout.addView(keySoundCheckBox);
		keySoundLabel = new TextView(mContext);
		params = new RelativeLayout.LayoutParams(
				Tools.cWH(110, 150), Tools.cWH(30, 40));
		params.setMargins(Tools.cX(460, 780), Tools.cWH(28, 40), 0, 0);
		keySoundLabel.setLayoutParams(params);
		keySoundLabel.setTextColor(Color.rgb(0, 0, 0));
		keySoundLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(22, 32));
		keySoundLabel.setGravity(Gravity.LEFT);
		keySoundLabel.setText("按键音");
		keySoundLabel.setOnClickListener(this);
		relayout.addView(keySoundLabel);

		// 实例化UITableView
		tableView = new UITableView(mContext, null);
		// Placed below the two checkbox rows via its top margin, inside the same scrolling layout.
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(Tools.cX(0, 0), Tools.cWH(75, 120),
				Tools.cX(0, 0), 0);
		tableView.setLayoutParams(params);
		relayout.addView(tableView);
	}

	@Override
	protected void setViews() {
		// 设置根监听器
		tableView.setClickListener(new CustomClickListener());

		createList();
		// 编译，开始渲染视图
		tableView.commit();
	}

	/**
	 * 构建UITableView列表
	 */
	private void createList() {
		// Rows are added in a fixed order, and that order is the index CustomClickListener
		// receives: 0 3G, 1 notification, 2 sleep, 3 about, 4 feedback. Reordering these calls
		// changes which branch each row triggers.
		BasicItem item3G = new BasicItem("允许3G网络下载");
		// The drawables here are chosen opposite to the notification row: a true 3G setting shows
		// woff and false shows won.
		if (Tools.getIS3G(mContext)) {
			item3G.setmRightDrawable(R.drawable.woff);
		} else {
			item3G.setmRightDrawable(R.drawable.won);
		}
		item3G.setSubtitle("开启后，将允许在3G网络环境下载视频");
		tableView.addBasicItem(item3G);

		BasicItem itemNotification = new BasicItem("消息通知");
		if (Tools.getIsNotification(mContext)) {
			itemNotification.setmRightDrawable(R.drawable.won);
		} else {
			itemNotification.setmRightDrawable(R.drawable.woff);
		}
		itemNotification.setSubtitle("关闭后不能接收消息通知");
		tableView.addBasicItem(itemNotification);
		
		BasicItem itemSleep = new BasicItem("睡眠时间");
		tableView.addBasicItem(itemSleep);

		BasicItem itemAbout = new BasicItem("关于我们");
		tableView.addBasicItem(itemAbout);
		BasicItem itemFeedback = new BasicItem("意见反馈");
		tableView.addBasicItem(itemFeedback);

	}

	@Override
	protected void setListeners() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("--onResume--");
		// Paired with pauseSound in onPause so background audio runs only while this screen is in
		// the foreground.
		MyApplication.startSound(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("--onPause--");
		MyApplication.pauseSound(this);
	}

	/**
	 * Receives the row index from UITableView; any index outside 0 to 4 falls to the empty
	 * default.
	 */
	private class CustomClickListener implements ClickListener {

		// 点击时返回id号，5个列表项依次为0-4
		@Override
		public void onClick(int index) {
			// 播放音效
			SoundManager.soundPlay(0);
			// Looks up the row's right-hand image by the tag "chevron" plus the index, for example
			// "chevron1" for the notification row. Rows 2 to 4 fetch it but do not use it.
			ImageView iv = (ImageView) tableView
					.findViewWithTag("chevron" + index);
			switch (index) {
			case 0:
				// The image is set before the preference is written, so the new image is chosen
				// from the old state: when 3G is currently on, won is shown and the setting is
				// then closed.
				if (Tools.getIS3G(mContext)) {
					iv.setImageResource(R.drawable.won);
					Tools.close3G(mContext);
				} else {
					iv.setImageResource(R.drawable.woff);
					Tools.open3G(mContext);
				}
				break;
			case 1:
				if (Tools.getIsNotification(mContext)) {
					iv.setImageResource(R.drawable.woff);
					Tools.closeNotification(mContext);
					// Besides the local preference, the push agent is disabled or enabled to
					// match, so the stored flag and the push service move together.
					PushAgent.getInstance(mContext).disable();// 设置友盟消息通知
				} else {
					iv.setImageResource(R.drawable.won);
					Tools.openNotification(mContext);
					PushAgent.getInstance(mContext).enable();// 设置友盟消息通知
				}
				break;
			case 2:
				// First tap builds the dialog, wires its close button and four option rows, and
				// caches the four check images; later taps only show it again.
				if (dialog == null) {
					dialog = new Dialog(mContext, R.style.AnimBottomStyle);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(R.layout.create_time_dialog);
					dialog.show();
					dialog.findViewById(R.id.dismiss_dialog_iv)
							.setOnClickListener(close);
					dialog.findViewById(R.id.one_layout).setOnClickListener(
							one);
					dialog.findViewById(R.id.two_layout).setOnClickListener(
							two);
					dialog.findViewById(R.id.three_layout).setOnClickListener(
							three);
					dialog.findViewById(R.id.four_layout).setOnClickListener(
							four);
					one_iv = (ImageView) dialog.findViewById(R.id.one_iv);
					two_iv = (ImageView) dialog.findViewById(R.id.two_iv);
					three_iv = (ImageView) dialog.findViewById(R.id.three_iv);
					four_iv = (ImageView) dialog.findViewById(R.id.four_iv);
				} else {
					dialog.show();
				}
				// The stored sleep value decides which check mark is visible, for example 30 * 60
				// = 1800 shows only two_iv. A value matching none of the four cases leaves the
				// visibilities as they were.
				int distanct = Tools.distanctSleep(mContext);
				switch (distanct) {
				case 20 * 60:
					one_iv.setVisibility(View.VISIBLE);
					two_iv.setVisibility(View.GONE);
					three_iv.setVisibility(View.GONE);
					four_iv.setVisibility(View.GONE);
					break;
				case 30 * 60:
					one_iv.setVisibility(View.GONE);
					two_iv.setVisibility(View.VISIBLE);
					three_iv.setVisibility(View.GONE);
					four_iv.setVisibility(View.GONE);
					break;
				case 45 * 60:
					one_iv.setVisibility(View.GONE);
					two_iv.setVisibility(View.GONE);
					three_iv.setVisibility(View.VISIBLE);
					four_iv.setVisibility(View.GONE);
					break;
				case 60 * 60:
					one_iv.setVisibility(View.GONE);
					two_iv.setVisibility(View.GONE);
					three_iv.setVisibility(View.GONE);
					four_iv.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case 3:
				Intent intent = new Intent(mContext, AboutActivity.class);
				startActivity(intent);
				break;
				
			case 4:
				// The default conversation's id is read before the welcome info is removed, then
				// passed to the detail screen under the extra key "conversation_id".
				String id = agent.getDefaultConversation().getId();
				agent.removeWelcomeInfo();
				Intent detailIntent = new Intent(mContext,
						ConversationDetailActivity.class);
				detailIntent.putExtra("conversation_id", id);
				startActivity(detailIntent);
				break;
			default:

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click here plays sound 0 index 1, distinct from the sound 0 played for table rows.
		SoundManager.soundPlay(1);
		// Back finishes only this activity; the text labels and checkboxes share branches so
		// tapping either one toggles the same setting.
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(keySoundLabel) || v.equals(keySoundCheckBox)) {
			if (Tools.getIsAnSound(mContext)) {
				keySoundCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbNor.png", true));
				Tools.closeAnSound(mContext);
			} else {
				keySoundCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbOn.png", true));
				Tools.openAnSound(mContext);
			}
		} else if (v.equals(musicLabel) || v.equals(musicCheckBox)) {
			if (Tools.getIsSound(mContext)) {
				musicCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbNor.png", true));
				// Playback is paused before the music flag is cleared, and on the other path the
				// flag is set before playback starts.
				MyApplication.pauseSound(mContext);
				Tools.closeSound(mContext);
			} else {
				musicCheckBox.setBackgroundDrawable(Tools.getDrawableFromAssets("Common/SetCbOn.png", true));
				Tools.openSound(mContext);
				MyApplication.startSound(mContext);
			}
		} 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the back button image: ACTION_UP restores the normal image and every other action
		// shows the hover image.
		if (v.equals(backButton)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/Back.png", false));
			} else {
				v.setBackgroundDrawable(Tools.getDrawableFromAssets("SubCatePage/BackHover.png", false));
			}
		}
		// Returning false leaves the event unconsumed, so the click listener on the back button
		// still fires after the touch.
		return false;
	}

	/**
	 * Closes the sleep dialog without changing the stored duration.
	 */
	public OnClickListener close = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null)
				dialog.cancel();
		}
	};

	/**
	 * Each of these four listeners shows only its own check mark, stores its duration (20, 30, 45
	 * or 60 times 60) and cancels the dialog; the check images are non-null here because these
	 * listeners are only attached after the dialog has been built.
	 */
	public OnClickListener one = new OnClickListener() {

		@Override
		public void onClick(View v) {
			one_iv.setVisibility(View.VISIBLE);
			two_iv.setVisibility(View.GONE);
			three_iv.setVisibility(View.GONE);
			four_iv.setVisibility(View.GONE);
			Tools.distanctSleepSet(mContext, 20 * 60);
			if (dialog != null)
				dialog.cancel();
		}
	};
	public OnClickListener two = new OnClickListener() {

		@Override
		public void onClick(View v) {
			one_iv.setVisibility(View.GONE);
			two_iv.setVisibility(View.VISIBLE);
			three_iv.setVisibility(View.GONE);
			four_iv.setVisibility(View.GONE);
			Tools.distanctSleepSet(mContext, 30 * 60);
			if (dialog != null)
				dialog.cancel();
		}
	};
	public OnClickListener three = new OnClickListener() {

		@Override
		public void onClick(View v) {
			one_iv.setVisibility(View.GONE);
			two_iv.setVisibility(View.GONE);
			three_iv.setVisibility(View.VISIBLE);
			four_iv.setVisibility(View.GONE);
			Tools.distanctSleepSet(mContext, 45 * 60);
			if (dialog != null)
				dialog.cancel();
		}
	};
	public OnClickListener four = new OnClickListener() {

		@Override
		public void onClick(View v) {
			one_iv.setVisibility(View.GONE);
			two_iv.setVisibility(View.GONE);
			three_iv.setVisibility(View.GONE);
			four_iv.setVisibility(View.VISIBLE);
			Tools.distanctSleepSet(mContext, 60 * 60);
			if (dialog != null)
				dialog.cancel();
		}
	};

}
