/*
 * Builds a counter order with CounterOrderJobTest.orderCart and checks that refreshing the payment
 * result keeps the order unpaid until the store marks it paid. The order's status is read first
 * and taken as the unpaid value. The first refresh must show the waiting toast and leave that
 * status unchanged. After markPaid, the same refresh must move on to the order detail screen,
 * which shows the order code.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.orders.CounterOrderJobTest;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The counter order's payment by the customer's Alipay: unpaid until the payer pays, then paid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class TakePaymentJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void qrPaymentStaysUnpaidUntilThePayerPays() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        JSONObject order = CounterOrderJobTest.orderCart(host, "6901000000011", "刘伟");
        JSONObject head = order.getJSONObject("customerOrder");
        int unpaid = head.getIntValue("status");
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));   // the payment code loads

        host.current().findViewById(R.id.right_text_view).performClick();   // 刷新支付结果
        assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(10)));
        // The toast is compared with the app's own string resource, so wording changes in the
        // resource do not break the test.
        assertEquals(host.current().getString(R.string.tip_order_waiting_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(unpaid, head.getIntValue("status"));
        assertTrue(host.current() instanceof WechatPaymentActivity);

        // Fails if markPaid reports false for this order's id.
        assertTrue(AppHost.servers().store.markPaid("order", head.get("id")));   // the customer pays
        host.current().findViewById(R.id.right_text_view).performClick();
        assertTrue(host.describe(), host.waitForActivity(OrderDetailActivity.class, Duration.ofSeconds(10)));
        assertTrue(head.getIntValue("status") != unpaid);
        // Waits without asserting and prints the screen first, so a failing check below still
        // leaves the screen text in the output.
        host.waitUntil(() -> host.describe().contains(head.getString("code")), Duration.ofSeconds(10));
        System.out.println("screen: " + host.describe());
        assertTrue(host.describe(), host.describe().contains(head.getString("code")));
    }
}
