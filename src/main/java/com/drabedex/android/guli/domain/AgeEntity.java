/*
 * Holds one catalogue category as plain mutable state: each getter returns its field as stored and
 * each setter stores the value as given. Callers fill it field by field and can pass it on through
 * Java serialization.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;
import java.util.List;

/** A catalogue category (age group, album, banner group): one row of the AgeEntity table, with its songs. */
public class AgeEntity implements Serializable {
    private int states;
    private int catid;
    private String catname;
    private String introduction;
    private String ads;
    private String catpic;
    private int orders;
    private String vip_type;
    /**
     * Kept as a String although catid is an int, so matching a parent to a category needs a
     * conversion by the caller.
     */
    private String parentid;
    private int cat_num;
    /**
     * Serializing the entity works only if the concrete list and every SongEntity in it are
     * serializable; SongEntity is, but the list depends on what the caller stored.
     */
    private List<SongEntity> cat_contents;

    public int getStates() { return states; }
    public void setStates(int states) { this.states = states; }
    public int getCatid() { return catid; }
    public void setCatid(int catid) { this.catid = catid; }
    public String getCatname() { return catname; }
    public void setCatname(String catname) { this.catname = catname; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getAds() { return ads; }
    public void setAds(String ads) { this.ads = ads; }
    public String getCatpic() { return catpic; }
    public void setCatpic(String catpic) { this.catpic = catpic; }
    public int getOrders() { return orders; }
    public void setOrders(int orders) { this.orders = orders; }
    public String getVip_type() { return vip_type; }
    public void setVip_type(String vip_type) { this.vip_type = vip_type; }
    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public int getCat_num() { return cat_num; }
    public void setCat_num(int cat_num) { this.cat_num = cat_num; }
    /**
     * Returns the stored list itself, so changes made through it reach this entity; null until
     * set.
     */
    public List<SongEntity> getCat_contents() { return cat_contents; }
    public void setCat_contents(List<SongEntity> cat_contents) { this.cat_contents = cat_contents; }
}
