package com.brivinex.eke.activity.view.fragment.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.BackendServer;
import standin.server.Store;

/**
 * The clerk's wallet from the store tab's "我的收入" menu; a withdrawal lowers the balance and is listed
 * as submitted; the records page closes with back; a card bound on the payment provider's page is listed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletWithdrawJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void withdrawalLowersTheBalanceTheWalletShows() throws Exception {
        AppHost host = new AppHost();
        JSONObject wallet = AppHost.servers().store.find("wallets", "salesId", 101);
        double before = wallet.getDoubleValue("balance");
        String shown = String.format(Locale.CHINA, "%.2f", before);
        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(4).select();
        host.step();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "我的收入"));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(shown), Duration.ofSeconds(20)));

        assertTrue(host.describe(), host.click("申请提现"));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("已审核通过金额:"), Duration.ofSeconds(20)));
        ((TextView) host.current().findViewById(R.id.ed_apply_money)).setText("20.5");
        assertTrue(host.click(R.id.tv_confirm_apply));

        String after = String.format(Locale.CHINA, "%.2f", before - 20.5);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(after), Duration.ofSeconds(20)));
        assertEquals(before - 20.5, wallet.getDoubleValue("balance"), 0.001);

        // 已提交 of the records lists it; the month's log 提现记录 closes with back
        String code = AppHost.servers().store.find("withdrawals", "salesId", 101).getString("followCode");
        assertTrue(host.describe(), host.click("申请提现") && host.waitUntil(() -> host.click(R.id.tv_apply_withdraw_record), Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("订单号:" + code), Duration.ofSeconds(20)));
        for (int i = 0; i < 2; i++) {
            host.current().onBackPressed();
            host.step();
        }
        assertTrue(host.describe(), host.click("提现记录") && host.waitUntil(() -> host.fragment(WithDrawRecordFragment.class) != null, Duration.ofSeconds(10)));
        host.current().onBackPressed();
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(WithDrawRecordFragment.class) == null, Duration.ofSeconds(10)));

        // 银行卡 > add: the payment provider's page binds a card, its completion reaches the app, the card is listed
        assertTrue(host.describe(), host.click("银行卡"));
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.rl_bankcard_list).contains("1234"), Duration.ofSeconds(20)));
        // a card can be added once the account (its real-name state) has loaded: until then the tap says 请先账号认证
        assertTrue(host.describe(), host.waitUntil(() -> {
            ShadowToast.reset();
            return host.click(R.id.ll_add_bankcard) && ShadowToast.getTextOfLatestToast() == null;
        }, Duration.ofSeconds(20)));
        assertTrue(host.describe(), host.waitForActivity(WebViewUIActivity.class, Duration.ofSeconds(20)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        assertTrue(host.describe(), host.waitUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(10)));
        String html = AppHost.page(HttpConfig.resolveUrl(Shadows.shadowOf(web).getLastLoadedUrl()));
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"requestNo\" value=\"(\\w+)\"").matcher(html);
        assertTrue(html, form.find());
        // the form sent with the card number typed in, as the web view loads it
        web.getBridgeWebViewClient().onPageFinished(web, form.group(1) + "?type=bindCard&requestNo=" + form.group(2) + "&bindId=6222025678");
        assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.rl_bankcard_list).contains("5678"), Duration.ofSeconds(20)));
        host.current().onBackPressed();   // back on the wallet, whose entries open again
        assertTrue(host.describe(), host.waitUntil(() -> host.fragment(MyBankCardFragment.class) == null, Duration.ofSeconds(10)));
    }

    /** MyAccountFragment: an income page that fails to load ends the auto-load, and the next scroll to the end loads it. */
    @Test
    public void incomePageThatFailedLoadsOnTheNextScroll() {
        Store store = AppHost.servers().store;
        List<JSONObject> added = new ArrayList<>();
        synchronized (store) {   // twenty commissions of today: more than a page (18)
            for (int i = 0; i < 20; i++) {
                JSONObject detail = JSONObject.parseObject(store.find("walletDetails", "id", 1).toJSONString());
                detail.remove("id");
                detail.put("orderCode", "SO70" + i);
                detail.put("gmtCreate", System.currentTimeMillis());
                added.add(store.insert("walletDetails", "id", detail));
            }
        }
        BackendServer http = AppHost.servers().http;
        String path = "/sales/salesWalletDetailList.json";
        BackendServer.Endpoint details = http.endpoint(path);
        try {
            AppHost host = new AppHost();
            host.signIn("13800000001", "123456");
            host.waitForNoDialog();
            host.tab(4);
            assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "我的收入"));
            assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.ls_account_detail).contains("订单号：SO700"), Duration.ofSeconds(20)));
            ListView list = ((RefreshNestedListViewLayout) host.current().findViewById(R.id.ls_account_detail)).getRefreshableView();
            ShadowToast.reset();
            http.on(path, r -> {
                throw new BackendServer.Fail(1, "系统繁忙");
            });
            scrollToTheEnd(host, list);   // the next page fails
            assertTrue(host.waitUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
            http.on(path, details);
            scrollToTheEnd(host, list);
            assertTrue(host.describe(), host.waitUntil(() -> host.rowTexts(R.id.ls_account_detail).contains("订单号：SO7019"), Duration.ofSeconds(20)));
        } finally {
            http.on(path, details);
            synchronized (store) {
                store.table("walletDetails").removeAll(added);
            }
        }
    }

    /** The user drags the list up to its end and lets go there. */
    private static void scrollToTheEnd(AppHost host, ListView list) {
        list.setSelection(list.getCount() - 1);
        host.step();
        long down = SystemClock.uptimeMillis();
        int[][] drag = {{MotionEvent.ACTION_DOWN, 0, 3}, {MotionEvent.ACTION_MOVE, 100, 1}, {MotionEvent.ACTION_MOVE, 1000, 1}, {MotionEvent.ACTION_UP, 1100, 1}};
        for (int[] e : drag) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + e[1], e[0], list.getWidth() / 2f, list.getHeight() * e[2] / 4f, 0));
        }
    }
}
