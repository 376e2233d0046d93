/*
 * PlayMusicService stores this list and uses only its size, to decide whether auto mode has a next
 * page to announce.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;
import java.util.List;

/** The pages of one picture book, handed to PlayMusicService as one extra. */
public class PictureBookList implements Serializable {
    private List<PictureBookEntity> data;

    public List<PictureBookEntity> getData() {
        return data;
    }

    public void setData(List<PictureBookEntity> data) {
        this.data = data;
    }
}
