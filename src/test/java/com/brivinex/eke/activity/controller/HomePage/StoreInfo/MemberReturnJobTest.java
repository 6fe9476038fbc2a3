/*
 * Drives a store manager through the store tab's "会员回访" flow and checks the server store directly.
 * The first test creates a notice target for a seeded activity without picking any condition, then
 * checks that the new quota gives each clerk an objective equal to their customer count. The
 * second test seeds a visit target, deletes it behind the app's back, and pulls the list to
 * refresh. The empty layout with its add button must then show. Both tests locate the new data by
 * table size or by field filters on AppHost.servers().store.
 */
package com.brivinex.eke.activity.controller.HomePage.StoreInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.TargetActivity;
import com.brivinex.eke.activity.view.fragment.target.ClientVistFragment;
import com.brivinex.eke.activity.view.fragment.target.FilterClientListFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

import standin.server.Store;

/**
 * The store manager's return-visit targets (store tab, "会员回访"): a notice target for a running activity
 * gives each clerk their customers to notify (no condition picked: all of them) and shows on the target list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MemberReturnJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void anActivityNoticeTargetCountsEachClerksCustomers() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // Counts the quotas first, so the target this flow creates is expected at index quotas
        // once the table has grown by one.
        int quotas = store.table("quotas").size();

        // This account is the manager account; the other tests sign in as a clerk.
        host.signIn("13800000003", "123456");
        // Waits out the loading dialogs before tapping, here and after each screen change below.
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "会员回访"));
        assertTrue(host.describe(), host.waitForActivity(StoreMemberReturnActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        // With no targets, the list's empty layout shows add_target_button; otherwise
        // create_member_return_text_view is used. The second click is only tried when the first
        // fails.
        assertTrue(host.describe(), host.click(R.id.add_target_button) || host.click(R.id.create_member_return_text_view));
        assertTrue(host.describe(), host.click(R.id.activity_target_relative_layout));
        assertTrue(host.describe(), host.waitForActivity(TargetActivity.class, Duration.ofSeconds(10)));
        // Waits for the activity list to load the seeded activity before clicking it.
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.activity_list_view).contains("夏季家居节"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.clickItem(R.id.activity_list_view, "夏季家居节"));
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(ClientVistFragment.class) != null, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        // Moves on without choosing any condition, so every customer of each clerk is targeted.
        assertTrue(host.fragment(ClientVistFragment.class).getView().findViewById(R.id.next_button).performClick());
        // The filtered client list counts as loaded once it shows a clerk's name.
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(FilterClientListFragment.class) != null
                && host.describe().contains("小李"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.fragment(FilterClientListFragment.class).getView().findViewById(R.id.next_button).performClick());

        // Saving returns to the target list screen.
        assertTrue(host.describe(), host.waitForActivity(StoreMemberReturnActivity.class, Duration.ofSeconds(20)));
        assertEquals(quotas + 1, store.table("quotas").size());
        // The new target is the row appended at the old size.
        JSONObject quota = store.table("quotas").get(quotas);
        assertEquals("夏季家居节活动通知", quota.getString("quotaName"));
        // The first item's sales array holds one share per clerk.
        JSONArray shares = quota.getJSONArray("items").getJSONObject(0).getJSONArray("sales");
        for (int i = 0; i < shares.size(); i++) {
            long clerk = shares.getJSONObject(i).getLongValue("salesId");
            // Each clerk's objective must equal that clerk's full customer count. For example, a
            // clerk with 7 customers in the store must get objective 7.
            List<JSONObject> customers = store.where("customers", c -> c.getLongValue("salesId") == clerk);
            assertEquals(customers.size(), shares.getJSONObject(i).getIntValue("objective"));
        }
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("夏季家居节活动通知"),
                Duration.ofSeconds(20)));
    }

    @Test
    public void pullToRefreshShowsTheEmptyViewAfterTheLastTargetWasRemoved() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // Finds the manager's store through the storeSales row for sales id 103, so the seeded
        // target belongs to the list the manager sees.
        long storeId = store.find("storeSales", "salesId", 103).getLongValue("storeId");   // 陈店长's store
        long now = System.currentTimeMillis();
        // Parses a target from lenient JSON with unquoted keys and single quotes. It is a visit
        // target that runs from now for 6 days (6 × 86400000 = 518400000 ms). It has one item with
        // objective 2, no clerk shares, a fresh id from newId, and the setting id of the
        // quotaSettings row coded "visit".
        store.insert("quotas", "id", JSONObject.parseObject("{storeId:" + storeId + ",quotaName:'夏季家居节活动通知',forVisit:true,beginTime:"
                + now + ",endTime:" + (now + 6 * 86400000L) + ",items:[{id:" + store.newId() + ",quotaSettingId:"
                + store.find("quotaSettings", "settingCode", "visit").get("id") + ",quotaItemName:'回访数',objective:2,sales:[]}]}"));

        host.signIn("13800000003", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "会员回访"));
        assertTrue(host.describe(), host.waitForActivity(StoreMemberReturnActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("夏季家居节活动通知"),
                Duration.ofSeconds(20)));
        host.waitForNoDialog();
        // another device deletes the store's return-visit targets
        store.table("quotas").removeIf(q -> q.getBooleanValue("forVisit") && q.getLongValue("storeId") == storeId);

        RefreshNestedListViewLayout list = host.current().findViewById(R.id.refresh_nested_layout);
        // All events of one gesture share this down time, and each gets its own event time.
        long down = SystemClock.uptimeMillis();   // the user pulls the list down from its top and lets go
        // Each pair is an action and a y coordinate: press at 10, move to 400 twice, release at
        // 400. That makes a downward pull of 390 px at the list's horizontal middle.
        int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] e : pull) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), e[0], list.getWidth() / 2f, e[1], 0));
        }
        // The release must have started a refresh, which shows the pull went far enough.
        assertTrue(host.describe(), list.isRefreshing());
        // Once the refresh ends, the removed target must be gone and the empty layout's add button
        // visible.
        assertTrue(host.describe(), host.waitUntil(() -> !list.isRefreshing(), Duration.ofSeconds(20)));
        assertFalse(host.describe(), host.rowTexts(R.id.refresh_nested_layout).contains("夏季家居节活动通知"));
        assertTrue(host.describe(), list.getEmptyLayout().findViewById(R.id.add_target_button).isShown());
    }
}
