/*
 * Checks the clerk's installment-order list against the server's orders for clerk 101. Every one
 * of them must appear and none of a colleague's; the "today" filter must hide them all, and "all
 * time" must bring them back. The loaned-status filter must keep order 8101 and drop 8102. The
 * loaned order is then opened, and the detail text is compared with its code, car type, amounts to
 * two decimals and installment count. shown is the check used throughout; it returns false until
 * the list fragment and its view exist.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.InstallmentOrderDetailActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/** The clerk opens the installment orders, narrows them by status and by date, and opens one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class InstallmentOrderJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void statusFilterNarrowsTheListAndTheDetailShowsTheOrder() {
        // mine and others split the store's installment orders by salesId, so together they cover
        // every seeded order.
        List<JSONObject> mine = AppHost.servers().store.where("installmentOrders", o -> o.getLongValue("salesId") == 101);
        List<JSONObject> others = AppHost.servers().store.where("installmentOrders", o -> o.getLongValue("salesId") != 101);
        JSONObject loaned = AppHost.servers().store.find("installmentOrders", "id", 8101);   // 已放款 (status 6)
        JSONObject valid = AppHost.servers().store.find("installmentOrders", "id", 8102);    // 有效订单 (status 2)
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        host.waitForNoDialog();
        host.tab(0);   // the orders tab
        assertTrue(host.describe(), host.click(R.id.installment_orders_ll));

        // all the clerk's own installment orders, none of a colleague's
        assertTrue(host.describe(), host.waitUntil(() -> mine.stream().allMatch(o -> shown(host, o)), Duration.ofSeconds(10)));
        // Each list change is followed by waitForNoDialog before the next click; its result is not
        // asserted.
        host.waitForNoDialog();
        // No wait is needed here: the list already shows all of mine, so a colleague's row, if
        // listed, would be present too.
        for (JSONObject o : others) {
            assertFalse(host.describe(), shown(host, o));
        }

        // 今天: the seeded orders were all taken on earlier days
        assertTrue(host.click(R.id.order_time_select));
        assertTrue(host.click(R.id.today_rl));
        // Every one of the clerk's orders must disappear; other rows on the list do not affect
        // this check.
        assertTrue(host.describe(), host.waitUntil(() -> mine.stream().noneMatch(o -> shown(host, o)), Duration.ofSeconds(10)));
        host.waitForNoDialog();
        assertTrue(host.click(R.id.order_time_select));
        assertTrue(host.click(R.id.all_time_rl));
        assertTrue(host.describe(), host.waitUntil(() -> mine.stream().allMatch(o -> shown(host, o)), Duration.ofSeconds(10)));
        host.waitForNoDialog();

        // 已放款: only the loaned order stays
        assertTrue(host.click(R.id.order_status_select));
        assertTrue(host.click(R.id.already_loan_order_rl));
        // Both parts must hold together, so the wait fails if the filter drops every order or
        // keeps every order.
        assertTrue(host.describe(), host.waitUntil(() -> shown(host, loaned) && !shown(host, valid), Duration.ofSeconds(10)));
        host.waitForNoDialog();
        System.out.println("screen: " + host.describe());

        host.row(loaned.getString("receivePersonName")).performClick();
        assertTrue(host.describe(), host.waitForActivity(InstallmentOrderDetailActivity.class, Duration.ofSeconds(10)));
        String detail = host.describe();
        System.out.println("screen: " + detail);
        assertTrue(detail, detail.contains(loaned.getString("orderCode")));
        assertTrue(detail, detail.contains("已放款"));
        assertTrue(detail, detail.contains(loaned.getString("carType")));
        // %.2f formats with the JVM's default locale; in an English default locale, 12000.5 is
        // matched as "12000.50".
        assertTrue(detail, detail.contains(String.format("%.2f", loaned.getDoubleValue("loanAmount"))));
        assertTrue(detail, detail.contains(String.format("%.2f", loaned.getDoubleValue("downPayment"))));
        // number_of_periods must contain exactly one text, and that text must equal the record's
        // installmentNumber.
        assertEquals(detail, 1, AppHost.texts(host.current().findViewById(R.id.number_of_periods)).size());
        assertEquals(loaned.getString("installmentNumber"),
                AppHost.texts(host.current().findViewById(R.id.number_of_periods)).get(0));
    }

    /** Whether the installment list on the orders tab holds a row for the order (its customer and code), seen or not. */
    private static boolean shown(AppHost host, JSONObject order) {
        InstallmentOrderListFragment page = host.fragment(InstallmentOrderListFragment.class);
        // Before the list page or its view exists, the order counts as not shown, so the waits
        // keep polling.
        if (page == null || page.getView() == null) {
            return false;
        }
        List<String> texts = AppHost.rowTexts(page.getView());
        // The customer's name must match a whole row text, while the order code need only appear
        // within some text, such as one with a label before it.
        return texts.contains(order.getString("receivePersonName"))
                && texts.stream().anyMatch(t -> t.contains(order.getString("orderCode")));
    }
}
