/*
 * Creates and maintains the app's SQLite database "guliguli.db": a table of download rows, five
 * tables sharing one song column layout, a song category table and a Weibo account table. Creating
 * a fresh database and upgrading an old one run the same steps: drop each table if it exists,
 * recreate it empty, then rebuild the account table through CreateWeiBoTable. Because the upgrade
 * path drops tables instead of migrating them, any change of DATABASE_VERSION wipes all stored
 * rows.
 */
package com.drabedex.android.guli.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; opening a file saved at
	 * a lower version, such as 3, calls onUpgrade, which rebuilds every table empty.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * These table names are spliced straight into the SQL strings below, so each must stay a valid
	 * bare SQLite identifier.
	 */
	public static final String WEIBO_ACCOUNT = "WEIBO_ACCOUNT";	
	public static final String FAV_SONG = "FAV_SONG";
	public static final String LOCAL_SONG = "LOCAL_SONG";
	public static final String LOCAL_SONG_TYPE = "LOCAL_SONG_TYPE";
	public static final String DOWN_SONG = "DOWN_SONG";
	public static final String PLAY_SONG = "PLAY_SONG";
	public static final String RECOMMEND_SONG = "RECOMMEND_SONG";
	
	public DBHelper(Context context) {
		// Passing null as the cursor factory keeps the default cursors; the file itself is opened
		// or created on the first getWritableDatabase or getReadableDatabase call, not here.
		super(context, "guliguli.db", null, DATABASE_VERSION);
	}

	/**
	 * The DROP statements first let this run even when some of the tables already exist, without
	 * the create statements failing on them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("DROP TABLE IF EXISTS download_info;");
		db.execSQL("DROP TABLE IF EXISTS "+FAV_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+LOCAL_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+DOWN_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+PLAY_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+LOCAL_SONG_TYPE+";");
		db.execSQL("DROP TABLE IF EXISTS "+RECOMMEND_SONG+";");
		
		// Only download_info has a key, an AUTOINCREMENT _id; the song tables have none, so the
		// same conid can be inserted twice.
		db.execSQL("create table download_info"
				+ "(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer,url char)");

		// Columns declared "char" get TEXT affinity in SQLite and have no length limit despite the
		// name.
		db.execSQL("create table " + FAV_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + LOCAL_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + DOWN_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + PLAY_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + LOCAL_SONG_TYPE + " (catid integer,catname char,catpic char,"
				+ "introduction char)");
		db.execSQL("create table " + RECOMMEND_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");

		CreateWeiBoTable(db);
	}

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 更新数据结构
		db.execSQL("DROP TABLE IF EXISTS download_info;");
		// Every table is dropped whatever oldVersion and newVersion are, so an upgrade from any
		// version loses all songs, downloads and accounts.
		db.execSQL("DROP TABLE IF EXISTS "+FAV_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+LOCAL_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+DOWN_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+PLAY_SONG+";");
		db.execSQL("DROP TABLE IF EXISTS "+LOCAL_SONG_TYPE+";");
		db.execSQL("DROP TABLE IF EXISTS "+RECOMMEND_SONG+";");		
		
		db.execSQL("create table download_info"
				+ "(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer,url char)");
		
		db.execSQL("create table " + FAV_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + LOCAL_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + DOWN_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + PLAY_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");
		db.execSQL("create table " + LOCAL_SONG_TYPE + " (catid integer,catname char,catpic char,"
				+ "introduction char)");
		db.execSQL("create table " + RECOMMEND_SONG + " (conid integer,title char,catid integer,"
				+ "playurl char,playurl_h char,pic_b char,pic_s char,star char,create_time char)");

		CreateWeiBoTable(db);
	}

	// 创建表:微博帐号信息
	private void CreateWeiBoTable(SQLiteDatabase db) {
		// Dropping first lets both onCreate and onUpgrade call this without the create failing on
		// an existing table.
		db.execSQL("DROP TABLE IF EXISTS "+WEIBO_ACCOUNT+";");
		db.execSQL("create table " + WEIBO_ACCOUNT + " (weiboId integer,weiboName char,token char,tokenSecret char)");
	}
}
