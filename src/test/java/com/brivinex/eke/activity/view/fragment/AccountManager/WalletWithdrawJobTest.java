package com.brivinex.eke.activity.view.fragment.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Locale;

/** Job 44: the clerk's wallet from the store tab's "我的收入" menu; a withdrawal lowers the balance. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletWithdrawJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void withdrawalLowersTheBalanceTheWalletShows() {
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
    }
}
