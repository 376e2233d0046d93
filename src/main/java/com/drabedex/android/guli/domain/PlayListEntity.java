/*
 * Wraps a FileModel list so a whole queue fits in one extra; serializing it works only if the
 * concrete list is serializable too.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;
import java.util.List;

/** A play list handed to the player in extras. */
public class PlayListEntity implements Serializable {
    private List<FileModel> filelist;

    public List<FileModel> getFilelist() { return filelist; }
    public void setFilelist(List<FileModel> filelist) { this.filelist = filelist; }
}
