/*
 * Runs a boss publishing a task through the app under Robolectric and checks the result in the
 * Store behind the servers. The boss signs in, opens 任务中心, fills the add form through its data
 * binding, assigns all stores' clerks with select-all, publishes, and leaves through the dialog's
 * negative button. After re-entering the centre, the test compares the Store's salesTasks rows for
 * the new task with the merchant's enabled clerks. It then opens the task page in the web view,
 * taps 编辑任务 through the page, and waits for the edited title to reach the task object the Store
 * returned.
 */
package com.brivinex.eke.activity.controller.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.BossTasksActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.cyvemex.activity.R;
import com.cyvemex.activity.binding.BossAddTaskStore;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

import standin.server.Store;

/**
 * The boss publishes a task from the workspace's "任务中心" to all stores: every clerk of the merchant gets
 * it, and the boss's task list shows it. Its page (a tap on the row) lists the clerks; its 编辑任务 opens the edit
 * form through the app's bridge, and the changed title is stored.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BossTaskJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void aTaskForAllStoresReachesEveryClerk() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // The nanoTime suffix is 0–999, so the title-based lookups below can usually tell this
        // task from others with the same base title; a repeat of the suffix is possible.
        String title = "盘点库存" + System.nanoTime() % 1000;
        // signIn returns the activity it reaches; for this account it must be the boss's main
        // tabs.
        assertTrue(host.describe(), host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "任务中心"));
        assertTrue(host.describe(), host.waitForActivity(BossTasksActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        assertTrue(host.describe(), host.click(R.id.push_task_tv));
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(BossAddOrEditTaskFragment.class) != null, Duration.ofSeconds(10)));

        // The binding is looked up from a view inside the form, and its fields are then set
        // directly instead of typed.
        BossAddTaskStore form = DataBindingUtil.findBinding(host.current().findViewById(R.id.repeat_tr));
        form.titleEdit.setText(title);
        form.contentEdit.setText("清点本周到货");
        form.deadLineTimeText.performClick();             // the picker starts at tomorrow
        // The positive button accepts the picker's starting date unchanged.
        assertTrue(host.tapDialogButton(DialogAction.POSITIVE));
        form.assignToSaleText.performClick();
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(BossTaskSelectSaleFragment.class) != null, Duration.ofSeconds(10)));
        // Select-all is only pressed once the second store has loaded into the clerk list, so that
        // it covers both stores; the list gets up to 20 seconds.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("星河家居城西店"), Duration.ofSeconds(20)));
        host.fragment(BossTaskSelectSaleFragment.class).getView().findViewById(R.id.select_all_layout).performClick();
        host.fragment(BossTaskSelectSaleFragment.class).getView().findViewById(R.id.right_image_view).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(BossTaskSelectSaleFragment.class) == null
                && host.describe().contains("星河家居旗舰店、星河家居城西店"), Duration.ofSeconds(10)));
        host.fragment(BossAddOrEditTaskFragment.class).getView().findViewById(R.id.right_image_view).performClick();
        // The 继续添加任务 dialog only appears once publishing has gone through, so it serves as the
        // success signal.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("继续添加任务"), Duration.ofSeconds(20)));
        assertTrue(host.tapDialogButton(DialogAction.NEGATIVE));   // publish done: leave the form

        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(BossAddOrEditTaskFragment.class) == null, Duration.ofSeconds(10)));
        assertTrue(host.click(R.id.back_image_view));            // back to the workspace, and into the task centre again
        assertTrue(host.describe(), host.waitForActivity(BossMainTabActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "任务中心"));
        assertTrue(host.describe(), host.waitUntil(() -> host.current() instanceof BossTasksActivity
                && host.rowTexts(R.id.refresh_nested_layout).contains(title), Duration.ofSeconds(20)));
        // The final wait polls this same object, so it relies on find returning the stored row
        // itself.
        JSONObject task = store.find("tasks", "title", title);
        // Merchant 1's clerks whose disable flag is 0. Only the counts are compared with the
        // assignments, not which clerks they are.
        List<JSONObject> clerks = store.where("storeSales", x -> x.getLongValue("supplierId") == 1 && x.getIntValue("disable") == 0);
        List<JSONObject> given = store.where("salesTasks", x -> x.get("taskId").equals(task.get("id")));
        assertEquals(clerks.size(), given.size());

        assertTrue(host.describe(), host.click(title));
        assertTrue(host.describe(), host.waitForActivity(WebViewUIActivity.class, Duration.ofSeconds(10)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        // The page HTML is fetched from the server stub at the URL the web view last loaded,
        // because Robolectric's web view renders nothing.
        String html = AppHost.page(Shadows.shadowOf(web).getLastLoadedUrl());
        // The page must hold the title and one clerk's line marked 未完成.
        assertTrue(html, html.contains(title) && html.contains("小王：未完成"));
        // Performs the bridge call that the page's 编辑任务 button makes, which opens the edit form in
        // the app.
        AppHost.tapPageButton(web, html, "编辑任务");
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(BossAddOrEditTaskFragment.class) != null
                && host.describe().contains("清点本周到货"), Duration.ofSeconds(20)));
        // The edit form is a new fragment, so its binding is looked up again.
        BossAddTaskStore edit = DataBindingUtil.findBinding(host.current().findViewById(R.id.repeat_tr));
        edit.titleEdit.setText(title + "改");
        host.fragment(BossAddOrEditTaskFragment.class).getView().findViewById(R.id.right_image_view).performClick();
        // Passes only once the save has rewritten the title in the stored task row.
        assertTrue(host.describe(), host.waitUntil(() -> task.getString("title").equals(title + "改"), Duration.ofSeconds(20)));
    }
}
