/*
 * Exercises the pick-up screen end to end. Each test signs a clerk in and reaches the screen
 * through openPickUpScreen. The first test puts its own waiting order into the shared Store, types
 * that order's code and waits for the goods to show. It then confirms and polls the order head it
 * inserted until the status it expects appears, so it relies on the server changing that same
 * JSONObject in place. The second test saves and rebuilds the pick-up activity, then counts its
 * code pages.
 */
package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.view.fragment.PickUpGoods.PickUpCodeFragment;
import com.brivinex.eke.activity.view.widget.gridpassword.GridPasswordView;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/** The clerk types the customer's pick-up code, sees the order and hands its goods over. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class PickUpJobTest {

    @Before
    public void newProcess() {
        // The Store outlives this per-test reset and lives once per JVM, so the first test builds
        // its own order instead of relying on the seeded one.
        AppHost.newProcess();
    }

    @Test
    public void pickUpCodeFindsTheOrderAndHandsItOver() {
        // an order of its own waiting for pick-up (a copy of the seeded 6003) under a code no other order has: the
        // stand-ins live once per JVM and earlier tests copy or change the seeded orders (and their code 246810)
        Store store = AppHost.servers().store;
        JSONObject order;
        String code;
        // The lock covers choosing a free code and inserting the order. No other code holding the
        // same lock can take that code between the uniqueness check and the insert.
        synchronized (store) {
            // Serialising and reparsing gives a deep copy, so the id, code and status changes
            // below leave the seeded 6003 row untouched.
            order = JSONObject.parseObject(store.find("orders", "id", 6003).toJSONString());
            do {
                // For a non-negative id, newId() % 900000 lies in 0..899999, so the code has six
                // digits. For example, id 1234567 gives 100000 + 334567 = 434567.
                code = String.valueOf(100000 + store.newId() % 900000);
            } while (store.find("orders", "pickUpCode", code) != null);
            long id = store.newId();
            order.put("id", id);
            order.put("pickUpCode", code);
            // The nested head gets the same id, an "SO"-prefixed code and status 2, the status
            // asserted below as still waiting.
            order.getJSONObject("customerOrder").fluentPut("id", id).fluentPut("code", "SO" + id).put("status", 2);
            store.insert("orders", null, order);
        }
        // The head is read from the inserted object, so later status reads see what the server
        // writes into it.
        JSONObject head = order.getJSONObject("customerOrder");
        // The first item's product name is what the found order's screen must show.
        String goods = order.getJSONArray("orderItemList").getJSONObject(0).getString("productName");
        AppHost host = openPickUpScreen();

        ((GridPasswordView) host.current().findViewById(R.id.code_pwdv)).setPassword(code);
        host.current().findViewById(R.id.pick_up_code_bt).performClick();
        // The wait ends only when the confirm button exists and the goods name is shown. On a
        // timeout the message is the screen description.
        assertTrue(host.describe(), host.waitUntil(() -> host.current().findViewById(R.id.confirm_button) != null
                && host.describe().contains(goods), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
        // Looking up the order must not move it on; only the confirmation below may.
        assertEquals(2, head.getIntValue("status"));   // still waiting for its pick-up

        host.current().findViewById(R.id.confirm_button).performClick();
        // Status 3 is what the hand-over is expected to write. The test allows up to 20 s for the
        // request to finish.
        assertTrue(host.describe(), host.waitUntil(() -> head.getIntValue("status") == 3, Duration.ofSeconds(20)));
        // The result is not asserted, so the check below runs whether or not the dialog closed
        // within 5 s.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(5));
        System.out.println("screen: " + host.describe());
        assertTrue(host.describe(), host.describe().contains(head.getString("receivePersonName")));
    }

    @Test
    public void pickUpScreenShowsOneCodePageAfterARotation() {
        AppHost host = openPickUpScreen();

        // the clerk turns the device: the screen is made anew from its saved state
        Bundle saved = new Bundle();
        // The bundle receives the activity's saved state, as the system saves it before a
        // configuration change.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.current(), saved);
        // A fresh activity of the same class is built with the original intent and set up from
        // that bundle, as happens after a rotation.
        FragmentActivity rotated = Robolectric.buildActivity(PickUpGoodsControlActivity.class, host.current().getIntent())
                .setup(saved).get();
        long pages = rotated.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PickUpCodeFragment).count();
        // If the activity added a new code page on top of the one restored from the bundle, this
        // count would be 2.
        assertEquals("code pages after the rotation", 1, pages);
    }

    /** A clerk signs in and opens the pick-up screen from the store tab. */
    private static AppHost openPickUpScreen() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        // Waits out any dialog left from sign-in before touching the tabs; the result is ignored.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        // One step lets the selected tab's page lay out before its entry is clicked by text.
        host.step();
        assertTrue(host.describe(), host.click("自提订单核销"));
        assertTrue(host.describe(), host.waitForActivity(PickUpGoodsControlActivity.class, Duration.ofSeconds(10)));
        host.step();
        return host;
    }
}
