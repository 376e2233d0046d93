/*
 * Read-only user record whose fields are all text, numbers and times included. Only point can
 * change afterwards, so a screen can show a new points total without building a new object.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** A user as the server sends it (times in seconds, "0" when none). */
public class UserEntity implements Serializable {
    private String uid;
    private String mobile;
    private String password;
    private String baby_nikename;
    private String baby_birth;
    private String baby_sex;
    private String avater;
    /**
     * A count stored as text: parse it before adding, and write the result back as text with
     * setPoint.
     */
    private String point;
    private String vip;
    /**
     * Two VIP time values are kept side by side; nothing here chooses between them.
     */
    private String vip_time;
    private String vip_time2;

    public String getUid() { return uid; }
    public String getMobile() { return mobile; }
    public String getPassword() { return password; }
    public String getBaby_nikename() { return baby_nikename; }
    public String getBaby_birth() { return baby_birth; }
    public String getBaby_sex() { return baby_sex; }
    public String getAvater() { return avater; }
    public String getPoint() { return point; }
    public void setPoint(String point) { this.point = point; }
    public String getVip() { return vip; }
    public String getVip_time() { return vip_time; }
    public String getVip_time2() { return vip_time2; }
}
