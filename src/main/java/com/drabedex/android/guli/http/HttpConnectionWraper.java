/*
 * Opens HTTP GET connections to one URL and reads the reply as UTF-8 text, a decoded Bitmap or raw
 * bytes. Each reader calls getConnection, which routes through the system proxy when one is set
 * and WiFi is not active, then accepts only a 200 response and closes the stream and connection in
 * finally. Failures are logged or swallowed and come back as null. The static getHtmlCodes works
 * apart from any instance: it rewrites a URL onto a fixed host, decodes the body as gb2312 and
 * returns "" on failure.
 */
package com.drabedex.android.guli.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.drabedex.android.guli.util.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionWraper {

	/**
	 * Milliseconds, so 30 seconds; only the connect timeout uses it, and no read timeout is set
	 * here.
	 */
	private static final int TIME_OUT = 30000;

	private String url;
	private android.content.Context mContext;

	public HttpConnectionWraper(){}
	public HttpConnectionWraper(android.content.Context c, String url) {
		this.url = url;		
		this.mContext = c;
	}

	/**
	 * True whenever the platform reports a default proxy host; getConnection combines this with
	 * the WiFi check.
	 */
	private boolean isWap()
	{
		String proxyHost = android.net.Proxy.getDefaultHost();
		return proxyHost != null;
	}

	public HttpURLConnection getConnection() {
		try {
			HttpURLConnection con = null;
			// A null or empty url yields null here, and each reader then fails on con and returns
			// null.
			if (null == url || "".equals(url)) {
				return null;
			}
			URL url1 = new URL(url);
			if (isWap() && !Tools.isWiFiActive(mContext))
			{
				// The proxy host and port come from the Context's network settings, not from url.
				java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(android.net.Proxy.getHost(mContext), android.net.Proxy.getPort(mContext)));
				con = (HttpURLConnection)new URL(url).openConnection(p);
			} else
			{

				con = (HttpURLConnection)url1.openConnection();
				Log.d("URL:", url);

			}
			con.setDoInput(true);

			con.setUseCaches(false);
			con.setRequestMethod("GET");

			con.setConnectTimeout(TIME_OUT);
			return con;
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "getConnection error:", e);
		}
		return null;
	}

	public String getContent() {
		HttpURLConnection con = null;
		InputStream is = null;

		try {
			con = getConnection();
			// A null connection makes this call throw, and the catch then returns null, the same
			// result as any non-200 status.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks, so the whole body is held in memory before it is
			// decoded.
			byte[] result = new byte[1024];
			int len;
			while ((len = is.read(result)) != -1) {
				out.write(result, 0, len);
			}
			return new String(out.toByteArray(),"UTF-8");
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage());
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (con != null)
				con.disconnect();
		}
		return null;

	}

	public Bitmap getPicture() {
		HttpURLConnection con = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			con = getConnection();

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = new BufferedInputStream(con.getInputStream(), 1024);
			// decodeStream gives null for data that is not an image, and that null is returned as
			// is.
			bitmap = BitmapFactory.decodeStream(is);

		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage());
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (con != null)
				con.disconnect();
		}
		return bitmap;
	}

	public byte[] getByte() {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = getConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] result = new byte[1024];
			int len;
			while ((len = is.read(result)) != -1) {
				out.write(result, 0, len);
			}

			return out.toByteArray();
		} catch (Exception e) {
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (con != null)
				con.disconnect();
		}
		return null;

	}
	
	/**
	 * 单独获取一个url的内容
	 * 
	 * @param httpUrl :要取得内容的url
	 * @return :url中的内容，"":没有或错误
	 */
	public static String getHtmlCodes(String httpUrl) {
		java.io.InputStream in;
		String htmlCode = "";
		String urlt = httpUrl;
		try {
			// urlt转化为代理可访问的格试
			String pUrl = "http://10.0.0.200";
			urlt = urlt.replace("http://", "");
			pUrl += urlt.substring(urlt.indexOf("/"));
			urlt.substring(0, urlt.indexOf("/"));
			URL url = new URL(pUrl);

			HttpURLConnection con = (HttpURLConnection)url.openConnection();

			con.setDoInput(true);
			con.connect();
			in = con.getInputStream();
			// Unlike the instance readers, the status is only logged here; getInputStream above
			// already throws for error statuses, which ends in the catch.
			Log.d(HttpConnectionWraper.class.getName(),"responseCode:"+con.getResponseCode());
			int i = 0;
			char[] buffer = new char[512];
			int readSize = 0;
			// One gb2312 reader decodes the whole body, 512 characters at a time, so a character
			// split between two reads is still decoded whole.
			java.io.Reader reader = new java.io.InputStreamReader(in, "gb2312");
			while ((i = reader.read(buffer, 0, 512)) != -1) {
				readSize += i;
				if (readSize > 200 * 1024)
					readSize = 200 * 1024;
				htmlCode += new String(buffer, 0, i);
			}
			in.close();
			con.disconnect();
			System.gc();
			return htmlCode;
		} catch (Exception e) {
			Log.e("getHtmlCode", e.getMessage());
		}		
		// After a failure this returns whatever text was read before it, which is "" if nothing
		// was read.
		return htmlCode;
	}

}
