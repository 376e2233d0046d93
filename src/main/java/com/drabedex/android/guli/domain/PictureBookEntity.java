/*
 * Describes one page with three independent strings. Nothing here checks that the picture and
 * sound paths exist, so a reader must handle null values or missing files.
 */
package com.drabedex.android.guli.domain;

import java.io.Serializable;

/** One page of a picture book: its text, and the paths of its picture and its narration. */
public class PictureBookEntity implements Serializable {
    private String noteTxt;
    private String notePic;
    /**
     * PlayMusicService plays the "url" it is given, so the reader must pass this value itself.
     */
    private String noteSound;

    public String getNoteTxt() {
        return noteTxt;
    }

    public void setNoteTxt(String noteTxt) {
        this.noteTxt = noteTxt;
    }

    public String getNotePic() {
        return notePic;
    }

    public void setNotePic(String notePic) {
        this.notePic = notePic;
    }

    public String getNoteSound() {
        return noteSound;
    }

    public void setNoteSound(String noteSound) {
        this.noteSound = noteSound;
    }
}
