/*
 * Binds each purchase record to a row of the fixed item_purchase_record layout: a name line, then
 * a line with the date and the payment status.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.Recordbean;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.easyadapter.recyclerview.BaseRVAdapter;

import java.util.List;

/** The user's payment records: subject (or order number), date and whether it is paid (status "0"). */
public class RecordAdapter extends BaseRVAdapter<Recordbean.DataBean.BuyListBean> {

    public RecordAdapter(Context context, List<Recordbean.DataBean.BuyListBean> dataList) {
        super(context, dataList, R.layout.item_purchase_record);
    }

    @Override
    protected void convert(ViewHolder holder, Recordbean.DataBean.BuyListBean data, int position, int viewType) {
        String subject = data.getSubject();
        // A null or empty subject falls back to the order number, so order_no A1024 shows as "订单
        // A1024".
        holder.setText(R.id.item_name, subject != null && subject.length() > 0 ? subject : "订单 " + data.getOrder_no());
        holder.setText(R.id.item_info, AppUtils.formatDate(data.getCreate_time()) + "  "
                + ("0".equals(data.getStatus()) ? "已支付" : "未支付"));
    }
}
