/*
 * Checks that the sales leaderboard on the store tab's second page shows the total that clerk 102
 * was paid today. The test first inserts a copy of seeded order 6003, paid now for 9876.5. It then
 * computes the expected figure from the server's order table with the same rules, so the check
 * holds whatever the seed data contain. Finally it signs a clerk in and reads the leaderboard
 * rows.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.SalesPage;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.view.fragment.SalesStoreFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

import standin.server.Store;

/** The sale tab's leaderboard ("龙虎榜") sums each clerk's orders paid today. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PerformanceRankJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void leaderboardShowsTodaysPaidAmountPerClerk() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // 小王 (102) is paid 9876.5 today for a copy of a seeded order
        synchronized (store) {
            // Going through JSON text gives an independent copy, so editing its nested
            // customerOrder leaves the seeded order 6003 as it was.
            JSONObject order = JSONObject.parseObject(store.find("orders", "id", 6003).toJSONString());
            long id = store.newId();
            order.put("id", id);
            JSONObject co = order.getJSONObject("customerOrder");
            co.put("id", id);
            // A fractional payment makes the formatted total end in a visible decimal: 9876.5
            // alone would show as "9876.50元".
            co.put("payment", 9876.5);
            co.put("paidAt", System.currentTimeMillis());
            store.insert("orders", null, order);
        }
        double expected = 0;
        // Midnight today in the device's default zone, in epoch milliseconds; orders paid earlier
        // are left out of the expected sum.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Counts only orders with salesId 102, paidAt from midnight on, and status 2, 3, 4 or 10.
        // The inserted copy keeps order 6003's salesId and status, so it only counts if those
        // match.
        List<JSONObject> orders = store.where("orders", o -> o.getJSONObject("customerOrder").getLongValue("salesId") == 102
                && o.getJSONObject("customerOrder").getLongValue("paidAt") >= today
                && java.util.Arrays.asList(2, 3, 4, 10).contains(o.getJSONObject("customerOrder").getIntValue("status")));
        for (JSONObject o : orders) {
            expected += o.getJSONObject("customerOrder").getDoubleValue("payment");
        }
        String shown = String.format("%.2f元", expected);

        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(3);
        ((ViewPager) host.current().findViewById(R.id.store_view_pager)).setCurrentItem(1);
        android.view.View page = host.fragment(SalesStoreFragment.class).getView().findViewById(R.id.ls_account_detail);
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(page).contains("小王"), Duration.ofSeconds(20)));
        List<String> texts = AppHost.rowTexts(page);
        System.out.println("screen: " + texts);
        int name = texts.indexOf("小王");
        // The amount may sit in any text after the name, because rowTexts lists a row's cells
        // after the clerk's name; startsWith allows extra text after the figure.
        assertTrue(texts.toString(), name >= 0 && texts.subList(name, texts.size()).stream().anyMatch(t -> t.startsWith(shown)));
    }
}
