/*
 * Shared constants; FOLDER_FILE is the SD card path plus /qinbao/, computed once when the class
 * loads.
 */
package com.drabedex.android.guli.util;

public class Contast {
	public static final String FOLDER_NAME="/qinbao/";
	public static final String FOLDER_FILE=Tools.getSDPath()+FOLDER_NAME;
	public static boolean isDownLoadStatu=false;
	
}
