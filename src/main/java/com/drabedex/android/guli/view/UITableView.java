/*
 * Vertical list view that keeps added items in a list and builds one horizontal row view per item
 * only when commit is called. Each row holds a weighted text column, with a title plus a subtitle
 * when that is non-null, followed by an ImageView for the right-hand picture. Sizes come from
 * Tools.cWH, so they follow the 800x480 or 1280x768 design values scaled to the screen. Item state
 * such as clickability is read at commit, while the listener is read at tap time.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.guli.util.BasicItem;
import com.drabedex.android.guli.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows built from {@link BasicItem}s: add the rows, then {@link #commit()} draws them.
 * A tap on a clickable row reports its index (in the order added) to the {@link ClickListener};
 * the right-hand picture of row i carries the tag "chevron" + i.
 */
public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private final List<BasicItem> mItems = new ArrayList<BasicItem>();
    private ClickListener mClickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void addBasicItem(BasicItem item) {
        // The new item is not shown until the next commit.
        mItems.add(item);
    }

    /** Draws the rows added so far (again, if called twice). */
    public void commit() {
        // Clearing first keeps a second commit from doubling the rows.
        removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            addView(row(mItems.get(i), i));
        }
    }

    private View row(BasicItem item, final int index) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.rgb(255, 250, 235));
        // Example: on a 1920x1080 screen, pad is round(20 × 1.40625) = 28, the title 45 px and the
        // subtitle 34 px; on 800x480 they are 12, 22 and 16.
        int pad = Tools.cWH(12, 20);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 1-pixel bottom margin leaves a line of the table's background between rows.
        rowParams.setMargins(pad, 0, pad, 1);
        row.setLayoutParams(rowParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 lets the texts take all the space the picture leaves, which pushes
        // the picture to the right end.
        texts.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(22, 32));
        texts.addView(title);
        if (item.getSubtitle() != null) {
            TextView subtitle = new TextView(context);
            subtitle.setText(item.getSubtitle());
            subtitle.setTextColor(Color.DKGRAY);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(16, 24));
            texts.addView(subtitle);
        }
        row.addView(texts);

        ImageView chevron = new ImageView(context);
        // The picture view is added even without a drawable, so every row has its tagged view,
        // e.g. findViewWithTag("chevron2") finds the third row's.
        chevron.setTag("chevron" + index);
        if (item.getmRightDrawable() != 0) {
            chevron.setImageResource(item.getmRightDrawable());
        }
        row.addView(chevron, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Rows that are not clickable get no listener, so taps on them are not reported.
        if (item.isClickable()) {
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // index is the position captured at commit, matching the order of the
                        // addBasicItem calls.
                        mClickListener.onClick(index);
                    }
                }
            });
        }
        return row;
    }
}
