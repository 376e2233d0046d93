/*
 * Binds each points-shop item to its row: name, picture, and a points line with a status suffix.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.CouponGoodEntity;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/** Goods of the points shop: picture, name and price in points ("(已结束)" once ended). */
public class CouponGoodsAdapter extends BaseRVAdapter<CouponGoodEntity> {

    public CouponGoodsAdapter(Context context, List<CouponGoodEntity> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, CouponGoodEntity data, int position, int viewType) {
        holder.setText(R.id.item_name, data.getName());
        // Only status 1 adds the suffix. For example, 500 points with status 1 shows "500积分(已结束)",
        // and any other status shows "500积分".
        holder.setText(R.id.item_point, data.getPoint() + "积分" + (data.getStatus() == 1 ? "(已结束)" : ""));
        ImageLoader.loadImage(context, holder.getView(R.id.item_pic), data.getImg());
    }
}
