/*
 * Robolectric tests that drive the app through AppHost, which signs in by phone and password, then
 * reads screens through describe and rowTexts and reads the backend's store to see what the server
 * saved. The first test signs in account 13800000005 and checks the workspace menus on
 * BossMainTabActivity. It then opens tab 1, renames the user through UpdateUserInfoActivity, and
 * checks both the screen and manager 501's stored name. The second test signs in account
 * 13800000004 and seeds a cached group notice in preferences. It then opens the notice screen,
 * edits and publishes, and checks the newest stored notice.
 */
package com.brivinex.eke.activity.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.UpdateUserInfoActivity;
import com.brivinex.eke.activity.controller.business.GroupNoticeControlActivity;
import com.brivinex.eke.activity.view.fragment.GroupNotice.NoticeEditorFragment;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The sales manager's home: the workspace with the manager's menus, and the "my" tab, which shows the manager's profile and where a new name is
 * saved on the server and shown; and the boss's edit of the group notice, published to the notice's group.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BossHomeJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void managerHomeShowsTheMenusAndSettingsSaveTheName() {
        AppHost host = new AppHost();
        // The name is read from the store before sign-in, so the profile check and the rename are
        // compared with the server's own value; a name "张" is expected back as "张总".
        String name = AppHost.servers().store.find("managers", "id", 501).getString("name");
        // signIn returns the activity the log-in reached; this account must land on the boss tab
        // activity.
        assertTrue(host.signIn("13800000005", "123456") instanceof BossMainTabActivity);
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.menu_grid_view).contains("任务中心"), Duration.ofSeconds(20)));
        // The row texts are the failure message, so a miss shows what the grid did listed.
        assertTrue(host.rowTexts(R.id.menu_grid_view).toString(), host.rowTexts(R.id.menu_grid_view).containsAll(Arrays.asList("数据中心", "指标中心")));

        ((TabLayout) host.current().findViewById(R.id.boss_main_tablayout)).getTabAt(1).select();
        // Waiting for the name shows the profile of tab 1 has loaded before its fields are read.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name), Duration.ofSeconds(20)));
        assertEquals("13800000005", ((TextView) host.current().findViewById(R.id.phone_tv)).getText().toString());
        assertTrue(host.click(R.id.modify_name_tv));
        assertTrue(host.describe(), host.waitForActivity(UpdateUserInfoActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.content_edit_text)).setText(name + "总");
        assertTrue(host.click(R.id.right_text_view));

        assertTrue(host.describe(), host.waitForActivity(BossMainTabActivity.class, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name + "总"), Duration.ofSeconds(10)));
        // The store row is read again, so this proves the server saved the new name, not only that
        // the screen shows it.
        assertEquals(name + "总", AppHost.servers().store.find("managers", "id", 501).getString("name"));
    }

    /** The boss edits the cached group notice (of the store's group 61) and publishes it to that group. */
    @Test
    public void bossPublishesTheEditedNoticeToItsGroup() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        GuideAppLike app = GuideAppLike.getInstance();
        // The key is the signed-in salesId joined to "latest_group_notice"; the seeded notice
        // names group 61, which the published notice must carry.
        PreferenceUtils.putString(app.getApplication(), app.getSalesId() + "latest_group_notice",
                "{\"id\":1,\"groupId\":61,\"content\":\"周末盘点\",\"roleId\":1}");
        host.launch(GroupNoticeControlActivity.class);
        assertTrue(host.click(R.id.right_text_view));   // 编辑
        // The nanoTime suffix makes the text unique to this run, so the content check matches this
        // publish.
        String content = "周六盘点 " + System.nanoTime();
        assertTrue(host.describe(), host.waitUntil(() -> host.current().findViewById(R.id.content_edit_text) != null, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.content_edit_text)).setText(content);
        // The publish button is looked up inside NoticeEditorFragment's view, because the same id
        // was the edit button clicked on the activity above.
        assertTrue(host.fragment(NoticeEditorFragment.class).getView().findViewById(R.id.right_text_view).performClick());   // 发布

        // The wait re-checks this same list object, so it passes once the publish adds a row; the
        // last row is the newest.
        List<JSONObject> notices = AppHost.servers().store.table("groupNotices");
        assertTrue(host.describe(), host.waitUntil(() -> !notices.isEmpty(), Duration.ofSeconds(20)));
        assertEquals(content, notices.get(notices.size() - 1).getString("content"));
        assertEquals(61L, notices.get(notices.size() - 1).getLongValue("groupId"));
    }
}
