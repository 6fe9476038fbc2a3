package com.brivinex.eke.activity.view.fragment.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.TargetActivity;
import com.brivinex.eke.activity.view.fragment.SalesStoreFragment;
import com.brivinex.eke.activity.view.fragment.target.AddMainTargetFragment;
import com.brivinex.eke.activity.view.widget.SubTargetItemView;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.Store;

/**
 * Job 37: the store manager sets this week's sales and 回访数 targets on the sale tab; they are split evenly among the
 * store's clerks (the rest to the manager) and show on the target list; the manager, a clerk of the store too,
 * reports his 回访数 of the day, which shows in the target's progress.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreTargetJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void aWeeksTargetIsSplitAmongTheClerks() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        int quotas = store.table("quotas").size();
        int clerks = store.where("storeSales", x -> x.getLongValue("storeId") == 11 && x.getIntValue("disable") == 0).size();

        host.signIn("13800000003", "123456");
        host.waitForNoDialog();
        host.tab(3);
        View targets = host.fragment(SalesStoreFragment.class).getView().findViewById(R.id.refresh_nested_layout);
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(targets).contains("六月门店目标"), Duration.ofSeconds(20)));
        assertTrue(host.describe(), AppHost.clickInItem(targets, "六月门店目标", R.id.create_quota_text_view));
        assertTrue(host.describe(), host.waitForActivity(TargetActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("销售额"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        // the split needs the store's clerks, which arrive with their own request
        java.util.List<?> clerkList = (java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                host.fragment(AddMainTargetFragment.class), "salesList");
        assertTrue(host.describe(), host.waitUntil(() -> !clerkList.isEmpty(), Duration.ofSeconds(20)));
        ViewGroup items = (ViewGroup) host.current().findViewById(R.id.core_container_linear_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            SubTargetItemView item = (SubTargetItemView) items.getChildAt(i);
            if ("payment".equals(item.getCodeTag())) {
                item.getTotalEditText().setText("3000");
            } else if ("visit".equals(item.getCodeTag())) {
                item.getTotalEditText().setText("30");
            }
        }
        assertTrue(host.click(R.id.add_sub_target_button));

        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        assertEquals(quotas + 1, store.table("quotas").size());
        JSONArray quotaItems = store.table("quotas").get(quotas).getJSONArray("items");
        assertEquals(2, quotaItems.size());   // 销售额 and 回访数
        JSONObject item = quotaItems.getJSONObject("payment".equals(quotaItems.getJSONObject(0).getString("settingCode")) ? 0 : 1);
        assertEquals(3000, item.getDoubleValue("objective"), 0.001);
        JSONArray shares = item.getJSONArray("sales");
        assertEquals(clerks, shares.size());
        for (int i = 0; i < shares.size(); i++) {   // an even split, to the cent; the rest goes to one of them
            assertEquals(3000.0 / clerks, shares.getJSONObject(i).getDoubleValue("objective"), 0.01 * clerks);
        }
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(targets).stream()
                .anyMatch(t -> t.startsWith("目标：3,000.00元")), Duration.ofSeconds(20)));

        // 提报数据 on the manager's own tab of the new target: 回访数 is the one row to report
        assertTrue(host.describe(), AppHost.clickInItem(targets, "目标：3,000.00元 / 达成：0.00元", R.id.sales_trapezoid_tab_view));
        assertTrue(AppHost.rowTexts(targets).contains("目标：10次 / 达成：0次"));   // the manager's share
        assertTrue(host.describe(), AppHost.clickInItem(targets, "提报数据", R.id.submit_data_text_view));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("回访数"), Duration.ofSeconds(20)));
        System.out.println("screen: " + host.describe());
        ViewGroup rows = (ViewGroup) host.current().findViewById(R.id.data_layout);
        assertEquals(1, rows.getChildCount());
        ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.quota_value_edit_text)).setText("4");
        assertTrue(host.click(R.id.right_text_view));   // 提交
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        // the list is loaded again on the store's tab: the store's 回访数 of 30 with the 4 reported
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(targets).contains("目标：30次 / 达成：4次"), Duration.ofSeconds(20)));
        System.out.println("screen: " + AppHost.rowTexts(targets));
    }
}
