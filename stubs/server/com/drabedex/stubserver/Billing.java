// Stands in for the billing services (Alipay, WeChat Pay and the server's order check): it makes order data
// for the pay stand-ins and always answers unpaid, unless a test marked the user's goods paid (markPaid).
package com.drabedex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST app/user/buy_list {uid, password} (form or JSON) → data {buy_list: [{goods_id, status ("0" paid,
 * "1" unpaid), order_no, subject, create_time}]}.
 * POST app/pay/order {uid, password, goods_type, goods_id, order_no, subject} → records the order; when paid,
 * data {user} with the VIP time added for goods_type 3-6 (1, 3, 6, 12 months), else refused "订单未支付".
 * POST app/alipay/guliguli_code → an Alipay order string; POST app/wechat_pay/app_code → WeChat order fields.
 */
class Billing {
    private static final long MONTH = 30L * 24 * 3600;
    private static final int[] MONTHS = {1, 3, 6, 12};

    private final StubServer server;
    /** mobile → goods ids a test marked paid. */
    private final Map<String, Set<String>> paid = new ConcurrentHashMap<>();

    Billing(StubServer server) {
        this.server = server;
    }

    synchronized void markPaid(Accounts.User u, String goodsId) {
        paid.computeIfAbsent(u.mobile, k -> ConcurrentHashMap.newKeySet()).add(goodsId);
        for (JsonObject o : u.orders) {
            if (o.get("goods_id").getAsString().equals(goodsId)) {
                o.addProperty("status", "0");
            }
        }
        if (u.orders.stream().noneMatch(o -> o.get("goods_id").getAsString().equals(goodsId))) {
            u.orders.add(0, order(goodsId, "T" + System.currentTimeMillis(), "", "0"));
        }
    }

    private static JsonObject order(String goodsId, String orderNo, String subject, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", goodsId);
        o.addProperty("status", status);
        o.addProperty("order_no", orderNo);
        o.addProperty("subject", subject);
        o.addProperty("create_time", StubServer.now());
        return o;
    }

    StubServer.Res buyList(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        u.orders.forEach(list::add);
        data.add("buy_list", list);
        return StubServer.ok(data, "ok");
    }

    synchronized StubServer.Res order(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        String goodsId = r.p("goods_id");
        boolean isPaid = paid.getOrDefault(u.mobile, Set.of()).contains(goodsId);
        u.orders.add(0, order(goodsId, r.p("order_no"), r.p("subject"), isPaid ? "0" : "1"));
        if (!isPaid) {
            return StubServer.refuse("订单未支付", null);
        }
        int type = Integer.parseInt(r.p("goods_type"));
        if (type >= 3 && type <= 6) {
            u.vipEnd = Math.max(u.vipEnd, System.currentTimeMillis() / 1000) + MONTHS[type - 3] * MONTH;
        }
        return server.accounts.userReply(u, "支付成功");
    }

    StubServer.Res alipayOrder(StubServer.Req r) {
        return StubServer.Res.text("text/plain; charset=utf-8", "app_id=stub&method=alipay.trade.app.pay"
                + "&out_trade_no=" + System.currentTimeMillis() + "&total_amount=" + r.p("total_amount"));
    }

    StubServer.Res wechatOrder(StubServer.Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "stub");
        o.addProperty("partnerid", "stub");
        o.addProperty("prepayid", "wx" + System.currentTimeMillis());
        o.addProperty("noncestr", "stub");
        o.addProperty("timestamp", StubServer.now());
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("sign", "stub");
        return StubServer.Res.text("application/json; charset=utf-8", o.toString());
    }
}
