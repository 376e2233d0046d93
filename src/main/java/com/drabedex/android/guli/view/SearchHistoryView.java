/*
 * Vertical layout whose first child is always the title TextView, hidden until setTitle is called.
 * Every later child is a horizontal row built by setList. setList and clear remove all children
 * after the title, so the block is rebuilt rather than appended to. The listener is read when a
 * word is tapped, so it may be set before or after the words.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A titled block of search words, three to a row; a tap on a word reports its title. */
public class SearchHistoryView extends LinearLayout {

    public interface OnTitleClickListener {
        void onTitleClick(String title);
    }

    private static final int PER_ROW = 3;
    private final TextView titleView;
    /**
     * Copy of the words last passed to setList, which must not be null. Later changes to the
     * caller's list do not affect it.
     */
    private final List<String> list = new ArrayList<String>();
    private OnTitleClickListener listener;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public void setList(List<String> words) {
        list.clear();
        list.addAll(words);
        // Keeps child 0, the title, and drops the old rows. When only the title is present the
        // count is 0 and nothing is removed.
        removeViews(1, getChildCount() - 1);
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            // A new row starts at every third word: seven words give rows of 3, 3 and 1.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            final String word = list.get(i);
            TextView item = new TextView(getContext());
            item.setText(word);
            // Padding is in raw pixels, not dp.
            item.setPadding(12, 8, 12, 8);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(word);
                    }
                }
            });
            row.addView(item);
        }
    }

    public void clear() {
        list.clear();
        removeViews(1, getChildCount() - 1);
        // The title text is kept; only setTitle shows it again.
        titleView.setVisibility(GONE);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }
}
