/*
 * Read-only record whose count and time are text; parse point before summing, and multiply
 * update_time by 1000 for a millisecond clock.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** One points record: what earned it, how many, when (seconds). */
public class Points implements Serializable {
    private String oper;
    private String point;
    private String update_time;

    public String getOper() { return oper; }
    public String getPoint() { return point; }
    public String getUpdate_time() { return update_time; }
}
