/*
 * Two Robolectric tests drive the app through AppHost and check the order search from both ends.
 * The first places a counter order with CounterOrderJobTest.orderCart and walks back to the home
 * screen. It then reaches the search through the store tab and the orders screen, and uses the
 * order's code and payment to find its row, open the invoice screen and then the order detail. The
 * second puts an external order into the server store, searches it on OrderSearchActivity, then
 * removes it and searches another keyword to see the old row cleared. The top helper finds the
 * search page, which is a fragment.
 */
package com.brivinex.eke.activity.controller.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.CheckInvoiceActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.OrderListActivity;
import com.brivinex.eke.activity.controller.OrderSearchActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/**
 * The clerk searches the orders by the code of an order taken at the counter, sees the invoice the counter
 * asked for and opens the order found.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class OrderSearchJobTest {

    /**
     * Runs before each test; both tests then build their own AppHost and sign in, so nothing from
     * a previous test's screens is reused.
     */
    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void searchFindsTheOrderByItsCodeAndOpensIt() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        // The customerOrder object of the placed order supplies the two values the search is
        // checked by: its code, typed as the keyword, and its payment, matched in the rows.
        JSONObject head = CounterOrderJobTest.orderCart(host, "6901000000011", "刘伟").getJSONObject("customerOrder");
        // At most five back presses, each confirmed through the positive dialog button and
        // followed by a wait for the dialog to close. The loop stops early once the home tab
        // activity is current; if it is not reached, the tab lookup below fails instead.
        for (int i = 0; i < 5 && !(host.current() instanceof SaleMainTabActivity); i++) {   // back to the home
            host.current().onBackPressed();
            host.step();
            host.tapDialogButton(DialogAction.POSITIVE);
            host.waitForNoDialog();
        }
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        host.step();
        assertTrue(host.describe(), host.click("订单管理"));
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        host.current().findViewById(R.id.search_image_view).performClick();
        host.step();
        // The search page is a fragment on OrdersActivity, not a new activity, so its views are
        // looked up in the last fragment's view.
        View search = top(host).getView();
        ((TextView) search.findViewById(R.id.search_edit_text)).setText(head.getString("code"));
        search.findViewById(R.id.search_image_view).performClick();

        // Two decimals, as rows show money: a payment of 120 becomes "120.00", matched below as a
        // substring of the row texts.
        String amount = String.format("%.2f", head.getDoubleValue("payment"));
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.texts(top(host).getView()).stream()
                .anyMatch(t -> t.contains(amount)), Duration.ofSeconds(10)));
        List<String> found = AppHost.texts(top(host).getView());
        System.out.println("screen: " + found);
        // Exactly one text may hold the amount, so the keyword must have narrowed the list to this
        // order; the full text list is the failure message.
        assertEquals(found.toString(), 1, found.stream().filter(t -> t.contains(amount)).count());

        // The row view found here is kept and clicked again after returning from the invoice
        // screen.
        View row = host.row(found.stream().filter(t -> t.contains(amount)).findFirst().get());
        row.findViewById(R.id.check_invoice).performClick();   // the counter's personal invoice, to be issued
        assertTrue(host.describe(), host.waitForActivity(CheckInvoiceActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.texts(host.current().findViewById(R.id.ll_content_layout))
                .containsAll(java.util.Arrays.asList("开发票", "个人普通发票")), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
        host.current().onBackPressed();
        assertTrue(host.describe(), host.waitForActivity(OrdersActivity.class, Duration.ofSeconds(10)));
        // Reuses the row captured before the invoice screen opened, which relies on OrdersActivity
        // keeping that view across the round trip.
        row.performClick();
        assertTrue(host.describe(), host.waitForActivity(OrderDetailActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(head.getString("code")), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
        // The detail screen must show the same two-decimal amount behind the currency sign.
        assertTrue(host.describe(), host.describe().contains("¥" + amount));
    }

    /** A new keyword the server finds no external order for clears the rows the last keyword found. */
    @Test
    public void extOrderSearchWithNoResultClearsTheLastRows() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        host.waitForNoDialog();
        // The inserted record is kept so the same object can be removed from the extOrders table
        // before the second search.
        JSONObject ext = AppHost.servers().store.insert("extOrders", null, JSONObject.parseObject(
                "{storeId: 11, externalOrder: {id: 880001, extOrderCode: 'EXT880001', storeId: '11', payment: 120}}"));
        // The extras pick the external-order fragment by its simple class name, with status set to
        // true.
        host.launch(new Intent(host.current(), OrderListActivity.class)
                .putExtra("name", ExtOrderFragment.class.getSimpleName()).putExtra("status", true));
        assertTrue(host.describe(), host.click(R.id.search_image_view));
        assertTrue(host.describe(), host.waitForActivity(OrderSearchActivity.class, Duration.ofSeconds(10)));
        // The list view is looked up once and checked after both searches, so the second check
        // sees the same list the first search filled.
        RefreshNestedLayout<?> list = (RefreshNestedLayout<?>) host.current().findViewById(R.id.refresh_nested_layout);

        ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("EXT880001");
        host.current().findViewById(R.id.search_image_view).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.texts(list).toString().contains("EXT880001"), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());

        // With the record gone, the second keyword has no match on the server, and any EXT880001
        // text left afterwards can only come from the first search's rows.
        AppHost.servers().store.table("extOrders").remove(ext);   // the order is gone from the store
        ((TextView) host.current().findViewById(R.id.search_edit_text)).setText("EXT990002");
        host.current().findViewById(R.id.search_image_view).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> !list.j(), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
        assertFalse(host.describe(), AppHost.texts(list).toString().contains("EXT880001"));
    }

    /** The page on top of the orders screen (the search page once opened). */
    private static Fragment top(AppHost host) {
        // The last fragment in the support manager's list is taken as the top page; an empty list
        // makes get(-1) throw, and a current activity that is not a FragmentActivity fails the
        // cast.
        List<Fragment> pages = ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }
}
