/*
 * Runs the forgot-password flow from the splash screen for an existing account, then signs in with
 * the new password. The account's stored password is saved first and put back in finally, so later
 * tests can still sign in with it even when recovery fails partway. recover holds the steps and
 * reads each verification code straight from the server store.
 */
package com.brivinex.eke.activity.controller.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * "forgot password" asks for the code of the picture the server shows, then sets a new password with the
 * code the server sent; the next log-in uses it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PasswordRecoveryJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void newPasswordFromTheSmsCodeSignsIn() {
        JSONObject account = AppHost.servers().store.find("accounts", "account", "13800000002");
        String old = account.getString("password");
        try {
            recover();
        } finally {
            // Writes the old password back into the same account object that was read at the
            // start.
            account.put("password", old);
        }
    }

    private void recover() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        // The sign-in screen counts as ready once its sign-in button exists.
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null, Duration.ofSeconds(30)));
        // This activity is kept so the test can later check that recovery returns to this same
        // screen.
        Activity signIn = host.current();
        host.click(R.id.forget_password_text_view);
        assertTrue(host.waitForActivity(RecoveryAccountControlActivity.class, Duration.ofSeconds(10)));
        Activity recovery = host.current();
        ((TextView) recovery.findViewById(R.id.phone_edit_text)).setText("13800000002");
        host.click(R.id.get_verify_code_text_view);   // without the picture's code: the picture shows
        ImageView picture = recovery.findViewById(R.id.image_code_image_view);
        assertTrue(host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(30)));
        // The code issued with the picture is the latest one for this phone at this point.
        String imageCode = AppHost.servers().store.lastVerifyCode("13800000002");   // what the picture shows
        ((TextView) recovery.findViewById(R.id.image_code_edit_text)).setText(imageCode);
        host.click(R.id.get_verify_code_text_view);
        // A code different from the picture's means the server has sent the SMS code. Waiting for
        // the change keeps the next read from getting the picture's code again.
        assertTrue(host.waitUntil(() -> !imageCode.equals(AppHost.servers().store.lastVerifyCode("13800000002")), Duration.ofSeconds(30)));

        // The suffix is the nano clock modulo a million, so a clock ending in 1234567 gives
        // "xh234567". Each run therefore sets a password different from the one it replaces.
        String password = "xh" + (System.nanoTime() % 1000000);
        ((TextView) recovery.findViewById(R.id.verify_code_edit_text)).setText(AppHost.servers().store.lastVerifyCode("13800000002"));
        ((TextView) recovery.findViewById(R.id.password_edit_text)).setText(password);
        ((TextView) recovery.findViewById(R.id.confirm_password_edit_text)).setText(password);
        host.click(R.id.submit_button);
        // A successful submit closes the recovery screen and returns to the sign-in activity kept
        // earlier.
        assertTrue(host.describe(), host.waitUntil(() -> host.current() == signIn, Duration.ofSeconds(30)));
        assertEquals(password, AppHost.servers().store.find("accounts", "account", "13800000002").getString("password"));

        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText("13800000002");
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText(password);
        // Signs in through that sign-in form, so the new password is checked the way a user would
        // enter it.
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(30)));
    }
}
