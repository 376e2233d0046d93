/*
 * Stores and reads download records in one SQLite table through the app's shared database helper.
 * Every method except insertList gets a DatabaseManager from the helper and context held by the
 * instance. It opens a readable or writable database from it and calls release when done.
 * insertList instead works on a database handed in by the caller and closes it. Most deletes and
 * updates match rows by url together with a fixed or given states value, and the two queries
 * rebuild FileModel objects field by field from each cursor row.
 */
package com.drabedex.android.guli.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.domain.FileModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the download file table. Each method acquires a database from DatabaseManager
 * and releases it in finally. Exceptions are printed and swallowed, so callers get an empty list,
 * false or no change instead of an error.
 */
public class DownloadFileDao {
	private Context ctx;
	private AppDatabaseHelper dbHelper = null;
	/**
	 * Same value as AppDatabaseHelper.fileTable, read once per instance; only insertList uses this
	 * field, while the other methods name the table directly.
	 */
	String tableName = AppDatabaseHelper.fileTable;
	public DownloadFileDao(Context c) {
		this.ctx = c;
		// The helper is fetched once here and passed, with the context, to
		// DatabaseManager.getInstance at the start of each method.
		dbHelper = AppDatabaseHelper.getInstance(ctx);
	}
	/*
	 *保存下载文件 
	 */
	public void saveFile(FileModel file) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			// Seventeen columns and seventeen placeholders; the values in obj are bound by
			// position, so a column added here must be added to obj at the same place.
			String sql = "insert into "
					+ AppDatabaseHelper.fileTable
					+ "(fileid, url, name, img, catName, conid, catid,progress,isPaused,isWait,updateTime,status,downloadPerSize,states,sid,play_number,vip_type) values(?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?)";
			Object[] obj = { file.getFileid(), 
					file.getUrl(), file.getName() ,
					file.getImg(), file.getCatName(), file.getConid(),
					file.getCatid(), file.getProgress(),
					file.getIsPaused(), file.getIsWait() , file.getUpdateTime(), file.getStatus(),file.getDownloadPerSize(),
					file.getStates(),file.getSid(),file.getPlay_number(),file.getVip_type()};
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}

	/**
	 * Inserts every model in one transaction on the caller's database and then closes that
	 * database, even when the list is null or empty, because the early return still runs the
	 * finally block. The states column is always written as "1" whatever the model holds, and sid
	 * and play_number are not written.
	 */
	public void insertList(List<FileModel> fileModels, SQLiteDatabase db) {
		try {
			if (fileModels == null || fileModels.isEmpty())
				return;
			db.beginTransaction();
			for (int i = 0; i < fileModels.size(); i++) {
				FileModel fileModel = fileModels.get(i);
				ContentValues values = new ContentValues();
				values.put("fileid", fileModel.getFileid());
				values.put("url", fileModel.getUrl());
				values.put("name", fileModel.getName());
				values.put("img", fileModel.getImg());
				values.put("catName", fileModel.getCatName());
				values.put("conid", fileModel.getConid());
				values.put("catid", fileModel.getCatid());
				values.put("progress", fileModel.getProgress());
				values.put("isPaused", fileModel.getIsPaused());
				values.put("isWait", fileModel.getIsWait());
				values.put("states", "1");
				values.put("updateTime", fileModel.getUpdateTime());
				values.put("vip_type", fileModel.getVip_type());
				values.put("downloadPerSize", fileModel.getDownloadPerSize());
				values.put("status", fileModel.getStatus());
				// insert returns -1 for a row it cannot store rather than throwing, so that row is
				// skipped and the loop goes on to the next model.
				db.insert(tableName, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 根据URL删除下载文件
	 * 
	 * @param url
	 */
	public void deleteByUrl(String url) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			// Only rows whose states is 0 are removed; rows for the same url with any other states
			// value stay.
			String sql = "delete from " + AppDatabaseHelper.fileTable
					+ " where states = 0 and url = ?";
			Object[] obj = { url };
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}
	
	/**
	 * 根据URL并且按状态删除下载
	 * 
	 * @param state
	 * @param url
	 */
	public void deleteByStateAndUrl(int state,String url) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			String sql = "delete from " + AppDatabaseHelper.fileTable
					+ " where url = ? and states = ?";
			// state is bound as its decimal string, so state 2 binds "2"; url comes first to match
			// the order of the placeholders.
			Object[] obj = { url,String.valueOf(state)};
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}
	
	/**
	 * 根据状态删除下载
	 * 
	 * @param state
	 */
	public void deleteByState(int state) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			String sql = "delete from " + AppDatabaseHelper.fileTable
					+ " where states = ?";
			// Removes every row carrying this states value regardless of url, e.g.
			// deleteByState(0) clears all rows with states 0.
			Object[] obj = { String.valueOf(state)};
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}

	/**
	 * where is a raw SQL condition without the keyword and must not be null, since equals is
	 * called on it. An empty string selects all rows, and "status = 1" becomes " where status =
	 * 1". Rows come back highest _id first, the states column is not copied into the models, and
	 * if reading fails partway the rows read so far are returned.
	 */
	public List<FileModel> queryWhere(String where) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		List<FileModel> list = new ArrayList<FileModel>();
		SQLiteDatabase db = dm.getReadableDb();
		// The read runs inside a transaction that the finally block ends, marking it successful
		// whether or not the query threw.
		db.beginTransaction();
		Cursor cursor = null;
		where = where.equals("") ? "" : " where " + where;
		try {
			cursor = db.rawQuery("select * from " + AppDatabaseHelper.fileTable
					+ where + " order by _id desc ", null);
			while (cursor.moveToNext()) {
				FileModel fileModel = new FileModel();
				int catid = cursor.getInt(cursor.getColumnIndex("catid"));
				String catName = cursor.getString(cursor
						.getColumnIndex("catName"));
				int conid = cursor.getInt(cursor.getColumnIndex("conid"));
				int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
				String img = cursor.getString(cursor.getColumnIndex("img"));
				int isPaused = cursor
						.getInt(cursor.getColumnIndex("isPaused"));
				int isWait = cursor.getInt(cursor
						.getColumnIndex("isWait"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int progress = cursor.getInt(cursor.getColumnIndex("progress"));
				String updateTime = cursor.getString(cursor
						.getColumnIndex("updateTime"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String downloadPerSize = cursor.getString(cursor.getColumnIndex("downloadPerSize"));
				String sid = cursor.getString(cursor.getColumnIndex("sid"));
				String vip_type = cursor.getString(cursor.getColumnIndex("vip_type"));
				int play_number = cursor.getInt(cursor.getColumnIndex("play_number"));
				fileModel.setSid(sid);
				fileModel.setPlay_number(play_number);
				fileModel.setVip_type(vip_type);
				fileModel.setCatid(catid);
				fileModel.setCatName(catName);
				fileModel.setConid(conid);
				fileModel.setFileid(fileid);
				fileModel.setImg(img);
				fileModel.setIsPaused(isPaused);
				fileModel.setIsWait(isWait);
				fileModel.setName(name);
				fileModel.setProgress(progress);
				fileModel.setUpdateTime(updateTime);
				fileModel.setUrl(url);
				fileModel.setStatus(status);
				fileModel.setDownloadPerSize(downloadPerSize);
				list.add(fileModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			// The cursor is closed before the database is released back to the manager.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (db != null) {
				dm.release();
			}
		}
		return list;
	}

	/**
	 * Removes every row of the table. It has no catch, so an exception from delete reaches the
	 * caller after the manager is released.
	 */
	public void deleteAll(){
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			db.delete(AppDatabaseHelper.fileTable, null, null);
		} finally {
			dm.release();
		}
	}
	
	/**
	 * Unlike insertList, copies states, sid and play_number from each model and releases through
	 * the manager instead of closing the database. A null or empty list returns early, and release
	 * still runs in finally.
	 */
	public void insertAll(List<FileModel> fileModels) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			if (fileModels == null || fileModels.isEmpty())
				return;
			db.beginTransaction();
			for (int i = 0; i < fileModels.size(); i++) {
				FileModel fileModel = fileModels.get(i);
				ContentValues values = new ContentValues();
				values.put("fileid", fileModel.getFileid());
				values.put("url", fileModel.getUrl());
				values.put("name", fileModel.getName());
				values.put("img", fileModel.getImg());
				values.put("catName", fileModel.getCatName());
				values.put("conid", fileModel.getConid());
				values.put("catid", fileModel.getCatid());
				values.put("progress", fileModel.getProgress());
				values.put("isPaused", fileModel.getIsPaused());
				values.put("isWait", fileModel.getIsWait());
				values.put("updateTime", fileModel.getUpdateTime());
				values.put("status", fileModel.getStatus());
				values.put("downloadPerSize", fileModel.getDownloadPerSize());
				values.put("states", fileModel.getStates());
				values.put("sid", fileModel.getSid());
				values.put("vip_type", fileModel.getVip_type());
				values.put("play_number", fileModel.getPlay_number());
				db.insert(AppDatabaseHelper.fileTable, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}
	/**
	 * 查询出所有集合,按照根据排序规则
	 * 
	 * @return List<FileModel>
	 */
	public List<FileModel> queryOrdered(String where,String orderby) {
		// orderby is appended after "order by" as raw SQL, e.g. "_id asc". where follows the same
		// rules as in queryWhere, but here no transaction is opened around the read.
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		List<FileModel> list = new ArrayList<FileModel>();
		SQLiteDatabase db = dm.getReadableDb();
		Cursor cursor = null;
		where = where.equals("") ? "" : " where " + where;
		try {
			cursor = db.rawQuery("select * from " + AppDatabaseHelper.fileTable
					+ where + " order by " + orderby+" ", null);
			while (cursor.moveToNext()) {
				FileModel fileModel = new FileModel();
				int catid = cursor.getInt(cursor.getColumnIndex("catid"));
				String catName = cursor.getString(cursor
						.getColumnIndex("catName"));
				int conid = cursor.getInt(cursor.getColumnIndex("conid"));
				int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
				String img = cursor.getString(cursor.getColumnIndex("img"));
				int isPaused = cursor
						.getInt(cursor.getColumnIndex("isPaused"));
				int isWait = cursor.getInt(cursor
						.getColumnIndex("isWait"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int progress = cursor.getInt(cursor.getColumnIndex("progress"));
				String updateTime = cursor.getString(cursor
						.getColumnIndex("updateTime"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String downloadPerSize = cursor.getString(cursor.getColumnIndex("downloadPerSize"));
				String sid = cursor.getString(cursor.getColumnIndex("sid"));
				String vip_type = cursor.getString(cursor.getColumnIndex("vip_type"));
				int play_number = cursor.getInt(cursor.getColumnIndex("play_number"));
				fileModel.setSid(sid);
				fileModel.setVip_type(vip_type);
				fileModel.setPlay_number(play_number);
				fileModel.setCatid(catid);
				fileModel.setCatName(catName);
				fileModel.setConid(conid);
				fileModel.setFileid(fileid);
				fileModel.setImg(img);
				fileModel.setIsPaused(isPaused);
				fileModel.setIsWait(isWait);
				fileModel.setName(name);
				fileModel.setProgress(progress);
				fileModel.setUpdateTime(updateTime);
				fileModel.setUrl(url);
				fileModel.setStatus(status);
				fileModel.setDownloadPerSize(downloadPerSize);
				
				list.add(fileModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (db != null) {
				dm.release();
			}
		}
		return list;
	}
	
	/**
	 * 更新下载进度
	 */
	public void updateProgress(String url,int progress) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			String sql = "update " + AppDatabaseHelper.fileTable
					+ " set progress = ?,updateTime = ?  where states = 0 and url = ? ";
			// updateTime becomes the current time in milliseconds as a decimal string. For
			// example, updateProgress("u", 40) sets progress to 40 only on rows with states 0 and
			// url "u".
			Object[] obj = { progress , new Date().getTime()+"", url };
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}
	
	/**
	 * 按URL更新sid
	 */
	public void updateSid(String url,String sid) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			// Matches states 2, not 0 as the progress and status updates do, so it only touches
			// rows those updates skip.
			String sql = "update " + AppDatabaseHelper.fileTable
					+ " set sid = ?,updateTime = ?  where states = 2 and url = ? ";
			Object[] obj = { sid , new Date().getTime()+"", url };
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}
	
	/**
	 * 更新下载状态
	 */
	public void updateStatus(String url,int status) {
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getWritableDb();
		try {
			String sql = "update " + AppDatabaseHelper.fileTable
					+ " set status = ?  where states = 0 and url = ? ";
			// status is bound as a string, and updateTime is left unchanged here, unlike in
			// updateProgress and updateSid.
			Object[] obj = { String.valueOf(status), url };
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				dm.release();
			}
		}
	}
	
    /**
     * True when at least one row has states 0 and this url. A single moveToNext is enough, so the
     * rest of the cursor is never read, and any exception leaves the result false.
     */
    public boolean exists(String url){
    	boolean exists = false;
		DatabaseManager dm = DatabaseManager.getInstance(dbHelper, ctx);
		SQLiteDatabase db = dm.getReadableDb();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + AppDatabaseHelper.fileTable +
					" where states = 0 and url = ?", new String[]{url});
			if (cursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				dm.release();
			}
		}
		return exists;
	}
}
