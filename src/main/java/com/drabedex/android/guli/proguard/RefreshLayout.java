/*
 * Extends SwipeRefreshLayout so the app's OnRefreshListener, which receives the layout, can be
 * set, and the spinner can be stopped with finishRefresh.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Pull-to-refresh around one scrolling child; finishRefresh ends the spinner. */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final com.drabedex.android.guli.proguard.OnRefreshListener listener) {
        // Wraps the listener in the support library's no-argument listener; a later call replaces
        // the previous wrapper.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(RefreshLayout.this);
            }
        });
    }

    public void finishRefresh(boolean success) {
        // As a view call, this must run on the main thread.
        setRefreshing(false);
    }
}
