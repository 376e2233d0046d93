/*
 * Loads the signed-in user's purchase list and shows it in a RecyclerView. When a network is
 * connected, a worker thread posts the stored uid and password as a JSON body through ApiRequest
 * and parses the reply into a Recordbean. It hands the outcome to handler, which runs on the main
 * thread and either binds a RecordAdapter or shows a failure toast. Both outcomes hide the loading
 * bar that is shown before the thread starts.
 */
package com.drabedex.android.guli.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.RecordAdapter;
import com.drabedex.android.guli.domain.Recordbean;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.ApiClient;
import com.drabedex.android.guli.proguard.ApiException;
import com.drabedex.android.guli.proguard.ApiRequest;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.NetworkUtil;
import com.drabedex.android.guli.proguard.RequestParams;
import com.drabedex.android.guli.proguard.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseRecord extends BaseActivity {
	RelativeLayout contentLayout;
	ProgressBar loadingBar;
	RecyclerView recordList;
	ImageView backImage;
	private Context context;
	Recordbean record;
	/**
	 * Written by the worker thread; record is assigned before the message is sent, so
	 * handleMessage reads the parsed value.
	 */
	ApiResponse response;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_record);
		context = this;
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		// All loading starts here; initData adds nothing beyond the base class.
		super.initViews();
		backImage=(ImageView) findViewById(R.id.imageView);
		loadingBar=(ProgressBar) findViewById(R.id.probar_record);
		recordList=(RecyclerView) findViewById(R.id.recyclew_record);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AppUtils.readUserInfo(context);
		if (NetworkUtil.isConnected(context)) {
			loadingBar.setVisibility(View.VISIBLE);
			// The request runs off the main thread, and views are touched only through handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					UserEntity userEntity = AppUtils.readUserInfo(context);
					if (userEntity != null && !userEntity.equals("")) {
						String uid = String.valueOf(userEntity.getUid());
						String password = userEntity.getPassword();
						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", uid);
						map.put("password", password);
						Gson gson = new GsonBuilder().create();
						String json = gson.toJson(map);
						RequestParams requestHeader = new RequestParams();
						requestHeader.setBody(json);
						String clientUrl =  context.getString(R.string.client_url1);
						ApiClient apiRequest = new ApiRequest(clientUrl,
								"YOUR_APP_ID", "YOUR_APP_ID", context,true);
						try {
							response = apiRequest.post(requestHeader);
							if (response != null) {
								String body = response.getBody();
								record = GsonProvider.getGson().fromJson(body, Recordbean.class);
								// 处理UI
								Message message = Message.obtain();
								// 1 is sent only when both the parsed record and its data are
								// present, so case 1 below can dereference them; a reply without
								// data counts as failure, 2.
								message.what = record != null && record.getData() != null ? 1 : 2;
								handler.sendMessage(message);
							}
						} catch (ApiException e) {
							e.printStackTrace();
							// 处理UI
							Message message = Message.obtain();
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		} else {
			AppUtils.showToast("请检查网络是否连接", context);
		}
	}

	@Override
	protected void initData() {
		super.initData();
	}
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Recordbean.DataBean.BuyListBean> list = record.getData().getBuy_list();
				LinearLayoutManager layoutManager = new LinearLayoutManager(context);
				recordList.setLayoutManager(layoutManager);
				RecordAdapter adapter = new RecordAdapter(context, list);
				recordList.setAdapter(adapter);
				loadingBar.setVisibility(View.GONE);
				break;
			// Reached on an ApiException or on a reply with no usable data.
			case 2:
				AppUtils.showToast("读取数据失败", context);
				loadingBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};
	
}
