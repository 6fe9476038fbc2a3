/*
 * Turns a scanned cart into an order for a chosen customer. orderCart drives the route: cart,
 * order screen, customer picker, submit, payment screen. It returns the order row the server
 * appended. The test then checks the order head's customer and clerk, a payment reduced by all the
 * customer's points, the points spent, the single item and the stock decrement. It finally looks
 * for the amount due on the payment screen. OrderRulesTest follows the same route by hand.
 */
package com.brivinex.eke.activity.controller.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ConfirmOrderSelectCustomerActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.ScanJobTest;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/** The cashier's cart is ordered for a chosen customer and the order waits for its payment. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class CounterOrderJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void cartBecomesAnUnpaidOrderOfTheCustomer() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        JSONObject customer = AppHost.servers().store.find("customers", "id", 5002);
        // Points and stock are read before ordering, because the order changes both rows in place.
        int points = customer.getIntValue("point");
        JSONObject sku = AppHost.servers().store.find("stocks", "id", 7001).getJSONArray("skus").getJSONObject(0);
        int stock = sku.getIntValue("skuCount");
        JSONObject order = orderCart(host, "6901000000011", "刘伟");

        // the cart's SKU for the customer, less the customer's points the confirmation uses (100 points a yuan)
        JSONObject head = order.getJSONObject("customerOrder");
        assertEquals(5002, head.getLongValue("customerId"));
        assertEquals(101, head.getLongValue("salesId"));
        // Dividing by 100.0 keeps fractions. For example, price 1299 with 250 points gives 1299 -
        // 2.5 = 1296.5; integer division would give 1297.
        double due = sku.getDoubleValue("skuPrice") - points / 100.0;
        assertEquals(due, head.getDoubleValue("payment"), 0.001);
        // The confirmation uses every point, so none are left afterwards.
        assertEquals(0, customer.getIntValue("point"));
        JSONObject item = order.getJSONArray("orderItemList").getJSONObject(0);
        assertEquals(sku.getLongValue("skuId"), item.getLongValue("skuId"));
        assertEquals(1, item.getIntValue("shoppingCount"));
        assertEquals(stock - 1, sku.getIntValue("skuCount"));   // the sold piece leaves the stock
        System.out.println("screen: " + host.describe());
        // The payment screen shows the due amount with two decimals, e.g. 1296.50.
        assertTrue(host.describe(), host.describe().contains(String.format("%.2f", due)));
    }

    /**
     * From a clerk's home: the scanned goods in the cart, "立即开单", the customer picked from the clerk's list,
     * "submit". Returns the stand-in's new order; the payment screen is on top.
     */
    public static JSONObject orderCart(AppHost host, String code, String customerName) {
        // The test holds the Store's orders list and reads its size again after submitting,
        // expecting this same list to grow.
        List<JSONObject> orders = AppHost.servers().store.table("orders");
        int before = orders.size();
        ScanJobTest.scanIntoCart(host, code);
        host.current().findViewById(R.id.right_text_view).performClick();   // 立即开单
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        // A loading dialog is waited out before the customer row is tapped; the result is ignored.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        System.out.println("screen: " + host.describe());
        host.current().findViewById(R.id.customer_linear_layout).performClick();
        assertTrue(host.describe(), host.waitForActivity(ConfirmOrderSelectCustomerActivity.class, Duration.ofSeconds(10)));
        // The customer name is waited for before it is clicked, since the picker's list loads
        // asynchronously.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(customerName), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.click(customerName));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        System.out.println("screen: " + host.describe());
        // The invoice is checked by its displayed name, not by its type number.
        assertTrue(host.describe(), host.describe().contains("个人普通发票"));   // the invoice it asks for (type 1), by name
        host.current().findViewById(R.id.submit_order_button).performClick();
        assertTrue(host.describe(), host.waitForActivity(WechatPaymentActivity.class, Duration.ofSeconds(15)));
        // Exactly one order must have been added, and it is taken as the list's last entry.
        assertEquals(before + 1, orders.size());
        return orders.get(orders.size() - 1);
    }
}
