/*
 * Starts the app at its splash screen under Robolectric, waits for the sign-in form, and submits
 * the same clerk credentials twice. The first attempt points the HTTP server property at a closed
 * local port and expects the try-again toast with no navigation. The second attempt follows
 * another AppHost.servers() call and expects SaleMainTabActivity. The app's token must then equal
 * the newest session the server store holds for that account.
 */
package com.brivinex.eke.activity.view.fragment.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.HttpConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import standin.server.StandInServers;

/**
 * The sign-in screen's log-in request goes to the server's address and its answer comes back to the screen:
 * an unreachable server shows the "try again later" tip and leaves the user on the sign-in screen; once it is
 * reachable again, an accepted log-in opens the clerk's home with the session the server opened.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInRequestTest {

    /**
     * Typed into the username field and used again to pick this account's sessions from the store.
     */
    private static final String CLERK = "13800000001";

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void logInAnswerReachesTheSignInScreenWhetherUnreachableOrAccepted() throws Exception {
        AppHost host = new AppHost();
        StandInServers servers = AppHost.servers();
        host.launch(SplashActivity.class);
        // The splash screen has to hand over first, so the test polls up to 30 seconds until the
        // current activity has a sign-in button.
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null,
                Duration.ofSeconds(30)));
        Activity signIn = host.current();

        // the server can't be reached
        int closedPort;
        // Port 0 lets the OS pick a free port, and closing the socket leaves nothing listening
        // there, so the request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HttpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        logIn(signIn, CLERK, "123456");
        String tryAgainLater = signIn.getString(R.string.tip_try_again_later);
        // The latest toast text goes into the failure message to show what appeared instead.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), host.waitUntil(
                () -> tryAgainLater.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        assertSame(signIn, host.current());

        // reachable again: accepted
        AppHost.servers();
        logIn(signIn, CLERK, "123456");
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(30)));
        List<JSONObject> sessions;
        // Reads the store while holding its monitor, so the read does not interleave with writes
        // made under the same lock.
        synchronized (servers.store) {
            sessions = servers.store.where("sessions", s -> CLERK.equals(s.getString("account")));
        }
        assertFalse(sessions.isEmpty());
        // Takes the last match, so with several sessions for the clerk only the newest one counts.
        assertEquals(sessions.get(sessions.size() - 1).getString("token"), GuideAppLike.getInstance().getToken());
    }

    private static void logIn(Activity signIn, String user, String password) {
        // Clears earlier toasts so a tip from the previous attempt cannot satisfy the next wait.
        ShadowToast.reset();
        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText(user);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
    }
}
