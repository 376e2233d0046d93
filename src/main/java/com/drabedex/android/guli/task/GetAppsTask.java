/*
 * Fetches a song list in the background from a fixed JSON address. doInBackground checks the
 * connection, then downloads, percent-decodes and parses the body as a GuLiResult, and appends the
 * cat_contents of its first age entry to list. It returns 1 when contents are present (even if
 * empty), 0 when they are null, 2 on any exception and 4 with no connection.
 */
package com.drabedex.android.guli.task;

import android.content.Context;

import com.drabedex.android.guli.gson.GuLiResult;
import com.drabedex.android.guli.model.AgeEntity;
import com.drabedex.android.guli.model.SongEntity;
import com.drabedex.android.guli.util.GsonUtil;
import com.drabedex.android.guli.util.Tools;

import java.util.List;

public class GetAppsTask extends AbsCommonTask {

	/**
	 * Starts null, so setList must be given a list before the task runs; otherwise addAll throws,
	 * and the catch turns that into code 2.
	 */
	List<SongEntity> list;
	String http = "http://www.appmaker.example/app/api/37/api.json";

	public GetAppsTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Integer integer = null;
		if (Tools.checkConnection(mContext)) {
			try {
				String paramsStr = "";
				String json = client.httpGet(http, paramsStr);
				json = java.net.URLDecoder.decode(json);
				System.out.println("--GetContentTask--" + json);
				GuLiResult guLiResult = GsonUtil.getInstance().fromJson(json, GuLiResult.class);
				if (guLiResult.getContents() != null) {
					List<AgeEntity> agelist = guLiResult.getContents();
					if (agelist != null && agelist.size() > 0) {
						list.addAll(agelist.get(0).getCat_contents());
					}
					integer = 1;
				} else {
					integer = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				integer = 2;
			}
		} else {
			integer = 4;
		}
		return integer;
	}

	public List<SongEntity> getList() {
		return list;
	}

	public void setList(List<SongEntity> list) {
		this.list = list;
	}

}
