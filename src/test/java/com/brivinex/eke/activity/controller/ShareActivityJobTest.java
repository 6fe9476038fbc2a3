package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

import standin.server.Store;

/**
 * Job 33: the store's running marketing activities (store tab, "活动分享"); sharing one to "我的客户" sends the chosen
 * customer a link to that activity, made out for the sharing clerk.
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
        int sent = store.where("chatLogs", l -> l.getLongValue("to") == 5003).size();

        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "活动分享"));
        assertTrue(host.describe(), host.waitForActivity(ShareActivityActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("夏季家居节"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.clickInItem(R.id.refresh_nested_layout, "夏季家居节", R.id.share_text_view));
        host.step();
        assertTrue(host.describe(), host.click("我的客户"));
        assertTrue(host.describe(), host.waitForActivity(SelectSendCustomerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("周敏"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.clickInItem(R.id.refresh_nested_layout, "周敏", R.id.radio_button));
        assertTrue(host.click(R.id.right_image_view));

        assertTrue(host.describe(), host.waitForActivity(ShareActivityActivity.class, Duration.ofSeconds(20)));
        List<JSONObject> logs = store.where("chatLogs", l -> l.getLongValue("to") == 5003);
        assertEquals(sent + 1, logs.size());
        String content = logs.get(logs.size() - 1).toJSONString();
        assertTrue(content, content.contains("夏季家居节") && content.contains("/h5/activity.html?id=51&salesId=101"));
    }
}
