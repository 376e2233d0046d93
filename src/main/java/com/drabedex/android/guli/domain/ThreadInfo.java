/*
 * Keeps the byte offsets needed to resume one download thread. DownloadService creates a record
 * with id 0 and sets tag and uri both to the url. It reads finished as the resume offset and never
 * sets start or end, so those stay 0 in its records.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** One download thread's resume data: a row of the ThreadInfo table. */
public class ThreadInfo implements Serializable {
    private int id;
    private String tag;
    private String uri;
    private long start;
    private long end;
    /**
     * Bytes written so far; DownloadService trusts this value only up to the current file length.
     */
    private long finished;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public long getStart() { return start; }
    public void setStart(long start) { this.start = start; }
    public long getEnd() { return end; }
    public void setEnd(long end) { this.end = end; }
    public long getFinished() { return finished; }
    public void setFinished(long finished) { this.finished = finished; }
}
