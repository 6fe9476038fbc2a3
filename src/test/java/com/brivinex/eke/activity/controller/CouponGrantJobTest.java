/*
 * Robolectric tests of the coupon screens, driven through AppHost. The main test reads a coupon
 * stock row and a customer's grant count from the server store. It shares that coupon from the
 * market tab's list and detail to a customer picked by name. It then checks that the detail's
 * count, the stock row and the grants each changed by one. Two shorter tests round-trip
 * CustomerOfCouponInfo through a Parcel and launch the detail with no extras.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.model.vo.CouponPromotionVo;
import com.brivinex.eke.activity.model.vo.CustomerOfCouponInfo;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Collections;

import standin.server.Store;

/**
 * The market tab's coupon list, a coupon's detail, and sharing it to a customer, which grants the customer
 * one coupon of the clerk's stock.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CouponGrantJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void sharingACouponToACustomerGrantsItAndLowersTheStock() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        JSONObject stock = store.find("salesCoupons", "id", 8101);
        int amount = stock.getIntValue("amount");
        // Grants customer 5002 already holds for coupon 81; the final check expects exactly one
        // more, so seeded or earlier grants don't affect it.
        int granted = store.where("customerCoupons", c -> c.getLongValue("customerId") == 5002 && c.getLongValue("couponId") == 81).size();

        host.signIn("13800000001", "123456");
        // Waits for any dialog after login to close, so the tab switch and clicks below reach the
        // screen.
        host.waitForNoDialog();
        host.tab(1);
        host.current().findViewById(R.id.share_coupon).performClick();
        // The coupon list loads from the server; its row is clicked only once the title text is
        // listed.
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.ls_account_detail).contains("满3000减300"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickInItem(R.id.ls_account_detail, "满3000减300", R.id.tv_view_details));
        assertTrue(host.describe(), host.waitForActivity(CouponDetailActivity.class, Duration.ofSeconds(10)));
        // The detail shows the stock read above: an amount of 10 appears as 满3000减300.共10张.
        assertTrue(host.describe(), host.describe().contains("满3000减300.共" + amount + "张"));

        assertTrue(host.click(R.id.right_text_view));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("刘伟"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickInItem(R.id.refresh_nested_layout, "刘伟", R.id.radio_button));
        // Confirms the chosen customer; the flow then comes back to the detail.
        assertTrue(host.click(R.id.right_image_view));

        assertTrue(host.describe(), host.waitForActivity(CouponDetailActivity.class, Duration.ofSeconds(20)));
        // After the grant the detail shows one coupon fewer, e.g. 共10张 becomes 共9张.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("满3000减300.共" + (amount - 1) + "张"), Duration.ofSeconds(5)));
        // stock is the object the store returned before sharing, so this checks that the server
        // lowered that same row in place.
        assertEquals(amount - 1, stock.getIntValue("amount"));
        // Counts only grants with status 0, so the new grant must be stored with that status.
        assertEquals(granted + 1, store.where("customerCoupons", c -> c.getLongValue("customerId") == 5002
                && c.getLongValue("couponId") == 81 && c.getIntValue("status") == 0).size());
    }

    @Test
    public void customerCouponsSurviveAParcel() {
        CustomerOfCouponInfo info = new CustomerOfCouponInfo();
        info.setCouponPromotionVoList(Collections.singletonList(new CouponPromotionVo()));
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel, so createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        // One default CouponPromotionVo goes in, so exactly one must come back; a list lost or
        // misread in the parcel gives another size or throws.
        assertEquals(1, CustomerOfCouponInfo.CREATOR.createFromParcel(parcel)
                .getCouponPromotionVoList().size());
    }

    @Test
    public void theDetailOpenedWithoutExtrasClosesInsteadOfCrashing() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        // Launched with no intent extras, the detail must already be finishing when launch
        // returns, rather than throwing.
        assertTrue(host.launch(CouponDetailActivity.class).isFinishing());
    }
}
