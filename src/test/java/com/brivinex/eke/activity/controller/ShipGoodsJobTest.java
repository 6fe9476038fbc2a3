package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.FullOrderFragment;
import com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.PeripheryOrderFragment;
import com.brivinex.eke.activity.view.fragment.OrderManagerContentFragment;
import com.brivinex.eke.activity.view.fragment.PerformanceOrderFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import standin.server.Store;

/** An order waiting for shipment is shipped with a logistics company and a tracking number. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class ShipGoodsJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void shippedOrderCarriesTheCompanyAndTrackingNumber() {
        JSONObject head = AppHost.servers().store.find("orders", "id", 6004).getJSONObject("customerOrder");
        JSONObject company = AppHost.servers().store.table("logistics").get(1);
        assertEquals(10, head.getIntValue("status"));   // waiting for shipment
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        host.step();
        assertTrue(host.describe(), host.click("订单管理"));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.current().findViewById(R.id.ll_store_order).performClick();   // the store's orders, to ship first
        String customer = head.getString("receivePersonName");
        assertTrue(host.describe(), host.waitUntil(() -> host.row(customer) != null, Duration.ofSeconds(10)));

        host.row(customer).findViewById(R.id.middle_menu_tv).performClick();   // 发货
        assertTrue(host.describe(), host.waitForActivity(FillShipGoodsFormActivity.class, Duration.ofSeconds(10)));
        host.current().findViewById(R.id.logistics_company_label_text_view).performClick();
        assertTrue(host.describe(), host.waitForActivity(SelectLogisticsCompanyActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.click(company.getString("text")), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitForActivity(FillShipGoodsFormActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.ship_goods_no)).setText("YT20240601001");
        host.current().findViewById(R.id.ok_button).performClick();

        assertTrue(host.describe(), host.waitUntil(() -> head.getIntValue("status") != 10, Duration.ofSeconds(10)));
        assertEquals(company.getString("text"), head.getString("expressCompany"));
        assertEquals("YT20240601001", head.getString("expressCode"));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
    }

    /** Contacting the buyer of a waiting order whose customer has no id anywhere opens nothing; the list stays. */
    @Test
    public void contactingABuyerWithoutIdOpensNothing() {
        withWalkInOrder((host, order) -> {
            host.launch(ShipGoodsActivity.class);
            contactWalkIn(host, () -> host.current().findViewById(R.id.refresh_nested_layout));
        });
    }

    /** The same tap on the orders tab's lists (other orders, all). */
    @Test
    public void contactingABuyerWithoutIdFromTheOrdersTabOpensNothing() {
        withWalkInOrder((host, order) -> {
            order.put("channel", "counter");   // one of the other orders
            host.tab(0);   // the orders tab
            assertTrue(host.describe(), host.click(R.id.peripheral_orders_ll));
            contactWalkIn(host, () -> page(host, PeripheryOrderFragment.class));
            assertTrue(host.describe(), host.click(R.id.full_orders_ll));
            contactWalkIn(host, () -> page(host, FullOrderFragment.class));
        });
    }

    /** The same tap on the order management's lists (the clerk's own orders, the store's). */
    @Test
    public void contactingABuyerWithoutIdFromTheOrderManagementOpensNothing() {
        withWalkInOrder((host, order) -> {
            host.tab(4);   // the store tab
            assertTrue(host.describe(), host.click("订单管理"));
            assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
            contactWalkIn(host, () -> page(host, PerformanceOrderFragment.class));
            host.current().findViewById(R.id.ll_store_order).performClick();
            contactWalkIn(host, () -> page(host, OrderManagerContentFragment.class));
        });
    }

    /** The clerk signed in, the walk-in's order in the stand-in while the steps run. */
    private static void withWalkInOrder(BiConsumer<AppHost, JSONObject> steps) {
        Store store = AppHost.servers().store;
        JSONObject order = walkInOrder(store);
        try {
            AppHost host = new AppHost();
            host.signIn("13800000001", "123456");
            host.waitForNoDialog();
            steps.accept(host, order);
        } finally {
            synchronized (store) {
                store.table("orders").remove(order);
            }
        }
    }

    /** Taps 联系买家 on the walk-in's row, the first of the list, once it lists it: the screen stays, no dialog. */
    private static void contactWalkIn(AppHost host, Supplier<View> list) {
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(list.get()).contains(WALK_IN), Duration.ofSeconds(10)));
        host.waitForNoDialog();
        Activity screen = host.current();
        assertTrue(host.describe(), host.click(list.get(), "联系买家"));
        host.step();
        assertSame(host.describe(), screen, host.current());
        assertNull(host.describe(), AppHost.dialog());
    }

    /** The view of the page of the type on the screen, also of one inside another page; null while there is none. */
    private static View page(AppHost host, Class<? extends Fragment> type) {
        Deque<Fragment> pages = new ArrayDeque<>(((FragmentActivity) host.current()).getSupportFragmentManager().getFragments());
        while (!pages.isEmpty()) {
            Fragment page = pages.pop();
            if (type.isInstance(page)) {
                return page.getView();
            }
            pages.addAll(page.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static final String WALK_IN = "无号散客";

    /** A copy of the clerk's seeded order waiting for shipment, of a walk-in buyer known by name alone. */
    private static JSONObject walkInOrder(Store store) {
        synchronized (store) {
            JSONObject order = JSONObject.parseObject(store.find("orders", "id", 6002).toJSONString());
            long id = store.newId();
            order.put("id", id);
            order.put("customer", new JSONObject().fluentPut("name", WALK_IN));
            JSONObject head = order.getJSONObject("customerOrder");
            head.fluentPut("id", id).fluentPut("code", "SO" + id).fluentPut("status", 10)
                    .put("gmtCreate", System.currentTimeMillis());   // the newest, the list's first row
            head.remove("customerId");
            return store.insert("orders", null, order);
        }
    }
}
