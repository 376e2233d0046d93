/*
 * Saves and loads client version records, which hold a software name plus version strings and
 * download URLs for several platforms. Each method borrows the shared connection from
 * DatabaseManager and releases it in its finally block. Errors are logged and swallowed, so
 * callers never see an exception from this class.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.domain.ClientVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: ClientVersionDao
 */
public class ClientVersionDao {
	/**
	 * This is the AppDatabaseHelper singleton. It is only forwarded to DatabaseManager, which
	 * keeps the helper from its first initialization.
	 */
	private AppDatabaseHelper dbHelper = null;
    private Context context;

	public ClientVersionDao(Context context) {
		dbHelper = AppDatabaseHelper.getInstance(context);
		this.context=context;
	}

	/**
	 * 插入版本对象数据
	 */
	public void insertVersion(ClientVersion entity) {
		DatabaseManager mgr = DatabaseManager.getInstance(dbHelper,context);
		SQLiteDatabase db = mgr.getWritableDb();
		try {
			// Values are bound by position, so the order of the Object array must match the column
			// list, from android_downurl first to ios_downurl last. Fields that are null are
			// stored as NULL.
			db.execSQL(
					"insert into " + AppDatabaseHelper.clientVersionTable
							+ "(android_downurl, android_version, app_url, pc_downurl, pc_version, softname,ios_version,ios_downurl) values(?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { entity.getAndroid_downurl(),
							entity.getAndroid_version(),
							entity.getApp_url(), entity.getPc_downurl(),
							entity.getPc_version(), entity.getSoftname() ,entity.getIos_version(),entity.getIos_downurl()});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (db != null)
				mgr.release();
		}
	}

	/**
	 * 得到所有版本对象集合
	 */
	public List<ClientVersion> queryVersions() {
		// Returns every row with no filter or sorting, in whatever order SQLite yields. An empty
		// table gives an empty list, and a read error returns the rows mapped before it.
		DatabaseManager mgr = DatabaseManager.getInstance(dbHelper,context);
		List<ClientVersion> entities = new ArrayList<ClientVersion>();
		SQLiteDatabase db = mgr.getReadableDb();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from "
					+ AppDatabaseHelper.clientVersionTable, null);
			while (cursor.moveToNext()) {
				ClientVersion entity = new ClientVersion();
				String android_downUrl = cursor.getString(cursor
						.getColumnIndex("android_downurl"));
				String android_version = cursor.getString(cursor
						.getColumnIndex("android_version"));
				String app_url = cursor.getString(cursor
						.getColumnIndex("app_url"));
				String pc_downUrl = cursor.getString(cursor
						.getColumnIndex("pc_downurl"));
				String pc_version = cursor.getString(cursor
						.getColumnIndex("pc_version"));
				String softname = cursor.getString(cursor
						.getColumnIndex("softname"));
				String ios_version = cursor.getString(cursor
						.getColumnIndex("ios_version"));
				String ios_downurl = cursor.getString(cursor
						.getColumnIndex("ios_downurl"));

				entity.setAndroid_downurl(android_downUrl);
				entity.setAndroid_version(android_version);
				entity.setApp_url(app_url);
				entity.setPc_downurl(pc_downUrl);
				entity.setPc_version(pc_version);
				entity.setSoftname(softname);
				entity.setIos_version(ios_version);
				entity.setIos_downurl(ios_downurl);

				entities.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null)
				mgr.release();
		}
		return entities;
	}

	/**
	 * 删除版本对象数据
	 */
	public void deleteAll() {
		// Removes every row. Nothing reports how many rows were deleted or whether the delete
		// failed.
		DatabaseManager mgr = DatabaseManager.getInstance(dbHelper,context);
		SQLiteDatabase db = mgr.getWritableDb();
		try {
			db.delete(AppDatabaseHelper.clientVersionTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mgr.release();
		}
	}
}
