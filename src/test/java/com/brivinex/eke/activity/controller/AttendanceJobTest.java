/*
 * Robolectric test that drives the app through AppHost against the server Store. It seeds a
 * sign-in and derives the expected counts from the Store itself. It then signs in as a merchant
 * user, opens attendance, and checks the summary text and the per-store lists. The expected values
 * come from the data rather than from constants, so the test stays consistent when the seed data
 * changes.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/**
 * The attendance screen (store tab, "考勤") counts today's sign-ins of the merchant's clerks against the
 * clerks, and lists who signed in; a picked store lists its own sign-ins once each.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AttendanceJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void todaysSignInsAreCountedAndListed() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // The write holds the Store's monitor, so it cannot interleave with other code that
        // synchronizes on the same Store.
        synchronized (store) {   // 小王 signed in this morning
            store.insert("salesSigns", "id", new JSONObject().fluentPut("salesId", 102).fluentPut("address", "文三路100号")
                    .fluentPut("gmtCreate", System.currentTimeMillis()));
        }
        // Local midnight in epoch millis; the seeded row is newer, so signed is at least 1.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int signed = store.where("salesSigns", x -> x.getLongValue("gmtCreate") >= today).size();
        int clerks = store.where("storeSales", x -> x.getLongValue("supplierId") == 1 && x.getIntValue("disable") == 0).size();

        host.signIn("13800000003", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "考勤"));
        assertTrue(host.describe(), host.waitForActivity(SignInManagerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("小王"), Duration.ofSeconds(20)));
        // The summary shows the signed count, a comma, then a slash and the clerk count, so 3
        // signed of 5 clerks reads "3, /5".
        assertTrue(host.describe(), host.describe().contains(signed + ", /" + clerks));

        // a store's sign-ins once each; a store without any shows none
        for (String shop : new String[]{"星河家居旗舰店", "星河家居城西店"}) {
            assertTrue(host.describe(), host.click(R.id.filter_store_text_view) && host.waitForActivity(StoreSelectorActivity.class, Duration.ofSeconds(10)));
            assertTrue(host.describe(), host.click(shop) && host.waitForActivity(SignInManagerActivity.class, Duration.ofSeconds(10)));
            assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(shop), Duration.ofSeconds(20)));
            // The condition is never true, so this is a fixed one-second pause that lets late rows
            // load before counting; its result is ignored.
            host.waitUntil(() -> false, Duration.ofSeconds(1));
            long rows = host.rowTexts(R.id.refresh_nested_layout).stream().filter("小王"::equals).count();
            // Exactly one matching row is expected for the flagship store and none for the other,
            // so a duplicated row also fails.
            assertTrue(host.describe(), rows == (shop.endsWith("旗舰店") ? 1 : 0));
        }
    }
}
