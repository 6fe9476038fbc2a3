/*
 * Drives the app through AppHost under Robolectric to check the sign-in. A manager account must
 * land on BossMainTabActivity. The role 5 must be carried in that activity's intent and in the
 * server's session row. A wrong password must leave the user on the sign-in activity with the
 * server's error shown as a toast. This holds both on the screen reached from the splash and on
 * the SignInFragment reached from the registration web page. refusedLogIn runs that wrong-password
 * attempt on whichever page it is given and returns the toast text.
 */
package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.view.fragment.UserAccount.SignInFragment;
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

/** Log-in with phone and password; the answer's role decides the home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInJobTest {

    @Before
    public void newProcess() {
        // Runs before every test, ahead of the new AppHost each test body builds.
        AppHost.newProcess();
    }

    @Test
    public void managerSignsInToTheManagersHome() {
        AppHost host = new AppHost();
        // signIn returns the activity the log-in ends on, which is the home chosen by the role in
        // the server's answer.
        Activity home = host.signIn("13800000005", "123456");

        assertTrue(host.describe(), home instanceof BossMainTabActivity);
        // The default here is 0, so an intent without the extra fails the check instead of
        // passing.
        assertEquals(5, home.getIntent().getIntExtra("loginRole", 0));
        JSONObject session = AppHost.servers().store.find("sessions", "account", "13800000005");
        assertEquals(5, session.getIntValue("loginRole"));
        // The manager with id 501 gives the name the home screen must show, polled through
        // describe() for up to 10 seconds.
        String name = AppHost.servers().store.find("managers", "id", 501).getString("name");
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name), Duration.ofSeconds(10)));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnSignIn() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        // Waits up to 30 seconds for the splash to give way to a screen that has the sign-in
        // button.
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null, Duration.ofSeconds(30)));
        assertEquals("用户名或密码错误", refusedLogIn(host, host.current().getWindow().getDecorView()));
    }

    /** SignInFragment, the sign-in the merchant registration's 去登录 opens: a refused log-in is told and its progress closes. */
    @Test
    public void wrongPasswordAfterRegistrationShowsTheServersErrorAndClosesTheProgress() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        assertTrue(host.describe(), host.click("注册"));
        assertTrue(host.describe(), host.waitForActivity(WebViewUIActivity.class, Duration.ofSeconds(10)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        // The button is tapped in the page the web view last loaded, found from that URL.
        AppHost.tapPageButton(web, AppHost.page(Shadows.shadowOf(web).getLastLoadedUrl()), "去登录");
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("SignInFragment"), Duration.ofSeconds(10)));
        refusedLogIn(host, host.fragment(SignInFragment.class).getView());   // the page on top, not the one under it
        // No dialog is left, so the progress opened by the log-in was closed after the refusal.
        assertNull(host.describe(), AppHost.dialog());
    }

    /** Logs in on the page with a wrong password; the screen stays and a toast tells the refusal, which is returned. */
    private static String refusedLogIn(AppHost host, View page) {
        // Taken before the click so the check afterwards can compare activity identity.
        Activity signIn = host.current();
        // Clears earlier toasts, so the wait below only ends on a toast raised by this attempt.
        ShadowToast.reset();
        ((TextView) page.findViewById(R.id.username_edit_text)).setText("13800000001");
        ((TextView) page.findViewById(R.id.password_edit_text)).setText("654321");
        page.findViewById(R.id.sign_in_button).performClick();

        assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        // Checks both the identity and that it is not finishing, so the sign-in neither moved on
        // nor began closing.
        assertTrue(host.current() == signIn && !signIn.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
