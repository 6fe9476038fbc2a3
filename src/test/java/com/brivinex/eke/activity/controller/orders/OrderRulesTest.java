package com.brivinex.eke.activity.controller.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ConfirmOrderSelectCustomerActivity;
import com.brivinex.eke.activity.controller.FittingRoomActivity;
import com.brivinex.eke.activity.controller.GrabPerformanceActivity;
import com.brivinex.eke.activity.controller.OrderListActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.ScanJobTest;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.view.widget.gridpassword.GridPasswordView;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.BackendServer;
import standin.server.Store;

/**
 * The rules and error paths under the order jobs: the cashier's repricing floor, the close reason's length
 * rules, a grab someone else was quicker to, and the pick-up code the app or the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class OrderRulesTest {

    private static final String SOFA = "北欧布艺沙发";

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /**
     * ChangePriceDialog: a new price not above the goods' lowest price (GET_GOODS_LOW_PRICE) is refused and the
     * dialog names the floor; a price above it reprices the cart line, which the order then carries (changePrice).
     */
    @Test
    public void repricingStopsAtTheFloorAndTheOrderCarriesTheNewPrice() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        JSONObject goods = AppHost.servers().store.find("stocks", "id", 7001);
        JSONObject sku = ScanJobTest.scanIntoCart(host, "6901000000012");   // the dearer SKU of the sofa
        double floor = Double.MAX_VALUE;
        for (Object o : goods.getJSONArray("skus")) {
            floor = Math.min(floor, ((JSONObject) o).getDoubleValue("skuPrice"));
        }
        assertTrue(floor < sku.getDoubleValue("skuPrice"));
        String oldPrice = String.format("%.2f", sku.getDoubleValue("skuPrice"));

        host.row(SOFA).findViewById(R.id.change_price_btn).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.dialog() != null
                && AppHost.dialog().findViewById(R.id.new_price_edit) != null, Duration.ofSeconds(10)));
        Dialog dialog = AppHost.dialog();
        TextView newPrice = (TextView) dialog.findViewById(R.id.new_price_edit);

        // at the floor: refused, the dialog stays and names the floor, the line keeps its price
        newPrice.setText(String.valueOf((long) floor));
        dialog.findViewById(R.id.change_price_enter).performClick();
        host.step();
        assertTrue(dialog.isShowing());
        assertEquals("商品最低价格为" + floor + "元", String.valueOf(newPrice.getHint()));
        assertEquals("", newPrice.getText().toString());
        assertTrue(AppHost.texts(host.row(SOFA)).toString(), AppHost.texts(host.row(SOFA)).contains("¥" + oldPrice));

        // above the floor: the line is repriced (and unchecked, to be checked again)
        double repriced = floor + 51;
        newPrice.setText(String.valueOf((long) repriced));
        dialog.findViewById(R.id.change_price_enter).performClick();
        host.step();
        assertTrue(!dialog.isShowing());
        assertTrue(AppHost.texts(host.row(SOFA)).toString(), AppHost.texts(host.row(SOFA)).stream()
                .anyMatch(t -> t.contains(String.valueOf((long) repriced))));
        host.row(SOFA).findViewById(R.id.check_box).performClick();
        host.step();

        // the order of the cart carries the clerk's price
        List<JSONObject> orders = AppHost.servers().store.table("orders");
        int before = orders.size();
        host.current().findViewById(R.id.right_text_view).performClick();   // 立即开单
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        host.current().findViewById(R.id.customer_linear_layout).performClick();
        assertTrue(host.describe(), host.waitForActivity(ConfirmOrderSelectCustomerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.click("刘伟"), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        System.out.println("screen: " + host.describe());
        host.current().findViewById(R.id.submit_order_button).performClick();
        assertTrue(host.describe(), host.waitForActivity(WechatPaymentActivity.class, Duration.ofSeconds(15)));
        assertEquals(before + 1, orders.size());
        JSONObject order = orders.get(orders.size() - 1);
        JSONObject item = order.getJSONArray("orderItemList").getJSONObject(0);
        assertEquals(sku.getLongValue("skuId"), item.getLongValue("skuId"));
        assertEquals(repriced, item.getDoubleValue("price"), 0.001);
        assertEquals(repriced, order.getJSONObject("customerOrder").getDoubleValue("totalPrice"), 0.001);
    }

    /**
     * ChangePriceDialog: a new price of only "." is refused with the wrong-amount toast; the dialog stays and the
     * cart line keeps its price.
     */
    @Test
    public void repricingWithOnlyADecimalPointIsRefused() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        JSONObject sku = ScanJobTest.scanIntoCart(host, "6901000000012");
        String oldPrice = String.format("%.2f", sku.getDoubleValue("skuPrice"));

        host.row(SOFA).findViewById(R.id.change_price_btn).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.dialog() != null
                && AppHost.dialog().findViewById(R.id.new_price_edit) != null, Duration.ofSeconds(10)));
        Dialog dialog = AppHost.dialog();
        ShadowToast.reset();
        ((TextView) dialog.findViewById(R.id.new_price_edit)).setText(".");
        dialog.findViewById(R.id.change_price_enter).performClick();
        host.step();
        assertTrue(dialog.isShowing());
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(host.row(SOFA)).toString(), AppHost.texts(host.row(SOFA)).contains("¥" + oldPrice));
    }

    /**
     * CloseOrderMemoFragment: no reason is refused; a reason with Chinese is held to 100 characters, a Latin one
     * to 200; a refused reason leaves the order open, an accepted one closes it with that reason.
     */
    @Test
    public void closeReasonLengthDependsOnItsScript() {
        Store store = AppHost.servers().store;
        JSONObject order = newOrder(store, 6001, 1);
        JSONObject head = order.getJSONObject("customerOrder");
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        host.step();
        assertTrue(host.describe(), host.click("订单管理"));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        host.current().findViewById(R.id.search_image_view).performClick();
        host.step();
        View search = top(host).getView();
        ((TextView) search.findViewById(R.id.search_edit_text)).setText(head.getString("code"));
        search.findViewById(R.id.search_image_view).performClick();
        String code = head.getString("code");   // the row's text holds it; the search box shows it alone
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.texts(top(host).getView()).stream()
                .anyMatch(t -> t.contains(code) && !t.equals(code)), Duration.ofSeconds(10)));
        host.waitForNoDialog();
        String rowText = AppHost.texts(top(host).getView()).stream().filter(t -> t.contains(code) && !t.equals(code))
                .findFirst().get();
        host.row(rowText).findViewById(R.id.right_menu_tv).performClick();   // 关闭
        assertTrue(host.describe(), host.waitUntil(() -> host.current().findViewById(R.id.memo_content_et) != null
                && host.current().findViewById(R.id.memo_content_et).isShown(), Duration.ofSeconds(10)));
        View page = top(host).getView();   // the close page, on the search page
        TextView memo = (TextView) page.findViewById(R.id.memo_content_et);
        View sure = page.findViewById(R.id.right_image_view);

        String[][] refused = {
                {"", host.current().getString(R.string.non_input_full_hint)},
                {repeat("货", 101), host.current().getString(R.string.chinese_close_cause_too_long)},
                {repeat("a", 201), host.current().getString(R.string.english_close_cause_too_long)}};
        for (String[] c : refused) {
            ShadowToast.reset();
            memo.setText(c[0]);
            sure.performClick();
            host.step();
            assertEquals(c[0].length() + " chars", c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(1, head.getIntValue("status"));
            assertNull(head.get("closeComment"));
        }

        // 150 Latin letters are within the Latin limit (Chinese would be held to 100)
        String reason = repeat("b", 150);
        memo.setText(reason);
        sure.performClick();
        assertTrue(host.describe(), host.waitUntil(() -> head.getIntValue("status") == 5, Duration.ofSeconds(10)));
        assertEquals(reason, head.getString("closeComment"));
        assertTrue(host.waitUntil(() -> host.current().getString(R.string.close_order_success_hint)
                .equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
    }

    /**
     * GrabOrderFragment: when another clerk was quicker, the server's refusal (not zero) is shown in the
     * GrabOrderFailDialog with its message, and the order stays the other clerk's.
     */
    @Test
    public void orderGrabbedByAnotherClerkShowsTheFailDialog() {
        Store store = AppHost.servers().store;
        JSONObject head = store.find("orders", "id", 6004).getJSONObject("customerOrder");
        long owner = head.getLongValue("salesId");
        // the pool's order, open again for this test (the job test may have grabbed it); its state comes back after
        JSONObject action = store.find("robActions", "id", 6601);
        JSONObject before = JSONObject.parseObject(action.toJSONString());
        action.put("status", 0);
        action.remove("salesId");
        try {
            grabTakenMeanwhile(store, action, head, owner);
        } finally {
            action.clear();
            action.putAll(before);
        }
    }

    private static void grabTakenMeanwhile(Store store, JSONObject action, JSONObject head, long owner) {
        String amount = String.format("%.2f元", action.getDoubleValue("payment"));
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        host.step();
        assertTrue(host.describe(), host.click("火速抢单"));
        assertTrue(host.describe(), host.waitForActivity(GrabPerformanceActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.row(amount) != null, Duration.ofSeconds(10)));
        host.waitForNoDialog();

        // meanwhile a colleague takes it
        action.put("status", 1);
        action.put("salesId", 102);
        ShadowToast.reset();
        host.row(amount).findViewById(R.id.item_right).performClick();   // 抢单
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.dialog() != null
                && AppHost.dialog().findViewById(R.id.grab_fail_message) != null, Duration.ofSeconds(10)));
        String shown = ((TextView) AppHost.dialog().findViewById(R.id.grab_fail_message)).getText().toString();
        System.out.println("screen: " + host.describe());
        assertEquals("手慢了，已被其他服务顾问抢走", shown);
        assertEquals(102, action.getLongValue("salesId"));
        assertEquals(owner, head.getLongValue("salesId"));
        assertNull(ShadowToast.getTextOfLatestToast());   // not the success toast
        assertTrue(host.current() instanceof GrabPerformanceActivity);
    }

    /**
     * PickUpCodeFragment: a code shorter than 5 digits is refused before any request; a code no order has is
     * answered not zero and the server's message is shown in a dialog.
     */
    @Test
    public void pickUpCodeTooShortOrUnknownIsRefused() {
        Store store = AppHost.servers().store;
        String unknown;
        synchronized (store) {
            do {
                unknown = String.valueOf(100000 + store.newId() % 900000);
            } while (store.find("orders", "pickUpCode", unknown) != null);
        }
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        host.step();
        assertTrue(host.describe(), host.click("自提订单核销"));
        assertTrue(host.describe(), host.waitForActivity(PickUpGoodsControlActivity.class, Duration.ofSeconds(10)));
        host.step();
        GridPasswordView code = (GridPasswordView) host.current().findViewById(R.id.code_pwdv);

        // too short: refused on the spot, no loading, no answer
        ShadowToast.reset();
        code.setPassword("1234");
        host.current().findViewById(R.id.pick_up_code_bt).performClick();
        host.step();
        assertEquals(host.current().getString(R.string.order_code_empty_hint), ShadowToast.getTextOfLatestToast());
        assertNull(host.describe(), AppHost.dialog());

        // unknown: the server's message in a dialog, still on the code page
        code.setPassword(unknown);
        host.current().findViewById(R.id.pick_up_code_bt).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.dialog() != null
                && AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("提货码无效"), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
        assertTrue(host.current() instanceof PickUpGoodsControlActivity);
        View confirm = host.current().findViewById(R.id.confirm_button);
        assertTrue(host.describe(), confirm == null || !confirm.isShown());   // no order to hand over
    }

    /** A copy of the seeded order under a new id and code, in the given status, in the stand-in. */
    private static JSONObject newOrder(Store store, long seeded, int status) {
        synchronized (store) {
            JSONObject order = JSONObject.parseObject(store.find("orders", "id", seeded).toJSONString());
            long id = store.newId();
            order.put("id", id);
            order.remove("pickUpCode");
            JSONObject head = order.getJSONObject("customerOrder");
            head.fluentPut("id", id).fluentPut("code", "SO" + id).fluentPut("status", status).put("usedPoint", 0);
            head.remove("closeComment");
            store.insert("orders", null, order);
            assertNotNull(store.find("orders", "id", id));
            return order;
        }
    }

    private static String repeat(String s, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) {
            b.append(s);
        }
        return b.toString();
    }

    /** The page on top of the orders screen (the search page once opened, the close page on it). */
    private static Fragment top(AppHost host) {
        List<Fragment> pages = ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    /** ExtOrderFragment: the store manager's first request for the external orders names his store. */
    @Test
    public void managersFirstExtOrderRequestNamesHisStore() {
        BackendServer http = AppHost.servers().http;
        String path = "/sales/getExtOrderList.json";
        BackendServer.Endpoint list = http.endpoint(path);
        List<String> stores = new CopyOnWriteArrayList<>();
        http.on(path, r -> {
            stores.add(String.valueOf(r.get("storeId")));
            return list.handle(r);
        });
        try {
            AppHost host = new AppHost();
            host.signIn("13800000003", "123456");   // the store manager, as clerk
            if (!(host.current() instanceof SaleMainTabActivity)) {
                assertTrue(host.describe(), host.click(R.id.select_sale_rl));
            }
            assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
            host.waitForNoDialog();
            host.launch(new Intent(host.current(), OrderListActivity.class)
                    .putExtra("name", ExtOrderFragment.class.getSimpleName()).putExtra("status", true));
            assertTrue(host.describe(), host.waitUntil(() -> !stores.isEmpty(), Duration.ofSeconds(10)));
            assertEquals(AppHost.servers().store.find("storeSales", "salesId", 103).getString("storeId"), stores.get(0));
        } finally {
            http.on(path, list);
        }
    }

    /** ExtOrderFragment: once the anonymous buyer of a listed order binds (the server's type-10 notice), his row shows him. */
    @Test
    public void anExtOrderRowShowsItsBuyerOnceHeBinds() {
        JSONObject order = JSONObject.parseObject("{\"id\":9301,\"storeId\":11,\"externalOrder\":{\"id\":9301,\"customerId\":8,"
                + "\"extOrderCode\":\"WX9301\",\"gmtCreate\":1717480800000},\"customer\":{\"id\":8,\"name\":\"微信顾客\"}}");
        List<JSONObject> extOrders = AppHost.servers().store.table("extOrders");
        extOrders.add(order);
        try {
            AppHost host = new AppHost();
            host.signIn("13800000001", "123456");
            host.launch(new Intent(host.current(), OrderListActivity.class).putExtra("name", ExtOrderFragment.class.getSimpleName()));
            assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("微信顾客(添加服务顾问)"), Duration.ofSeconds(10)));
            order.getJSONObject("externalOrder").put("customerId", 5002);   // the buyer binds on his phone
            order.put("customer", AppHost.servers().store.find("customers", "id", 5002).getJSONObject("customerVo"));
            JSONObject frame = JSONObject.parseObject("{\"type\":14,\"contentType\":10,\"from\":0,\"to\":101,\"fromRole\":0,\"toRole\":2}");
            frame.put("content", "{\"orderId\":9301}");
            frame.put("sendTime", System.currentTimeMillis());
            assertTrue(host.waitUntil(() -> AppHost.servers().im.isOnline("13800000001"), Duration.ofSeconds(30)));
            assertTrue(AppHost.servers().im.deliverFrame("13800000001", frame));
            assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("刘伟")
                    && !host.describe().contains("(添加服务顾问)"), Duration.ofSeconds(10)));
        } finally {
            extOrders.remove(order);
        }
    }
}
