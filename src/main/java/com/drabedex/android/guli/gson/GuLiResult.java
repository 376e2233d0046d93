/*
 * Plain data holder pairing one ClientVersion with a list of AgeEntity items from the domain
 * package, a different AgeEntity type than AgesResult's; getters and setters do no checks.
 */
package com.drabedex.android.guli.gson;

import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.ClientVersion;

import java.util.List;

public class GuLiResult {
	
	ClientVersion app;
	List<AgeEntity> contents;
	
	public ClientVersion getApp() {
		return app;
	}
	public void setApp(ClientVersion app) {
		this.app = app;
	}
	public List<AgeEntity> getContents() {
		return contents;
	}
	public void setContents(List<AgeEntity> contents) {
		this.contents = contents;
	}

}
