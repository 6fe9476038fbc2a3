/*
 * Signs a clerk in, opens the store tab's grab-order screen and grabs the first pending action,
 * then checks the success toast and the server store. The pending action (status 0) and its
 * order's customerOrder head are read before any UI runs. The final assertions read those same
 * JSONObject instances, so they pass only if the store's find returns the live records that the
 * grab updates.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The clerk grabs an order of the store's first-come pool; the order becomes the clerk's. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class GrabOrderJobTest {

    @Before
    public void newProcess() {
        // Runs before every test, so each test starts from AppHost.newProcess() and not from what
        // an earlier test left behind.
        AppHost.newProcess();
    }

    @Test
    public void grabbedOrderBecomesTheClerks() {
        JSONObject action = AppHost.servers().store.find("robActions", "status", 0);
        JSONObject head = AppHost.servers().store.find("orders", "id", action.get("orderId")).getJSONObject("customerOrder");
        // Builds the row's label from the action's payment with two decimals, for example 1280.5
        // becomes "1280.50元". The grab list row is later found by this exact text.
        String amount = String.format("%.2f元", action.getDoubleValue("payment"));
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        // Tabs are only touched once the home screen's dialog has closed, or after ten seconds.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        // Lets the work queued by the tab selection run before the button is looked up.
        host.step();
        assertTrue(host.describe(), host.click("火速抢单"));
        assertTrue(host.describe(), host.waitForActivity(GrabPerformanceActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.row(amount) != null, Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());

        // Clicks the row's right-hand view directly rather than the row itself.
        host.row(amount).findViewById(R.id.item_right).performClick();   // 抢单
        assertTrue(host.describe(), host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(10)));
        assertEquals(host.current().getString(R.string.grab_order_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, action.getIntValue("status"));
        // 101 is the sales id the other tests read for this same sign-in account.
        assertEquals(101, head.getLongValue("salesId"));
    }
}
