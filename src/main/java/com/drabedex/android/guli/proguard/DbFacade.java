/*
 * Static entry points that forward to the DAOs for songs, downloaded files, download threads, age
 * categories and client versions. Each call builds a new DAO from the given context and delegates
 * a single operation, so no state is kept here. Connection sharing and closing happen in
 * DatabaseManager behind each DAO, and results or errors are whatever the DAO returns or throws.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.guli.domain.AgeEntity;
import com.drabedex.android.guli.domain.ClientVersion;
import com.drabedex.android.guli.domain.FileModel;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.domain.ThreadInfo;

import java.util.List;

/**
 * @Title: DbFacade
 */
public class DbFacade {

    public static void removeSong(Context context, int id) {
        new SongDao(context).deleteById(id);
    }

    public static void removeSongsByStates(Context context, int state) {
        new SongDao(context).deleteByStates(state);
    }

    public static void saveSongs(Context context, List<SongEntity> songList) {
        new SongDao(context).insertAll(songList);
    }

    public static List<SongEntity> loadSongs(Context context, String where) {
        return new SongDao(context).query(where);
    }

    /**
     * Two overloads share this name. This one takes only a where condition, and the three-argument
     * form adds an ordering passed to queryOrdered.
     */
    public static List<FileModel> queryFiles(Context context, String where) {
        return new DownloadFileDao(context).queryWhere(where);
    }

    public static List<FileModel> loadAllFiles(Context context) {
        // This runs the same query as queryFiles with an empty where.
        return new DownloadFileDao(context).queryWhere("");
    }

    public static List<FileModel> queryFiles(Context context, String where, String orderBy) {
        return new DownloadFileDao(context).queryOrdered(where,orderBy);
    }

    public static void deleteCache(Context context, String url) {
        new DownloadFileDao(context).deleteByUrl(url);
    }

    public static void clearFiles(Context context) {
        new DownloadFileDao(context).deleteAll();
    }

    public static void saveFiles(Context context, List<FileModel> fileModelList) {
        new DownloadFileDao(context).insertAll(fileModelList);
    }

    public static void deleteDownloadRecord(Context context, String url) {
        new ThreadDao(context).deleteByUrl(url);
    }

    public static void updateProgress(Context context, String url, int progress) {
        new DownloadFileDao(context).updateProgress(url, progress);
    }

    public static void updateSid(Context context, String url, String sid) {
        new DownloadFileDao(context).updateSid(url, sid);

    }

    public static void insert(Context context, FileModel model) {
        new DownloadFileDao(context).saveFile(model);
    }

    /**
     * Unlike the other file methods, the caller supplies its own SQLiteDatabase, which is
     * forwarded to insertList together with the list.
     */
    public static void saveFilesInTransaction(Context context, List<FileModel> fileData, SQLiteDatabase db) {
        new DownloadFileDao(context).insertList(fileData, db);
    }

    public static boolean exists(Context context, String url) {
        return new DownloadFileDao(context).exists(url);
    }

    public static void clearByType(Context context, int states) {
        new DownloadFileDao(context).deleteByState(states);
    }

    public static void deleteByStateAndUrl(Context context, int states, String url) {
        new DownloadFileDao(context).deleteByStateAndUrl(states, url);
    }

    /**
     * ClientVersionDao.deleteAll removes every version row and logs rather than throws if the
     * delete fails.
     */
    public static void clearVersions(Context mContext) {
        new ClientVersionDao(mContext).deleteAll();
    }

    /**
     * insertVersion appends a row and keeps existing ones, so only calling clearVersions first
     * leaves just this record stored.
     */
    public static void saveVersion(Context mContext, ClientVersion entity) {
        new ClientVersionDao(mContext).insertVersion(entity);
    }

    /**
     * Returns all stored version rows unsorted, or an empty list when there are none or the first
     * read fails.
     */
    public static List<ClientVersion> loadVersions(Context mContext) {
        return new ClientVersionDao(mContext).queryVersions();
    }

    public static void updateState(Context mContext, String url, int status) {
        new DownloadFileDao(mContext).updateStatus(url, status);
    }

    /**
     * Unlike the other age methods, a failure in AgeDao.deleteAll is not caught there and reaches
     * the caller.
     */
    public static void clearAges(Context mContext) {
        new AgeDao(mContext).deleteAll();
    }

    /**
     * Rows whose states equals the given value exactly are deleted. Failures are logged, not
     * thrown.
     */
    public static void removeAgesByStates(Context mContext, int states) {
        new AgeDao(mContext).deleteByStates(states);
    }

    /**
     * ageId is matched against the catid column, not the _id primary key.
     */
    public static void removeAge(Context mContext, int ageId) {
        new AgeDao(mContext).deleteByCatId(ageId);
    }

    /**
     * A null or empty list writes nothing. Otherwise every entity is inserted inside a single
     * transaction.
     */
    public static void saveAges(Context mContext, List<AgeEntity> ageList) {
        new AgeDao(mContext).insertAll(ageList);
    }

    public static void clearSongs(Context context) {
        new SongDao(context).deleteAll();
    }

    public static List<ThreadInfo> loadThreads(Context context, String url) {
        return new ThreadDao(context).queryByUrl(url);
    }

    public static List<ThreadInfo> loadAllThreads(Context context) {
        return new ThreadDao(context).queryAll();
    }

    public static boolean hasThread(Context context, String url, int fileid) {
        return new ThreadDao(context).hasThread(url,fileid);
    }

    public static void saveThread(Context context, ThreadInfo threadInfo) {
        new ThreadDao(context).saveThread(threadInfo);
    }

    public static void updateThreadProgress(Context context, String url, int id, long finished) {
        new ThreadDao(context).updateProgress(url,id,finished);
    }

    /**
     * AgeDao treats the string as a where condition without the keyword, for example "catid = 3".
     * It must not be null, and an empty string returns all rows sorted by orders, highest first.
     */
    public static List<AgeEntity> queryAges(Context context,String sql) {
        return new AgeDao(context).queryAges(sql);
    }
}
