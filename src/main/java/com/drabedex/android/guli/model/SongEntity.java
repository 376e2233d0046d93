/*
 * Holds one song's id, title, category, play URLs, pictures, star and creation time as plain
 * fields with getters and setters. Because it is Serializable it can travel as an Intent extra, as
 * FragmentPage3 does.
 */
package com.drabedex.android.guli.model;

import java.io.Serializable;

/** A song of the old screens: one row of dbhelper.DBHelper's song tables (FAV_SONG, DOWN_SONG, PLAY_SONG, LOCAL_SONG). */
public class SongEntity implements Serializable {
    /**
     * conid and catid are ints while the other fields are strings; field names keep the column
     * spelling, underscores included.
     */
    private int conid;
    private String title;
    private int catid;
    private String playurl;
    private String playurl_h;
    private String pic_b;
    private String pic_s;
    private String star;
    /**
     * create_time is kept as text, not converted to a date.
     */
    private String create_time;

    public int getConid() { return conid; }
    public void setConid(int conid) { this.conid = conid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getCatid() { return catid; }
    public void setCatid(int catid) { this.catid = catid; }
    public String getPlayurl() { return playurl; }
    public void setPlayurl(String playurl) { this.playurl = playurl; }
    public String getPlayurl_h() { return playurl_h; }
    public void setPlayurl_h(String playurl_h) { this.playurl_h = playurl_h; }
    public String getPic_b() { return pic_b; }
    public void setPic_b(String pic_b) { this.pic_b = pic_b; }
    public String getPic_s() { return pic_s; }
    public void setPic_s(String pic_s) { this.pic_s = pic_s; }
    public String getStar() { return star; }
    public void setStar(String star) { this.star = star; }
    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }
}
