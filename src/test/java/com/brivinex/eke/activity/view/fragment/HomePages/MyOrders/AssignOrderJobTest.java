/*
 * Robolectric tests of order and consult assignment by the store manager, who signs in on account
 * 13800000003 and takes the clerk's side through signInAsTheManagerClerk. The first test accepts a
 * status-2 dispatch, assigns it to clerk 103 through SalesListActivity and a dialog, and checks
 * the stored dispatch and order. It then checks the notification centre, injects an IM frame for
 * consult 6501, and follows the resulting notification row through AsignOrderActivity and
 * AsignOrderSelectorActivity. The other two tests use the selector alone: a clerk disabled in the
 * store must vanish after a reload and stay gone when the search is cleared, and a refused clerk
 * list must still hide the progress bar. Store rows the tests change are put back in finally
 * blocks.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.AsignOrderActivity;
import com.brivinex.eke.activity.controller.AsignOrderSelectorActivity;
import com.brivinex.eke.activity.controller.HomePage.MessageNotify.MessageNotifyActivity;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The store manager takes an online order from the dispatch tab and assigns it to a clerk (himself, so the
 * clerk's notice is seen); then, told over the IM link of a consult nobody answered, assigns the consult to a clerk
 * from the notification centre.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class AssignOrderJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void managerAssignsTheOrderToTheClerkNamed() {
        // A dispatch in status 2, which the accept below moves to 3; its JSONObject is read again
        // in the waits, so it must be the store's own row.
        JSONObject dispatch = AppHost.servers().store.find("dispatchOrders", "dispatchStatus", 2);
        // The order head whose salesId the assignment is expected to set to the chosen clerk.
        JSONObject head = AppHost.servers().store.find("orders", "id", dispatch.get("orderId")).getJSONObject("customerOrder");
        JSONObject clerk = AppHost.servers().store.find("sales", "id", 103);   // to the manager himself, online to be told
        // Rows of the dispatch list are found by this customer name.
        String customer = dispatch.getString("receivePersonName");
        AppHost host = new AppHost();
        signInAsTheManagerClerk(host);
        assertTrue(host.describe(), host.waitUntil(() -> host.row(customer) != null, Duration.ofSeconds(10)));   // the dispatch tab
        // Not asserted: a dialog may or may not be up, and this only lets any open one close
        // before the row is tapped.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));

        host.row(customer).findViewById(R.id.accept_order_tv).performClick();   // 接单
        // Both the store's status and the row's assign button are awaited, since the button is
        // only tapped once the row shows it.
        assertTrue(host.describe(), host.waitUntil(() -> dispatch.getIntValue("dispatchStatus") == 3
                && host.row(customer) != null && host.row(customer).findViewById(R.id.assign_sales_tv).isShown(), Duration.ofSeconds(10)));
        // The assignment's notice is checked in the notification centre later, so the manager's IM
        // link must be online before assigning.
        assertTrue(host.waitUntil(() -> AppHost.servers().im.isOnline("13800000003"), Duration.ofSeconds(30)));
        host.row(customer).findViewById(R.id.assign_sales_tv).performClick();   // 指派
        assertTrue(host.describe(), host.waitForActivity(SalesListActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(clerk.getString("name")), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.click(clerk.getString("name")));
        // step lets the confirmation dialog appear before its positive button is tapped.
        host.step();
        assertTrue(host.describe(), host.tapDialogButton(DialogAction.POSITIVE));

        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> dispatch.getIntValue("isDispatch") == 1, Duration.ofSeconds(10)));
        // Checked right after isDispatch turns 1, read from the order head held above.
        assertEquals(clerk.getLongValue("id"), head.getLongValue("salesId"));
        assertTrue(host.describe(), host.waitUntil(() -> host.row(customer) != null
                && AppHost.texts(host.row(customer)).contains(clerk.getString("name")), Duration.ofSeconds(10)));
        // Printed for the test log only; nothing checks it.
        System.out.println("screen: " + host.describe());
        host.tab(2);   // the dispatch's type-64 notice, as the app read it, heads the notification centre
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.news_img).performClick();
        assertTrue(host.waitForActivity(MessageNotifyActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.row("收到订单指派通知") != null, Duration.ofSeconds(10)));
        host.current().onBackPressed();
        assertTrue(host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));

        // the server's notice of the unanswered consult 6501 (郑女士), as it sends one to the store manager
        JSONObject consult = AppHost.servers().store.find("assignments", "id", 6501);
        // The frame goes to user 103, the manager; its content is a JSON string holding the
        // consult id 6501 and the customer name.
        JSONObject frame = JSONObject.parseObject("{\"type\":14,\"contentType\":66,\"from\":0,\"to\":103,\"fromRole\":0,\"toRole\":2}");
        frame.put("content", "{\"chatActionId\":6501,\"name\":\"郑女士\"}");
        frame.put("sendTime", System.currentTimeMillis());
        // deliverFrame returns true only if the frame reached the signed-in phone's link.
        assertTrue(AppHost.servers().im.deliverFrame("13800000003", frame));
        // the phone shows the notice (the app has it) before the manager opens the notification centre
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification counts only if its content intent opens AsignOrderActivity,
        // compared by the saved intent's component class name.
        assertTrue(host.waitUntil(() -> Shadows.shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null
                && AsignOrderActivity.class.getName().equals(Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())), Duration.ofSeconds(10)));
        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.news_img).performClick();
        assertTrue(host.waitForActivity(MessageNotifyActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.row("咨询回复指派通知") != null, Duration.ofSeconds(10)));
        // The row is tapped through its parent list with a down and an up one pixel inside its
        // corner, so the list's own item-click handling runs.
        View notice = host.row("咨询回复指派通知");   // a tap on the notice's row
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) notice.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, notice.getLeft() + 1, notice.getTop() + 1, 0));
        }
        assertTrue(host.describe(), host.waitForActivity(AsignOrderActivity.class, Duration.ofSeconds(10)));
        // clickIn taps the assign button in the row showing the consult's content; inside
        // waitUntil it is retried until the list has loaded.
        assertTrue(host.describe(), host.waitUntil(() -> host.clickIn(consult.getString("content"), R.id.right_asign_text_view),
                Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitForActivity(AsignOrderSelectorActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.clickIn("小李", R.id.right_asign_text_view),
                Duration.ofSeconds(10)));   // 分配 to the first clerk listed
        assertTrue(host.describe(), host.click(R.id.asign_ok_text_view));
        // Status 3 is awaited before the ids are read, so the checks see the finished assignment.
        assertTrue(host.describe(), host.waitUntil(() -> consult.getIntValue("status") == 3, Duration.ofSeconds(10)));
        // 101 is the clerk id expected behind 小李, on both the consult and customer 5005.
        assertEquals(101, consult.getLongValue("salesId"));
        assertEquals(101, AppHost.servers().store.find("customers", "id", 5005).getLongValue("salesId"));
        // With its only consult assigned, the list shows its empty text.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("暂无派单"), Duration.ofSeconds(10)));
    }

    @Test
    public void clearingTheSearchAfterAReloadShowsTheClerksTheReloadBrought() {
        // 小王's store row, flipped to disabled below and restored in finally.
        JSONObject wang = AppHost.servers().store.find("storeSales", "salesId", 102);
        AppHost host = new AppHost();
        signInAsTheManagerClerk(host);
        host.launch(AsignOrderSelectorActivity.class);   // as AsignOrderActivity opens it
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("小王"), Duration.ofSeconds(10)));
        // right_image_view opens the search; "小" keeps the rows whose names hold that character.
        assertTrue(host.click(R.id.right_image_view));
        ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("小");
        wang.put("disable", 1);   // 小王 leaves the store on another device
        try {
            // Launching and finishing another screen brings the selector back, and the test
            // expects that return to reload the clerks.
            host.launch(SalesNewCenterActivity.class).finish();   // the manager looks at another screen and comes back
            host.step();
            assertTrue(host.describe(), host.current() instanceof AsignOrderSelectorActivity);
            assertTrue(host.describe(), host.waitUntil(() -> !host.rowTexts(R.id.refresh_nested_layout).contains("小王"), Duration.ofSeconds(10)));
            ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("无此人");
            host.step();
            assertFalse(host.describe(), host.describe().contains("小李"));
            // Leaving the search must show the reloaded list: 小李 again, and 小王 not back from the
            // list as it was before the reload.
            assertTrue(host.click(R.id.back_image_view));   // leaves the search
            assertTrue(host.describe(), host.rowTexts(R.id.refresh_nested_layout).contains("小李"));
            assertFalse(host.describe(), host.rowTexts(R.id.refresh_nested_layout).contains("小王"));
        } finally {
            wang.put("disable", 0);
        }
    }

    @Test
    public void aClerkListTheServerRefusesEndsTheLoading() {
        JSONObject shop = AppHost.servers().store.find("stores", "id", 11);
        AppHost host = new AppHost();
        signInAsTheManagerClerk(host);
        // The test relies on supplierId 2 making the server refuse this store's clerk list;
        // finally sets it back to 1.
        shop.put("supplierId", 2);   // the server answers the store's clerk list with an error
        try {
            // The progress bar is taken as the selector opens, while its clerk list is still
            // loading.
            View progress = host.launch(AsignOrderSelectorActivity.class).findViewById(R.id.progress_bar);
            assertTrue(host.describe(), host.waitUntil(() -> !progress.isShown(), Duration.ofSeconds(10)));
        } finally {
            shop.put("supplierId", 1);
        }
    }

    /** The store manager signs in and, offered the choice, takes the clerk's side (his store's orders). */
    private static void signInAsTheManagerClerk(AppHost host) {
        host.signIn("13800000003", "123456");
        // Without a direct landing on SaleMainTabActivity, sign-in shows the role choice, and
        // select_sale_rl takes the clerk's side.
        if (!(host.current() instanceof SaleMainTabActivity)) {
            assertTrue(host.describe(), host.click(R.id.select_sale_rl));
        }
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
    }
}
