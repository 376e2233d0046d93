/*
 * Shows a web page whose address and back behaviour come from the launching intent. onCreate runs
 * findViews, setViews and setListeners in that order, since setViews uses the views found first.
 * setViews enables JavaScript and zoom, shows a progress dialog that the WebViewClient dismisses
 * when a page finishes, and sends both the top-right button and any download to an outside viewer
 * through ACTION_VIEW. The back key first steps back through the WebView history and calls
 * backView only when no history is left.
 */
package com.drabedex.android.guli;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonWebActivity extends AbsCommonActivity {
	ImageView back_img;
	TextView tv_title;
	Button btn_ok;
	Context mContext;
	private WebView webView = null;
	private String url = "http://p.you.video.sina.com.cn/swf/quotePlayer20100721_V4_4_39_0.swf?autoPlay=1&as=0&vid=72844448";
	private ProgressDialog pd = null;
	int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_web);
		mContext = this;
		findViews();
		setViews();
		setListeners();
	}

	@Override
	public void findViews() {
		webView = (WebView) findViewById(R.id.webView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		back_img = (ImageView) findViewById(R.id.back_img);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	public void setViews() {
		// A type of 1 makes back just close this screen; any other value also opens MainActivity.
		type = getIntent().getIntExtra("type", 0);
		// The intent's "url" extra replaces the field's default and is used both for the page load
		// and for the browser button.
		url = getIntent().getStringExtra("url");
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("");
		btn_ok.setBackgroundResource(R.drawable.ic_icon_web);
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// url is read at click time, so the button opens the address from the intent, not
				// whichever page the WebView has since navigated to.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it); 	
			}});
		if (webView != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);  
			webSettings.setSupportZoom(true);// 设置可以支持缩放  
			webSettings.setBuiltInZoomControls(true); //支持让页面进行放大缩小显示  
			webView.setWebViewClient(new WebViewClient() {

	            public void onPageFinished(WebView view, String url) {

	                // Dismisses only a dialog that is still showing, so later page loads in the
	                // same WebView leave it alone.
	                if (pd != null && pd.isShowing()) {
	                    pd.dismiss();
	                }

	            }
	        });
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			webView.loadUrl(url);
			pd = new ProgressDialog(this);
            pd.setMessage("正在加载中...");
            pd.show();
			webView.reload();
		}
		back_img.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("");
	}

	@Override
	public void setListeners() {
		back_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				backView();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the key while history remains, so back walks through earlier pages before
			// leaving the screen.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				backView();

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	void backView(){
		if(type==1){
			finish();
		}else{
			finish();
			Intent intent = new Intent(mContext, MainActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Hands each download URL to whichever app handles ACTION_VIEW instead of downloading inside
	 * the WebView; the other arguments are ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void	 onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

	}
}
