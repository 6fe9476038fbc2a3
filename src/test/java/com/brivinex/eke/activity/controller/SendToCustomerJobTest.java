/*
 * Shares the store card from the market tab's share sheet to "我的客户", picks the clerk's first
 * customer and confirms. It then checks the first new chat log on the server and the success
 * toast. The sheet is found by text, because its cell is the last view with that label; its
 * AdapterView is then clicked at the cell's position, as a real tap would be.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.view.fragment.HomePages.MarketCenter.MarketCenterFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The store's share sheet sends the store card to a customer chosen in the list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class SendToCustomerJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void storeCardReachesTheChosenCustomersChat() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // The first customer whose salesId is 101, the signed-in clerk's id.
        JSONObject customer = AppHost.servers().store.find("customers", "salesId", 101);
        String shopName = AppHost.servers().store.find("stores", "id", 11).getString("name");
        // The first log written after this point will sit at index logs.
        int logs = AppHost.servers().store.table("chatLogs").size();

        host.tab(1);
        View market = host.fragment(MarketCenterFragment.class).getView();
        // The share icon exists only after the market page loads.
        assertTrue(host.waitUntil(() -> market.findViewById(R.id.store_share_iv) != null, Duration.ofSeconds(30)));
        market.findViewById(R.id.store_share_iv).performClick();
        // Lets the share sheet appear before its views are searched.
        host.step();
        // The label's parent is the sheet cell and its grandparent the AdapterView.
        // performItemClick fires the sheet's item listener for that cell's position.
        View myCustomers = last(host.current().getWindow().getDecorView(), "我的客户");
        AdapterView<?> sheet = (AdapterView<?>) myCustomers.getParent().getParent();
        View cell = (View) myCustomers.getParent();
        sheet.performItemClick(cell, sheet.getPositionForView(cell), 0);
        assertTrue(host.waitForActivity(SelectSendCustomerActivity.class, Duration.ofSeconds(10)));

        String name = customer.getJSONObject("customerVo").getString("realName");
        // Retries until the customer's row has loaded and its radio button could be clicked.
        assertTrue(host.describe(), host.waitUntil(() -> host.clickInRow(name, R.id.radio_button), Duration.ofSeconds(30)));
        host.click(R.id.right_image_view);

        assertTrue(host.waitUntil(() -> AppHost.servers().store.table("chatLogs").size() > logs, Duration.ofSeconds(30)));
        JSONObject log = AppHost.servers().store.table("chatLogs").get(logs);
        assertEquals(customer.getLongValue("id"), log.getLongValue("to"));
        // The card text must include the name of store 11.
        assertTrue(log.getString("content"), log.getString("content").contains("快来我的店铺看看：" + shopName));
        assertTrue(host.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
    }

    /** The last view showing the text (the share sheet lies on top of the screen's own views). */
    private static View last(View view, String text) {
        // Searches depth first in child order. A later match overwrites an earlier one, so the
        // result is the match found last in drawing order, or null when none exists. With one
        // label in the screen and one in the sheet added after it, the sheet's label is returned.
        View found = view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = last(((ViewGroup) view).getChildAt(i), text);
                found = f != null ? f : found;
            }
        }
        return found;
    }
}
