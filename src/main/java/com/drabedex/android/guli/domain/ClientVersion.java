/*
 * Holds the app's version names and download addresses for three platforms, each a String that
 * stays null until its setter is called; nothing here compares or validates them.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** App version record: one row of the ClientVersion table. */
public class ClientVersion implements Serializable {
    private String softname;
    /**
     * Versions are text, so deciding which one is newer is left to the caller's own parsing.
     */
    private String android_version;
    private String android_downurl;
    private String app_url;
    private String pc_version;
    private String pc_downurl;
    private String ios_version;
    private String ios_downurl;

    public String getSoftname() { return softname; }
    public void setSoftname(String softname) { this.softname = softname; }
    public String getAndroid_version() { return android_version; }
    public void setAndroid_version(String android_version) { this.android_version = android_version; }
    public String getAndroid_downurl() { return android_downurl; }
    public void setAndroid_downurl(String android_downurl) { this.android_downurl = android_downurl; }
    public String getApp_url() { return app_url; }
    public void setApp_url(String app_url) { this.app_url = app_url; }
    public String getPc_version() { return pc_version; }
    public void setPc_version(String pc_version) { this.pc_version = pc_version; }
    public String getPc_downurl() { return pc_downurl; }
    public void setPc_downurl(String pc_downurl) { this.pc_downurl = pc_downurl; }
    public String getIos_version() { return ios_version; }
    public void setIos_version(String ios_version) { this.ios_version = ios_version; }
    public String getIos_downurl() { return ios_downurl; }
    public void setIos_downurl(String ios_downurl) { this.ios_downurl = ios_downurl; }
}
