/*
 * Stores and reads category rows of the age table, mapping each row to an AgeEntity and back. Each
 * method borrows the shared connection from DatabaseManager, runs one query or write, and calls
 * release in its finally block so the connection can close once no caller holds it. Queries return
 * rows sorted by orders, highest first. Inserts write a whole list in one transaction.
 */
package com.drabedex.android.guli.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.domain.AgeEntity;

import java.util.ArrayList;
import java.util.List;

public class AgeDao {

    /**
     * This is the singleton from AppDatabaseHelper. It is only passed on to DatabaseManager, which
     * keeps whichever helper it received on its first initialization.
     */
    private AppDatabaseHelper dbHelper = null;
    private Context context;

    public AgeDao(Context context) {
        this.context = context;
        dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * where is a bare SQL condition without the keyword. For example, "states = 1" gives "select *
     * from <age table> where states = 1 order by orders desc", and an empty string selects every
     * row. where must not be null, because equals is called on it before the try block.
     */
    public List<AgeEntity> queryAges(String where) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        List<AgeEntity> ageList = new ArrayList<AgeEntity>();
        SQLiteDatabase db = mgr.getReadableDb();

        // This transaction is ended in the finally block, also when the query throws.
        db.beginTransaction();

        String whereStr = "";
        if(!where.equals("")){
            whereStr=" where "+where;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from "
                    + AppDatabaseHelper.ageTable+whereStr+" order by orders desc", null);
            while (cursor.moveToNext()) {

                AgeEntity age = new AgeEntity();
                // Columns are looked up by name on every row, so the mapping does not depend on
                // the column order in createAgeTableSql.
                String ads = cursor.getString(cursor.getColumnIndex("ads"));
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String catname = cursor.getString(cursor.getColumnIndex("catname"));
                String vip_type = cursor.getString(cursor.getColumnIndex("vip_type"));
                String catpic = cursor.getString(cursor.getColumnIndex("catpic"));
                String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
                int orders = cursor.getInt(cursor.getColumnIndex("orders"));
                int states = cursor.getInt(cursor.getColumnIndex("states"));
                int  cat_num= cursor.getInt(cursor.getColumnIndex("cat_num"));
                // parentid is read as an integer and turned into text, so a stored 7 reaches the
                // entity as "7".
                String parentid = String.valueOf(cursor.getInt(cursor.getColumnIndex("parentid")));

                age.setAds(ads);
                age.setCatid(catid);
                age.setCatname(catname);
                age.setCatpic(catpic);
                age.setIntroduction(introduction);
                age.setOrders(orders);
                age.setStates(states);
                age.setVip_type(vip_type);
                age.setParentid(parentid);
                age.setCat_num(cat_num);

                ageList.add(age);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // This gives back the reference taken by getReadableDb. The shared connection closes
            // only if this was the last reference held.
            if (db != null)
                mgr.release();
        }
        return ageList;
    }

    /**
     * Removes every row but keeps the table. Exceptions are not caught here, but release still
     * runs before they propagate.
     */
    public void deleteAll() {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            db.delete(AppDatabaseHelper.ageTable, null, null);
        } finally {
            mgr.release();
        }
    }

    /**
     * catId is bound as a parameter rather than concatenated into the SQL. If no row has that
     * catid, nothing changes.
     */
    public void deleteByCatId(int catId) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            db.execSQL("delete from " + AppDatabaseHelper.ageTable + " where catid = ?",
                    new Object[]{catId});
        } finally {
            mgr.release();
        }
    }

    /**
     * states is passed as text, so 2 becomes "2". SQLite converts it to a number before comparing
     * it with the integer column. Errors are logged, not thrown.
     */
    public void deleteByStates(int states) {

        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            db.delete(AppDatabaseHelper.ageTable, " states = ? ",
                    new String[]{String.valueOf(states)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                mgr.release();
        }
    }

    /**
     * A null or empty list writes nothing, although the connection is still taken and released.
     * The ContentValues keys must match the column names in createAgeTableSql, and _id is left for
     * autoincrement to assign.
     */
    public void insertAll(List<AgeEntity> ages) {
        DatabaseManager mgr = DatabaseManager.getInstance(dbHelper, context);
        SQLiteDatabase db = mgr.getWritableDb();
        try {
            if (ages != null && (!ages.isEmpty())) {
                db.beginTransaction();
                for (int i = 0; i < ages.size(); i++) {
                    AgeEntity entity = ages.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put("ads", entity.getAds());
                    cv.put("catname", entity.getCatname());
                    cv.put("catpic", entity.getCatpic());
                    cv.put("introduction", entity.getIntroduction());
                    cv.put("catid", entity.getCatid());
                    cv.put("orders", entity.getOrders());
                    cv.put("states", entity.getStates());
                    cv.put("vip_type", entity.getVip_type());
                    cv.put("parentid", entity.getParentid());
                    cv.put("cat_num", entity.getCat_num());
                    // insert returns -1 for a row it cannot write instead of throwing. The result
                    // is ignored, so the loop goes on with the next entity.
                    db.insert(AppDatabaseHelper.ageTable, null, cv);
                }
                // Marking the transaction successful before endTransaction is what commits it, so
                // all inserted rows become visible together.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                mgr.release();
        }
    }
}
