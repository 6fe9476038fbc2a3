/*
 * Robolectric tests that drive the app through AppHost: each test signs a user in, walks the
 * screens to one form, taps it, then checks the toast it showed and the rows in the backend Store.
 * Row counts are taken before the first tap and compared after, so a refused input must leave each
 * table as it was. Tests that swap an HTTP endpoint for one throwing BackendServer.Fail save the
 * old handler first and put it back in a finally block, so a failing assertion cannot leave the
 * endpoint broken. toastOf clears ShadowToast before each tap, so the text it reads belongs to
 * that tap alone.
 */
package com.brivinex.eke.activity.view.fragment.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.BossTasksActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.TargetActivity;
import com.brivinex.eke.activity.controller.manage.SalesDataFilterActivity;
import com.brivinex.eke.activity.controller.manage.ShopSalesActivity;
import com.brivinex.eke.activity.controller.tasks.BossAddOrEditTaskFragment;
import com.brivinex.eke.activity.view.fragment.SalesStoreFragment;
import com.brivinex.eke.activity.view.widget.SubTargetItemView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.cyvemex.activity.R;
import com.cyvemex.activity.binding.BossAddTaskStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standin.server.BackendServer;
import standin.server.Store;

/**
 * The rules under the management jobs: a store target's total is checked before it is sent and its even split
 * gives the rest to the manager; a manual split must add up and replaces the even one; a boss task needs
 * its title, details and a deadline after today; the online statistics count the time on the IM link within
 * the days of their range; a withdrawal the balance does not cover is refused by the server and changes
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManagementRulesTest {

    @Before
    public void newProcess() {
        // Runs before every test, so each one starts in a new process as AppHost sets it up rather
        // than on the screens the previous test left.
        AppHost.newProcess();
    }

    /** The manager (陈店长, 103) opens "add target" for the store's June target, with the clerks loaded if asked. */
    private static SubTargetItemView openAddTarget(AppHost host, boolean withClerks) {
        // Signs in as the store manager, then waits out any dialog the sign-in left open before
        // switching tabs.
        host.signIn("13800000003", "123456");
        host.waitForNoDialog();
        host.tab(3);
        View targets = host.fragment(SalesStoreFragment.class).getView().findViewById(R.id.refresh_nested_layout);
        // The target list fills in asynchronously, so this waits for the June row before tapping
        // its create button.
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.rowTexts(targets).contains("六月门店目标"), Duration.ofSeconds(20)));
        assertTrue(host.describe(), AppHost.clickInItem(targets, "六月门店目标", R.id.create_quota_text_view));
        assertTrue(host.describe(), host.waitForActivity(TargetActivity.class, Duration.ofSeconds(10)));
        // Once 销售额 shows in the screen dump, the target form has drawn its rows.
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("销售额"), Duration.ofSeconds(20)));
        host.waitForNoDialog();
        // The wait below polls this same list object, so it sees clerks only if the fragment adds
        // them into this list.
        java.util.List<?> clerks = ReflectionHelpers.getField(host.fragment(AddMainTargetFragment.class), "salesList");
        // With withClerks false the wait is skipped, which lets the failing-request test go on
        // while the list stays empty.
        assertTrue(host.describe(), !withClerks || host.waitUntil(() -> !clerks.isEmpty(), Duration.ofSeconds(20)));
        ViewGroup items = (ViewGroup) host.current().findViewById(R.id.core_container_linear_layout);
        // The form's rows are SubTargetItemView children, and the one tagged "payment" is the 销售额
        // row the tests type totals into. If no row carries that tag, the helper fails with the
        // screen dump.
        for (int i = 0; i < items.getChildCount(); i++) {
            SubTargetItemView item = (SubTargetItemView) items.getChildAt(i);
            if ("payment".equals(item.getCodeTag())) {
                return item;
            }
        }
        throw new AssertionError(host.describe());
    }

    /** The toast a tap shows right away (null when it shows none). */
    private static String toastOf(Runnable tap) {
        // Resetting first means a toast from an earlier tap cannot be read as this one's, and a
        // tap that shows no toast yields null.
        ShadowToast.reset();
        tap.run();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Maps each salesId in the first item's sales array to its objective; if a salesId appears
     * twice, the later entry wins.
     */
    private static Map<Long, Double> shares(JSONObject quota) {
        Map<Long, Double> shares = new HashMap<>();
        JSONArray sales = quota.getJSONArray("items").getJSONObject(0).getJSONArray("sales");
        for (int i = 0; i < sales.size(); i++) {
            shares.put(sales.getJSONObject(i).getLongValue("salesId"), sales.getJSONObject(i).getDoubleValue("objective"));
        }
        return shares;
    }

    /**
     * AddMainTargetFragment.submitQuota: a required total that is empty or zero is refused before anything is
     * sent, and one in cents is taken for 销售额 (scale 2); distributeQuota: an uneven total gives every clerk the
     * cent-floored share and the rest to the manager's own share.
     */
    @Test
    public void storeTargetRefusesBadTotalsAndGivesTheRestToTheManager() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // Counting first lets the later equality prove that the refused submits stored nothing.
        int quotas = store.table("quotas").size();
        SubTargetItemView payment = openAddTarget(host, true);
        View submit = host.current().findViewById(R.id.add_sub_target_button);

        payment.getTotalEditText().setText("");
        assertEquals("销售额不能为空", toastOf(submit::performClick));
        payment.getTotalEditText().setText("0");
        assertEquals("销售额需要设定有效值", toastOf(submit::performClick));
        // Stepping lets queued work run, so a request sent despite the toast would show up as a
        // new row or a disabled button.
        host.step();
        assertTrue(host.describe(), host.fragment(AddMainTargetFragment.class).isVisible() && submit.isEnabled());
        assertEquals(quotas, store.table("quotas").size());

        // Worked split: 1000.01 / 3 = 333.3366…, floored to the cent gives 333.33 each for clerks
        // 101 and 102 (666.66 together). The manager 103 then gets 1000.01 − 666.66 = 333.35.
        payment.getTotalEditText().setText("1000.01");
        assertTrue(submit.performClick());
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        assertEquals(quotas + 1, store.table("quotas").size());
        // Index quotas is the row this submit appended, because the table held exactly quotas rows
        // before it.
        Map<Long, Double> shares = shares(store.table("quotas").get(quotas));
        assertEquals(3, shares.size());
        assertEquals(333.33, shares.get(101L), 0.0001);
        assertEquals(333.33, shares.get(102L), 0.0001);
        assertEquals(333.35, shares.get(103L), 0.0001);   // the manager signed in
    }

    /** AddMainTargetFragment.submitQuota: while the store's clerks are not had (their request failed), a total is not sent. */
    @Test
    public void storeTargetIsNotSentWithoutTheClerks() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        int quotas = store.table("quotas").size();
        BackendServer http = AppHost.servers().http;
        // The real handler is kept so it can be restored after the clerk-list request has been
        // made to fail.
        BackendServer.Endpoint clerks = http.endpoint("/getSalesListOfStore.json");
        http.on("/getSalesListOfStore.json", r -> {
            throw new BackendServer.Fail(1, "系统繁忙");
        });
        try {
            // false stops openAddTarget from waiting for clerks that will never arrive.
            SubTargetItemView payment = openAddTarget(host, false);
            View submit = host.current().findViewById(R.id.add_sub_target_button);
            payment.getTotalEditText().setText("1000");
            assertEquals("服务顾问列表为空", toastOf(submit::performClick));
            host.step();
            assertTrue(host.describe(), host.fragment(AddMainTargetFragment.class).isVisible() && submit.isEnabled());
            assertEquals(quotas, store.table("quotas").size());
        } finally {
            // Restored even if an assertion fails, so later tests get the real clerk list.
            http.on("/getSalesListOfStore.json", clerks);
        }
    }

    /** AddMainTargetFragment.submitQuota: a total changed after the server refused the first submit is split anew. */
    @Test
    public void storeTargetChangedAfterARefusedSubmitIsSplitAgain() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        int quotas = store.table("quotas").size();
        BackendServer http = AppHost.servers().http;
        // Only the first create request must fail, so the real handler is saved here and put back
        // before the second submit.
        BackendServer.Endpoint create = http.endpoint("/sales/createStoreQuota.json");
        http.on("/sales/createStoreQuota.json", r -> {
            throw new BackendServer.Fail(1, "系统繁忙");
        });
        SubTargetItemView payment = openAddTarget(host, true);
        View submit = host.current().findViewById(R.id.add_sub_target_button);
        try {
            payment.getTotalEditText().setText("1000");
            assertTrue(submit.performClick());
            // The button is enabled again only after the failed request has come back.
            assertTrue(host.describe(), host.waitUntil(submit::isEnabled, Duration.ofSeconds(20)));
        } finally {
            http.on("/sales/createStoreQuota.json", create);
        }
        // 2000 / 3 floored to the cent is 666.66. Clerk 101 getting that, and not 333.33, shows
        // that the split of 1000 from the refused submit was not reused.
        payment.getTotalEditText().setText("2000");
        assertTrue(submit.performClick());
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        assertEquals(quotas + 1, store.table("quotas").size());
        assertEquals(666.66, shares(store.table("quotas").get(quotas)).get(101L), 0.0001);
    }

    /** AddMainTargetFragment.distributeQuota: where the device's locale writes a decimal comma, 销售额 is still split. */
    @Test
    public void storeTargetIsSplitUnderADecimalCommaLocale() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        int quotas = store.table("quotas").size();
        SubTargetItemView payment = openAddTarget(host, true);
        payment.getTotalEditText().setText("1000");
        Locale locale = Locale.getDefault();
        // The default locale is switched only around the click and restored in finally, so later
        // code and tests run under the old one. Under GERMANY, formatting by the default locale
        // writes 333.33 as 333,33.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(host.click(R.id.add_sub_target_button));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        assertEquals(quotas + 1, store.table("quotas").size());
        // 1000 gives the clerks 333.33 each, leaving 1000 − 666.66 = 333.34 for the manager, the
        // same as under a decimal-point locale.
        assertEquals(333.34, shares(store.table("quotas").get(quotas)).get(103L), 0.0001);
    }

    /**
     * DivideNumberTargetForSalesFragment.confirmSplit: a split short of the total or over it is refused with the
     * gap; one that adds up returns to the form, and submitQuota sends it instead of the even split.
     */
    @Test
    public void manualSplitMustAddUpAndReplacesTheEvenOne() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        int quotas = store.table("quotas").size();
        SubTargetItemView payment = openAddTarget(host, true);
        payment.getTotalEditText().setText("1000");
        assertTrue(host.click("手动拆分"));
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(DivideNumberTargetForSalesFragment.class) != null
                && host.fragment(DivideNumberTargetForSalesFragment.class).isVisible(), Duration.ofSeconds(10)));
        View divide = host.fragment(DivideNumberTargetForSalesFragment.class).getView();
        View list = divide.findViewById(R.id.sales_list_view);
        View next = divide.findViewById(R.id.next_button);

        // Before auto-divide nothing is assigned, so the gap shown is the whole 1000.
        assertEquals("还有未分配的数量1000元", toastOf(next::performClick));      // nothing split yet
        // Auto-divide fills in the even split, 333.33, 333.33 and 333.34, as the final shares
        // confirm.
        divide.findViewById(R.id.auto_divide_text_view).performClick();
        assertTrue(AppHost.clickInItem(list, "小李", R.id.second_more_image_view));   // 333.33 -> 334.33
        // 334.33 + 333.33 + 333.34 = 1001, which is 1 over the total.
        assertEquals("分配数量超过总数1元", toastOf(next::performClick));
        host.step();
        assertTrue(host.describe(), host.fragment(DivideNumberTargetForSalesFragment.class).isVisible());
        // 334.33 + 332.33 + 333.34 = 1000, so the next tap is accepted and returns to the form.
        assertTrue(AppHost.clickInItem(list, "小王", R.id.second_less_image_view));   // 333.33 -> 332.33
        next.performClick();
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(DivideNumberTargetForSalesFragment.class) == null
                || !host.fragment(DivideNumberTargetForSalesFragment.class).isVisible(), Duration.ofSeconds(10)));
        // Returning from the manual split leaves the typed total as it was.
        assertEquals("1000", payment.getTotalString());

        assertTrue(host.click(R.id.add_sub_target_button));
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(20)));
        assertEquals(quotas + 1, store.table("quotas").size());
        Map<Long, Double> shares = shares(store.table("quotas").get(quotas));
        // Clerk 101 holds the raised share and 102 the lowered one, so the manual split was sent
        // in place of the even one.
        assertEquals(334.33, shares.get(101L), 0.0001);
        assertEquals(332.33, shares.get(102L), 0.0001);
        assertEquals(333.34, shares.get(103L), 0.0001);
    }

    /**
     * BossAddOrEditTaskFragment.validateInput and the deadline picker: no title, no details, no deadline, or a
     * deadline of today each keep the task from being sent, with their own hint.
     */
    @Test
    public void bossTaskNeedsTitleDetailsAndADeadlineAfterToday() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        int tasks = store.table("tasks").size();
        assertTrue(host.describe(), host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "任务中心"));
        assertTrue(host.describe(), host.waitForActivity(BossTasksActivity.class, Duration.ofSeconds(10)));
        host.waitForNoDialog();
        assertTrue(host.describe(), host.click(R.id.push_task_tv));
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(BossAddOrEditTaskFragment.class) != null, Duration.ofSeconds(10)));
        BossAddOrEditTaskFragment page = host.fragment(BossAddOrEditTaskFragment.class);
        // The form's data binding is found from a view inside it, giving direct access to its
        // fields.
        BossAddTaskStore form = DataBindingUtil.findBinding(host.current().findViewById(R.id.repeat_tr));
        View publish = page.getView().findViewById(R.id.right_image_view);

        // The fields are checked in order: title, then details, then deadline. Filling one makes
        // the next tap show the following hint.
        assertEquals("请填写标题!", toastOf(publish::performClick));
        form.titleEdit.setText("月底盘点");
        assertEquals("请填写任务详情!", toastOf(publish::performClick));
        form.contentEdit.setText("清点本月到货");
        assertEquals("请设置截止时间!", toastOf(publish::performClick));

        form.deadLineTimeText.performClick();
        // The picker is read by reflection so its wheels can be set straight to today.
        WheelDatePicker picker = ReflectionHelpers.getField(page, "datePicker");
        Calendar today = Calendar.getInstance();
        // The year index is the offset from the picker's minimum year, and the month index is
        // Calendar.MONTH unchanged. The day index is the day minus 1. On 15 March this sets month
        // 2 and day 14.
        picker.getYearWheel().setCurrentItem(today.get(Calendar.YEAR) - picker.getMinYear());
        picker.getMonthWheel().setCurrentItem(today.get(Calendar.MONTH));
        picker.getDayWheel().setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals("截止时间不能早于明天!", toastOf(() -> host.tapDialogButton(DialogAction.POSITIVE)));
        // If the picker stays open after the refusal, it is dismissed so it does not cover the
        // publish button.
        if (AppHost.dialog() != null) {
            host.tapDialogButton(DialogAction.NEGATIVE);
        }
        // The refused date was not kept, so publish still asks for a deadline.
        assertEquals("请设置截止时间!", toastOf(publish::performClick));   // today was not taken

        host.step();
        assertTrue(host.describe(), page.isVisible() && AppHost.dialog() == null);
        // No task row was added by any of the refused attempts.
        assertEquals(tasks, store.table("tasks").size());
    }

    /**
     * SalesDataFilterActivity: a range ends before the day after it (yyyyMMdd), so yesterday's figures leave out
     * the manager's time on the IM link since the log-in, and today's count it.
     */
    @Test
    public void onlineTimeCountsWithinTheDaysOfTheRange() {
        AppHost host = new AppHost();
        host.signIn("13800000003", "123456");
        host.waitForNoDialog();
        // The IM server must see the manager online before there is any online time to count.
        assertTrue(host.waitUntil(() -> AppHost.servers().im.isOnline("13800000003"), Duration.ofSeconds(30)));
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "店员管理"));
        assertTrue(host.describe(), host.waitForActivity(ShopSalesActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.click(R.id.right_first_image_view));
        assertTrue(host.describe(), host.waitForActivity(SalesDataFilterActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.refresh_nested_layout).contains("陈店长"), Duration.ofSeconds(20)));
        TextView minutes = (TextView) host.current().findViewById(R.id.tv_total_online_time);
        // The first tab's range ends before today begins, so the time since today's log-in falls
        // outside it and the total is 0.
        assertEquals("0", minutes.getText().toString());   // yesterday
        ((TabLayout) host.current().findViewById(R.id.tab_page_indicator)).getTabAt(1).select();   // 今天
        // Selecting today reloads the figures, which become non-zero once the log-in time is
        // counted.
        assertTrue(host.describe(), host.waitUntil(() -> !"0".equals(minutes.getText().toString()), Duration.ofSeconds(20)));
    }

    /**
     * ApplyWithdrawFragment: an empty amount is refused before sending; the amount keeps two decimals; an amount
     * above the balance gets the server's refusal shown, the page stays and the balance is unchanged.
     */
    @Test
    public void withdrawalAboveTheBalanceIsRefusedAndChangesNothing() {
        AppHost host = new AppHost();
        Store store = AppHost.servers().store;
        // The wallet row and its balance are read before anything happens, so the last checks can
        // compare against them.
        JSONObject wallet = store.find("wallets", "salesId", 101);
        double balance = wallet.getDoubleValue("balance");
        int withdrawals = store.table("withdrawals").size();
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();
        host.step();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "我的收入"));
        // Formatted with two decimals under Locale.CHINA, which writes a decimal point, to match
        // the balance as the income page shows it.
        String shown = String.format(Locale.CHINA, "%.2f", balance);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(shown), Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.click("申请提现"));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("已审核通过金额:"), Duration.ofSeconds(20)));
        TextView amount = (TextView) host.current().findViewById(R.id.ed_apply_money);
        View confirm = host.current().findViewById(R.id.tv_confirm_apply);

        assertEquals("请输入提现金额", toastOf(confirm::performClick));
        amount.setText("1000.555");
        // The third decimal is dropped at entry, not rounded: rounding half-up would have given
        // 1000.56.
        assertEquals("1000.55", amount.getText().toString());
        // The refusal comes from the server asynchronously, so the toast is reset and then polled
        // for instead of read right after the tap.
        ShadowToast.reset();
        confirm.performClick();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), host.waitUntil(
                () -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        host.step();
        // The page stays on the application form with the amount field still shown.
        assertTrue(host.describe(), host.describe().contains("已审核通过金额:") && amount.isShown());
        // Neither the balance nor the withdrawals table changed after the refusal.
        assertEquals(balance, wallet.getDoubleValue("balance"), 0.0001);
        assertEquals(withdrawals, store.table("withdrawals").size());
    }
}
