package com.brivinex.eke.activity.view.fragment.ShareDesign;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.business.ShareDesignControlActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/**
 * Job 34: the clerk's designs (store tab, "晒图"): a design published earlier is listed, its detail shows the goods
 * it links, and deleting it from the detail's sheet takes it off the list and the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareDesignJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void aDesignShowsItsGoodsAndCanBeDeleted() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        String content = "卧室软装案例" + System.nanoTime() % 1000;
        JSONObject design;
        synchronized (store) {   // 小王 published a design linking the latex mattress (7002)
            design = store.insert("designs", "id", JSONObject.parseObject("{\"salesId\":102,\"accountId\":102,"
                    + "\"picArray\":\"[{\\\"url\\\":\\\"\\\"}]\",\"productArray\":\"[{\\\"stockId\\\":7002}]\",\"totalPrice\":2299.0,"
                    + "\"photoUrl\":\"{\\\"url\\\":\\\"\\\"}\",\"shareLimitDelivery\":0,\"praiseCount\":0}"))
                    .fluentPut("content", content).fluentPut("gmtCreate", System.currentTimeMillis())
                    .fluentPut("gmtUpdate", System.currentTimeMillis());
        }

        host.signIn("13800000002", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "晒图"));
        assertTrue(host.describe(), host.waitForActivity(ShareDesignControlActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains(content), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickIn(content, R.id.show_design_image_view));   // its photo opens the detail
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(DesignDetailFragment.class) != null
                && host.describe().contains("乳胶床垫"), Duration.ofSeconds(20)));

        assertTrue(host.fragment(DesignDetailFragment.class).getView().findViewById(R.id.right_image_view).performClick());
        host.step();
        assertTrue(host.describe(), host.click("删除"));
        assertTrue(host.tapDialogButton(DialogAction.NEGATIVE));   // the sheet's second question: 删除
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(DesignDetailFragment.class) == null
                && !host.rowTexts(R.id.refresh_nested_layout).contains(content), Duration.ofSeconds(20)));
        assertNull(store.find("designs", "id", design.get("id")));
    }
}
