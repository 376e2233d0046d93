/*
 * Wraps a FileModel with a tag and a message, so one Serializable extra says what happened and to
 * which item.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** Download progress event sent through LocalBroadcastManager under the extra "extra_tag". */
public class FileModelEvent implements Serializable {
    private FileModel fileModel;
    private String tag;
    /**
     * Event kind: "ACTION_DOWNLOAD_BROAD_CAST" for progress, "ACTION_ALERT_SHOW" when a download
     * was refused off Wi-Fi.
     */
    private String msg;

    public FileModel getFileModel() { return fileModel; }
    public void setFileModel(FileModel fileModel) { this.fileModel = fileModel; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
