/*
 * Drives the boss account through staff management under Robolectric via AppHost, and checks both
 * the screens and the backend Store rows. The first test adds a clerk under a phone number built
 * from the clock, then finds it in the accounts and storeSales tables and in the list. It then
 * adds a shift template whose hours are set through pickTime. The second test swaps the work-list
 * endpoint for one answering an empty JSON object and pulls each list down through
 * pullAnsweredWithoutTheWorkList. It checks that each refresh ends. The original endpoint is put
 * back in a finally block.
 */
package com.brivinex.eke.activity.controller.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.view.widget.slidedate.WheelView;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.BackendServer;
import standin.server.Store;

/**
 * The boss's staff management (workspace, "店员管理") shows the store's clerks; a clerk added there ("+")
 * joins the store the boss manages and shows in the list; a shift template added on the schedule page is stored
 * and listed with its times.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StaffJobTest {

    @Before
    public void newProcess() {
        // Runs before each test, ahead of any AppHost built in it.
        AppHost.newProcess();
    }

    @Test
    public void anAddedClerkJoinsTheStoreAndANewShiftTemplateIsListed() {
        AppHost host = new AppHost();
        // Read directly later to check what the add-clerk request wrote.
        Store store = AppHost.servers().store;
        // Gives an 11-digit number that differs between runs, so the account lookup finds this
        // run's clerk; e.g. nanoTime 123456789 gives 123456789 % 9000 = 3789, so 1000 + 3789 =
        // 4789 and the phone is 13900004789.
        String phone = "1390000" + (1000 + System.nanoTime() % 9000);
        assertTrue(host.describe(), host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "店员管理"));
        assertTrue(host.describe(), host.waitForActivity(ShopSalesActivity.class, Duration.ofSeconds(10)));
        // Waiting for the seeded clerk's row shows the list has loaded before the add button is
        // used.
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_list_view).contains("小王"), Duration.ofSeconds(20)));

        assertTrue(host.click(R.id.right_second_image_view));
        assertTrue(host.describe(), host.waitForActivity(ManageSalesActivity.class, Duration.ofSeconds(10)));
        // The add page must name the store the boss manages.
        assertTrue(host.describe(), host.describe().contains("星河家居旗舰店"));
        assertTrue(host.click(R.id.ed_sales_position));
        assertTrue(host.click(R.id.right_tv));                 // the first position: 服务顾问
        ((TextView) host.current().findViewById(R.id.ed_sales_name)).setText("孙悦");
        ((TextView) host.current().findViewById(R.id.ed_nick_name)).setText("小孙");
        ((TextView) host.current().findViewById(R.id.ed_phone_number)).setText(phone);
        assertTrue(host.click(R.id.tv_confirm));

        assertTrue(host.describe(), host.waitForActivity(ShopSalesActivity.class, Duration.ofSeconds(20)));
        // The account row found by the new phone gives the salesId, which links it to its
        // storeSales row.
        JSONObject account = store.find("accounts", "account", phone);
        JSONObject joined = store.find("storeSales", "salesId", account.get("salesId"));
        assertEquals(11, joined.getLongValue("storeId"));
        // Store 11 is the boss's store, and position 1 is the first position picked above.
        assertEquals(1, joined.getIntValue("position"));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_list_view).contains("小孙"), Duration.ofSeconds(20)));

        ((TabLayout) host.current().findViewById(R.id.tab_page_indicator)).getTabAt(1).select();   // 导购排班
        // Lets the tab switch run before the template card is clicked.
        host.step();
        assertTrue(host.click(R.id.cv_class_template));
        assertTrue(host.describe(), host.waitForActivity(ClassTemplateActivity.class, Duration.ofSeconds(10)));
        // The seeded template's time showing means the list loaded before the add.
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.rv_class_template).contains("09:00"), Duration.ofSeconds(20)));
        assertTrue(host.click(R.id.tv_add_template));
        assertTrue(host.describe(), host.waitForActivity(ManageTemplateActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.ed_template_name)).setText("午班");
        // The wheel is set by hour only, so 12 is shown as 12:00 in the list and 18 is stored as
        // endTime "1800".
        pickTime(host, R.id.rl_go_to_work, 12);
        pickTime(host, R.id.rl_off_to_work, 18);
        assertTrue(host.click(R.id.tv_add_template));
        assertTrue(host.describe(), host.waitForActivity(ClassTemplateActivity.class, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.rv_class_template).contains("午班")
                && host.rowTexts(R.id.rv_class_template).contains("12:00"), Duration.ofSeconds(20)));
        assertEquals("1800", store.find("workPatterns", "name", "午班").getString("endTime"));
    }

    /** The time picker of the row: the hour wheel turned to the hour, then 确定. */
    private static void pickTime(AppHost host, int row, int hour) {
        // Opens the row's time dialog, which AppHost.dialog() then returns so its hour wheel can
        // be found.
        assertTrue(host.click(row));
        ((WheelView) AppHost.dialog().findViewById(R.id.hour)).setCurrentItem(hour);
        // The time dialog's confirm button has the same id as the position picker's, right_tv.
        assertTrue(host.click(R.id.right_tv));
    }

    /** The staff list and the schedule page's list each end their refresh when the answer has no salesWorkList. */
    @Test
    public void aPullAnsweredWithoutTheWorkListStopsRefreshing() {
        AppHost host = new AppHost();
        assertTrue(host.describe(), host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "店员管理"));
        assertTrue(host.describe(), host.waitForActivity(ShopSalesActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_list_view).contains("小王"), Duration.ofSeconds(20)));
        pullAnsweredWithoutTheWorkList(host);
        assertTrue(host.describe(), host.rowTexts(R.id.refresh_list_view).contains("小王"));   // the rows shown stay
        ((TabLayout) host.current().findViewById(R.id.tab_page_indicator)).getTabAt(1).select();   // 导购排班
        host.step();
        assertTrue(host.click(R.id.cv_edit_schedule));
        assertTrue(host.describe(), host.waitForActivity(EditScheduleActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_list_view).contains("小王"), Duration.ofSeconds(20)));
        pullAnsweredWithoutTheWorkList(host);
        // On the schedule-editing page, the answer without the list leaves the empty layout shown.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.tv_empty_layout).getVisibility());
    }

    /** The user pulls the screen's list down and lets go while the work list is answered without its salesWorkList. */
    private static void pullAnsweredWithoutTheWorkList(AppHost host) {
        BackendServer http = AppHost.servers().http;
        // The current handler is kept so the finally block can put it back, since otherwise the
        // empty answer would stay in place for the requests that follow.
        BackendServer.Endpoint workList = http.endpoint("/sales/getSalesWorkList.json");
        http.on("/sales/getSalesWorkList.json", r -> new JSONObject());   // a body that parses but has no salesWorkList
        try {
            RefreshNestedRecyclerViewLayout list = host.current().findViewById(R.id.refresh_list_view);
            // One down time is shared by every event, so the events form a single gesture.
            long down = SystemClock.uptimeMillis();
            // Each row is {action, y}: down at y 10, two moves to y 400 (390 pixels down), then up
            // at 400, all at the list's horizontal middle.
            int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
            for (int[] e : pull) {
                list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), e[0], list.getWidth() / 2f, e[1], 0));
            }
            // The release must have started a refresh.
            assertTrue(host.describe(), list.isRefreshing());
            // The refresh must end within 20 seconds even though the answer lacked salesWorkList.
            assertTrue(host.describe(), host.waitUntil(() -> !list.isRefreshing(), Duration.ofSeconds(20)));
        } finally {
            // Restored even when an assertion above fails.
            http.on("/sales/getSalesWorkList.json", workList);
        }
    }
}
