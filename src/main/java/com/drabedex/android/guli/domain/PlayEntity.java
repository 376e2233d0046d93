/*
 * Not Serializable, so unlike the other entities it cannot travel as a Serializable extra; its
 * four ints stay 0 until set.
 */
package com.drabedex.android.guli.domain;

/** A play record of the oldest schema (read only by the upgrade). */
public class PlayEntity {
    private int conid;
    private int catid;
    private int playtype;
    private int states;

    public int getConid() { return conid; }
    public void setConid(int conid) { this.conid = conid; }
    public int getCatid() { return catid; }
    public void setCatid(int catid) { this.catid = catid; }
    public void setPlaytype(int playtype) { this.playtype = playtype; }
    public int getStates() { return states; }
    public void setStates(int states) { this.states = states; }
}
