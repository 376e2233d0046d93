/*
 * Mirrors the nested reply: the outer object holds data, which holds buy_list with one entry per
 * order. Every class here has getters only and is not Serializable.
 */
package com.drabedex.android.guli.domain;

import java.util.List;

/** The purchase records reply: data.buy_list. */
public class Recordbean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<BuyListBean> buy_list;

        public List<BuyListBean> getBuy_list() { return buy_list; }

        /** One order; status "0" is paid. */
        public static class BuyListBean {
            private String goods_id;
            /**
             * A String, so test it with "0".equals(status), which also copes with a null status.
             */
            private String status;
            private String order_no;
            private String subject;
            private String create_time;

            public String getGoods_id() { return goods_id; }
            public String getStatus() { return status; }
            public String getOrder_no() { return order_no; }
            public String getSubject() { return subject; }
            public String getCreate_time() { return create_time; }
        }
    }
}
