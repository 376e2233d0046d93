/*
 * Carries one media item through storage, the download queue and the player. DownloadService
 * inserts and updates it, and it travels between components as a Serializable extra.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** A row of the FileModel table: states 0 = download/cache, 1 = favourite, 2 = recently played. */
public class FileModel implements Serializable {
    private int fileid;
    /**
     * Key of the item: DownloadService finds database rows, queued tasks and the target file by
     * this value.
     */
    private String url;
    private String name;
    private String img;
    private String catName;
    private int conid;
    private int catid;
    /**
     * Percent from 0 to 100; DownloadService writes at most 99 while a file is still running and
     * writes 100 only once the file is complete.
     */
    private int progress;
    private int isPaused;
    private int isWait;
    /**
     * Milliseconds since the epoch as text, written when DownloadService first inserts the row.
     */
    private String updateTime;
    /**
     * Download status in DownloadService's codes; 0 in a FileModel that was never queued.
     */
    private int status;
    /**
     * Speed text such as "512KB/s", or empty when nothing is transferring.
     */
    private String downloadPerSize;
    /**
     * DownloadService sets 0 when it inserts a new row, placing the item among downloads.
     */
    private int states;
    private String sid;
    private int play_number;
    private String vip_type;

    public int getFileid() { return fileid; }
    public void setFileid(int fileid) { this.fileid = fileid; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getCatName() { return catName; }
    public void setCatName(String catName) { this.catName = catName; }
    public int getConid() { return conid; }
    public void setConid(int conid) { this.conid = conid; }
    public int getCatid() { return catid; }
    public void setCatid(int catid) { this.catid = catid; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getIsPaused() { return isPaused; }
    public void setIsPaused(int isPaused) { this.isPaused = isPaused; }
    public int getIsWait() { return isWait; }
    public void setIsWait(int isWait) { this.isWait = isWait; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getDownloadPerSize() { return downloadPerSize; }
    public void setDownloadPerSize(String downloadPerSize) { this.downloadPerSize = downloadPerSize; }
    public int getStates() { return states; }
    public void setStates(int states) { this.states = states; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public int getPlay_number() { return play_number; }
    public void setPlay_number(int play_number) { this.play_number = play_number; }
    public String getVip_type() { return vip_type; }
    public void setVip_type(String vip_type) { this.vip_type = vip_type; }
}
