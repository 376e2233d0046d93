// Stands in for the backend's points service and points shop: point records with daily limits, coupon goods,
// exchanges and their codes, and VIP redeem codes, kept in memory.
package com.drabedex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST app/points/add {uid, password, oper, point} → data {point: new total}; refused when a limit is reached:
 * "听儿歌…" 20 a day, "…签到…" once a day, "第一次…" once ever, and no total below 0.
 * POST app/points/list {uid, password} → data {list: [{oper, point, update_time}], t}.
 * GET app/coupon/goods → data {list: [{id, name, point, img, end_time, shop_good_url}], t}.
 * POST app/coupon/exchange {uid, password, goods_id} → data {goods, code: {code, goods_id, create_time}};
 * refused "优惠券已兑换完!" when no code is left, "活动已结束", "积分不足". Points are taken off by the app.
 * POST app/coupon/records {uid, password} → data {list: codes}.
 * POST app/redeem {uid, password, code} → data {t, user (vipTime = new VIP end)}; unknown or used codes are
 * refused with data {t} only.
 */
class PointsShop {
    private static final long DAY = 24 * 3600;

    private final StubServer server;
    private final List<JsonObject> goods = new ArrayList<>();
    private final Map<String, List<String>> stock = new ConcurrentHashMap<>();
    /** Redeem code → VIP days (removed when used). */
    private final Map<String, Integer> redeemCodes = new ConcurrentHashMap<>();

    PointsShop(StubServer server) {
        this.server = server;
    }

    void seed() {
        long now = System.currentTimeMillis() / 1000;
        addGoods("1", "10元优惠券", 100, now + 30 * DAY, 5);
        addGoods("2", "20元优惠券", 200, now + 30 * DAY, 0);
        addGoods("3", "5元优惠券", 50, now - DAY, 5);
    }

    private void addGoods(String id, String name, int point, long end, int codes) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.addProperty("point", String.valueOf(point));
        g.addProperty("img", server.baseUrl() + "media/coupon" + id + ".png");
        g.addProperty("end_time", String.valueOf(end));
        g.addProperty("shop_good_url", "https://detail.m.tmall.com/item.htm?id=40414731208");
        goods.add(g);
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= codes; i++) {
            list.add("GL" + id + "-" + String.format("%04d", i));
        }
        stock.put(id, list);
    }

    String newRedeemCode(int days) {
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        redeemCodes.put(code, days);
        return code;
    }

    synchronized StubServer.Res addPoints(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        String oper = r.p("oper");
        int point = Integer.parseInt(r.p("point"));
        long now = System.currentTimeMillis() / 1000;
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int today = 0;
        int ever = 0;
        for (JsonObject p : u.points) {
            boolean same = kind(p.get("oper").getAsString()).equals(kind(oper));
            if (same && p.get("update_time").getAsLong() >= dayStart) today++;
            if (p.get("oper").getAsString().equals(oper)) ever++;
        }
        if ((oper.contains("听儿歌") && today >= 20) || (oper.contains("签到") && today >= 1)
                || (oper.startsWith("第一次") && ever >= 1)) {
            return StubServer.refuse("今日积分已达上限", null);
        }
        if (u.point + point < 0) {
            return StubServer.refuse("积分不足", null);
        }
        u.point += point;
        JsonObject rec = new JsonObject();
        rec.addProperty("oper", oper);
        rec.addProperty("point", String.valueOf(point));
        rec.addProperty("update_time", String.valueOf(now));
        u.points.add(0, rec);
        JsonObject data = new JsonObject();
        data.addProperty("point", String.valueOf(u.point));
        return StubServer.ok(data, "积分已添加");
    }

    private static String kind(String oper) {
        return oper.contains("听儿歌") ? "听儿歌" : oper.contains("签到") ? "签到" : oper;
    }

    StubServer.Res pointsList(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        u.points.forEach(list::add);
        data.add("list", list);
        data.addProperty("t", StubServer.now());
        return StubServer.ok(data, "ok");
    }

    StubServer.Res goods(StubServer.Req r) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        goods.forEach(list::add);
        data.add("list", list);
        data.addProperty("t", StubServer.now());
        return StubServer.ok(data, "ok");
    }

    synchronized StubServer.Res exchange(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        JsonObject g = null;
        for (JsonObject each : goods) {
            if (each.get("id").getAsString().equals(r.p("goods_id"))) {
                g = each;
            }
        }
        if (g == null) {
            return StubServer.refuse("商品不存在", null);
        }
        if (g.get("end_time").getAsLong() < System.currentTimeMillis() / 1000) {
            return StubServer.refuse("活动已结束", null);
        }
        if (u.point < g.get("point").getAsInt()) {
            return StubServer.refuse("积分不足", null);
        }
        List<String> codes = stock.get(r.p("goods_id"));
        if (codes.isEmpty()) {
            return StubServer.refuse("优惠券已兑换完!", null);
        }
        JsonObject code = new JsonObject();
        code.addProperty("code", codes.remove(0));
        code.addProperty("goods_id", r.p("goods_id"));
        code.addProperty("create_time", StubServer.now());
        u.coupons.add(0, code);
        JsonObject data = new JsonObject();
        data.add("goods", g);
        data.add("code", code);
        return StubServer.ok(data, "兑换成功");
    }

    StubServer.Res records(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        u.coupons.forEach(list::add);
        data.add("list", list);
        return StubServer.ok(data, "ok");
    }

    synchronized StubServer.Res redeem(StubServer.Req r) {
        Accounts.User u = server.accounts.auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("t", StubServer.now());
        Integer days = redeemCodes.remove(r.p("code").trim().toUpperCase());
        if (days == null) {
            return StubServer.refuse("兑换码无效或已使用", data);
        }
        long now = System.currentTimeMillis() / 1000;
        u.vipEnd = Math.max(u.vipEnd, now) + days * DAY;
        if ("0".equals(u.vip)) {
            u.vip = "1";
        }
        data.add("user", server.accounts.json(u));
        return StubServer.ok(data, "兑换成功");
    }
}
