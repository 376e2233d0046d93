/*
 * Response holder that extends Result with a list of AgeEntity items, read and replaced through
 * its getter and setter.
 */
package com.drabedex.android.guli.gson;

import com.drabedex.android.guli.model.AgeEntity;

import java.util.List;

public class AgesResult extends Result {
	
	List<AgeEntity> ages;

	public List<AgeEntity> getAges() {
		return ages;
	}

	public void setAges(List<AgeEntity> ages) {
		this.ages = ages;
	}

}
