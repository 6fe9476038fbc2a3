package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivinex.eke.activity.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** Job 1: a start with a saved log-in goes from the splash screen straight to the home, logging in anew. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAppJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void startWithSavedLogInOpensTheHomeWithoutSignIn() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000002", "123456") instanceof SaleMainTabActivity);
        // Counts this account's sessions after the first sign-in.
        int sessions = AppHost.servers().store.where("sessions", s -> "13800000002".equals(s.getString("account"))).size();

        SplashActivity splash = host.launch(SplashActivity.class);
        // The splash screen moves on by itself. The wait ends at any other activity.
        assertTrue(host.waitUntil(() -> host.current() != splash, Duration.ofSeconds(30)));

        assertTrue(host.describe(), host.current() instanceof SaleMainTabActivity);
        // Exactly one new session: the start logs in again with the saved log-in instead of
        // reusing the old token.
        assertEquals(sessions + 1,
                AppHost.servers().store.where("sessions", s -> "13800000002".equals(s.getString("account"))).size());
    }
}
