/*
 * Injects a new first-come action into the server store and announces it to the signed-in clerk as
 * an IM frame, then follows the notice from the desk page's news icon into the notification
 * centre. Grabbing from the notice must open the customer's chat and update the inserted action on
 * the server. Finally it backs out to home and opens a fresh notification centre, which must show
 * the notice as grabbed. The final checks read the action object that was handed to insert, so
 * they rely on the store keeping and updating that object.
 */
package com.brivinex.eke.activity.controller.HomePage.MessageNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/**
 * An order open for grabbing, announced over the IM link, shows in the notification centre; its
 * one-tap "grab" books the order to the clerk on the server and marks the notice done.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class NotifyCenterJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void grabbingAnAnnouncedOrderBooksItToTheClerk() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // Waits until the IM server reports the clerk online, because the frame below is delivered
        // to that connection and its result is asserted true.
        assertTrue(host.waitUntil(() -> AppHost.servers().im.isOnline("13800000001"), Duration.ofSeconds(30)));
        // a new first-come action on an order of the clerk's store, as the server opens one
        Store store = AppHost.servers().store;
        JSONObject action = new JSONObject();
        // Holds the store's monitor across the read, copy and insert, so that no other code
        // synchronising on the same store sees a half-built record.
        synchronized (store) {
            // Copies action 6601 as a template. Dropping its id lets insert give it a new one
            // under "id". Status 0 with salesId 0 leaves it ungrabbed, and gmtCreate set to now
            // makes it the newest.
            action.putAll(store.find("robActions", "id", 6601));
            action.remove("id");
            action.put("status", 0);
            action.put("salesId", 0);
            action.put("gmtCreate", System.currentTimeMillis());
            store.insert("robActions", "id", action);
        }
        // The action goes under "vo", and the whole content is later put into the frame as a JSON
        // string, not as a nested object.
        JSONObject content = new JSONObject();
        content.put("vo", action);
        JSONObject frame = new JSONObject();
        frame.put("type", 14);
        frame.put("contentType", 61);
        frame.put("content", content.toJSONString());
        frame.put("from", 0);
        // The frame is addressed to 101, the sales id that the grab later writes into the action.
        frame.put("to", 101);
        frame.put("fromRole", 0);
        frame.put("toRole", 2);
        frame.put("sendTime", System.currentTimeMillis());
        assertTrue(AppHost.servers().im.deliverFrame("13800000001", frame));

        // Tab 2 holds the desk page, whose news icon opens the notification centre.
        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.news_img).performClick();
        assertTrue(host.waitForActivity(MessageNotifyActivity.class, Duration.ofSeconds(10)));
        // Notices load asynchronously, so the test waits until the new order's code appears on
        // screen.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("订单编号：" + action.getString("orderCode")),
                Duration.ofSeconds(30)));
        MessageNotifyActivity notices = (MessageNotifyActivity) host.current();
        // the rows wrap their content, so the notices stand one under another
        ViewGroup list = (ViewGroup) ((RefreshNestedRecyclerViewLayout) notices.findViewById(R.id.refresh_nested_recycler_view_layout))
                .getRefreshableView();
        // Every row must be shorter than the list. A row as tall as the list, for example 1500 of
        // 1500, would fail and push the other notices off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).getHeight() + " of " + list.getHeight(), list.getChildAt(i).getHeight() < list.getHeight());
        }
        assertTrue(host.click("立即抢单"));

        // the grabbed order's customer comes with the answer: the chat with that customer opens
        assertTrue(host.describe(), host.waitForActivity(ChatCustomerActivity.class, Duration.ofSeconds(30)));
        // Walks from the action to its order, then through customerOrder.customerId to the
        // customer, whose customerVo name the chat screen must show.
        JSONObject order = store.find("orders", "id", action.get("orderId"));
        JSONObject customer = store.find("customers", "id", order.getJSONObject("customerOrder").get("customerId"));
        assertTrue(host.describe(), host.describe().contains(customer.getJSONObject("customerVo").getString("name")));
        // Status 1 and salesId 101 are written by the server when the grab lands.
        assertEquals(1, action.getIntValue("status"));
        assertEquals(101L, action.getLongValue("salesId"));
        // the notice is marked done: reopened, the centre shows it grabbed
        host.current().onBackPressed();
        assertTrue(host.waitUntil(() -> host.current() == notices, Duration.ofSeconds(10)));
        notices.onBackPressed();
        assertTrue(host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.news_img).performClick();
        // A new MessageNotifyActivity instance is required, so the "已抢单" text must come from a
        // fresh load and not from the old screen.
        assertTrue(host.waitUntil(() -> host.current() instanceof MessageNotifyActivity && host.current() != notices,
                Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("已抢单"), Duration.ofSeconds(10)));
    }
}
