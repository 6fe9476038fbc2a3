/*
 * Follows a new merchant from registration to a purchase intention. The registration page's script
 * is not run. The test reads the loaded HTML, checks that the script posts the verify-code and
 * registration endpoints with the expected fields, and sends the same posts itself. The SMS code
 * comes from the Store's verifyCodes table. 去登录 is then tapped through the bridge and the new
 * account signs in. Having no product, it lands on the trial-order screen, where the submitted
 * form must create a buyIntentions row whose payment stays unpaid.
 */
package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A merchant registers on the sign-in screen's 注册 page (its form posts to the stand-in as the page's script
 * does; its 去登录 hands back to the sign-in through the app's bridge); the new boss, without a product, signs in,
 * is led to the version choice and leaves a purchase intention (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrialVersionJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void newMerchantRegistersAndLeavesContactInfoForTheProVersion() {
        AppHost host = new AppHost();
        // Eight digits of nanoTime follow 137, so repeated runs in one JVM most likely register a
        // new number. For example, a remainder of 12345678 gives 13712345678.
        String phone = String.format("137%08d", Math.abs(System.nanoTime() % 100000000));
        host.launch(SplashActivity.class);
        assertTrue(host.describe(), host.click("注册"));
        assertTrue(host.describe(), host.waitForActivity(WebViewUIActivity.class, Duration.ofSeconds(10)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        // The HTML is looked up by the web view's last loaded URL, i.e. the page the app actually
        // opened.
        String html = AppHost.page(Shadows.shadowOf(web).getLastLoadedUrl());
        // The test relies on this string, so a change to the page's request or field order fails
        // here before the manual post is made.
        assertTrue(html, html.contains("post(\"/user/getVerifyCode.json\",fields(\"phone\")"));
        // Status "0" is the answer the test treats as success.
        assertEquals("0", AppHost.post("/user/getVerifyCode.json", "phone=" + phone).getString("status"));
        // Reading the issued code from the Store replaces receiving the SMS.
        String code = AppHost.servers().store.find("verifyCodes", "phone", phone).getString("code");   // the SMS
        assertTrue(html, html.contains("post(\"/mall5/registerSupplier.json\",fields(\"companyName\",\"name\",\"phone\",\"verifyCode\",\"password\""));
        assertEquals("0", AppHost.post("/mall5/registerSupplier.json", "companyName=新家居&name=孙先生&phone=" + phone
                + "&verifyCode=" + code + "&password=654321&inviteCode=&type=").getString("status"));
        AppHost.tapPageButton(web, html, "去登录");
        // Both checks are needed: the activity class and the SignInFragment in the description
        // show that the bridge opened the sign-in page.
        assertTrue(host.describe(), host.waitUntil(() -> host.current() instanceof UserAccountControlActivity
                && host.describe().contains("SignInFragment"), Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.username_edit_text)).setText(phone);
        ((TextView) host.current().findViewById(R.id.password_edit_text)).setText("654321");
        host.current().findViewById(R.id.sign_in_button).performClick();
        // With no product, sign-in must lead to the trial-order screen; the test allows up to 30
        // s.
        assertTrue(host.describe(), host.waitForActivity(TrialOrderControlActivity.class, Duration.ofSeconds(30)));
        Activity trial = host.current();
        assertTrue(host.describe(), trial instanceof TrialOrderControlActivity);
        assertTrue(host.describe(), host.describe().contains("专业版"));

        // Tapping the order text opens the contact form, whose fields are awaited next.
        trial.findViewById(R.id.order_text_view).performClick();
        assertTrue(host.waitUntil(() -> trial.findViewById(R.id.company_name_edit_text) != null, Duration.ofSeconds(5)));
        // A nanoTime suffix keeps the company name unique, so the lookup by companyName finds this
        // submission's row.
        String company = "试用家居" + System.nanoTime();
        ((TextView) trial.findViewById(R.id.company_name_edit_text)).setText(company);
        ((TextView) trial.findViewById(R.id.contact_name_edit_text)).setText("孙先生");
        ((TextView) trial.findViewById(R.id.phone_number_edit_text)).setText("13700000009");
        ((TextView) trial.findViewById(R.id.count_edit_text)).setText("3");
        trial.findViewById(R.id.submit_button).performClick();

        // The row and the toast may come at different moments, so the wait ends only when both
        // exist.
        assertTrue(host.waitUntil(() -> AppHost.servers().store.find("buyIntentions", "companyName", company) != null
                && ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        JSONObject intention = AppHost.servers().store.find("buyIntentions", "companyName", company);
        assertEquals("13700000009", intention.getString("linkPhone"));
        assertEquals("提交成功！我们将在3个工作日内与您联系", ShadowToast.getTextOfLatestToast());
        // The intention's payNo leads to its payments row, whose paid flag must still be false.
        assertFalse(AppHost.servers().store.find("payments", "payNo", intention.get("payNo")).getBooleanValue("paid"));
    }
}
