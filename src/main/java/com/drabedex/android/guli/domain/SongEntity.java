/*
 * Holds one catalogue item as plain mutable state with paired getters and setters. It is
 * Serializable, so a single item, or an AgeEntity's list of them, can travel as an extra.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** A song or video of the catalogue: one row of the SongEntity table. */
public class SongEntity implements Serializable {
    private int states;
    private String catName;
    /**
     * conid and catid are ints while sid and parentid are strings, so joining across them needs a
     * conversion by the caller.
     */
    private int conid;
    private int catid;
    private String title;
    private String intro;
    /**
     * pic_s and pic_b are two picture addresses; nothing here picks between them.
     */
    private String pic_s;
    private String pic_b;
    /**
     * playurl and playurl_h are two play addresses; the caller chooses which one to play.
     */
    private String playurl;
    private String playurl_h;
    /**
     * Text, not a number; parse it before doing any arithmetic.
     */
    private String star;
    private String sid;
    private String vip_type;
    private String parentid;

    public int getStates() { return states; }
    public void setStates(int states) { this.states = states; }
    public String getCatName() { return catName; }
    public void setCatName(String catName) { this.catName = catName; }
    public int getConid() { return conid; }
    public void setConid(int conid) { this.conid = conid; }
    public int getCatid() { return catid; }
    public void setCatid(int catid) { this.catid = catid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public String getPic_s() { return pic_s; }
    public void setPic_s(String pic_s) { this.pic_s = pic_s; }
    public String getPic_b() { return pic_b; }
    public void setPic_b(String pic_b) { this.pic_b = pic_b; }
    public String getPlayurl() { return playurl; }
    public void setPlayurl(String playurl) { this.playurl = playurl; }
    public String getPlayurl_h() { return playurl_h; }
    public void setPlayurl_h(String playurl_h) { this.playurl_h = playurl_h; }
    public String getStar() { return star; }
    public void setStar(String star) { this.star = star; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getVip_type() { return vip_type; }
    public void setVip_type(String vip_type) { this.vip_type = vip_type; }
    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
}
