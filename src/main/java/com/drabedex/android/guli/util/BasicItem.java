/*
 * Holds the data of one table row for UITableView to read when it draws the rows. The title is
 * fixed at construction; the subtitle, the right-hand picture and clickability are set afterwards.
 */
package com.drabedex.android.guli.util;

/**
 * One row of a {@link com.drabedex.android.guli.view.UITableView}: a title, an optional subtitle
 * and an optional picture at the right end.
 */
public class BasicItem implements IListItem {
    /**
     * A row is clickable unless setClickable(false) is called before the table is committed.
     */
    private boolean mClickable = true;
    private String mTitle;
    /**
     * Null by default, in which case UITableView adds no subtitle line.
     */
    private String mSubtitle;
    private int mRightDrawable;

    public BasicItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    /** The drawable resource shown at the right end of the row (0: none). */
    public int getmRightDrawable() {
        return mRightDrawable;
    }

    public void setmRightDrawable(int drawable) {
        mRightDrawable = drawable;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }
}
