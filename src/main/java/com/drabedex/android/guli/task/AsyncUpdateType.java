/*
 * Integer ids for the kinds of background task, from a version check through downloads to a video
 * download. Each value from 0 to 10 is distinct, so a receiver can tell which task a result
 * concerns.
 */
package com.drabedex.android.guli.task;

public class AsyncUpdateType {
	/** 检查版本  */
	public static final int CHECK_VERSION_TASK = 0;
	/** 下载 */
	public static final int DOWN_UPDATE_FILE_TASK = 1;
	/** 下载 */
	public static final int DOWN_1_TASK = 2;
	/** 下载 */
	public static final int DOWN_2_TASK = 3;
	/** 下载 */
	public static final int DOWN_3_TASK = 4;
	/** 下载 */
	public static final int DOWN_4_TASK = 5;
	/** 下载 */
	public static final int DOWN_5_TASK = 6;
	/** 下载 */
	public static final int DOWN_6_TASK = 7;
	/** 下载 */
	public static final int DOWN_7_TASK = 8;
	/** 下载 */
	public static final int DOWN_8_TASK = 9;
	/** 下载视频 */
	public static final int DOWN_VIDEO_TASK = 10;
}
