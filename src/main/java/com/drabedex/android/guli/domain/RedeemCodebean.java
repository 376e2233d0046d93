/*
 * Mirrors the nested reply. UserBean is nested in RedeemCodebean, not in DataBean, even though
 * data.user holds one.
 */
package com.drabedex.android.guli.domain;

/** The redeem-code reply: msg, data.t (server time, seconds) and data.user.vipTime (VIP end, seconds). */
public class RedeemCodebean {
    private String msg;
    private DataBean data;

    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Both t and vipTime are seconds as text, so once parsed their difference is in seconds
         * too.
         */
        private String t;
        private UserBean user;

        public String getT() { return t; }
        public UserBean getUser() { return user; }
    }

    public static class UserBean {
        private String vipTime;

        public String getVipTime() { return vipTime; }
    }
}
