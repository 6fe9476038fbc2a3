/*
 * A store manager signs in and reaches the sale home. GoodsStockJobTest's route then opens the
 * newest goods' store counts, where the first SKU's count is set to seven more than the Store
 * holds and saved. The test waits for the Store's SKU row to hold the new count and for the edit
 * field to close. Finally it reads the listed count beside the SKU's label.
 */
package com.brivinex.eke.activity.controller.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** A SKU's store count changed from the store count list (goods add/edit has no launcher in the app). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class ChangeStockCountJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void savedCountIsStoredAndListed() {
        AppHost host = new AppHost();
        host.signIn("13800000003", "123456");   // the store manager (changing counts is a manager's privilege)
        // If sign-in did not land on the sale home, the select-sale control leads there.
        if (!(host.current() instanceof SaleMainTabActivity)) {
            assertTrue(host.describe(), host.click(R.id.select_sale_rl));
        }
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        // The returned goods is the Store's row, so its SKU objects reflect what the save request
        // writes.
        JSONObject goods = GoodsStockJobTest.openStoreCountOfNewestGoods(host);
        JSONObject sku = goods.getJSONArray("skus").getJSONObject(0);
        // Adding 7 guarantees a value different from the current one, so the wait below cannot
        // pass before the save. For example, 20 becomes 27.
        long newCount = sku.getLongValue("skuCount") + 7;

        // Rows are found by their "color / size" label text.
        host.row(sku.getString("color") + " / " + sku.getString("size")).findViewById(R.id.container_rl).performClick();
        host.step();
        ((TextView) host.current().findViewById(R.id.modify_type_num_tv)).setText(String.valueOf(newCount));
        host.current().findViewById(R.id.right_text_view).performClick();   // save

        // The SKU object is polled until the saved count appears in the Store's row.
        assertTrue(host.describe(), host.waitUntil(() -> sku.getLongValue("skuCount") == newCount, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.current().findViewById(R.id.modify_type_num_tv) == null,
                Duration.ofSeconds(5)));
        System.out.println("screen: " + host.describe());
        java.util.List<String> texts = AppHost.texts(host.current().getWindow().getDecorView());
        int row = texts.indexOf(sku.getString("color") + " / " + sku.getString("size"));
        // The count is the second text after the row label, after the shape code, the same order
        // the stock test checks.
        assertEquals(String.valueOf(newCount), texts.get(row + 2));
    }
}
