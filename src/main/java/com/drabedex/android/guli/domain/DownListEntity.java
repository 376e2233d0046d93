/*
 * Wraps the storage-location list so it crosses screens as one Serializable value; the getter
 * hands back the stored list itself, not a copy.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;
import java.util.List;

/** The storage locations, carried to DownSaveActivity as one extra. */
public class DownListEntity implements Serializable {
    private List<DownSave> savelist;

    public List<DownSave> getSavelist() {
        return savelist;
    }

    public void setSavelist(List<DownSave> savelist) {
        this.savelist = savelist;
    }
}
