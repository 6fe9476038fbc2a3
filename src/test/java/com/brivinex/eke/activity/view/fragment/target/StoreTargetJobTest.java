/*
 * Checks the store manager's weekly target flow end to end. createTarget fills the add-target
 * form, submits it and waits for the new target on the sale tab. openReport turns that row to the
 * manager's own tab and opens its 提报数据 page. The tests then check the stored per-clerk split,
 * which report rows are editable, and the progress shown once a report is sent. The sale tab's
 * list view that createTarget returns is polled again after submitting, when the list has been
 * loaded anew.
 */
package com.brivinex.eke.activity.view.fragment.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.TargetActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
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
 * The store manager sets this week's sales and 回访数 targets on the sale tab; they are split evenly among the
 * store's clerks (the rest to the manager) and show on the target list; the manager, a clerk of the store too,
 * reports his 回访数 of the day, which shows in the target's progress; 销售额, counted from orders, shows read-only.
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
        // Only active clerks of store 11 (disable 0) count, since the split's share count is
        // compared with this number.
        int clerks = store.where("storeSales", x -> x.getLongValue("storeId") == 11 && x.getIntValue("disable") == 0).size();

        View targets = createTarget(host, "3000", "30");
        assertEquals(quotas + 1, store.table("quotas").size());
        JSONArray quotaItems = store.table("quotas").get(quotas).getJSONArray("items");
        assertEquals(2, quotaItems.size());   // 销售额 and 回访数
        // A quota holds two items, so the payment one is either index 0 or index 1, found by its
        // settingCode.
        JSONObject item = quotaItems.getJSONObject("payment".equals(quotaItems.getJSONObject(0).getString("settingCode")) ? 0 : 1);
        assertEquals(3000, item.getDoubleValue("objective"), 0.001);
        JSONArray shares = item.getJSONArray("sales");
        assertEquals(clerks, shares.size());
        for (int i = 0; i < shares.size(); i++) {   // an even split, to the cent; the rest goes to one of them
            // Each share may differ from the exact quotient by the cent-floor plus the remainder.
            // A tolerance of 0.01 per clerk covers the one share that takes all the leftover
            // cents.
            assertEquals(3000.0 / clerks, shares.getJSONObject(i).getDoubleValue("objective"), 0.01 * clerks);
        }

        // 提报数据 on the manager's own tab of the new target: 销售额 is read-only, 回访数 is the row to report
        ViewGroup rows = openReport(host, targets, "目标：3,000.00元 / 达成：0.00元");
        // With three clerks, 30 visits split evenly gives the manager's tab a target of 10.
        assertTrue(AppHost.rowTexts(targets).contains("目标：10次 / 达成：0次"));   // the manager's share
        // Two rows appear, 销售额 and 回访数; only the 回访数 row has an edit field, into which 4 is
        // written.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("回访数".equals(((TextView) rows.getChildAt(i).findViewById(R.id.quota_name_text_view)).getText().toString())) {
                ((TextView) rows.getChildAt(i).findViewById(R.id.quota_value_edit_text)).setText("4");
            }
        }
        assertTrue(host.click(R.id.right_text_view));   // 提交
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        // the list is loaded again on the store's tab: the store's 回访数 of 30 with the 4 reported
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(targets).contains("目标：30次 / 达成：4次"), Duration.ofSeconds(20)));
    }

    /** A target of 销售额 alone (回访数 未设置指标): its 提报数据 page shows the read-only row, and back leaves it. */
    @Test
    public void aSalesOnlyTargetsReportIsReadOnly() {
        AppHost host = new AppHost();
        View targets = createTarget(host, "2000", null);
        ViewGroup rows = openReport(host, targets, "目标：2,000.00元 / 达成：0.00元");
        // The condition never holds, so this only lets a second pass, leaving the page's delayed
        // focus work done before the rows are read.
        host.waitUntil(() -> false, Duration.ofSeconds(1));   // past the page's focus runnable
        // With 回访数 left unset, only the read-only 销售额 row shows, and it reads 0 because no orders
        // exist yet.
        assertEquals(1, rows.getChildCount());
        assertEquals("0", ((TextView) rows.getChildAt(0).findViewById(R.id.quota_value_text_view)).getText().toString());
        assertTrue(host.click(R.id.back_image_view));
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
    }

    /** The store manager creates this week's target from the sale tab's list, which is returned once it shows. */
    private static View createTarget(AppHost host, String payment, String visit) {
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
                item.getTotalEditText().setText(payment);
            } else if ("visit".equals(item.getCodeTag()) && visit != null) {
                item.getTotalEditText().setText(visit);
            }
        }
        assertTrue(host.click(R.id.add_sub_target_button));
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        // Built with %,.2f in the default locale, so "3000" is looked for as "目标：3,000.00元" at the
        // start of a row text.
        String total = "目标：" + String.format("%,.2f", Double.valueOf(payment)) + "元";
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(targets).stream()
                .anyMatch(t -> t.startsWith(total)), Duration.ofSeconds(20)));
        return targets;
    }

    /** Turns the target's row (found by its store progress) to the manager's own tab and opens its 提报数据 page. */
    private static ViewGroup openReport(AppHost host, View targets, String storeProgress) {
        // The store-progress text picks the new target's row; its trapezoid tab turns it to the
        // manager's own figures before the report link is clicked.
        assertTrue(host.describe(), AppHost.clickInItem(targets, storeProgress, R.id.sales_trapezoid_tab_view));
        assertTrue(host.describe(), AppHost.clickInItem(targets, "提报数据", R.id.submit_data_text_view));
        assertTrue(host.describe(), host.waitForActivity(OneMultiControlActivity.class, Duration.ofSeconds(10)));
        ViewGroup rows = (ViewGroup) host.current().findViewById(R.id.data_layout);
        // The report rows come from a request, so the page counts as open only once at least one
        // row is present.
        assertTrue(host.describe(), host.waitUntil(() -> rows.getChildCount() > 0, Duration.ofSeconds(20)));
        return rows;
    }
}
