/*
 * Binds each Points record to a recycler row: the operation text, the formatted update time and a
 * signed amount.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.Points;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/**
 * 我的积分: one row per points record (what for, date, amount).
 */
public class MyCoreAdapter extends BaseRVAdapter<Points> {

    public MyCoreAdapter(Context context, List<Points> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, Points data, int position, int viewType) {
        // A null point becomes an empty string, so the row shows a lone "+" instead of failing on
        // startsWith.
        String point = data.getPoint() != null ? data.getPoint() : "";
        holder.setText(R.id.core_oper_tv, data.getOper());
        holder.setText(R.id.core_time_tv, AppUtils.formatDate(data.getUpdate_time()));
        // Negative amounts keep their own sign and all others get a plus: "-20" shows as -20 and
        // "15" as +15.
        holder.setText(R.id.core_point_tv, point.startsWith("-") ? point : "+" + point);
    }
}
