/*
 * Ships order 6004 from the store's order list and checks that the server record then holds the
 * chosen logistics company and tracking number. The order head and the company are read from the
 * server store before the app starts. The same head object is then polled and read after the app
 * submits, so the test depends on the server changing that object in place.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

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
        // The company is taken from index 1 of the logistics table. Its text field serves both as
        // the label clicked in the picker and as the value expected on the order.
        JSONObject company = AppHost.servers().store.table("logistics").get(1);
        assertEquals(10, head.getIntValue("status"));   // waiting for shipment
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        // Waits up to ten seconds for any dialog to close, without asserting, before the tab is
        // switched.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        // Lets the tab change take effect before 订单管理 is looked up by its text.
        host.step();
        assertTrue(host.describe(), host.click("订单管理"));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.current().findViewById(R.id.ll_store_order).performClick();   // the store's orders, to ship first
        String customer = head.getString("receivePersonName");
        // The row is found by the receiver's name from the order head, so its position in the list
        // does not matter.
        assertTrue(host.describe(), host.waitUntil(() -> host.row(customer) != null, Duration.ofSeconds(10)));

        host.row(customer).findViewById(R.id.middle_menu_tv).performClick();   // 发货
        assertTrue(host.describe(), host.waitForActivity(FillShipGoodsFormActivity.class, Duration.ofSeconds(10)));
        host.current().findViewById(R.id.logistics_company_label_text_view).performClick();
        assertTrue(host.describe(), host.waitForActivity(SelectLogisticsCompanyActivity.class, Duration.ofSeconds(10)));
        // The company list loads from the server, so the click is retried until the label is
        // there.
        assertTrue(host.describe(), host.waitUntil(() -> host.click(company.getString("text")), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitForActivity(FillShipGoodsFormActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.ship_goods_no)).setText("YT20240601001");
        host.current().findViewById(R.id.ok_button).performClick();

        // Any status other than 10 counts as shipped. The express fields are read only after that
        // change, so they are not checked before the server writes them.
        assertTrue(host.describe(), host.waitUntil(() -> head.getIntValue("status") != 10, Duration.ofSeconds(10)));
        assertEquals(company.getString("text"), head.getString("expressCompany"));
        assertEquals("YT20240601001", head.getString("expressCode"));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
    }
}
