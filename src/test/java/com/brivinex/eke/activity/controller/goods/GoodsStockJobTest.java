package com.brivinex.eke.activity.controller.goods;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** Job 18: the market tab's stock list, and a goods' store count per SKU from its "more" menu. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoodsStockJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void stockListOpensTheStoreCountOfEachSku() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.current().findViewById(R.id.share_vehicle).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("北欧布艺沙发"), Duration.ofSeconds(20)));

        host.current().findViewById(R.id.goods_more_iv).performClick();
        host.step();
        assertTrue(host.describe(), host.click(R.id.view_store_count_tv));
        assertTrue(host.describe(), host.waitForActivity(GoodsActivity.class, Duration.ofSeconds(10)));
        host.waitUntil(() -> host.describe().contains("灰色"), Duration.ofSeconds(5));
        System.out.println("screen: " + host.describe());
        // the seeded sofa: 灰色 x5, 米白 x2 in this store
        assertTrue(host.describe(), host.describe().contains("灰色 / 三人位") && host.describe().contains("5")
                && host.describe().contains("米白 / 三人位") && host.describe().contains("2"));
    }
}
