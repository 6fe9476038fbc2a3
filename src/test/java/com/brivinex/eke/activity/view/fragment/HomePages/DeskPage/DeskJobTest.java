/*
 * Signs in as clerk 102, opens the desk tab and compares its two counters with counts taken
 * directly from the server store. The first is the number of customers whose salesId is 102. The
 * second is the number of that clerk's orders paid since local midnight with one of four status
 * codes. The customer counter is waited for because it fills in after the tab opens; the orders
 * counter is then read once with no wait, so it must already be set by then.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.DeskPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The desk tab shows the clerk's figures as the server sums them (bound customers, today's orders). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeskJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void deskShowsTheClerksCustomerCount() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000002", "123456") instanceof SaleMainTabActivity);
        // The count is turned into a string so it can be compared with the TextView's text; for
        // example, 7 customers must show as "7".
        String customers = String.valueOf(AppHost.servers().store.where("customers",
                c -> c.getLongValue("salesId") == 102).size());

        host.tab(2);
        View desk = host.fragment(DeskPageFragment.class).getView();
        TextView customerCount = (TextView) desk.findViewById(R.id.invite_customer_tv);
        assertTrue(host.describe(), host.waitUntil(() -> customers.equals(customerCount.getText().toString()),
                Duration.ofSeconds(30)));
        // Midnight today in the JVM's default zone, in epoch milliseconds: an order paid at
        // 00:00:01 counts, and one paid late yesterday does not.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int paidToday = AppHost.servers().store.where("orders", o -> {
            com.alibaba.fastjson.JSONObject co = o.getJSONObject("customerOrder");
            // An order counts only when its customerOrder belongs to clerk 102, was paid at or
            // after midnight, and has a status of 10, 2, 3 or 4.
            return co.getLongValue("salesId") == 102 && co.getLongValue("paidAt") >= today
                    && java.util.Arrays.asList(10, 2, 3, 4).contains(co.getIntValue("status"));
        }).size();
        assertEquals(String.valueOf(paidToday), ((TextView) desk.findViewById(R.id.orders_number_tv)).getText().toString());
    }
}
