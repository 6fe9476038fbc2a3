/*
 * Creates a clerk and an account directly in the server store, signs in as that clerk, and goes
 * through joining store 12 by its invite code and filling in the profile. Each step is also
 * checked on the server. The storeSales row must link the clerk to store 12 once joining is
 * confirmed, and the sales row must hold the entered real name after finishing.
 */
package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/** A clerk without a store joins one by its invite code and completes the profile, then reaches the home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JoinStoreJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void clerkJoinsTheStoreOfTheInviteCodeAndCompletesTheProfile() {
        Store store = AppHost.servers().store;
        // The phone is 137 followed by eight digits of the nano clock, so reruns against the same
        // store rarely reuse an existing account. For example, a remainder of 12345 gives
        // 13700012345.
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        long salesId;
        // Both rows are written under the store's monitor, so they appear together.
        synchronized (store) {
            JSONObject sales = new JSONObject();
            sales.put("name", "");
            sales.put("realName", "");
            sales.put("phone", phone);
            // Inserting with key "id" returns the stored row with its id assigned, and the account
            // row below points at that id.
            salesId = store.insert("sales", "id", sales).getLongValue("id");
            JSONObject account = new JSONObject();
            account.put("account", phone);
            account.put("password", "123456");
            account.put("roles", JSONArray.parseArray("[2]"));
            account.put("salesId", salesId);
            store.insert("accounts", null, account);
        }
        JSONObject shop = store.find("stores", "id", 12);

        AppHost host = new AppHost();
        Activity join = host.signIn(phone, "123456");
        // A clerk without a store lands on SalesStoreControlActivity after sign-in instead of the
        // home screen.
        assertTrue(host.describe(), join instanceof SalesStoreControlActivity);
        ((TextView) join.findViewById(R.id.invite_code_edit_text)).setText(shop.getString("inviteCode"));
        join.findViewById(R.id.confirm_button).performClick();
        // The store's name appears only once the invite code has been looked up.
        assertTrue(host.waitUntil(() -> host.describe().contains(shop.getString("name")), Duration.ofSeconds(30)));

        host.click(R.id.confirm_to_join);
        // The profile fields belong to the same activity. nickname_edit_text may not exist yet,
        // hence the null check before isShown.
        assertTrue(host.waitUntil(() -> join.findViewById(R.id.nickname_edit_text) != null
                && join.findViewById(R.id.nickname_edit_text).isShown(), Duration.ofSeconds(30)));
        assertEquals(12L, store.find("storeSales", "salesId", salesId).getLongValue("storeId"));

        ((TextView) join.findViewById(R.id.nickname_edit_text)).setText("小新");
        ((TextView) join.findViewById(R.id.realname_edit_text)).setText("新员工");
        host.click(R.id.finish);
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(30)));
        assertEquals("新员工", store.find("sales", "id", salesId).getString("realName"));
    }
}
