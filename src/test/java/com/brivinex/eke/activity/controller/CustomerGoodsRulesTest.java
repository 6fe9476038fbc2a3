/*
 * Checks the rules that sit behind the customer, chat and goods screens, mostly through the app's
 * own entry points called directly. The first test feeds built NotifyDetail records to
 * NotifyIntentFactory.createIntent and reads the returned or started Intent. The other tests drive
 * the label creator, the stock editor and the cashier's scanner with bad input. Each asserts the
 * toast shown and that the Store is left unchanged. The helpers build a notification record and
 * capture the toast that a single tap shows at once.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.cyvemex.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Rules of the customer, chat and goods jobs: where a notification leads by its type, what the label
 * creator refuses, a stock count the server refuses, and a barcode the store does not sell.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class CustomerGoodsRulesTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /** NotifyIntentFactory.createIntent: the category picks the screen, the sub-type the route inside it. */
    @Test
    public void notificationOpensTheScreenOfItsTypeAndSubType() {
        AppHost host = new AppHost();
        // signIn returns the activity it lands on, so a clerk login must reach the main tabs.
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        Activity context = host.current();
        // Several routes append this token to page URLs, so it must be present before those
        // checks.
        String token = CommonUtils.getToken(context);
        assertFalse(String.valueOf(token), token == null || token.isEmpty());

        // orders: sub-type 107 marks the detail with type 2; category 17 shares the route without it
        Intent order = NotifyIntentFactory.createIntent(context, notify(2, 107, "8001", null));
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("8001", order.getStringExtra("order_id_key"));
        assertEquals(2, order.getIntExtra("type", 0));
        assertEquals(1, order.getIntExtra("clear_new_flag", 0));
        // Category 17 leads to the same detail screen but carries no type extra.
        assertFalse(NotifyIntentFactory.createIntent(context, notify(17, 100, "8002", null)).hasExtra("type"));
        // category 10: new orders to the order manager (one copy), dispatch to its screen, 64 the detail for the menu
        Intent orders = NotifyIntentFactory.createIntent(context, notify(10, 60, "8003", null));
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("NewOrderManagerFragment", orders.getStringExtra("name"));
        assertEquals(1, orders.getIntExtra("status", 0));
        // CLEAR_TOP brings an orders screen already on the stack to the front instead of stacking
        // a second one.
        assertTrue((orders.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(AsignOrderActivity.class.getName(),
                NotifyIntentFactory.createIntent(context, notify(10, 63, "8003", null)).getComponent().getClassName());
        Intent menu = NotifyIntentFactory.createIntent(context, notify(10, 64, "8004", null));
        assertEquals(OrderDetailActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1, menu.getIntExtra("menuType", 0));
        // category 12: a consult with its customer opens the chat; without one, nothing
        Intent chat = NotifyIntentFactory.createIntent(context, notify(12, 67, "{\"id\":5003,\"name\":\"周敏\"}", null));
        assertEquals(ChatCustomerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Long.valueOf(5003), ((com.brivinex.eke.activity.model.vo.CustomerVo) chat.getSerializableExtra("customer_info")).getId());
        // A consult whose bizInfo is null gets no intent.
        assertNull(NotifyIntentFactory.createIntent(context, notify(12, 67, null, null)));
        Intent robChat = NotifyIntentFactory.createIntent(context, notify(12, 62, "77", null));
        assertEquals(SaleTasksActivity.class.getName(), robChat.getComponent().getClassName());
        // The chat page URL gets the id from bizInfo and then the token.
        assertTrue(robChat.getStringExtra("data").endsWith("/sales/robChatDetail.htm?id=77&token=" + token));
        // category 6 sub-type 38: the token goes only to the app's own server, after "&" when the URL has a query
        Intent own = NotifyIntentFactory.createIntent(context, notify(6, 38,
                "{\"Url\":\"https://APP.shop.example/news.htm?id=3\",\"Title\":\"公告\"}", null));
        assertEquals(WebViewActivity.class.getName(), own.getComponent().getClassName());
        // The URL already has a query (?id=3), so the token is joined with "&".
        assertEquals("https://APP.shop.example/news.htm?id=3&token=" + token, own.getStringExtra("data"));
        assertEquals("公告", own.getStringExtra("title"));
        // A plain http URL comes back unchanged, without the token.
        assertEquals("http://app.shop.example/news.htm", NotifyIntentFactory.createIntent(context, notify(6, 38,
                "{\"Url\":\"http://app.shop.example/news.htm\"}", null)).getStringExtra("data"));
        // With no query the token opens one with "?".
        assertEquals("https://app.shop.example/a.htm?token=" + token, NotifyIntentFactory.createIntent(context,
                notify(6, 38, "{\"Url\":\"https://app.shop.example/a.htm\"}", null)).getStringExtra("data"));
        // sub-type 40 opens its page itself and gives the caller nothing to open
        assertNull(NotifyIntentFactory.createIntent(context, notify(6, 40,
                "{\"url\":\"https://app.shop.example/b.htm\",\"title\":\"活动\"}", null)));
        // Robolectric records the activity that createIntent started itself, and that record is
        // read here.
        Intent opened = Shadows.shadowOf(context).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://app.shop.example/b.htm?token=" + token, opened.getStringExtra("data"));
        // category 3: 36 an activity, 71 the coupons, any other the goods list
        assertEquals(ShareActivityActivity.class.getName(),
                NotifyIntentFactory.createIntent(context, notify(3, 36, null, null)).getComponent().getClassName());
        assertEquals(CouponListActivity.class.getName(),
                NotifyIntentFactory.createIntent(context, notify(3, 71, null, null)).getComponent().getClassName());
        Intent goods = NotifyIntentFactory.createIntent(context, notify(3, 30, null, null));
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("GoodsListViewFragment", goods.getStringExtra("name"));
        // category 1 opens the customer only when its extra is "1"
        Intent customer = NotifyIntentFactory.createIntent(context, notify(1, 4, "{\"id\":5001}", "1"));
        assertEquals(CustomerDetailActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals(5001L, customer.getLongExtra("customer_id", 0));
        // Any extra other than "1", here "0", gives no intent.
        assertNull(NotifyIntentFactory.createIntent(context, notify(1, 4, "{\"id\":5001}", "0")));
        // category 9: sub-type 105 is the boss task; other tasks of a clerk are guide tasks
        assertTrue(NotifyIntentFactory.createIntent(context, notify(9, 105, "31", null)).getStringExtra("data")
                .endsWith("/sales/taskDetail.htm?taskId=31&token=" + token));
        // The page depends on the login role: role 1 gets the boss task detail and any other role
        // gets the guide task detail.
        String task = NotifyIntentFactory.createIntent(context, notify(9, 100, "32", null)).getStringExtra("data");
        assertTrue(task, task.endsWith(CommonUtils.getLoginRole(context) == 1
                ? "/sales/taskDetail.htm?taskId=32&token=" + token
                : "/sales/guideTaskDetail.htm?salesTaskId=32&token=" + token));
        // categories without a screen
        assertNull(NotifyIntentFactory.createIntent(context, notify(13, 1, "1", null)));
        assertNull(NotifyIntentFactory.createIntent(context, notify(18, 1, "1", null)));
    }

    /**
     * CustomerLabelGroupCreateActivity.onClick: a blank name and a label without customers are refused before any
     * request; a name the clerk already has is refused by the server, and no customer gets it.
     */
    @Test
    public void labelCreatorRefusesBlankNameNoCustomersAndATakenName() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // Customer 5003 starts with no labels, so a label that leaked to it would show in its
        // tags.
        JSONObject customer = AppHost.servers().store.find("customers", "id", 5003);   // 周敏, no labels
        // The label count taken now is compared at the end to prove nothing was created.
        int tags = AppHost.servers().store.table("salesTags").size();

        host.tab(2);
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.click("标签"));
        assertTrue(host.waitUntil(() -> host.click("新建"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(CustomerLabelGroupCreateActivity.class, Duration.ofSeconds(10)));
        CustomerLabelGroupCreateActivity create = (CustomerLabelGroupCreateActivity) host.current();
        TextView name = (TextView) create.findViewById(R.id.label_name_edit_text);

        // A name of only spaces counts as blank.
        name.setText("   ");
        assertEquals(create.getString(R.string.label_empty_prompt), toastAfterTap(host, create.findViewById(R.id.right_image_view)));
        name.setText("到店");
        // The second refusal comes from the empty customer list, once the name is valid.
        assertEquals(create.getString(R.string.please_add_customer), toastAfterTap(host, create.findViewById(R.id.right_image_view)));
        // A wait whose condition is never true just lets one second of pending work run before the
        // count is checked.
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        assertEquals(tags, AppHost.servers().store.table("salesTags").size());

        // a customer picked, the name of the clerk's existing label
        GridView grid = (GridView) create.findViewById(R.id.customer_grid_view);
        // The grid's last cell is the add-customer placeholder, and tapping it opens the customer
        // picker.
        int placeholder = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(placeholder, null, grid), placeholder, placeholder);
        assertTrue(host.waitForActivity(SelectSendCustomerActivity.class, Duration.ofSeconds(10)));
        String realName = customer.getJSONObject("customerVo").getString("realName");
        assertTrue(host.describe(), host.waitUntil(() -> host.clickInRow(realName, R.id.check_box), Duration.ofSeconds(30)));
        host.click(R.id.right_image_view);
        assertTrue(host.waitUntil(() -> host.current() == create, Duration.ofSeconds(10)));
        // The clerk already has a label with this name, so only the server can refuse it.
        name.setText("老客户");
        ShadowToast.reset();
        create.findViewById(R.id.right_image_view).performClick();
        // This toast follows a server round trip, so the test polls for it instead of stepping
        // once.
        assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        assertEquals(create.getString(R.string.add_label_fail), ShadowToast.getTextOfLatestToast());
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        // A failed save keeps the creator open with no dialog left behind.
        assertTrue(host.current() == create && !create.isFinishing());
        assertTrue(AppHost.dialog() == null);
        assertTrue(customer.getJSONArray("tags").isEmpty());
        assertEquals(tags, AppHost.servers().store.table("salesTags").size());
    }

    /**
     * StockModifyCountFragment.onSaveClicked / its UPDATE_SKU_COUNT_BY_STOCK_SKU handler: an empty count is refused
     * on the screen; a count below zero or not a number is refused by the server, shown as failed, nothing changes.
     */
    @Test
    public void stockCountEmptyNegativeOrNotANumberIsRefused() {
        AppHost host = new AppHost();
        // The store manager may land on a store picker first; select_sale_rl moves on to the main
        // tabs.
        host.signIn("13800000003", "123456");   // the store manager
        if (!(host.current() instanceof SaleMainTabActivity)) {
            assertTrue(host.describe(), host.click(R.id.select_sale_rl));
        }
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        // market tab, stock tab, the newest goods' "more", "view store count" (as GoodsStockJobTest goes)
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.current().findViewById(R.id.share_vehicle).performClick();
        // Works out which goods the stock list shows first: store 11's goods not taken off, newest
        // listedTime first.
        List<JSONObject> listed = AppHost.servers().store.where("stocks", g -> g.getIntValue("storeId") == 11
                && g.getIntValue("off") == 0);
        // The key is negated to sort in descending order; listedTime 200 sorts ahead of 100.
        listed.sort(java.util.Comparator.comparingLong(g -> -g.getLongValue("listedTime")));
        JSONObject goods = listed.get(0);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(goods.getString("productName")),
                Duration.ofSeconds(20)));
        host.current().findViewById(R.id.goods_more_iv).performClick();
        // One step lets the "more" popup appear before its item is clicked.
        host.step();
        assertTrue(host.describe(), host.click(R.id.view_store_count_tv));
        assertTrue(host.describe(), host.waitForActivity(GoodsActivity.class, Duration.ofSeconds(10)));
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        JSONObject sku = goods.getJSONArray("skus").getJSONObject(0);
        long count = sku.getLongValue("skuCount");
        // Each SKU row is found by the text "color / size".
        host.row(sku.getString("color") + " / " + sku.getString("size")).findViewById(R.id.container_rl).performClick();
        host.step();
        Activity screen = host.current();
        TextView input = (TextView) screen.findViewById(R.id.modify_type_num_tv);

        // An empty count is refused on the screen, so neither a toast from a request nor a dialog
        // appears.
        input.setText("");
        assertEquals(screen.getString(R.string.stock_count_empty), toastAfterTap(host, screen.findViewById(R.id.right_text_view)));
        assertNull(AppHost.dialog());
        // "-3" and the non-numeric "五" both pass the screen and are refused by the server.
        for (String bad : new String[]{"-3", "五"}) {
            input.setText(bad);
            ShadowToast.reset();
            screen.findViewById(R.id.right_text_view).performClick();
            assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
            // The bad input is the assertion message, so a failure names the value that broke it.
            assertEquals(bad, screen.getString(R.string.modify_failed_hint), ShadowToast.getTextOfLatestToast());
            assertTrue(host.waitForNoDialog());
            // The server's SKU count stays at its starting value.
            assertEquals(count, sku.getLongValue("skuCount"));
            // still on the editor, the list under it not told of a change
            assertTrue(host.current().findViewById(R.id.modify_type_num_tv) == input);
        }
    }

    /**
     * ZxingCaptureActivity at the cashier (type 5): a barcode the store does not sell gives "no such goods" and adds
     * nothing; an empty read gives the scan-failed dialog with the retry prompt.
     */
    @Test
    public void unknownBarcodeAddsNothingAndAnEmptyReadShowsScanFailed() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        // Waits out the dialog shown after login before the tabs are touched.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(2).select();
        host.step();
        assertTrue(host.describe(), host.click("全部订单"));
        assertTrue(host.describe(), host.waitForActivity(FittingRoomActivity.class, Duration.ofSeconds(10)));
        FittingRoomActivity cashier = (FittingRoomActivity) host.current();
        cashier.findViewById(R.id.scan_add_goods_text_view).performClick();
        assertTrue(host.describe(), host.waitForActivity(ZxingCaptureActivity.class, Duration.ofSeconds(10)));
        ZxingCaptureActivity scanner = (ZxingCaptureActivity) host.current();

        ShadowToast.reset();
        // handleDecode is called directly with an EAN-13 code that no stocked goods carry.
        scanner.handleDecode(new Result("6909999999999", null, null, BarcodeFormat.EAN_13), null);
        assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        assertEquals(scanner.getString(R.string.no_this_product), ShadowToast.getTextOfLatestToast());
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        assertTrue(host.describe(), host.current() == scanner && AppHost.dialog() == null);

        ShadowToast.reset();
        // An empty read fails at once on the device, so one step is enough for the toast and the
        // dialog.
        scanner.handleDecode(new Result("", null, null, BarcodeFormat.EAN_13), null);
        host.step();
        assertEquals("扫码识别失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.describe().contains("扫码失败，请检查是否为正确的条码，并再次扫描"));
        assertTrue(host.current() == scanner);

        // Dismisses the scan-failed dialog before going back to the cashier.
        host.tapDialogButton(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        scanner.onBackPressed();
        assertTrue(host.waitUntil(() -> host.current() == cashier, Duration.ofSeconds(10)));
        List<String> rows = host.rowTexts(R.id.goods_list_view);
        // Neither scan put a row in the cashier's goods list.
        assertTrue(rows.toString(), rows.isEmpty());
    }

    /**
     * Builds a notification of the given category and sub-type; srcId is always 1.
     */
    private static NotifyDetail notify(int category, int type, String bizInfo, String extra) {
        NotifyDetail detail = new NotifyDetail();
        detail.setCategoryType(category);
        detail.setType(type);
        detail.setBizInfo(bizInfo);
        detail.setExtra(extra);
        detail.setSrcId(1L);
        return detail;
    }

    /** The toast the save/confirm tap of the screen shows at once (before any request). */
    private static String toastAfterTap(AppHost host, android.view.View save) {
        // The earlier toast is cleared first so it can't be taken for this tap's toast.
        ShadowToast.reset();
        save.performClick();
        // One step runs the main-thread work the tap posted; a toast that needs a server reply
        // would not show yet.
        host.step();
        return ShadowToast.getTextOfLatestToast();
    }
}
