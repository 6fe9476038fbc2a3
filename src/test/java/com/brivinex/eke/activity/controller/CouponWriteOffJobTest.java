/*
 * Seeds an unused coupon for customer 5003 straight into the Store. As the clerk, the test types
 * its bar code into the scanner's manual-entry dialog, enters an order total and confirms. It
 * checks that the Store marks the coupon used and that the created order is priced with the coupon
 * taken off and tied to clerk 101. Then it types the same code again and expects the refusal to
 * keep the scanner open. typeCode does the typing for both scans.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
 * A coupon typed in on the scanner of the store tab's "优惠券核销" menu is written off on an order of the
 * amount entered (the coupon's value taken off); the same code can't be written off a second time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CouponWriteOffJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void aCouponIsWrittenOffOnceAndNotTwice() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        JSONObject coupon;
        // The lock is held while an id is taken and the row is inserted, so both steps happen as
        // one.
        synchronized (store) {   // 周敏 holds a 100元代金券 (coupon 82)
            long id = store.newId();
            // Both the bar code ("C" plus the id) and the coupon code come from the fresh id, so
            // each run types a code that no other row has.
            coupon = store.insert("customerCoupons", null, JSONObject.parseObject("{\"id\":" + id + ",\"couponId\":82,"
                    + "\"customerId\":5003,\"couponPromotionId\":2,\"barCode\":\"C" + id + "\",\"couponCode\":\"" + id + "\",\"status\":0}"));
        }
        String code = coupon.getString("barCode");

        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "优惠券核销"));
        typeCode(host, code);
        assertTrue(host.describe(), host.waitForActivity(ConfirmVerifyCouponActivity.class, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.describe().contains("100元代金券"));

        assertTrue(host.click(R.id.order_total_et));
        ((MaterialDialog) AppHost.dialog()).getInputEditText().setText("500");
        assertTrue(host.tapDialogButton(DialogAction.POSITIVE));
        assertTrue(host.describe(), host.waitForNoDialog());
        assertTrue(host.click(R.id.confirm_use_coupon_bt));
        assertTrue(host.describe(), host.waitForActivity(WechatPaymentActivity.class, Duration.ofSeconds(20)));

        // The coupon row is read again after the write-off; status 1 marks it used, and its
        // orderId leads to the order created for it.
        assertEquals(1, coupon.getIntValue("status"));
        JSONObject order = store.find("orders", "id", coupon.get("orderId")).getJSONObject("customerOrder");
        // 500 entered minus the coupon's 100 gives 400.
        assertEquals(400.0, order.getDoubleValue("payment"), 0.001);
        assertEquals(101, order.getLongValue("salesId"));

        // the same code again: the scanner shows the server's refusal and opens nothing
        host.launch(new Intent(host.current(), ZxingCaptureActivity.class).putExtra("type", 7));
        typeCode(host, code);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("优惠券已使用"), Duration.ofSeconds(20)));
        // A refused code opens no confirmation screen; the scanner stays current.
        assertTrue(host.current() instanceof ZxingCaptureActivity);
    }

    /**
     * Waits for the scanner, opens its manual-entry dialog, writes the code into the dialog's
     * message view, and confirms with the first button.
     */
    private static void typeCode(AppHost host, String code) {
        assertTrue(host.describe(), host.waitForActivity(ZxingCaptureActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.click(R.id.input_txt_prompt));
        ((TextView) AppHost.dialog().findViewById(R.id.lb_dlg_message)).setText(code);
        assertTrue(host.click(R.id.lb_dlg_btn_fst));
    }
}
