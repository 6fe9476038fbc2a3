/*
 * Tests the "my customers" list and its search for clerk 101. The first test searches with a word
 * and compares the results with every customer in the Store. A customer must show if and only if
 * it belongs to the clerk and its name holds the word. The second test seeds twenty matching
 * customers, more than one page, and scrolls to load the rest. A finally block removes the seeded
 * customers from the shared Store. addCustomer builds each one from the seeded customer 5005.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** "my customers" lists the clerk's customers; the search finds among them by the words typed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomerSearchJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void searchFindsTheClerksCustomersByTheWordsTyped() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // The clerk's customers in Store order; the first one's name proves the list has loaded.
        List<JSONObject> mine = AppHost.servers().store.where("customers", c -> c.getLongValue("salesId") == 101);

        host.tab(2);
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        String first = mine.get(0).getJSONObject("customerVo").getString("realName");
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(first), Duration.ofSeconds(30)));

        host.click(R.id.search_layout);
        assertTrue(host.waitForActivity(CustomerSearchActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("先生");
        host.click(R.id.search_image_view);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("搜索结果("), Duration.ofSeconds(30)));
        // Loops over every customer, not just the clerk's, so another clerk's customer that shows
        // up also fails the check.
        for (JSONObject c : AppHost.servers().store.table("customers")) {
            String name = c.getJSONObject("customerVo").getString("realName");
            // The match is made on customerVo's name while the screen is checked for realName; the
            // two are the same for customers built by addCustomer.
            boolean found = c.getLongValue("salesId") == 101 && c.getJSONObject("customerVo").getString("name").contains("先生");
            assertTrue(name + " " + host.describe(), found == host.describe().contains(name));
        }
        // The result count must not be zero.
        assertFalse(host.describe().contains("搜索结果(0)"));
    }

    /** CustomerSearchActivity: more matches than a page (18); scrolling to the end loads the rest, and every match shows. */
    @Test
    public void searchShowsEveryMatchAfterScrollingPastTheFirstPage() {
        // Customers are added before the app starts, so its first search already sees them.
        Store store = AppHost.servers().store;
        List<JSONObject> added = new ArrayList<>();
        synchronized (store) {   // twenty customers of 小李 named 孙…
            for (String given : "子涵 欣怡 梓轩 雨桐 浩然 思远 佳怡 一诺 宇航 嘉怡 俊杰 诗涵 子墨 雅琪 明轩 语嫣 天佑 若曦 博文 可馨".split(" ")) {
                added.add(addCustomer(store, 101, "孙" + given));
            }
        }
        try {
            AppHost host = new AppHost();
            assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
            host.tab(2);
            assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
            assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
            assertTrue(host.waitUntil(() -> host.click(R.id.search_layout), Duration.ofSeconds(10)));
            assertTrue(host.waitForActivity(CustomerSearchActivity.class, Duration.ofSeconds(10)));
            ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("孙");
            host.click(R.id.search_image_view);
            // The header must show 20 results, the rows must have loaded and no loading dialog may
            // remain before scrolling.
            assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("搜索结果(" + added.size() + ")")
                    && host.rowTexts(R.id.refresh_nested_layout).size() > 0 && AppHost.dialog() == null, Duration.ofSeconds(30)));

            ListView list = ((RefreshNestedListViewLayout) host.current().findViewById(R.id.refresh_nested_layout)).getRefreshableView();
            // Reaching the end of the list makes it fetch the next page.
            list.smoothScrollToPosition(list.getCount() - 1);   // the user scrolls to the end of the list
            for (JSONObject c : added) {
                String name = c.getJSONObject("customerVo").getString("realName");
                // Every seeded name must show at last, including the two past the first page of
                // 18.
                assertTrue(name, host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains(name), Duration.ofSeconds(30)));
            }
        } finally {
            synchronized (store) {
                // Removes the same objects that were inserted, so the seeded customers stay and
                // later tests see the original table.
                store.table("customers").removeAll(added);
            }
        }
    }

    /** Adds a customer of the clerk, like the seeded 郑女士 (no card, no labels), with the name. */
    static JSONObject addCustomer(Store store, long salesId, String name) {
        // A JSON round trip gives a deep copy, so editing it leaves customer 5005 as it was.
        JSONObject customer = JSONObject.parseObject(store.find("customers", "id", 5005).toJSONString());
        customer.remove("id");
        customer.put("salesId", salesId);
        // The id was removed so insert gives a new one; the lines below read it back from this
        // object.
        store.insert("customers", "id", customer);
        JSONObject vo = customer.getJSONObject("customerVo");
        vo.put("id", customer.get("id"));
        vo.put("fennonixCustomerId", customer.get("id"));
        vo.put("name", name);
        vo.put("realName", name);
        // The phone is "139" plus the id padded to 8 digits; id 5021 gives 13900005021.
        vo.put("phone", String.format("139%08d", customer.getLongValue("id")));
        // relBind is set to true on every customer added here.
        vo.put("relBind", true);
        return customer;
    }
}
