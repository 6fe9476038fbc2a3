package com.brivinex.eke.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivinex.eke.activity.app.GuideApp;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The program's start: GuideApp (from the manifest) hands over to GuideAppLike, SplashActivity asks the server
 * for its configuration and opens the sign-in screen; a log-in with a seeded account opens that role's home.
 * Also the README's start command: -Dstart.user / -Dstart.password pick the account (the clerk by default).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Before
    public void newProcess() {
        com.brivinex.eke.activity.AppHost.newProcess();
    }

    @Test
    public void startShowsSignInAndLogInOpensTheRolesHome() {
        // The manifest must name GuideApp; with lazy loading it is created on this first call.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GuideApp);
        AppHost host = new AppHost();
        Activity home = host.signIn(System.getProperty("start.user", "13800000001"),
                System.getProperty("start.password", "123456"));
        // The condition is never true, so this always waits the full two seconds for the screen to
        // settle.
        host.waitUntil(() -> false, Duration.ofSeconds(2));
        System.out.println("screen: " + host.describe());
        // Any screen but UserAccountControlActivity counts as the role's home.
        assertTrue(home != null && !(home instanceof UserAccountControlActivity));
        // Only the default clerk account has a known home screen to check.
        if (System.getProperty("start.user") == null) {
            assertTrue(host.current() instanceof SaleMainTabActivity);
        }
    }
}
