/*
 * Callback for task results: updateViews gets a result code from the constants here and the task
 * type from AsyncUpdateType.
 */
package com.drabedex.android.guli.task;

public interface AsyncUpdate {
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int CANCEL = 2;
	public static final int PWD_USERNAME = 3;
	public static final int NO_USERNAME = 4;
	public static final int ERROR =5;
	public static final int NO_MESSAGE =6;
	public static final int NO_NETWORK =7;
	
	public void updateViews(int result, int asyncUpdateType);
}
