package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** Job 27: the store manager takes an online order from the dispatch tab and assigns it to a clerk. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class AssignOrderJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void managerAssignsTheOrderToTheClerkNamed() {
        JSONObject dispatch = AppHost.servers().store.find("dispatchOrders", "dispatchStatus", 2);
        JSONObject head = AppHost.servers().store.find("orders", "id", dispatch.get("orderId")).getJSONObject("customerOrder");
        JSONObject clerk = AppHost.servers().store.find("sales", "id", 102);
        String customer = dispatch.getString("receivePersonName");
        AppHost host = new AppHost();
        host.signIn("13800000003", "123456");   // the store manager, as clerk
        if (!(host.current() instanceof SaleMainTabActivity)) {
            assertTrue(host.describe(), host.click(R.id.select_sale_rl));
        }
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.waitUntil(() -> host.row(customer) != null, Duration.ofSeconds(10)));   // the dispatch tab
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));

        host.row(customer).findViewById(R.id.accept_order_tv).performClick();   // 接单
        assertTrue(host.describe(), host.waitUntil(() -> dispatch.getIntValue("dispatchStatus") == 3
                && host.row(customer) != null && host.row(customer).findViewById(R.id.assign_sales_tv).isShown(), Duration.ofSeconds(10)));
        host.row(customer).findViewById(R.id.assign_sales_tv).performClick();   // 指派
        assertTrue(host.describe(), host.waitForActivity(SalesListActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(clerk.getString("name")), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.click(clerk.getString("name")));
        host.step();
        assertTrue(host.describe(), host.tapDialogButton(DialogAction.POSITIVE));

        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> dispatch.getIntValue("isDispatch") == 1, Duration.ofSeconds(10)));
        assertEquals(clerk.getLongValue("id"), head.getLongValue("salesId"));
        assertTrue(host.describe(), host.waitUntil(() -> host.row(customer) != null
                && AppHost.texts(host.row(customer)).contains(clerk.getString("name")), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
    }
}
