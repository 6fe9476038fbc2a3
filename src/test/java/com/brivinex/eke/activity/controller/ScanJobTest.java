/*
 * Feeds scan results straight into ZxingCaptureActivity.handleDecode, bypassing the camera. A
 * CODE_128 coupon code from the store tab must open the coupon's confirm screen. An EAN_13 goods
 * code scanned from the cashier must add one cart row with the SKU's price. scanIntoCart is public
 * and static and leaves the cashier on top, so other tests can reuse it, and it returns the
 * matching SKU from the server's stocks.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * A coupon's code scanned on the store tab's "优惠券核销" opens the coupon's confirm screen; a goods barcode
 * scanned at the cashier puts the scanned SKU into the cart.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class ScanJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void scannedBarcodeAddsItsSkuToTheCart() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "优惠券核销"));
        assertTrue(host.describe(), host.waitForActivity(ZxingCaptureActivity.class, Duration.ofSeconds(10)));
        ((ZxingCaptureActivity) host.current()).handleDecode(new Result("C8201", null, null, BarcodeFormat.CODE_128), null);
        assertTrue(host.describe(), host.waitForActivity(ConfirmVerifyCouponActivity.class, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.describe().contains("100元代金券"));   // 张女士's seeded coupon
        host.current().onBackPressed();
        // Backing out of the confirm screen must land on the main tab screen, where scanIntoCart
        // starts.
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));

        JSONObject sku = scanIntoCart(host, "6901000000012");   // the seeded sofa, 米白 / 三人位
        assertTrue(host.current() instanceof FittingRoomActivity);
        System.out.println("screen: " + host.describe());
        // one row: the scanned SKU at its own price (the cart shows no spec names for scanned goods)
        java.util.List<String> rows = AppHost.texts(host.current().findViewById(R.id.goods_list_view));
        assertEquals(rows.toString(), 1, rows.stream().filter(t -> t.equals("北欧布艺沙发")).count());
        // Formats the SKU price with two decimals, for example 2999 becomes "2999.00". The row
        // must show "¥2999.00", "x1" and "2999.00".
        String price = String.format("%.2f", sku.getDoubleValue("skuPrice"));
        assertTrue(rows.toString(), rows.contains("¥" + price) && rows.contains("x1") && rows.contains(price));
    }

    /**
     * From a clerk's home: desk tab, the cashier, "scan to add", the scanner's result (the code the camera would
     * have read), the SKU dialog's OK. Returns the stand-in's SKU of the code; the cashier is on top again.
     */
    public static JSONObject scanIntoCart(AppHost host, String code) {
        // Lets the home screen's loading dialog close before selecting tab 2.
        host.waitUntil(() -> AppHost.dialog() == null, Duration.ofSeconds(10));   // the home's first loads
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Runs the work queued by the tab switch so the button below is on screen.
        host.step();
        assertTrue(host.describe(), host.click("全部订单"));
        assertTrue(host.describe(), host.waitForActivity(FittingRoomActivity.class, Duration.ofSeconds(10)));
        host.current().findViewById(R.id.scan_add_goods_text_view).performClick();
        assertTrue(host.describe(), host.waitForActivity(ZxingCaptureActivity.class, Duration.ofSeconds(10)));

        ((ZxingCaptureActivity) host.current()).handleDecode(new Result(code, null, null, BarcodeFormat.EAN_13), null);
        // Since && binds tighter than ||, this passes when a dialog is up and the screen shows the
        // product name, or whenever the screen contains "价格".
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.dialog() != null
                && host.describe().contains("北欧布艺沙发") || host.describe().contains("价格"), Duration.ofSeconds(10)));
        System.out.println("screen: " + host.describe());
        // Confirms the SKU dialog, which returns to the cashier.
        assertTrue(host.describe(), host.tapDialogButton(DialogAction.POSITIVE));
        assertTrue(host.describe(), host.waitForActivity(FittingRoomActivity.class, Duration.ofSeconds(10)));
        // Lets the cart update run before the caller reads it.
        host.step();
        // Returns the first SKU in any stock whose shapeCode equals the scanned code, so a
        // duplicated code yields the earlier one.
        for (JSONObject goods : AppHost.servers().store.table("stocks")) {
            for (Object o : goods.getJSONArray("skus")) {
                if (code.equals(((JSONObject) o).getString("shapeCode"))) {
                    return (JSONObject) o;
                }
            }
        }
        throw new AssertionError("no SKU has the code " + code);
    }
}
