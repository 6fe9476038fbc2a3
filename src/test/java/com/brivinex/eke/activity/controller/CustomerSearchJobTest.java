package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

/** Job 11: "my customers" lists the clerk's customers; the search finds among them by the words typed. */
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
        // The clerk signed in as 13800000001 has sales id 101. get(0) below needs at least one
        // such customer.
        List<JSONObject> mine = AppHost.servers().store.where("customers", c -> c.getLongValue("salesId") == 101);

        host.tab(2);
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        String first = mine.get(0).getJSONObject("customerVo").getString("realName");
        // Waiting for the first customer's name means the list has loaded before the search is
        // opened.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(first), Duration.ofSeconds(30)));

        host.click(R.id.search_layout);
        assertTrue(host.waitForActivity(CustomerSearchActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("先生");
        host.click(R.id.search_image_view);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("搜索结果("), Duration.ofSeconds(30)));
        // This goes over every customer in the store, not only the clerk's. A name must show
        // exactly when its salesId is 101 and its customerVo name contains 先生, so other clerks'
        // matches must stay hidden.
        for (JSONObject c : AppHost.servers().store.table("customers")) {
            String name = c.getJSONObject("customerVo").getString("realName");
            boolean found = c.getLongValue("salesId") == 101 && c.getJSONObject("customerVo").getString("name").contains("先生");
            assertTrue(name + " " + host.describe(), found == host.describe().contains(name));
        }
        // If no customer matched, the loop above would pass with an empty result, so a non-empty
        // count is required.
        assertFalse(host.describe().contains("搜索结果(0)"));
    }
}
