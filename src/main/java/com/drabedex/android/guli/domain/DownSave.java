/*
 * Describes one storage location. Its path is fixed once constructed, while title and state can
 * still change.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** One storage location for downloads: its title, its folder, and state 0 when it is the chosen one (1 otherwise). */
public class DownSave implements Serializable {
    private String title;
    private String path;
    private int state;

    /**
     * Leaves state at 0, which marks the location as chosen, so set it to 1 unless this one is
     * meant to be selected.
     */
    public DownSave() {
    }

    public DownSave(String title, String path, int state) {
        this.title = title;
        this.path = path;
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
