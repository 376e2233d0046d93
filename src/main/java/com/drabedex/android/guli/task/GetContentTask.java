/*
 * Fetches a GuLiResult in the background from a fixed JSON address and keeps it for getGuLiResult.
 * It returns 1 when contents are present, 0 when they are null, 2 on any exception and 4 with no
 * connection.
 */
package com.drabedex.android.guli.task;

import android.content.Context;

import com.drabedex.android.guli.gson.GuLiResult;
import com.drabedex.android.guli.util.GsonUtil;
import com.drabedex.android.guli.util.Tools;

public class GetContentTask extends AbsCommonTask {
	GuLiResult guLiResult;
	String http = "http://www.appmaker.example/app/api/6/api.json";

	public GetContentTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Integer integer = null;
		if (Tools.checkConnection(mContext)) {
			try {
				String paramsStr = "";
				String json = client.httpGet(http, paramsStr);
				// URLDecoder turns percent escapes and each plus sign into plain text before Gson
				// sees the body.
				json = java.net.URLDecoder.decode(json);
				System.out.println("--GetContentTask--" + json);
				guLiResult = GsonUtil.getInstance().fromJson(json, GuLiResult.class);
				integer = guLiResult.getContents() != null ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
				integer = 2;
			}
		} else {
			integer = 4;
		}
		return integer;
	}

	public GuLiResult getGuLiResult() {
		return guLiResult;
	}

	public void setGuLiResult(GuLiResult guLiResult) {
		this.guLiResult = guLiResult;
	}
}
