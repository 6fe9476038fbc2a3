/*
 * Robolectric tests of the marketing activity screens, driven through AppHost. The first test
 * shares a listed activity to a customer and checks the newest chatLogs row in the server store.
 * In the same test it fills the market tab's application form with a name, dates and a model,
 * releases it, and checks 活动记录 and the stored discount. Two tests type into a vehicle form's
 * price, down payment and merchant share fields in set orders and check what the fields keep or
 * compute. The last checks the market tab's activity list shows the title.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.activityApplication.ActivityApplicationActivity;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityApplicationFragment;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityRecordFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.server.Store;

/**
 * The store's running marketing activities (store tab, "活动分享"); sharing one to "我的客户" sends the chosen
 * customer a link to that activity, made out for the sharing clerk; the market tab's apply icon opens 报名活动,
 * where an application with a picked model is released and then listed in 活动记录.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareActivityJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void sharingAnActivitySendsItsLinkToTheCustomer() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // Messages already addressed to customer 5003; after sharing exactly one more is expected.
        int sent = store.where("chatLogs", l -> l.getLongValue("to") == 5003).size();

        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        // Tab 4 holds the menu grid with the 活动分享 entry.
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "活动分享"));
        assertTrue(host.describe(), host.waitForActivity(ShareActivityActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("夏季家居节"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        // Taps the share control inside the 夏季家居节 row, not the row itself.
        assertTrue(host.clickInItem(R.id.refresh_nested_layout, "夏季家居节", R.id.share_text_view));
        // Lets the share choices appear before 我的客户 is clicked.
        host.step();
        assertTrue(host.describe(), host.click("我的客户"));
        assertTrue(host.describe(), host.waitForActivity(SelectSendCustomerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("周敏"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        // The customer picked here must be 5003, whose logs were counted above.
        assertTrue(host.clickInItem(R.id.refresh_nested_layout, "周敏", R.id.radio_button));
        assertTrue(host.click(R.id.right_image_view));

        // Confirming sends the link and returns to the activity list.
        assertTrue(host.describe(), host.waitForActivity(ShareActivityActivity.class, Duration.ofSeconds(20)));
        List<JSONObject> logs = store.where("chatLogs", l -> l.getLongValue("to") == 5003);
        assertEquals(sent + 1, logs.size());
        String content = logs.get(logs.size() - 1).toJSONString();
        // The newest log to 5003 must carry the title and the link with activity id 51 and salesId
        // 101, the signed-in clerk's id.
        assertTrue(content, content.contains("夏季家居节") && content.contains("/h5/activity.html?id=51&salesId=101"));

        // the market tab's apply icon opens 报名活动: a model picked, the application released, then listed in 活动记录
        host.current().onBackPressed();
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));
        host.tab(1);
        assertTrue(host.describe(), host.waitUntil(() -> host.click(R.id.application_apply_img), Duration.ofSeconds(30)));
        assertTrue(host.describe(), host.waitForActivity(ActivityApplicationActivity.class, Duration.ofSeconds(10)));
        // The pager must open on page 3, the page whose fragment holds the form.
        assertEquals(3, ((ViewPager) host.current().findViewById(R.id.content_view_pager)).getCurrentItem());
        View form = host.fragment(ActivityApplicationFragment.class).getView();
        ((TextView) form.findViewById(R.id.deposit_money_et)).setText("元旦购车节");
        form.findViewById(R.id.activity_time_ll).performClick();
        assertTrue(host.click(R.id.enter_btn_tv) && host.click(R.id.enter_btn_tv));   // today to today
        // Adds one vehicle form; it becomes child 0 of the vehicle container.
        form.findViewById(R.id.add_vehicle_form_ll).performClick();
        View vehicle = ((ViewGroup) form.findViewById(R.id.activity_vehicle_all_ll)).getChildAt(0);
        vehicle.findViewById(R.id.activity_vehicle_select_tv).performClick();
        assertTrue(host.describe(), host.waitForActivity(SelectVehicleActivity.class, Duration.ofSeconds(10)));
        // Model names are listed with two leading spaces, so the same string is waited for and
        // clicked.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("  北欧布艺沙发"), Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.click("  北欧布艺沙发") && host.click(R.id.right_text_view));
        assertTrue(host.describe(), host.waitForActivity(ActivityApplicationActivity.class, Duration.ofSeconds(10)));
        ((TextView) vehicle.findViewById(R.id.vehicle_price_tv)).setText("50000");
        ((TextView) vehicle.findViewById(R.id.down_payments_price_tv)).setText("20000");
        ((TextView) vehicle.findViewById(R.id.merchant_bear_proportion_tv)).setText("2");
        // Adds the filled vehicle form before the activity is released.
        vehicle.findViewById(R.id.add_vehicle_form_tv).performClick();
        form.findViewById(R.id.release_activity_tv).performClick();
        // Success of the release is seen only in the latest toast text.
        assertTrue(host.describe(), host.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        assertTrue(host.click(R.id.activity_record_ll));
        // The record page's rows must list the released name.
        assertTrue(host.describe(), host.waitUntil(() -> String.valueOf(AppHost.rowTexts(host.fragment(ActivityRecordFragment.class)
                .getView())).contains("元旦购车节"), Duration.ofSeconds(20)));
        // get(0) assumes a single released discount with that name.
        JSONObject released = store.where("marketingDiscounts", d -> "元旦购车节".equals(d.getJSONObject("marketingDiscount")
                .getString("discountName"))).get(0);
        // The picked model must be stored with stockId 7001_.
        assertEquals("7001_", released.getJSONArray("discountVehicleTypeList").getJSONObject(0).getString("stockId"));
    }

    @Test
    public void downPaymentKeepsWhatIsTypedAfterThePriceWasCleared() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(1);
        assertTrue(host.describe(), host.waitUntil(() -> host.click(R.id.application_apply_img), Duration.ofSeconds(30)));
        assertTrue(host.describe(), host.waitForActivity(ActivityApplicationActivity.class, Duration.ofSeconds(10)));
        View form = host.fragment(ActivityApplicationFragment.class).getView();
        form.findViewById(R.id.add_vehicle_form_ll).performClick();
        View vehicle = ((ViewGroup) form.findViewById(R.id.activity_vehicle_all_ll)).getChildAt(0);
        TextView price = vehicle.findViewById(R.id.vehicle_price_tv);
        TextView downPayment = vehicle.findViewById(R.id.down_payments_price_tv);
        price.setText("50000");
        price.setText("");   // the user clears the price, then types the down payment
        downPayment.setText("20000");
        // A down payment typed after the price was cleared must stay as typed: 20000 stays 20000.
        assertEquals("20000", downPayment.getText().toString());
        price.setText(".");   // a lone decimal point, the start of ".5", is kept until the number follows
        price.setText("50000");
        downPayment.setText(".");
        // A lone decimal point in the down payment is kept as typed, as it is for the price.
        assertEquals(".", downPayment.getText().toString());
        form.findViewById(R.id.add_vehicle_form_ll).performClick();   // a second model, its merchant share typed first
        ((TextView) ((ViewGroup) form.findViewById(R.id.activity_vehicle_all_ll)).getChildAt(1)
                .findViewById(R.id.merchant_bear_proportion_tv)).setText("2");
    }

    @Test
    public void merchantShareFollowsADownPaymentChangedAfterIt() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(1);
        assertTrue(host.describe(), host.waitUntil(() -> host.click(R.id.application_apply_img), Duration.ofSeconds(30)));
        assertTrue(host.describe(), host.waitForActivity(ActivityApplicationActivity.class, Duration.ofSeconds(10)));
        View form = host.fragment(ActivityApplicationFragment.class).getView();
        form.findViewById(R.id.add_vehicle_form_ll).performClick();
        View vehicle = ((ViewGroup) form.findViewById(R.id.activity_vehicle_all_ll)).getChildAt(0);
        ((TextView) vehicle.findViewById(R.id.vehicle_price_tv)).setText("50000");
        ((TextView) vehicle.findViewById(R.id.down_payments_price_tv)).setText("20000");
        ((TextView) vehicle.findViewById(R.id.merchant_bear_proportion_tv)).setText("2");
        ((TextView) vehicle.findViewById(R.id.down_payments_price_tv)).setText("30000");   // loan 20000 over 12 periods
        // The expected figures follow the 30000 down payment, typed after the merchant share, not
        // the 20000 typed before it.
        assertEquals("400.00", ((TextView) vehicle.findViewById(R.id.merchant_bear_price_tv)).getText().toString());
        assertEquals("2000.0", ((TextView) vehicle.findViewById(R.id.interest_price_tv)).getText().toString());
    }

    @Test
    public void marketTabActivityRowShowsTheActivityTitle() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        host.waitForNoDialog();
        host.tab(1);
        host.current().findViewById(R.id.share_activity).performClick();
        // Retried until the market tab's activity list shows the activity title, since the list
        // loads from the server.
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.ls_account_detail).contains("夏季家居节"), Duration.ofSeconds(20)));
    }
}
