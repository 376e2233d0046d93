/*
 * Read-only ad data. Its report-address lists are returned as stored, so each may be null when
 * absent and must be checked before looping.
 */
package com.drabedex.android.guli.domain;

import java.util.List;

/**
 * One "XW" house ad: title and text, image, landing page (curl), impression and click report URLs,
 * download report URLs, and the click action type (adct: 1 or 2 open the landing page).
 */
public class XWAdEntity {
    private String title;
    private String text;
    private String imgurl;
    private String curl;
    private List<String> imps;
    private List<String> clicks;
    private List<String> durls;
    /**
     * Defaults to 0, which is outside the 1 and 2 that open the landing page.
     */
    private int adct;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getCurl() {
        return curl;
    }

    public List<String> getImps() {
        return imps;
    }

    public List<String> getClicks() {
        return clicks;
    }

    public List<String> getDurls() {
        return durls;
    }

    public int getAdct() {
        return adct;
    }
}
