/*
 * Drives the shop tasks for one signed-in user against the stub server: daily points, point
 * records, coupon exchange, redeem codes and paid orders. Several steps depend on earlier ones in
 * the same test. Points must be added before an exchange succeeds, and markPaid must run before an
 * order counts as paid. Result codes seen here are 1 for success, 3 for an empty list, 6 for a
 * server refusal with its message, and 8 for an unpaid order.
 */
package com.drabedex.android.guli.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabedex.android.guli.TestServer;
import com.drabedex.android.guli.domain.CouponGoodEntity;
import com.drabedex.android.guli.domain.Points;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.BuyListTask;
import com.drabedex.android.guli.proguard.BuyRecordsTask;
import com.drabedex.android.guli.proguard.CorePointsTask;
import com.drabedex.android.guli.proguard.CouponGoodsTask;
import com.drabedex.android.guli.proguard.ExchangeTask;
import com.drabedex.android.guli.proguard.PayOrderTask;
import com.drabedex.android.guli.proguard.RedeemCodeTask;
import com.drabedex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTasksTest {
    private StubServer server;

    @Before
    public void setUp() {
        TestServer.start();
        server = TestServer.server();
    }

    /**
     * Task id 15. It requires callback result 1 even when the server refuses, because a refusal
     * shows only in the result's retcode.
     */
    private AddPointsTask addPoints(String oper, String point) throws Exception {
        Tasks cb = new Tasks();
        AddPointsTask task = new AddPointsTask(cb, Tasks.app(), 15);
        task.execute(oper, point);
        assertEquals(1, cb.await());
        return task;
    }

    @Test
    public void signInPointsOncePerDayAndListedWithServerTime() throws Exception {
        String phone = Tasks.signIn();
        // The oper text is stored by the server and returned unchanged in the points list.
        AddPointsTask first = addPoints("每天签到送积分40", "40");
        assertEquals("0", first.getResult().getRetcode());
        assertEquals("40", first.getResult().getData().getPoint());
        AddPointsTask second = addPoints("每天签到送积分40", "40");
        assertNotEquals("0", second.getResult().getRetcode()); // the daily limit
        // The refused second sign-in leaves the server total at 40.
        assertEquals(40, server.pointsOf(phone));

        Tasks cb = new Tasks();
        CorePointsTask list = new CorePointsTask(cb, Tasks.app(), 16);
        list.execute();
        assertEquals(1, cb.await());
        List<Points> points = list.getResult();
        assertEquals(1, points.size());
        assertEquals("每天签到送积分40", points.get(0).getOper());
        // The list's server time is compared numerically with the record's update_time, which must
        // not be later.
        assertTrue(Long.parseLong(list.getServerTime()) >= Long.parseLong(points.get(0).getUpdate_time()));
    }

    @Test
    public void exchangeGivesCodeWhileStockAndPointsLast() throws Exception {
        Tasks.signIn();
        Tasks goodsCb = new Tasks();
        CouponGoodsTask goods = new CouponGoodsTask(goodsCb, Tasks.app(), 4001);
        goods.execute();
        assertEquals(1, goodsCb.await());
        List<CouponGoodEntity> list = goods.getResult();
        assertEquals("1", list.get(0).getId());
        assertNotNull(goods.getServerTime());

        Tasks none = new Tasks();
        new BuyRecordsTask(none, Tasks.app(), 4002).execute();
        // A user with no exchanges yet gets result 6.
        assertEquals(6, none.await());

        Tasks poor = new Tasks();
        ExchangeTask refused = new ExchangeTask(poor, Tasks.app(), 4003);
        // A new user has no points, so goods "1" is refused with result 6 and the message "积分不足".
        refused.execute("1");
        assertEquals(6, poor.await());
        assertEquals("积分不足", refused.getMessage());

        // 700 points are enough for goods "1" in this test.
        addPoints("第一次注册送积分", "700");
        Tasks ok = new Tasks();
        ExchangeTask exchange = new ExchangeTask(ok, Tasks.app(), 4003);
        exchange.execute("1");
        assertEquals(1, ok.await());
        assertEquals("10元优惠券", exchange.getResult().getGoods().getName());
        String code = exchange.getResult().getCode().getCode();

        Tasks recCb = new Tasks();
        BuyRecordsTask records = new BuyRecordsTask(recCb, Tasks.app(), 4002);
        records.execute();
        assertEquals(1, recCb.await());
        // The code handed out by the exchange must head the buy records.
        assertEquals(code, records.getResult().get(0).getCode());

        Tasks soldOut = new Tasks();
        ExchangeTask empty = new ExchangeTask(soldOut, Tasks.app(), 4003);
        // Goods "2" has no stock left, so the exchange reports 6 with the sold-out message.
        empty.execute("2");
        assertEquals(6, soldOut.await());
        assertEquals("优惠券已兑换完!", empty.getMessage());
    }

    @Test
    public void redeemCodeAddsVipOnceOnly() throws Exception {
        String phone = Tasks.signIn();
        // A code worth 30 days of VIP.
        String code = server.newRedeemCode(30);
        Tasks cb = new Tasks();
        RedeemCodeTask redeem = new RedeemCodeTask(cb, Tasks.app(), 1902);
        redeem.execute(code);
        assertEquals(1, cb.await());
        long vip = Long.parseLong(redeem.getResult().getData().getUser().getVipTime());
        long t = Long.parseLong(redeem.getResult().getData().getT());
        // VIP end minus the server time t must be 30 days (2592000 seconds) within 5 seconds.
        assertEquals(30 * 24 * 3600L, vip - t, 5);
        assertEquals(vip, server.vipEnd(phone));

        Tasks again = new Tasks();
        RedeemCodeTask used = new RedeemCodeTask(again, Tasks.app(), 1902);
        used.execute(code);
        // A reused code still reports 1; the refusal shows as a null user and the message.
        assertEquals(1, again.await());
        assertNull(used.getResult().getData().getUser());
        assertEquals("兑换码无效或已使用", used.getResult().getMsg());
    }

    @Test
    public void ordersStayUnpaidUntilBillingSaysPaid() throws Exception {
        String phone = Tasks.signIn();
        Tasks empty = new Tasks();
        new BuyListTask(empty, Tasks.app(), 18).execute();
        // No orders yet, so the buy list reports 3.
        assertEquals(3, empty.await());

        Tasks unpaid = new Tasks();
        PayOrderTask order = new PayOrderTask(unpaid, Tasks.app(), 1900);
        // Each order uses its own order number. Without a paid flag on the server, the result is 8
        // with "订单未支付".
        order.execute(3, "1", "20240101000000123", "支付宝");
        assertEquals(8, unpaid.await());
        assertEquals("订单未支付", order.getResult().getMsg());

        // Marks goods "1" as paid for this phone. The next order then reports 1 and stores the VIP
        // end locally as text.
        server.markPaid(phone, "1");
        Tasks paid = new Tasks();
        new PayOrderTask(paid, Tasks.app(), 1900).execute(3, "1", "20240101000000124", "支付宝");
        assertEquals(1, paid.await());
        assertEquals(String.valueOf(server.vipEnd(phone)), AppUtils.readUserInfo(Tasks.app()).getVip_time2());

        Tasks listCb = new Tasks();
        BuyListTask list = new BuyListTask(listCb, Tasks.app(), 18);
        list.execute();
        assertEquals(1, listCb.await());
        // Both orders placed above are listed; the first has status "0".
        assertEquals(2, list.getResult().size());
        assertEquals("0", list.getResult().get(0).getStatus());
    }
}
