/*
 * Checks what a fresh launch of SplashActivity does after an earlier sign-in left the log-in
 * saved. The first test counts the account's server sessions and expects exactly one more once the
 * splash hands over to the home screen. The second test grows a clerk's customer list past one
 * refresh page, waits for the first refresh to finish, then relaunches and waits for a second
 * refresh to touch customer 5004. It then asserts that this customer is still on the phone. The
 * added customers are removed in finally, so later tests see the original table.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** A start with a saved log-in goes from the splash screen straight to the home, logging in anew. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAppJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void startWithSavedLogInOpensTheHomeWithoutSignIn() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000002", "123456") instanceof SaleMainTabActivity);
        // Sessions are counted per account before the relaunch, so other accounts' sessions do not
        // affect the comparison.
        int sessions = AppHost.servers().store.where("sessions", s -> "13800000002".equals(s.getString("account"))).size();

        SplashActivity splash = host.launch(SplashActivity.class);
        // Waits only until the splash is replaced; the next line checks what replaced it.
        assertTrue(host.waitUntil(() -> host.current() != splash, Duration.ofSeconds(30)));

        assertTrue(host.describe(), host.current() instanceof SaleMainTabActivity);
        // One more session means the splash logged in again with the saved log-in instead of
        // reusing the existing session.
        assertEquals(sessions + 1,
                AppHost.servers().store.where("sessions", s -> "13800000002".equals(s.getString("account"))).size());
    }

    /**
     * CustomerUpdateService: 小王 has more customers than one page of the phone's customer refresh (200); when the app
     * starts again, the second refresh starts from his first customer, who stays stored on the phone.
     */
    @Test
    public void aSecondStartKeepsTheClerksFirstCustomerOnThePhone() {
        Store store = AppHost.servers().store;
        List<JSONObject> added = new ArrayList<>();
        // The rows are added while holding the store's monitor, the same lock the finally block
        // takes to remove them. Ten surnames times twenty given names make 200 customers, all for
        // sales id 102.
        synchronized (store) {   // 200 customers of 小王 after his seeded 吴先生 (5004)
            for (char surname : "钱冯褚卫蒋沈韩杨朱秦".toCharArray()) {
                for (String given : "子涵 欣怡 梓轩 雨桐 浩然 思远 佳怡 一诺 宇航 嘉怡 俊杰 诗涵 子墨 雅琪 明轩 语嫣 天佑 若曦 博文 可馨".split(" ")) {
                    added.add(CustomerSearchJobTest.addCustomer(store, 102, surname + given));
                }
            }
        }
        try {
            AppHost host = new AppHost();
            assertTrue(host.signIn("13800000002", "123456") instanceof SaleMainTabActivity);
            GuideAppLike app = GuideAppLike.getInstance();
            // The preference key is the clerk's id 102 followed by got_customer_list_full.
            assertTrue(host.waitUntil(() -> PreferenceUtils.getBoolean(host.current(), "102got_customer_list_full", false),
                    Duration.ofSeconds(30)));   // the first refresh got both pages
            // This is customer 5004's update time after the first refresh. A different value later
            // shows the second refresh has rewritten the row.
            long firstRefresh = CommonUtils.findCustomerBean(app, 5004).getUpdateTime();

            SplashActivity splash = host.launch(SplashActivity.class);
            assertTrue(host.waitUntil(() -> host.current() != splash, Duration.ofSeconds(30)));
            // The wait also ends if the row is gone, so a dropped customer fails on the assertion
            // below instead of timing out here.
            assertTrue(host.waitUntil(() -> {   // the second refresh has stored its page (or dropped 吴先生)
                CustomerBean first = CommonUtils.findCustomerBean(app, 5004);
                return first == null || first.getUpdateTime() != firstRefresh;
            }, Duration.ofSeconds(30)));
            assertNotNull("吴先生 on the phone", CommonUtils.findCustomerBean(app, 5004));
        } finally {
            synchronized (store) {
                // Removes exactly the rows this test added, under the same lock, even when an
                // assertion above failed.
                store.table("customers").removeAll(added);
            }
        }
    }
}
