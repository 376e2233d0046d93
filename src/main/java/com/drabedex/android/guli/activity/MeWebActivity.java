/*
 * Shows a web page in an embedded WebView, taking the header text and the address from the
 * launching Intent's "title" and "loadURL" extras. onCreate looks up the views, and initData then
 * configures the WebView, starts the load and shows a progress dialog that the page-finished
 * callback dismisses. A connectivity check through NetworkUtil decides whether the WebView or the
 * message layout with its reset button is visible, both at start and after each page finishes. The
 * back key steps through the WebView history before closing the screen. Downloads and links with
 * the pay prefix are handed to other apps through ACTION_VIEW intents.
 */
package com.drabedex.android.guli.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.NetworkUtil;

public class MeWebActivity extends BaseActivity {

	TextView titleView;
	ImageView backImg;
	Button resetBtn;
	LinearLayout msgLayout;
	String title = "";
	/**
	 * Both defaults are overwritten in onCreate by getStringExtra, which yields null when the
	 * launching Intent lacks that extra.
	 */
	String loadUrl ="";
	Context context;
	private WebView webView = null;
	/**
	 * Created in initData just after the first load starts and dismissed in onPageFinished; it
	 * stays null if the layout has no webView.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_web);
		title = getIntent().getStringExtra("title");
		loadUrl = getIntent().getStringExtra("loadURL");
		context = this;
		// The order matters: initData and initListeners use the views that initViews looks up.
		initViews();
		initData();
		initListeners();
	}

	@Override
	public void initViews() {
		webView = (WebView) findViewById(R.id.webView);
		titleView = (TextView) findViewById(R.id.tv_title);
		backImg = (ImageView) findViewById(R.id.back_img);
		msgLayout = (LinearLayout) findViewById(R.id.lin_msg);
		resetBtn = (Button) findViewById(R.id.btn_reset);
	}

	@Override
	public void initData() {
		// When the layout has no webView, all WebView configuration, the load and the progress
		// dialog are skipped.
		if (webView != null) {
			WebSettings webSettings = webView.getSettings();
			// 设置webview支持JavaScript，WebView默认的情况是不支持JavaScript。
			// 通过设置WebView的一个属性，就可以让网页JavaScript生效，这是最简单和最基本的一个设置JavaScript的办法。
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true); // 设置支持缩放
			webSettings.setAllowFileAccess(true); // 设置可以访问本地文件
			webSettings.setBuiltInZoomControls(true); // 使用内置缩放控件
			webView.setDownloadListener(new ViewDownloadListener());
			// 设置应在webview上打开，而不是应用程序的默认浏览器
			webView.setWebViewClient(new WebViewClient() {
				//page开始时
				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				//page结束时
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// onPageFinished can fire for each navigation, so the dialog is dismissed only
					// while it is still showing.
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					// A page that finishes while connected restores the WebView and hides the
					// offline message that initData may have shown; when offline, nothing changes
					// here.
					if (isNetworkAvailable()) {
						Log.e("=======", "=====0=11====");
						webView.setVisibility(View.VISIBLE);
						msgLayout.setVisibility(View.GONE); 
					}
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 如果 URL 以“weixin://”开头，则使用其他程序打开它（微信支付）
					if (url.startsWith("weixin://wap/pay?")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							AppUtils.showToast("微信未安装，请安装，再试!", context);
						}
						return true;
					}
					// Every other URL keeps the default WebViewClient behaviour.
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
				}
				
				
			});
			// 对网页的访问，需要调用WebView的loadUrl()方法就可以实现。
			webView.loadUrl(loadUrl);
			
			// The dialog is shown after loading has started and is closed by onPageFinished.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载中...");  
			progressDialog.show();
			webView.reload();
		}
		backImg.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		// This check runs after the load has started, so with no connection the WebView is hidden
		// behind msgLayout until the reset button or a later finished page shows it again.
		if (!isNetworkAvailable()) {
			Log.e("=======", "=====0=00====");
			webView.setVisibility(View.GONE);
			msgLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initListeners() {
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closePage();
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reloads and shows the WebView at once; connectivity is checked again only when
				// the page finishes.
				webView.reload();
				webView.setVisibility(View.VISIBLE);
				msgLayout.setVisibility(View.GONE);   
			}
		});
	}
	private boolean isNetworkAvailable() {
		return NetworkUtil.isConnected(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and only on the first page does it close the
		// activity; in that case the key also goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 这里非常重要的，如果不加，按back返回的话，返回的不是上二级页面，而是直接退出本应用了
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			closePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes a download URL to any app that handles ACTION_VIEW for it and ignores the other
	 * parameters; a toast reports when no app can take it.
	 */
	private class ViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			//交给系统中能打开该链接的程序处理下载
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppUtils.showToast("文件下载失败...", context);
            }
		}
	}

	/**
	 * Shared by the back image and the back key.
	 */
	void closePage(){
		this.finish();
	}
}
