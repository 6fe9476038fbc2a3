package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * Job 10: the settings show the default-payment row when the server's pay_scan_switch lists the clerk's
 * supplier; the method chosen there shows on return.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void listedSupplierChoosesTheDefaultPaymentMethod() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        assertTrue(AppHost.servers().store.find("appConfig", "key", "pay_scan_switch").getString("value").contains("1"));

        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.settings_layout);
        assertTrue(host.waitForActivity(SettingActivity.class, Duration.ofSeconds(10)));
        SettingActivity settings = (SettingActivity) host.current();
        View row = settings.findViewById(R.id.default_payment_method_layout);
        assertTrue(host.describe(), host.waitUntil(() -> row.isShown() && row.hasOnClickListeners(), Duration.ofSeconds(30)));
        TextView method = (TextView) settings.findViewById(R.id.default_payment_method_text_view);
        assertEquals("客户主扫", method.getText().toString());

        row.performClick();
        assertTrue(host.waitForActivity(DefaultPaymentMethodActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.scan_mode_layout);
        host.click(R.id.back_image_view);
        assertTrue(host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(10)));
        assertEquals("客户被扫", method.getText().toString());
    }
}
