/*
 * Binds each exchange record to a row showing the nested goods name and the nested code's text
 * behind a fixed prefix.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.CouponGoodBuyData;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/** The user's coupon exchanges: goods name and the coupon code. */
public class CouponRecordAdapter extends BaseRVAdapter<CouponGoodBuyData> {

    public CouponRecordAdapter(Context context, List<CouponGoodBuyData> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, CouponGoodBuyData data, int position, int viewType) {
        holder.setText(R.id.item_name, data.getGoods().getName());
        // The text shown comes from getCode().getCode(): the record's code object holds the
        // string.
        holder.setText(R.id.item_code, "兑换码：" + data.getCode().getCode());
    }
}
