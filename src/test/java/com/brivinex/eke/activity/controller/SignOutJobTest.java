/*
 * Signs in, keeps the session token the app holds, then logs out through the user centre's
 * settings. It checks both the sign-in screen and the server's sessions table. The token is read
 * before log-out because the check afterwards looks up that same token and expects it gone.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** Log-out from the settings ends the session on the server and returns to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignOutJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void logOutInTheSettingsEndsTheSession() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        String token = GuideAppLike.getInstance().getToken();
        // The session must exist at the start, so its absence later can only come from the
        // log-out.
        assertNotNull(AppHost.servers().store.find("sessions", "token", token));

        // Tab 2 shows the desk page, whose user-centre image opens the clerk's centre.
        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.settings_layout);
        assertTrue(host.waitForActivity(SettingActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.login_out_button);
        // Fails unless the confirm dialog was there and its positive button was tapped.
        assertTrue(host.tapDialogButton(DialogAction.POSITIVE));

        assertTrue(host.describe(), host.waitForActivity(UserAccountControlActivity.class, Duration.ofSeconds(30)));
        // The session may disappear only after the sign-in screen shows, so the store is polled
        // before the final check.
        assertTrue(host.waitUntil(() -> AppHost.servers().store.find("sessions", "token", token) == null,
                Duration.ofSeconds(10)));
        assertNull(AppHost.servers().store.find("sessions", "token", token));
    }
}
