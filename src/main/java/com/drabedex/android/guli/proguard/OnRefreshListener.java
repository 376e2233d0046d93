/*
 * Callback of RefreshLayout, which passes in the layout itself so the listener can call
 * finishRefresh on it.
 */
package com.drabedex.android.guli.proguard;

import android.support.annotation.NonNull;

/** A pull-to-refresh of the layout. */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
