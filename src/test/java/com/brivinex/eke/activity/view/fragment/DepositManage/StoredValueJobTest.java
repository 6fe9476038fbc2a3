/*
 * Walks a clerk through a stored-value top-up: from the store tab to the deposit screen, then
 * choosing a customer, entering 200 and reaching the payment screen. The customer record is
 * fetched once, and its balance is read from that same object before and after. While the top-up
 * is unpaid, the newest recharge must show 200 and the balance must be unchanged. Only after the
 * store marks that recharge paid and the payment screen is refreshed must the balance rise by
 * exactly 200.
 */
package com.brivinex.eke.activity.view.fragment.DepositManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ConfirmOrderSelectCustomerActivity;
import com.brivinex.eke.activity.controller.DepositManageActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/** A top-up of a customer's stored value, paid through the payer, raises the customer's balance. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class StoredValueJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void paidTopUpRaisesTheCustomersBalance() {
        // The later balance checks read this same object again, so they see the server's change
        // only if the store updates the record in place.
        JSONObject customer = AppHost.servers().store.find("customers", "id", 5002);
        double balance = customer.getDoubleValue("balance");
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        // Waits for any dialog left by sign-in to close before the tabs are touched; the result is
        // not asserted, so a dialog still open after ten seconds does not fail the test here.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();   // the store tab
        // Lets the tab switch be processed before the "储值" entry is looked for by its text.
        host.step();
        assertTrue(host.describe(), host.click("储值"));
        assertTrue(host.describe(), host.waitForActivity(DepositManageActivity.class, Duration.ofSeconds(10)));
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));

        host.current().findViewById(R.id.choice_customer).performClick();
        assertTrue(host.describe(), host.waitForActivity(ConfirmOrderSelectCustomerActivity.class, Duration.ofSeconds(10)));
        // The click itself is the condition, so it is retried until the customer's row exists and
        // takes the click, or ten seconds pass.
        assertTrue(host.describe(), host.waitUntil(() -> host.click("刘伟"), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitForActivity(DepositManageActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.deposit_money_et)).setText("200");
        host.current().findViewById(R.id.pay_for_tv).performClick();
        assertTrue(host.describe(), host.waitForActivity(WechatPaymentActivity.class, Duration.ofSeconds(10)));
        List<JSONObject> recharges = AppHost.servers().store.table("recharges");
        // The last row in recharges is taken as the one just created, which holds only if nothing
        // else added a recharge in between.
        JSONObject recharge = recharges.get(recharges.size() - 1);
        // The stored amount must match the 200 typed into the field; the 0.001 tolerance absorbs
        // double rounding.
        assertEquals(200.0, recharge.getDoubleValue("amount"), 0.001);
        assertEquals(balance, customer.getDoubleValue("balance"), 0.001);   // not paid yet
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));

        // markPaid's result is asserted, so an id that matches nothing fails here and not later as
        // a missing balance change.
        assertTrue(AppHost.servers().store.markPaid("recharge", recharge.get("id")));   // the customer pays
        host.current().findViewById(R.id.right_text_view).performClick();   // 刷新支付结果
        // Leaving the payment screen shows that the refresh saw the payment; the balance is then
        // the start plus 200, so for example 350.0 becomes 550.0.
        assertTrue(host.describe(), host.waitUntil(() -> !(host.current() instanceof WechatPaymentActivity), Duration.ofSeconds(10)));
        assertEquals(balance + 200, customer.getDoubleValue("balance"), 0.001);
        System.out.println("screen: " + host.describe());
    }
}
