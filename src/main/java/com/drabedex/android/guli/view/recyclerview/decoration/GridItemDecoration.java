/*
 * Spreads a fixed gap between grid cells by giving each cell a share of it on the left and right,
 * worked out from its column. Depending on includeEdge, it also adds the gap above the first row
 * and below every row, or only above the later rows.
 */
package com.drabedex.android.guli.view.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps (8dp) between the cells of a grid. With hasHeader the first item (a full-width
 * header) gets none; with includeEdge the outer edges get the gap too.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean hasHeader;
    private final boolean includeEdge;

    public GridItemDecoration(Context context, boolean hasHeader, boolean includeEdge) {
        this.space = Math.round(8 * context.getResources().getDisplayMetrics().density);
        this.hasHeader = hasHeader;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            if (position == 0) {
                return;
            }
            position--;
        }
        // Views with no adapter position get no offsets; with a header, -1 becomes -2 and is still
        // caught here.
        if (position < 0) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and a 24 px gap the columns get left/right 24/8, 16/16 and 8/24, so
            // every cell takes 32 px and each inner gap is 8 + 16 = 24.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            if (position < spanCount) {
                outRect.top = space;
            }
        } else {
            // Here the same case gives 0/16, 8/8 and 16/0: no outer edges, inner gaps still 24.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            if (position >= spanCount) {
                outRect.top = space;
            }
        }
        outRect.bottom = includeEdge ? space : 0;
    }
}
