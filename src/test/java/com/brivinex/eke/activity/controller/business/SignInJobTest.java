/*
 * Covers two sign-in paths through the real activities. A manager's credentials lead to the boss
 * home, and the role must agree in the intent extra and in the session row the server stored. A
 * wrong password must leave the same sign-in activity open, with the server's message as the
 * latest toast.
 */
package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log-in with phone and password; the answer's role decides the home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void managerSignsInToTheManagersHome() {
        AppHost host = new AppHost();
        // signIn returns the activity reached after signing in, which is checked directly.
        Activity home = host.signIn("13800000005", "123456");

        assertTrue(host.describe(), home instanceof BossMainTabActivity);
        // The default of 0 means a missing extra fails the check instead of passing it.
        assertEquals(5, home.getIntent().getIntExtra("loginRole", 0));
        JSONObject session = AppHost.servers().store.find("sessions", "account", "13800000005");
        assertEquals(5, session.getIntValue("loginRole"));
        // Manager 501's name is read from the Store, so the check follows the seed data rather
        // than a fixed string.
        String name = AppHost.servers().store.find("managers", "id", 501).getString("name");
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name), Duration.ofSeconds(10)));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnSignIn() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        // The splash screen hands over to the sign-in screen; the test waits up to 30 s for its
        // button.
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null, Duration.ofSeconds(30)));
        Activity signIn = host.current();
        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText("13800000001");
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText("654321");
        signIn.findViewById(R.id.sign_in_button).performClick();

        // The test first waits for any toast to appear, then compares its exact text.
        assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Reference equality checks that the same sign-in activity is still current and not
        // finishing, so a failed sign-in neither navigates nor closes it.
        assertTrue(host.current() == signIn && !signIn.isFinishing());
    }
}
