package com.brivinex.eke.activity.controller.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
 * Job 42: the store manager's staff list (store tab, "店员管理") shows the store's clerks; a clerk added there
 * joins the store and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StaffJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void anAddedClerkJoinsTheStoreAndTheList() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        String phone = "1390000" + (1000 + System.nanoTime() % 9000);
        host.signIn("13800000003", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "店员管理"));
        assertTrue(host.describe(), host.waitForActivity(ShopSalesActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_list_view).contains("小王"), Duration.ofSeconds(20)));

        assertTrue(host.click(R.id.right_second_image_view));
        assertTrue(host.describe(), host.waitForActivity(ManageSalesActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.click(R.id.ed_sales_position));
        assertTrue(host.click(R.id.right_tv));                 // the first position: 服务顾问
        ((TextView) host.current().findViewById(R.id.ed_sales_name)).setText("孙悦");
        ((TextView) host.current().findViewById(R.id.ed_nick_name)).setText("小孙");
        ((TextView) host.current().findViewById(R.id.ed_phone_number)).setText(phone);
        assertTrue(host.click(R.id.tv_confirm));

        assertTrue(host.describe(), host.waitForActivity(ShopSalesActivity.class, Duration.ofSeconds(20)));
        JSONObject account = store.find("accounts", "account", phone);
        JSONObject joined = store.find("storeSales", "salesId", account.get("salesId"));
        assertEquals(11, joined.getLongValue("storeId"));
        assertEquals(1, joined.getIntValue("position"));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_list_view).contains("小孙"), Duration.ofSeconds(20)));
    }
}
