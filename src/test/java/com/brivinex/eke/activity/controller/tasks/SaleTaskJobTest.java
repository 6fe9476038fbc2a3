package com.brivinex.eke.activity.controller.tasks;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/**
 * Job 39: the clerk's task centre (store tab, "我的任务") lists the tasks the boss gave the clerk; one past its
 * deadline and not done is counted and listed under the overdue tasks instead. A task opened from the list is
 * completed on its page (its 提交任务 through the app's bridge), and the page the app opens then shows it done.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaleTaskJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void taskCentreListsCurrentTasksAndOverdueOnesApart() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        long day = 24L * 3600 * 1000;
        String current = "整理样板间" + System.nanoTime() % 1000;
        String late = "回访老客户" + System.nanoTime() % 1000;
        giveTask(store, 102, current, System.currentTimeMillis() + 3 * day);   // the boss gave 小王 two tasks
        giveTask(store, 102, late, System.currentTimeMillis() - day);

        host.signIn("13800000002", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "我的任务"));
        assertTrue(host.describe(), host.waitForActivity(SaleTasksActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains(current), Duration.ofSeconds(20)));
        assertTrue(host.describe(), !host.rowTexts(R.id.refresh_nested_layout).contains(late));

        SaleTasksActivity centre = (SaleTasksActivity) host.current();
        assertTrue(host.describe(), host.click(current));
        assertTrue(host.describe(), host.waitUntil(() -> host.current() != centre && host.fragment(TaskWebViewFragment.class) != null, Duration.ofSeconds(10)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.servers().baseUrl() + "/sales/guideTaskDetail.htm?salesTaskId="));
        JSONObject submit = AppHost.tapPageButton(web, AppHost.page(url), "提交任务");
        JSONObject given = store.find("salesTasks", "id", submit.get("salesTaskId"));
        assertTrue(host.describe(), host.waitUntil(() -> given.getIntValue("status") == 1
                && Shadows.shadowOf(web).getLastLoadedUrl().equals(AppHost.servers().baseUrl() + submit.getString("callbackUrl")), Duration.ofSeconds(20)));
        assertTrue(AppHost.page(Shadows.shadowOf(web).getLastLoadedUrl()).contains("已完成"));
        host.current().finish();
        assertTrue(host.describe(), host.waitUntil(() -> host.current() == centre, Duration.ofSeconds(10)));

        assertTrue(host.describe(), host.click(R.id.over_time_count_tv));
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(SaleOverTimeTaskListFragment.class) != null
                && AppHost.rowTexts(host.fragment(SaleOverTimeTaskListFragment.class).getView()).contains(late), Duration.ofSeconds(20)));
    }

    private static void giveTask(Store store, long salesId, String title, long deadline) {
        synchronized (store) {
            long id = store.newId();
            store.insert("tasks", null, JSONObject.parseObject("{\"id\":" + id + ",\"taskCode\":\"T" + id + "\",\"supplierId\":1,"
                    + "\"creatorRole\":1,\"creatorId\":301,\"content\":\"门店任务\",\"uploadPic\":false,\"repeat\":false}"))
                    .fluentPut("title", title).fluentPut("endTime", deadline).fluentPut("gmtCreate", System.currentTimeMillis());
            store.insert("salesTasks", "id", new JSONObject().fluentPut("taskId", id).fluentPut("salesId", salesId)
                    .fluentPut("status", 0).fluentPut("isNew", true));
        }
    }
}
