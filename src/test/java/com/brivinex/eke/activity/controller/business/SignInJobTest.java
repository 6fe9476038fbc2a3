package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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

import standin.server.Store;

/** Job 2: log-in with phone and password; the answer's role decides the home. */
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
        Activity home = host.signIn("13800000005", "123456");

        assertTrue(host.describe(), home instanceof BossMainTabActivity);
        assertEquals(5, home.getIntent().getIntExtra("loginRole", 0));
        JSONObject session = AppHost.servers().store.find("sessions", "account", "13800000005");
        assertEquals(5, session.getIntValue("loginRole"));
        String name = AppHost.servers().store.find("managers", "id", 501).getString("name");
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(name), Duration.ofSeconds(10)));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnSignIn() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null, Duration.ofSeconds(30)));
        Activity signIn = host.current();
        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText("13800000001");
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText("654321");
        signIn.findViewById(R.id.sign_in_button).performClick();

        assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(30)));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == signIn && !signIn.isFinishing());
    }

    /** A boss with no name stored (bossName null) signs in: the log-in goes on to completing the profile. */
    @Test
    public void bossWithoutANameSignsInToCompleteTheProfile() {
        Store store = AppHost.servers().store;
        String phone = "13800000008";
        synchronized (store) {
            JSONObject boss = store.insert("bosses", "id", new JSONObject().fluentPut("phone", phone)
                    .fluentPut("supplierId", 1).fluentPut("avatar", ""));
            store.insert("accounts", null, new JSONObject().fluentPut("account", phone).fluentPut("password", "123456")
                    .fluentPut("roles", JSONArray.parseArray("[1]")).fluentPut("bossId", boss.getLongValue("id")));
        }
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null, Duration.ofSeconds(30)));
        Activity signIn = host.current();
        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText(phone);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText("123456");
        signIn.findViewById(R.id.sign_in_button).performClick();

        assertTrue(host.describe(), host.waitUntil(() -> signIn.findViewById(R.id.boss_name_edit_text) != null
                && signIn.findViewById(R.id.boss_name_edit_text).isShown(), Duration.ofSeconds(30)));
        assertTrue(host.current() instanceof UserAccountControlActivity);
    }
}
