/*
 * A clerk opens 我的客户, goes to the filter screen, picks the 金卡会员 level that the server offers and
 * confirms. The result list must match the server's store exactly: every customer of salesId 101
 * with that level must be listed, and no other customer's name may appear.
 */
package com.brivinex.eke.activity.view.fragment.client;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.MemberActivity;
import com.brivinex.eke.activity.controller.SaleClientsActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The filter form offers the server's conditions; the result lists the clerk's customers that match. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomerFilterJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void filterByLevelListsTheMatchingCustomers() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        host.tab(2);
        // waitUntil retries the click until it succeeds, because the 我的客户 entry may not be shown
        // yet when the tab opens.
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.tv_select_customers) != null, Duration.ofSeconds(10)));
        host.click(R.id.tv_select_customers);
        assertTrue(host.waitForActivity(SaleClientsActivity.class, Duration.ofSeconds(10)));
        // The filter form fills in its options from the server; the level must be listed before it
        // can be clicked.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("金卡会员"), Duration.ofSeconds(30)));

        assertTrue(host.click("金卡会员"));
        host.click(R.id.confirm_button);
        // The result fragment must be attached and visible, not just created, before its text is
        // read.
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(ClientSiftResultFragment.class) != null
                && host.fragment(ClientSiftResultFragment.class).isVisible(), Duration.ofSeconds(30)));
        // The "筛选结果(" header shows that the results have arrived, so the names can be compared.
        assertTrue(host.waitUntil(() -> host.describe().contains("筛选结果("), Duration.ofSeconds(30)));
        for (JSONObject c : AppHost.servers().store.table("customers")) {
            String name = c.getJSONObject("customerVo").getString("realName");
            // A customer should be listed only if it has salesId 101 and the level 金卡会员.
            boolean match = c.getLongValue("salesId") == 101 && "金卡会员".equals(c.getString("levelName"));
            // Comparing the two booleans fails both ways: a matching customer missing from the
            // screen, or a non-matching customer shown on it.
            assertTrue(name + " " + host.describe(), match == host.describe().contains(name));
        }
    }
}
