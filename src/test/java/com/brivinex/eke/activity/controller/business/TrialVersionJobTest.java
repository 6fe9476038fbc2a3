package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 3: a boss without a product is led to the version choice and leaves a purchase intention (unpaid). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrialVersionJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void trialBossLeavesContactInfoForTheProVersion() {
        AppHost host = new AppHost();
        Activity trial = host.signIn("13800000009", "123456");
        assertTrue(host.describe(), trial instanceof TrialOrderControlActivity);
        assertTrue(host.describe(), host.describe().contains("专业版"));

        trial.findViewById(R.id.order_text_view).performClick();
        assertTrue(host.waitUntil(() -> trial.findViewById(R.id.company_name_edit_text) != null, Duration.ofSeconds(5)));
        String company = "试用家居" + System.nanoTime();
        ((TextView) trial.findViewById(R.id.company_name_edit_text)).setText(company);
        ((TextView) trial.findViewById(R.id.contact_name_edit_text)).setText("孙先生");
        ((TextView) trial.findViewById(R.id.phone_number_edit_text)).setText("13700000009");
        ((TextView) trial.findViewById(R.id.count_edit_text)).setText("3");
        trial.findViewById(R.id.submit_button).performClick();

        assertTrue(host.waitUntil(() -> AppHost.servers().store.find("buyIntentions", "companyName", company) != null
                && ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        JSONObject intention = AppHost.servers().store.find("buyIntentions", "companyName", company);
        assertEquals("13700000009", intention.getString("linkPhone"));
        assertEquals("提交成功！我们将在3个工作日内与您联系", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.servers().store.find("payments", "payNo", intention.get("payNo")).getBooleanValue("paid"));
    }
}
