/*
 * Walks a clerk through publishing a design and then deleting it. The clerk opens the designs
 * screen from the store tab, picks two gallery photos, writes the text, links two goods through
 * the goods picker and publishes. Each step waits for the next activity or fragment before acting,
 * because the screens load asynchronously. The server's store is checked twice: the design found
 * by its text has two pictures, and after it is deleted from the detail sheet its id is gone.
 */
package com.brivinex.eke.activity.view.fragment.ShareDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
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
 * The clerk's designs (store tab, "晒图"): 发布 picks two photos of the phone's gallery and two goods, and
 * publishes them (the photos uploaded one by one); the design's detail shows the goods it links, and deleting it
 * from the detail's sheet takes it off the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareDesignJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void aPublishedDesignShowsItsGoodsAndCanBeDeleted() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // A suffix from 0 to 999 taken from nanoTime makes the text very likely unique across
        // runs, because the design is later looked up in the store by exactly this text.
        String content = "卧室软装案例" + System.nanoTime() % 1000;
        host.signIn("13800000002", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "晒图"));
        assertTrue(host.describe(), host.waitForActivity(ShareDesignControlActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        assertTrue(host.click(R.id.right_image_view));   // 发布
        assertTrue(host.describe(), host.waitForActivity(ImageChooserActivity.class, Duration.ofSeconds(10)));
        GridView photos = (GridView) host.current().findViewById(R.id.menu_grid_view);
        // Four cells: position 0 is the camera and positions 1 to 3 are photos, so the loop below
        // picks the first two photos.
        assertTrue(host.describe(), host.waitUntil(() -> photos.getCount() == 4, Duration.ofSeconds(20)));   // the camera and 3 photos
        for (int i = 1; i <= 2; i++) {
            // getView with a null convertView builds a new cell for position i, and clicking its
            // check view selects that photo. The later check that picArray has two entries
            // confirms that both were taken.
            photos.getAdapter().getView(i, null, photos).findViewById(R.id.check_image_view).performClick();
        }
        assertTrue(host.click(R.id.right_text_view));   // 下一步 (2/9)
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(PushDesignFragment.class) != null, Duration.ofSeconds(10)));

        ((TextView) host.current().findViewById(R.id.content_edit_text)).setText(content);
        GridView goods = (GridView) host.current().findViewById(R.id.goods_grid_view);
        // Position 0 of the goods grid is the add cell; tapping its picture opens GoodsActivity to
        // choose goods.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.picture_image_view).performClick();   // the add cell
        assertTrue(host.describe(), host.waitForActivity(GoodsActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.clickItem(R.id.goods_list_view, "乳胶床垫"));
        assertTrue(host.describe(), host.clickItem(R.id.goods_list_view, "北欧布艺沙发"));
        // Confirming the two goods returns to the publish form. The test waits for
        // PushDesignFragment again before pressing publish.
        assertTrue(host.click(R.id.right_text_view));   // 确定
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(PushDesignFragment.class) != null, Duration.ofSeconds(10)));
        // The button is looked up inside PushDesignFragment's own view, because right_text_view
        // was also the id of 下一步 and 确定 on the screens before.
        assertTrue(host.fragment(PushDesignFragment.class).getView().findViewById(R.id.right_text_view).performClick());   // 发布
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(PushDesignResultFragment.class) != null, Duration.ofSeconds(30)));
        // The unique text finds the stored design. picArray holds a JSON array text, and its
        // length must equal the two photos picked.
        JSONObject design = store.find("designs", "content", content);
        assertEquals(2, JSON.parseArray(design.getString("picArray")).size());

        assertTrue(host.click(R.id.view_detail_text_view));   // 查看详情
        // Both goods names must appear in the detail before its menu is opened, so the detail has
        // loaded the goods the design links.
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(DesignDetailFragment.class) != null
                && host.describe().contains("乳胶床垫") && host.describe().contains("北欧布艺沙发"), Duration.ofSeconds(20)));
        assertTrue(host.fragment(DesignDetailFragment.class).getView().findViewById(R.id.right_image_view).performClick());
        // Lets the sheet opened by the menu tap appear before its 删除 entry is clicked.
        host.step();
        assertTrue(host.describe(), host.click("删除"));
        assertTrue(host.tapDialogButton(DialogAction.NEGATIVE));   // the sheet's second question: 删除
        // The detail fragment closing is the sign that the delete finished, and only then is the
        // store checked.
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(DesignDetailFragment.class) == null, Duration.ofSeconds(20)));
        // The id is read from the design found before deleting; the store must no longer hold a
        // row with it.
        assertNull(store.find("designs", "id", design.get("id")));
    }
}
