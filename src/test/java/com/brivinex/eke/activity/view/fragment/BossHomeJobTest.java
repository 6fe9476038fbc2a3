/*
 * Signs in as the sales manager and waits until the menu grid lists its entries. It then opens the
 * second tab, checks the profile and renames the manager through the user-info editor. The
 * expected name is read from the server's managers record before sign-in, so the screen and the
 * stored record can both be compared against it.
 */
package com.brivinex.eke.activity.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.UpdateUserInfoActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Arrays;

/**
 * The sales manager's home: the workspace with the manager's menus, and the "my" tab, which shows the manager's profile and where a new name is
 * saved on the server and shown.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BossHomeJobTest {

    @Before
    public void newProcess() {
        // Each test starts from a fresh app process, so no state from an earlier test carries into
        // this one.
        AppHost.newProcess();
    }

    @Test
    public void managerHomeShowsTheMenusAndSettingsSaveTheName() {
        AppHost host = new AppHost();
        // The name is captured before anything changes; the saved name is this value with "总"
        // appended, so the check works whatever name is seeded.
        String name = AppHost.servers().store.find("managers", "id", 501).getString("name");
        assertTrue(host.signIn("13800000005", "123456") instanceof BossMainTabActivity);
        // Waiting on "任务中心" first means the grid has been filled; only then is that same list
        // checked for the other two entries. describe() is the failure message, so a timeout
        // prints the screen.
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.menu_grid_view).contains("任务中心"), Duration.ofSeconds(20)));
        assertTrue(host.rowTexts(R.id.menu_grid_view).toString(), host.rowTexts(R.id.menu_grid_view).containsAll(Arrays.asList("数据中心", "指标中心")));

        ((TabLayout) host.current().findViewById(R.id.boss_main_tablayout)).getTabAt(1).select();
        // Tab index 1 is the profile tab, and the seeded name is expected to appear there once the
        // profile has loaded.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name), Duration.ofSeconds(20)));
        assertEquals("13800000005", ((TextView) host.current().findViewById(R.id.phone_tv)).getText().toString());
        assertTrue(host.click(R.id.modify_name_tv));
        assertTrue(host.describe(), host.waitForActivity(UpdateUserInfoActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.content_edit_text)).setText(name + "总");
        // right_text_view submits the edited name, after which the app must come back to the
        // manager's tab activity.
        assertTrue(host.click(R.id.right_text_view));

        assertTrue(host.describe(), host.waitForActivity(BossMainTabActivity.class, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name + "总"), Duration.ofSeconds(10)));
        // The record is looked up again, so this checks the value held on the server and not only
        // what the screen shows.
        assertEquals(name + "总", AppHost.servers().store.find("managers", "id", 501).getString("name"));
    }
}
