/*
 * Moves the user's stored data across a database schema upgrade, then opens MainActivity. initData
 * waits 200 ms, registers an upgrade listener with AppDatabaseHelper and opens the database
 * through DatabaseManager, so the listener's onUpgrade2 receives the old schema version. By
 * version, the listener either adds new columns or reads download, favourite and watched rows into
 * the songs, favSongs and otherSongs fields. It renames downloaded .mp4 files to an md5 of their
 * play URL, recreates the tables and refills the content tables from a database bundled in raw
 * resources. When rows were gathered, restoreDownloads later matches each one against the new
 * SongEntity rows, saves its play state through PlayStateUpdater and starts MainActivity; the
 * restoring flag keeps initData from starting MainActivity a second time.
 */
package com.drabedex.android.guli.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.guli.MainActivity;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BasesActivity;
import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.PlayEntity;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.down.ServiceSongData;
import com.drabedex.android.guli.proguard.PlayStateUpdater;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.proguard.AppDatabaseHelper;
import com.drabedex.android.guli.proguard.DatabaseManager;
import com.drabedex.android.guli.proguard.LegacyDbHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyUpdateActivity extends BasesActivity  {
    /**
     * The activity itself, set in onCreate; the posted runnables and the static helpers use it as
     * their Context.
     */
    Context context;
    /**
     * Both views are looked up in initViews. restoreDownloads and the button's click listener
     * replace the text with a loading message and hide the button.
     */
    TextView loadingText,resetButton;
    /**
     * Read from the package info in initData; it stays 0 when the package lookup throws
     * NameNotFoundException.
     */
    private int versionCode = 0;//版本号
    /**
     * Downloaded songs gathered during an upgrade: from the DOWN_SONG table when the old version
     * is 4, or from playtype 2 rows on older schemas. restoreDownloads renames their video files
     * and saves each with savePlayState(..., 100, 0).
     */
    List<SongEntity> songs = new ArrayList<>();
    /**
     * Favourite songs gathered during an upgrade: from FAV_SONG when the old version is 4, or from
     * playtype 6 rows on older schemas. restoreDownloads saves each with savePlayState(..., 0, 1).
     */
    List<SongEntity> favSongs = new ArrayList<>();
    /**
     * Songs from playtype 3 rows, filled only on the path for schemas older than 4.
     * restoreDownloads saves each with savePlayState(..., 0, 2).
     */
    List<SongEntity> otherSongs = new ArrayList<>();
    /** Set when an upgrade posts restoreDownloads, which opens MainActivity after the restore. */
    boolean restoring = false;
    /**
     * initViews runs before initData, so loadingText and resetButton are set before the delayed
     * runnable or restoreDownloads touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_update);
        context=this;
        initViews();
        initData();
        initListeners();

    }

    @Override
    protected void initViews() {
        loadingText = (TextView) findViewById(R.id.user_download_name_text);
        resetButton = (TextView) findViewById(R.id.reset_download);

    }
    /**
     * Reading the data is deferred by 200 ms on the main thread's Handler. The upgrade listener is
     * then registered before the database is opened, so the upgrade runs inside that first open.
     * Every upgrade, file rename and table copy therefore runs on the UI thread.
     */
    @Override
    protected void initData() {
        //记录数据更新状态
        AppUtils.setIntPref(this,0,"main_data");
        // A missing package only logs the exception; versionCode keeps its default of 0 and the
        // startup goes on.
        try {
            versionCode = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //延迟200毫秒
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            System.out.println("============11=======");
                //升级表
                AppDatabaseHelper.getInstance(context, new AppDatabaseHelper.OnUpgradeListener() {
                    @Override
                    public void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion) {
                        //sqlite_update记为1
                        AppUtils.setIntPref(MyUpdateActivity.this,1,"sqlite_update");
                        // Version 5 tables keep their user data, so only the new columns are added
                        // and the content tables refilled. No songs are gathered, restoring stays
                        // false, and initData starts MainActivity itself.
                        if(oldVersion==5){
                            //把新版数据表字段补全,数据表补全
                            migrateData(db,true);
                        }else {
                            // Version 4 keeps downloads in DOWN_SONG and favourites in FAV_SONG.
                            // Both are read before the new tables are created.
                            if(oldVersion==4){
                                //先读取出存在的数据
                                List<SongEntity> downlist=querySongsFromTable("DOWN_SONG",db);
                                // size1 is used only for the log line. downlist is never null
                                // here, because querySongsFromTable always returns a list.
                                int size1 = downlist.size();
                                System.out.println("============size2=======" + size1);
                                // Each download is kept in songs for restoreDownloads, and its
                                // video file is renamed now, while its old path can still be built
                                // from the song.
                                if (downlist != null && downlist.size() > 0) {
                                    for (SongEntity song:downlist){
                                        songs.add(song);
                                    //修改文件名
                                    String oldFilePath = AppUtils.buildVideoFilePath(song,context)   ;
                                        // Only local .mp4 paths are renamed. An empty path, a path
                                        // still holding an http URL, or a non-.mp4 file is
                                        // skipped.
                                        if (oldFilePath.length() > 0 && !oldFilePath.contains("http://")&&oldFilePath.contains(".mp4")) {
                                        // The rename applies only while the file is still named
                                        // after its URL, that is, when the name from
                                        // AppUtils.getFileName occurs inside playurl. A file
                                        // already renamed to its md5 no longer matches and is left
                                        // alone.
                                        if(song.getPlayurl().contains(AppUtils.getFileName(oldFilePath))){
                                            String parentPath="";
                                            if (oldFilePath != null && !oldFilePath.equals("")) {
                                                // Keeps everything up to and including the last
                                                // slash: "/a/b/clip.mp4" gives "/a/b/", and the new
                                                // name is then "/a/b/" + md5(playurl) + ".mp4".
                                                parentPath = oldFilePath.substring(0,
                                                        oldFilePath.lastIndexOf("/") + 1);
                                            }
                                            String newFilePath = parentPath + AppUtils.md5(song.getPlayurl()) + ".mp4";
                                            File oldFile = new File(oldFilePath);  //根据指定的文件名创建File对象
                                            File newFile = new File(newFilePath);  //根据指定的文件名创建File对象
                                            // File.renameTo reports failure by returning false
                                            // rather than throwing. Its result is not checked, so
                                            // a failed rename leaves the file under its old name.
                                            oldFile.renameTo(newFile);  //重命名文件
                                        }
                                      }
                                    }
                                }
                                // Favourites are gathered only, with no file rename. Each entity
                                // carries the eight columns that querySongsFromTable reads.
                                List<SongEntity> downfavlist=querySongsFromTable("FAV_SONG",db);
                                if (downfavlist != null && downfavlist.size() > 0) {
                                    for (SongEntity favSong:downfavlist){
                                        favSongs.add(favSong);
                                    }
                                }
                                //创建表
                                db.execSQL(AppDatabaseHelper.createClientVersionTableSql);
                                db.execSQL(AppDatabaseHelper.createThreadTableSql);
                                db.execSQL(AppDatabaseHelper.createFileTableSql);
                                db.execSQL(AppDatabaseHelper.createSongTableSql);
                                db.execSQL(AppDatabaseHelper.createAgeTableSql);
                                //将旧数据添加到新表中
                                restoreDownloads();
                                //从源数据库导入AgeEntity和SongEntity数据
                                migrateData(db,false);

                            }else {
                                // The song rows here are used only to rename files. The songs list
                                // for the restore is built from playtype 2 rows below.
                                List<SongEntity> localList=querySongsFromTable("\"com.drabedex.android.guli_domain_SongEntity\"",db);
                                if (localList != null && localList.size() > 0) {
                                    for (SongEntity song:localList){
                                        //修改文件名
                                        String oldFilePath = AppUtils.buildVideoFilePath(song,context)   ;
                                        // Same rename rule as the version 4 path: local .mp4 paths
                                        // whose file name still occurs in playurl are renamed to
                                        // md5(playurl) + ".mp4" in the same directory.
                                        if (oldFilePath.length() > 0 && !oldFilePath.contains("http://")&&oldFilePath.contains(".mp4")) {
                                            if(song.getPlayurl().contains(AppUtils.getFileName(oldFilePath))){
                                                String parentPath="";
                                                if (oldFilePath != null && !oldFilePath.equals("")) {
                                                    parentPath = oldFilePath.substring(0,
                                                            oldFilePath.lastIndexOf("/") + 1);
                                                }
                                                String newFilePath = parentPath + AppUtils.md5(song.getPlayurl()) + ".mp4";
                                                File oldFile = new File(oldFilePath);  //根据指定的文件名创建File对象
                                                File newFile = new File(newFilePath);  //根据指定的文件名创建File对象
                                                oldFile.renameTo(newFile);  //重命名文件
                                            }
                                        }
                                    }
                                }
                                //playtype为2的记录
                                List<PlayEntity> downloadPlays=queryPlaysByType("\"com.drabedex.android.guli_domain_PlayEntity\"","2",db);
                                if (downloadPlays != null && downloadPlays.size() > 0) {
                                    // A song is added only when a category row with the play's
                                    // catid exists; its catName is set from the first such row.
                                    // Plays with no song row or no category are dropped without a
                                    // message.
                                    for (PlayEntity pl:downloadPlays){
                                        //先通过conid查到song，再根据catId查Age
                                        List<SongEntity> songlist=querySongsByConId("\"com.drabedex.android.guli_domain_SongEntity\"",db,pl.getConid());
                                        if (songlist != null && songlist.size() > 0) {
                                            for (SongEntity song:songlist){
                                                // The category lookup depends only on pl, so it
                                                // returns the same rows for each song of one play.
                                                List<AgeEntity> ages=queryAgesByCatId("\"com.drabedex.android.guli_domain_AgeEntity\"",db,pl.getCatid());
                                                if (ages != null && ages.size() > 0) {
                                                    song.setCatName(ages.get(0).getCatname());
                                                    songs.add(song);
                                                }
                                            }
                                        }
                                    }
                                }
                                //playtype为6的记录
                                List<PlayEntity> favPlays=queryPlaysByType("\"com.drabedex.android.guli_domain_PlayEntity\"","6",db);
                                if (favPlays != null && favPlays.size() > 0) {
                                    for (PlayEntity pl:favPlays){
                                        //先通过conid查到song，再根据catId查Age
                                        List<SongEntity> songlist=querySongsByConId("\"com.drabedex.android.guli_domain_SongEntity\"",db,pl.getConid());
                                        if (songlist != null && songlist.size() > 0) {
                                            for (SongEntity song:songlist){
                                                List<AgeEntity> ages=queryAgesByCatId("\"com.drabedex.android.guli_domain_AgeEntity\"",db,pl.getCatid());
                                                if (ages != null && ages.size() > 0) {
                                                    song.setCatName(ages.get(0).getCatname());
                                                    favSongs.add(song);
                                                }
                                            }
                                        }
                                    }
                                }
                                //playtype为3的记录
                                List<PlayEntity> seenPlays=queryPlaysByType("\"com.drabedex.android.guli_domain_PlayEntity\"","3",db);
                                if (seenPlays != null && seenPlays.size() > 0) {
                                    for (PlayEntity pl:seenPlays){
                                        //先通过conid查到song，再根据catId查Age
                                        List<SongEntity> songlist=querySongsByConId("\"com.drabedex.android.guli_domain_SongEntity\"",db,pl.getConid());
                                        if (songlist != null && songlist.size() > 0) {
                                            for (SongEntity song:songlist){
                                                List<AgeEntity> ages=queryAgesByCatId("\"com.drabedex.android.guli_domain_AgeEntity\"",db,pl.getCatid());
                                                if (ages != null && ages.size() > 0) {
                                                    song.setCatName(ages.get(0).getCatname());
                                                    otherSongs.add(song);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The old tables are dropped only after all three play-type reads,
                                // because every one of those reads queries them.
                                db.execSQL("DROP TABLE \"com.drabedex.android.guli_domain_PlayEntity\"");
                                db.execSQL("DROP TABLE \"com.drabedex.android.guli_domain_AgeEntity\"");
                                db.execSQL("DROP TABLE \"com.drabedex.android.guli_domain_SongEntity\"");
                                db.execSQL("DROP TABLE \"com.drabedex.android.guli_domain_ClientVersion\"");
                                //创建表
                                db.execSQL(AppDatabaseHelper.createClientVersionTableSql);
                                db.execSQL(AppDatabaseHelper.createThreadTableSql);
                                db.execSQL(AppDatabaseHelper.createFileTableSql);
                                db.execSQL(AppDatabaseHelper.createSongTableSql);
                                db.execSQL(AppDatabaseHelper.createAgeTableSql);
                                //将旧数据添加到新表中
                                restoreDownloads();
                                //从源数据库导入AgeEntity和SongEntity数据
                                migrateData(db,false);
                            }
                        }
                    }
                });
                // Opening the database here seeds a fresh install and runs the upgrade now, with
                // the listener above.
                DatabaseManager manager = DatabaseManager.getInstance(AppDatabaseHelper.getInstance(context), context);
                // Opening a writable database is what creates a fresh install or runs the upgrade
                // listener above. The handle is released at once, because the listener has already
                // done its work.
                manager.getWritableDb();
                manager.release();

                // MainActivity starts here when no restore was posted: on a fresh install, without
                // an upgrade and after a version 5 upgrade. Otherwise restoreDownloads starts it.
                if (!restoring) {
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        }, 200);
    }
    //==========================补全字段，给各个数据表补全
    private void migrateData(SQLiteDatabase db,boolean addColumns) {
        if(addColumns){
            //新版数据表字段补全
            db.execSQL("alter table AgeEntity add  cat_num text");
            db.execSQL("alter table SongEntity add  parentid text");
            db.execSQL("alter table AgeEntity add  parentid text");
            db.execSQL("alter table AgeEntity add  vip_type text");
            db.execSQL("alter table SongEntity add  sid text");
            db.execSQL("alter table SongEntity add  vip_type text");
            db.execSQL("alter table FileModel add  play_number Integer");
            db.execSQL("alter table FileModel add  sid text");
            db.execSQL("alter table FileModel add  vip_type text");
        }
        // The copy must come before LegacyDbHelper opens the file, so that the source database
        // exists at LEGACY_DB_PATH. Without it there is nothing to refill from, so the content
        // tables are kept as they are.
        if (!copyRawDatabase()) {
            return;
        }
        //清空AgeEntity和SongEntity数据表
        db.execSQL("delete from SongEntity");
        db.execSQL("delete from AgeEntity");
        // A separate, read-only connection to the copied file; it is closed at the end of this
        // method.
        final SQLiteDatabase dbContent = new LegacyDbHelper(context).getReadableDatabase();
        List<AgeEntity> list=queryAges(dbContent);
        // size only feeds the log. queryAges always returns a list, and it may be shorter than the
        // table if a column read throws.
        int size = list.size();
        System.out.println("============size=======" + size);
        // insertAges also checks for an empty list; this guard just skips the call.
        if (list != null && list.size() > 0) {
            //从源数据库导入数据到新数据库,已获取最新的AgeEntity数据，并插入新数据库
            insertAges(list, db);
        }
        // This local songs list shadows the field of the same name. It holds bundled content rows,
        // not the user's gathered downloads.
        List<SongEntity> songs = querySongs(dbContent);
        int size1 = songs.size();
        System.out.println("============size1=======" + size1);
        if (songs != null && songs.size() > 0) {
            //从源数据库导入数据到新数据库,已获取最新的SongEntity数据，并插入新数据库
            insertSongs(songs, db);
        }
        // Closes only the source connection. db belongs to the upgrade and stays open for the
        // caller.
        dbContent.close();
    }
    /**
     * 将给定SongEntity全部插入到数据库中
     *
     * @param songList 给定SongEntity
     * @param db 给定数据库
     */
    private void insertSongs(List<SongEntity> songList, SQLiteDatabase db) {
        try {
            if (songList == null || songList.isEmpty()) {
                return ;
            }

            db.beginTransaction();
            for (int i = 0; i < songList.size(); i++) {
                SongEntity song = songList.get(i);
                ContentValues values = new ContentValues();
                values.put("catname", song.getCatName());
                values.put("intro", song.getIntro());
                values.put("pic_b", song.getPic_b());
                values.put("pic_s", song.getPic_s());
                values.put("playurl", song.getPlayurl());
                values.put("playurl_h", song.getPlayurl_h());
                values.put("star", song.getStar());
                values.put("title", song.getTitle());
                values.put("catid", song.getCatid());
                values.put("conid", song.getConid());
                values.put("states", song.getStates());
                values.put("sid", song.getSid());
                values.put("vip_type", song.getVip_type());
                values.put("parentid", song.getParentid());
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing. Such rows
                // are skipped silently and the loop goes on.
                db.insert(AppDatabaseHelper.songTable, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将给定AgeEntity全部插入到数据库中
     *
     * @param ageList 给定AgeEntity
     * @param db 给定数据库
     */
    private void insertAges(List<AgeEntity> ageList, SQLiteDatabase db) {
        try {
            if (ageList == null || ageList.isEmpty()) {
                return;
            }
            db.beginTransaction();
            for (int i = 0; i < ageList.size(); i++) {
                AgeEntity age = ageList.get(i);
                ContentValues values = new ContentValues();
                values.put("ads", age.getAds());
                values.put("catname", age.getCatname());
                values.put("catpic", age.getCatpic());
                values.put("introduction", age.getIntroduction());
                values.put("catid", age.getCatid());
                values.put("orders", age.getOrders());
                values.put("states", age.getStates());
                values.put("vip_type", age.getVip_type());
                values.put("parentid", age.getParentid());
                // cat_num is one of the columns added for version 5 and created by the new DDL, so
                // this insert needs the upgraded schema.
                values.put("cat_num", age.getCat_num());

                db.insert(AppDatabaseHelper.ageTable, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 将给定FileModel全部插入到数据库中，完成后关闭数据库
     * @param fileList 给定FileModel
     * @param db 给定数据库
     */
    private void insertFiles(List<FileModel> fileList, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            if (fileList == null || fileList.isEmpty()) {
                return ;
            }

            db.beginTransaction();
            for (int i = 0; i < fileList.size(); i++) {
                FileModel downFileModel = fileList.get(i);
                ContentValues values = new ContentValues();
                values.put("fileid", downFileModel.getFileid());
                values.put("url", downFileModel.getUrl());
                // The "name" column is filled from getCatName, the same value as "catName" below.
                values.put("name", downFileModel.getCatName());
                values.put("img", downFileModel.getImg());
                values.put("catName", downFileModel.getCatName());
                values.put("conid", downFileModel.getConid());
                values.put("catid", downFileModel.getCatid());
                values.put("progress", downFileModel.getProgress());
                values.put("isPaused", downFileModel.getIsPaused());
                values.put("isWait", downFileModel.getIsWait());
                // Every inserted row gets states "1", whatever the FileModel held.
                values.put("states","1");
                values.put("updateTime",downFileModel.getUpdateTime());
                values.put("vip_type", downFileModel.getVip_type());
                values.put("downloadPerSize",downFileModel.getDownloadPerSize());
                values.put("status",downFileModel.getStatus());
                db.insert(AppDatabaseHelper.fileTable, null, values);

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
     * 获得FileModel
     * @param dbFile 查询的数据库，完成后关闭
     * @param db 开启事务的数据库
     *
     * @return FileModel列表
     */
    private List<FileModel> queryFiles( SQLiteDatabase dbFile, SQLiteDatabase db) {
        db.beginTransaction();
        List<FileModel> list = new ArrayList<FileModel>();
        Cursor cursor = null;
        try {
            // Any exception is logged and the loop ends, so the method returns the rows built up
            // to that point instead of failing.
            cursor = dbFile.rawQuery(" select * from " + AppDatabaseHelper.fileTable + " order by star desc, conid desc ", null);
            while (cursor.moveToNext()) {
                FileModel downFileModel = new FileModel();
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String catName = cursor.getString(cursor.getColumnIndex("catName"));
                int conid = cursor.getInt(cursor.getColumnIndex("conid"));
                int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
                String img = cursor.getString(cursor.getColumnIndex("img"));
                int isPaused = cursor.getInt(cursor.getColumnIndex("isPaused"));
                int isWait = cursor.getInt(cursor.getColumnIndex("isWait"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String downloadPerSize = cursor.getString(cursor.getColumnIndex("downloadPerSize"));
                String sid = cursor.getString(cursor.getColumnIndex("sid"));
                String vip_type = cursor.getString(cursor.getColumnIndex("vip_type"));
                // play_number and sid are read here but not in queryFilesOrdered, so this method
                // needs the version 5 FileModel columns.
                int play_number = cursor.getInt(cursor.getColumnIndex("play_number"));
                downFileModel.setSid(sid);
                downFileModel.setPlay_number(play_number);
                downFileModel.setVip_type(vip_type);
                downFileModel.setCatid(catid);
                downFileModel.setCatName(catName);
                downFileModel.setConid(conid);
                downFileModel.setFileid(fileid);
                downFileModel.setImg(img);
                downFileModel.setIsPaused(isPaused);
                downFileModel.setIsWait(isWait);
                downFileModel.setName(name);
                downFileModel.setProgress(progress);
                downFileModel.setUpdateTime(updateTime);
                downFileModel.setUrl(url);
                downFileModel.setStatus(status);
                downFileModel.setDownloadPerSize(downloadPerSize);
                list.add(downFileModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.print("===Exception===" + e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                dbFile.close();
            }
        }
        return list;
    }
    /**
     * 获得AgeEntity
     *  @param db
     *
     * @return
     */
    private List<AgeEntity> queryAges(SQLiteDatabase db) {
        db.beginTransaction();
        List<AgeEntity> list = new ArrayList<AgeEntity>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(" select * from " + AppDatabaseHelper.ageTable, null);
            while (cursor.moveToNext()) {
                AgeEntity age = new AgeEntity();
                String ads = cursor.getString(cursor.getColumnIndex("ads"));
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String catname = cursor.getString(cursor.getColumnIndex("catname"));
                String vip_type = cursor.getString(cursor.getColumnIndex("vip_type"));
                String catpic = cursor.getString(cursor.getColumnIndex("catpic"));
                String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
                int orders = cursor.getInt(cursor.getColumnIndex("orders"));
                int states = cursor.getInt(cursor.getColumnIndex("states"));
                int cat_num = cursor.getInt(cursor.getColumnIndex("cat_num"));
                // parentid is read as an int and turned into a string: a stored "12" becomes "12",
                // and a NULL reads as 0 and becomes "0".
                int parentIdNumber = cursor.getInt(cursor.getColumnIndex("parentid"));
                String parentid = String.valueOf(parentIdNumber);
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
                list.add(age);
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.print("===Exception===" + e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获得SongEntity
     * @param db
     * @return
     */
    private List<SongEntity> querySongs( SQLiteDatabase db) {
        db.beginTransaction();
        List<SongEntity> list = new ArrayList<SongEntity>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(" select * from " + AppDatabaseHelper.songTable, null);
            while (cursor.moveToNext()) {
                SongEntity song = new SongEntity();
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String catName = cursor.getString(cursor.getColumnIndex("catName"));
                int conid = cursor.getInt(cursor.getColumnIndex("conid"));
                String intro = cursor.getString(cursor.getColumnIndex("intro"));
                String pic_b = cursor.getString(cursor.getColumnIndex("pic_b"));
                String pic_s = cursor.getString(cursor.getColumnIndex("pic_s"));
                String playurl = cursor.getString(cursor.getColumnIndex("playurl"));
                String playurl_h = cursor.getString(cursor.getColumnIndex("playurl_h"));
                String star = cursor.getString(cursor.getColumnIndex("star"));
                int states = cursor.getInt(cursor.getColumnIndex("states"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String sid = cursor.getString(cursor.getColumnIndex("sid"));
                String vip_type = cursor.getString(cursor.getColumnIndex("vip_type"));
                String parentid = cursor.getString(cursor.getColumnIndex("parentid"));
                song.setSid(sid);
                song.setVip_type(vip_type);
                song.setCatid(catid);
                song.setCatName(catName);
                song.setConid(conid);
                song.setIntro(intro);
                song.setPic_b(pic_b);
                song.setPic_s(pic_s);
                song.setPlayurl(playurl);
                song.setPlayurl_h(playurl_h);
                song.setStar(star);
                song.setStates(states);
                song.setTitle(title);
                song.setParentid(parentid);
                list.add(song);
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.print("===Exception===" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                db.setTransactionSuccessful();
                db.endTransaction();
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 数据库拷贝
     *
     * @return false when the copy failed; the incomplete file is then removed
     */
    public boolean copyRawDatabase() {
        File file= context.getDatabasePath(DatabaseManager.LEGACY_DB_NAME);
        try {
            if(!file.exists()){
                // The databases directory may not exist yet on a first run, and FileOutputStream
                // does not create parent directories.
                file.getParentFile().mkdirs();
                // 将raw中的数据库文件拷贝过去
                try (InputStream in = context.getResources().openRawResource(R.raw.guliguli6);
                     // 输出数据库文件
                     FileOutputStream out = new FileOutputStream(file)) {
                    // Streams the data in 5 KB chunks. read returns -1 at the end of the stream,
                    // which stops the loop; try-with-resources closes both streams even when a
                    // write fails.
                    byte[] buffer = new byte[5 * 1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.print("===FileNotFoundException===" + e);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print("===IOException===" + e);
        }
        // Reached only from the catch blocks. It removes a half-written file, so the next start
        // copies the file again instead of opening a truncated database.
        file.delete();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Sets restoring before posting, so initData sees it after the database open and does not
     * start MainActivity itself. The posted runnable reads the three gathered lists, writes play
     * states for them, records "my_update1" and then opens MainActivity.
     */
    void restoreDownloads() {
        restoring = true;
        //延迟200毫秒
        loadingText.setText("数据加载中...");
        resetButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (SongEntity song : songs) {
                    System.out.println("===============song==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());
                    // sqlEscapeString quotes each value and doubles inner quotes: a title of It's
                    // becomes 'It''s'. String.valueOf turns a null title or URL into the text
                    // "null", which then has to match literally. A song is matched only among
                    // states = 0 rows with the same title and playurl.
                    List<SongEntity> matches = DbFacade.loadSongs(context,"states = 0 and title = "+DatabaseUtils.sqlEscapeString(String.valueOf(song.getTitle()))+" and playurl = "+DatabaseUtils.sqlEscapeString(String.valueOf(song.getPlayurl())));
                    // allSongs holds every states = 0 row and is used only for the log line.
                    List<SongEntity> allSongs = DbFacade.loadSongs(context,"states = 0");
                    System.out.println(allSongs.size()+"===============song==" + matches.size());
                    // Songs without a matching new row are skipped: no rename and no play state is
                    // written.
                    if (matches != null && matches.size() > 0){
                        SongEntity match = matches.get(0);
                        // Renames every local .mp4 path that AppUtils.getVideoPaths returns for
                        // the old play URL. This runs even when the upgrade already renamed one
                        // file.
                        List<String> paths = AppUtils.getVideoPaths(song.getPlayurl(),context);
                        for (String oldPath : paths) {
                            System.out.println("===============path==" + oldPath);
                            if (oldPath.length() > 0 && !oldPath.contains("http://")&&oldPath.contains(".mp4")) {
                                String parentPath="";
                                if (oldPath != null && !oldPath.equals("")) {
                                    parentPath = oldPath.substring(0,
                                            oldPath.lastIndexOf("/") + 1);
                                }
                                // The name uses match's playurl, not song's, so the file follows the
                                // row it was matched to.
                                String newFilePath = parentPath + AppUtils.md5(match.getPlayurl()) + ".mp4";
                                System.out.println("===============newPath==" + newFilePath);
                                File oldFile = new File(oldPath);  //根据指定的文件名创建File对象
                                File newFile = new File(newFilePath);  //根据指定的文件名创建File对象
                                oldFile.renameTo(newFile);  //重命名文件
                            }
                        }
                        //写入地址和类型
                        String playurl = match.getPlayurl();
                        // Downloads are saved with the values 100 and 0; favourites below use 0
                        // and 1, and other plays use 0 and 2. Each is keyed by the matched row's
                        // playurl.
                        PlayStateUpdater.savePlayState(context, playurl, 100, 0);
                    }
                }
                //favSongs添加为收藏
                for (SongEntity song : favSongs) {
                    System.out.println("===============song1==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());
                    // Same escaped title and playurl match as for downloads. Only the first match
                    // is used.
                    List<SongEntity> matches = DbFacade.loadSongs(context,"states = 0 and title = "+DatabaseUtils.sqlEscapeString(String.valueOf(song.getTitle()))+" and playurl = "+DatabaseUtils.sqlEscapeString(String.valueOf(song.getPlayurl())));
                    System.out.println("===============song==" + matches.size());
                    if (matches != null && matches.size() > 0){
                        SongEntity match = matches.get(0);
                        //写入地址和类型
                        String playurl = match.getPlayurl();
                        PlayStateUpdater.savePlayState(context, playurl, 0, 1);
                    }
                }
                for (SongEntity song : otherSongs) {
                    System.out.println("===============song2==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());
                    // Same match rule for the songs gathered from playtype 3 rows.
                    List<SongEntity> matches = DbFacade.loadSongs(context,"states = 0 and title = "+DatabaseUtils.sqlEscapeString(String.valueOf(song.getTitle()))+" and playurl = "+DatabaseUtils.sqlEscapeString(String.valueOf(song.getPlayurl())));
                    System.out.println("===============song==" + matches.size());
                    if (matches != null && matches.size() > 0){
                        SongEntity match = matches.get(0);
                        //写入地址和类型
                        String playurl = match.getPlayurl();
                        PlayStateUpdater.savePlayState(context, playurl, 0, 2);

                    }
                }
                //记录更新状态
                AppUtils.setIntPref(context,6,"my_update1");
                Intent mainIntent = new Intent(context, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 200);
    }
    /**
     * 删除playtype为4或5的记录
     *
     * @param tableName
     * @param db
     */
    void deleteByPlaytype(String tableName,SQLiteDatabase db) {
        try {
            db.delete(tableName, "playtype = ? or playtype = ?", new String[]{"4","5"});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获得FileModel，完成后关闭数据库
     *  @param db
     *
     * @return
     */
    private List<FileModel> queryFilesOrdered( SQLiteDatabase db) {
        Cursor cursor = db.query(AppDatabaseHelper.fileTable, null, null, null, null, null, " conid desc");
        db.beginTransaction();
        List<FileModel> list = new ArrayList<FileModel>();
        try {
            while (cursor.moveToNext()) {
                FileModel downFileModel = new FileModel();
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String catName = cursor.getString(cursor.getColumnIndex("catName"));
                int conid = cursor.getInt(cursor.getColumnIndex("conid"));
                int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
                String img = cursor.getString(cursor.getColumnIndex("img"));
                int isPaused = cursor.getInt(cursor.getColumnIndex("isPaused"));
                int isWait = cursor.getInt(cursor.getColumnIndex("isWait"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String downloadPerSize = cursor.getString(cursor.getColumnIndex("downloadPerSize"));
                downFileModel.setVip_type(cursor.getString(cursor.getColumnIndex("vip_type")));
                downFileModel.setCatid(catid);
                downFileModel.setCatName(catName);
                downFileModel.setConid(conid);
                downFileModel.setFileid(fileid);
                downFileModel.setImg(img);
                downFileModel.setIsPaused(isPaused);
                downFileModel.setIsWait(isWait);
                downFileModel.setName(name);
                downFileModel.setProgress(progress);
                downFileModel.setUpdateTime(updateTime);
                downFileModel.setUrl(url);
                downFileModel.setStatus(status);
                downFileModel.setDownloadPerSize(downloadPerSize);
                list.add(downFileModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }


    /**
     * 获得SongEntity
     *
     * @param tableName
     * @param db
     * @return
     */
    List<SongEntity> querySongsFromTable(String tableName, SQLiteDatabase db) {
        // db.query runs before the try block, so a missing table throws out of this method and
        // into the upgrade callback. Only conid, catid, title, playurl, playurl_h, pic_b, pic_s
        // and star are read; other fields keep their defaults.
        Cursor cursor = db.query(tableName, null, null, null, null, null, " conid desc");
        List<SongEntity> list = new ArrayList<SongEntity>();
        try {
            while (cursor.moveToNext()) {
                SongEntity song = new SongEntity();
                int conidColumn = cursor.getColumnIndex("conid");
                int catidColumn = cursor.getColumnIndex("catid");
                int titleColumn = cursor.getColumnIndex("title");
                int playurlColumn = cursor.getColumnIndex("playurl");
                int playurl_hColumn = cursor.getColumnIndex("playurl_h");
                int pic_bColumn = cursor.getColumnIndex("pic_b");
                int pic_sColumn = cursor.getColumnIndex("pic_s");
                int starColumn = cursor.getColumnIndex("star");
                song.setConid(cursor.getInt(conidColumn));
                song.setTitle(cursor.getString(titleColumn));
                song.setCatid(cursor.getInt(catidColumn));
                song.setPlayurl(cursor.getString(playurlColumn));
                song.setPlayurl_h(cursor.getString(playurl_hColumn));
                song.setPic_b(cursor.getString(pic_bColumn));
                song.setPic_s(cursor.getString(pic_sColumn));
                song.setStar(cursor.getString(starColumn));
                list.add(song);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    List<AgeEntity> queryAgesByCatId(String tableName, SQLiteDatabase db, int catId) {
        // catId is bound as text: 7 becomes "7". Only catid, catname, introduction and catpic are
        // filled, and the upgrade code uses only the first row's catname.
        Cursor cursor = db.query(tableName, null, "catid = ?", new String[]{catId + ""}, null, null, " catid desc");
        List<AgeEntity> list = new ArrayList<AgeEntity>();
        try {
            while (cursor.moveToNext()) {
                AgeEntity age = new AgeEntity();
                int catidColumn = cursor.getColumnIndex("catid");
                int catnameColumn = cursor.getColumnIndex("catname");
                int introductionColumn = cursor.getColumnIndex("introduction");
                int catpicColumn = cursor.getColumnIndex("catpic");
                age.setCatid(cursor.getInt(catidColumn));
                age.setCatname(cursor.getString(catnameColumn));
                age.setIntroduction(cursor.getString(introductionColumn));
                age.setCatpic(cursor.getString(catpicColumn));
                list.add(age);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    List<SongEntity> querySongsByConId(String tableName, SQLiteDatabase db, int conId) {
        // Returns every song row with the given conid, filling the same eight fields as
        // querySongsFromTable. An empty list means the play has no song row, and the upgrade then
        // skips that play.
        Cursor cursor = db.query(tableName, null, "conid = ?", new String[]{conId + ""}, null, null, " conid desc");
        List<SongEntity> list = new ArrayList<SongEntity>();
        try {
            while (cursor.moveToNext()) {
                SongEntity song = new SongEntity();
                int conidColumn = cursor.getColumnIndex("conid");
                int catidColumn = cursor.getColumnIndex("catid");
                int titleColumn = cursor.getColumnIndex("title");
                int playurlColumn = cursor.getColumnIndex("playurl");
                int playurl_hColumn = cursor.getColumnIndex("playurl_h");
                int pic_bColumn = cursor.getColumnIndex("pic_b");
                int pic_sColumn = cursor.getColumnIndex("pic_s");
                int starColumn = cursor.getColumnIndex("star");
                song.setConid(cursor.getInt(conidColumn));
                song.setTitle(cursor.getString(titleColumn));
                song.setCatid(cursor.getInt(catidColumn));
                song.setPlayurl(cursor.getString(playurlColumn));
                song.setPlayurl_h(cursor.getString(playurl_hColumn));
                song.setPic_b(cursor.getString(pic_bColumn));
                song.setPic_s(cursor.getString(pic_sColumn));
                song.setStar(cursor.getString(starColumn));
                list.add(song);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    List<PlayEntity> queryPlaysByType(String tableName, String playType, SQLiteDatabase db) {
        // Returns the conid, catid, playtype and states of every row with the given playtype, as
        // PlayEntity objects, sorted by conid descending.
        Cursor cursor = db.query(tableName, null, "playtype = ?", new String[]{playType}, null, null, " conid desc");
        List<PlayEntity> list = new ArrayList<PlayEntity>();
        try {
            while (cursor.moveToNext()) {
                PlayEntity play = new PlayEntity();
                int conidColumn = cursor.getColumnIndex("conid");
                int catidColumn = cursor.getColumnIndex("catid");
                int playtypeColumn = cursor.getColumnIndex("playtype");
                int statesColumn = cursor.getColumnIndex("states");
                play.setConid(cursor.getInt(conidColumn));
                play.setCatid(cursor.getInt(catidColumn));
                play.setPlaytype(cursor.getInt(playtypeColumn));
                play.setStates(cursor.getInt(statesColumn));
                list.add(play);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A Back press with repeat count 0 is consumed and does nothing, so Back does not close
        // this screen. Repeated events and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListeners() {
        resetButton.setVisibility(View.GONE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton.setVisibility(View.GONE);
                loadingText.setText("数据加载中...");
                startService(new Intent(context, ServiceSongData.class));
            }
        });
    }
}
