/*
 * Seeds three tasks for one clerk directly into the Store, then drives that clerk's task centre
 * under Robolectric. Two tasks end three days ahead, one of them needing a photo; the third ended
 * a day ago and must appear only in the overdue list. The plain task is submitted through its
 * page's 提交任务 bridge call, and the photo task through the upload fragment with a gallery photo.
 * Each time, the test waits for the Store row's status to become 1 and for the web view to load
 * the callback URL the bridge call returned, then finishes back to the same centre activity.
 * openTask opens a listed task and checks its page URL; giveTask writes a task and its assignment
 * while holding the Store's lock.
 */
package com.brivinex.eke.activity.controller.tasks;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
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
 * The clerk's task centre (store tab, "我的任务") lists the tasks the boss gave the clerk; one past its
 * deadline and not done is counted and listed under the overdue tasks instead. A task opened from the list is
 * completed on its page (its 提交任务 through the app's bridge), and the page the app opens then shows it done; one
 * that wants a photo proof is completed from its photo page with a gallery photo uploaded, and then shows done too.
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
        // One day is 86,400,000 ms. The L makes the product long, so the arithmetic with
        // currentTimeMillis is all done in long.
        long day = 24L * 3600 * 1000;
        String current = "整理样板间" + System.nanoTime() % 1000;
        String late = "回访老客户" + System.nanoTime() % 1000;
        String photo = "拍陈列照" + System.nanoTime() % 1000;
        // salesId 102 must be the clerk who signs in below, or none of the three tasks would be
        // listed for that account.
        giveTask(store, 102, current, System.currentTimeMillis() + 3 * day, false);   // the boss gave 小王 three tasks
        giveTask(store, 102, photo, System.currentTimeMillis() + 3 * day, true);
        // A deadline one day in the past makes this task overdue while it is still undone.
        giveTask(store, 102, late, System.currentTimeMillis() - day, false);

        host.signIn("13800000002", "123456");
        host.waitForNoDialog();
        // Index 4 is the fifth tab, the store tab whose menu holds 我的任务.
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "我的任务"));
        assertTrue(host.describe(), host.waitForActivity(SaleTasksActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains(current), Duration.ofSeconds(20)));
        // Checked only after the current task has shown, so an absent late task means it was left
        // out of the list, not that the list had not loaded yet.
        assertTrue(host.describe(), !host.rowTexts(R.id.refresh_nested_layout).contains(late));

        SaleTasksActivity centre = (SaleTasksActivity) host.current();
        BridgeWebView web = openTask(host, centre, current);
        // tapPageButton returns the JSON of the bridge call; its salesTaskId finds the assignment
        // and its callbackUrl is the page expected next.
        JSONObject submit = AppHost.tapPageButton(web, AppHost.page(Shadows.shadowOf(web).getLastLoadedUrl()), "提交任务");
        JSONObject given = store.find("salesTasks", "id", submit.get("salesTaskId"));
        // Both the stored status 1 and the load of baseUrl + callbackUrl are needed: the first
        // shows the submit reached the server, the second that the app followed up.
        assertTrue(host.describe(), host.waitUntil(() -> given.getIntValue("status") == 1
                && Shadows.shadowOf(web).getLastLoadedUrl().equals(AppHost.servers().baseUrl() + submit.getString("callbackUrl")), Duration.ofSeconds(20)));
        assertTrue(AppHost.page(Shadows.shadowOf(web).getLastLoadedUrl()).contains("已完成"));
        // Finishing the task page must return to the very same centre instance, which the next
        // openTask relies on.
        host.current().finish();
        assertTrue(host.describe(), host.waitUntil(() -> host.current() == centre, Duration.ofSeconds(10)));

        // the task that wants a photo proof: its 拍照提交 opens the photo page, which uploads a gallery photo with it
        BridgeWebView photoWeb = openTask(host, centre, photo);
        JSONObject proof = AppHost.tapPageButton(photoWeb, AppHost.page(Shadows.shadowOf(photoWeb).getLastLoadedUrl()), "拍照提交");
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(SaleTaskPictureUploadFragment.class) != null, Duration.ofSeconds(10)));
        GridView cells = (GridView) host.current().findViewById(R.id.picture_grid_view);
        // Position 0 is the add cell; its view is taken from the adapter instead of from the
        // grid's children.
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.picture_image_view).performClick();   // the add cell
        assertTrue(host.describe(), host.waitForActivity(ImageChooserActivity.class, Duration.ofSeconds(10)));
        GridView photos = (GridView) host.current().findViewById(R.id.menu_grid_view);
        // Four entries: the camera cell plus three photos, so position 1 below is the first photo.
        assertTrue(host.describe(), host.waitUntil(() -> photos.getCount() == 4, Duration.ofSeconds(20)));   // the camera and 3 photos
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.check_image_view).performClick();
        assertTrue(host.click(R.id.right_text_view));   // 下一步 (1/6)
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(SaleTaskPictureUploadFragment.class) != null, Duration.ofSeconds(10)));
        // Confirms the upload fragment with the chosen photo, which submits the proof.
        assertTrue(host.click(R.id.confirm_tv));
        JSONObject proved = store.find("salesTasks", "id", proof.get("salesTaskId"));
        // This gets 30 seconds because the upload, the status change and the callback page load
        // all have to finish.
        assertTrue(host.describe(), host.waitUntil(() -> proved.getIntValue("status") == 1 && host.fragment(TaskWebViewFragment.class) != null
                && (AppHost.servers().baseUrl() + proof.getString("callbackUrl")).equals(Shadows.shadowOf(
                (BridgeWebView) host.current().findViewById(R.id.base_webview)).getLastLoadedUrl()), Duration.ofSeconds(30)));
        // The key is what follows the last '/'. For ".../p/abc.jpg" that is "abc.jpg"; with no
        // '/', lastIndexOf gives -1 and the whole URL is the key.
        String key = proved.getString("picUrl").substring(proved.getString("picUrl").lastIndexOf('/') + 1);
        assertTrue(proved.getString("picUrl"), store.find("uploads", "key", key) != null);
        // The callback page is fetched directly from the server, not through the web view.
        assertTrue(AppHost.page(AppHost.servers().baseUrl() + proof.getString("callbackUrl")).contains("已完成"));
        host.current().finish();
        assertTrue(host.describe(), host.waitUntil(() -> host.current() == centre, Duration.ofSeconds(10)));

        // The overdue count opens the overdue list, which must hold the late task.
        assertTrue(host.describe(), host.click(R.id.over_time_count_tv));
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(SaleOverTimeTaskListFragment.class) != null
                && AppHost.rowTexts(host.fragment(SaleOverTimeTaskListFragment.class).getView()).contains(late), Duration.ofSeconds(20)));
    }

    /** Opens the task from the centre's list: its page, in the task web view. */
    private static BridgeWebView openTask(AppHost host, SaleTasksActivity centre, String title) {
        assertTrue(host.describe(), host.click(title));
        // current != centre proves a new screen opened, and the fragment check proves it is the
        // task web view.
        assertTrue(host.describe(), host.waitUntil(() -> host.current() != centre && host.fragment(TaskWebViewFragment.class) != null, Duration.ofSeconds(10)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // Every task page must be the guideTaskDetail page on the stub server, keyed by
        // salesTaskId.
        assertTrue(url, url.startsWith(AppHost.servers().baseUrl() + "/sales/guideTaskDetail.htm?salesTaskId="));
        return web;
    }

    private static void giveTask(Store store, long salesId, String title, long deadline, boolean uploadPic) {
        // Holding the Store's lock keeps the id allocation and both inserts together for any code
        // that also locks the Store.
        synchronized (store) {
            long id = store.newId();
            // title, uploadPic, endTime and gmtCreate are put on the object that insert returns.
            store.insert("tasks", null, JSONObject.parseObject("{\"id\":" + id + ",\"taskCode\":\"T" + id + "\",\"supplierId\":1,"
                    + "\"creatorRole\":1,\"creatorId\":301,\"content\":\"门店任务\",\"repeat\":false}"))
                    .fluentPut("title", title).fluentPut("uploadPic", uploadPic).fluentPut("endTime", deadline).fluentPut("gmtCreate", System.currentTimeMillis());
            // Status 0 is the undone state; the tests wait for 1 after a submit.
            store.insert("salesTasks", "id", new JSONObject().fluentPut("taskId", id).fluentPut("salesId", salesId)
                    .fluentPut("status", 0).fluentPut("isNew", true));
        }
    }
}
