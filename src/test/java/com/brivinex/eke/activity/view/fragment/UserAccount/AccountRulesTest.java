package com.brivinex.eke.activity.view.fragment.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SalesInfoActivity;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.brivinex.eke.activity.controller.StoreInfoActivity;
import com.brivinex.eke.activity.controller.ZxingCaptureActivity;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.controller.business.RecoveryAccountControlActivity;
import com.brivinex.eke.activity.controller.business.SalesStoreControlActivity;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.brivinex.eke.activity.view.fragment.SalesStore.SalesBindStoreFragment;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.app.AppConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import standin.server.Store;

/**
 * The account rules: the sign-in page refuses empty and short input before asking
 * the server; password recovery refuses a phone of the wrong length and unequal passwords before sending, and a
 * code the server refuses leaves the password and the screen as they were; a boss whose name is a phone number
 * completes the profile (and the avatar picked there) before the home; "my store" picks its route by the store a scanned code names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountRulesTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /** SignInOrUpFragment.login: empty fields, then a password under 6 characters, are refused before sending. */
    @Test
    public void signInRefusesEmptyInputAndShortPasswordsBeforeAsking() {
        Store store = AppHost.servers().store;
        // an account whose password is only 5 long: the server would accept it, the app must not send it
        String phone = String.format("135%08d", System.nanoTime() % 100000000L);
        synchronized (store) {
            store.insert("accounts", null, JSONObject.parseObject("{\"account\":\"" + phone
                    + "\",\"password\":\"12345\",\"roles\":[2],\"salesId\":101}"));
        }
        AppHost host = new AppHost();
        Activity signIn = signInScreen(host);

        signIn.findViewById(R.id.sign_in_button).performClick();
        host.step();
        assertEquals(signIn.getString(R.string.login_input_empty_hint), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText(phone);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText(" 12345 ");
        signIn.findViewById(R.id.sign_in_button).performClick();
        host.waitUntil(() -> false, Duration.ofSeconds(2));
        assertEquals(signIn.getString(R.string.tip_password_six), ShadowToast.getTextOfLatestToast());
        assertSame(signIn, host.current());
        assertNull(AppHost.dialog());
        assertNull(store.find("sessions", "account", phone));
    }

    /**
     * Password recovery: a 10-digit phone gets no code, unequal passwords are not sent (the right code stays
     * unused), a code the server refuses shows its errmsg and the host stays open with the password unchanged.
     */
    @Test
    public void recoveryRefusesBadInputAndShowsTheServersRefusalOfTheCode() {
        Store store = AppHost.servers().store;
        String phone = "13800000006";
        String password = store.find("accounts", "account", phone).getString("password");
        AppHost host = new AppHost();
        signInScreen(host);
        host.click(R.id.forget_password_text_view);
        assertTrue(host.waitForActivity(RecoveryAccountControlActivity.class, Duration.ofSeconds(10)));
        Activity recovery = host.current();
        TextView phoneField = (TextView) recovery.findViewById(R.id.phone_edit_text);
        ((TextView) recovery.findViewById(R.id.image_code_edit_text)).setText("k7p2");

        // a phone one digit short: refused on the screen, no code made
        int codes = store.table("verifyCodes").size();
        phoneField.setText(phone.substring(1));
        host.click(R.id.get_verify_code_text_view);
        host.waitUntil(() -> false, Duration.ofSeconds(2));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(codes, store.table("verifyCodes").size());

        phoneField.setText(phone);
        host.click(R.id.get_verify_code_text_view);
        assertTrue(host.waitUntil(() -> store.lastVerifyCode(phone) != null, Duration.ofSeconds(30)));
        String code = store.lastVerifyCode(phone);

        // the right code but the passwords differ: not sent (the server would take the code and the password)
        ShadowToast.reset();
        ((TextView) recovery.findViewById(R.id.verify_code_edit_text)).setText(code);
        ((TextView) recovery.findViewById(R.id.password_edit_text)).setText("abc123");
        ((TextView) recovery.findViewById(R.id.confirm_password_edit_text)).setText("abc124");
        host.click(R.id.submit_button);
        host.waitUntil(() -> false, Duration.ofSeconds(2));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(code, store.lastVerifyCode(phone));
        assertEquals(password, store.find("accounts", "account", phone).getString("password"));

        // equal passwords, a wrong code: the server's refusal shows, nothing changes, the screen stays
        ShadowToast.reset();
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        ((TextView) recovery.findViewById(R.id.verify_code_edit_text)).setText(wrong);
        ((TextView) recovery.findViewById(R.id.confirm_password_edit_text)).setText("abc123");
        host.click(R.id.submit_button);
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), host.waitUntil(
                () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30)));
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        assertSame(recovery, host.current());
        assertFalse(recovery.isFinishing());
        assertEquals(password, store.find("accounts", "account", phone).getString("password"));
    }

    /**
     * UserAccountControlActivity.handleRoleLogin, role 1: a boss whose name is a phone number goes to
     * BossPerfectInfoFragment (its field left empty), an empty name is refused there, a name saved opens the home.
     */
    @Test
    public void bossNamedByAPhoneNumberCompletesTheProfileBeforeTheHome() {
        Store store = AppHost.servers().store;
        String phone = String.format("136%08d", System.nanoTime() % 100000000L);
        JSONObject boss;
        synchronized (store) {
            boss = new JSONObject();
            boss.put("bossName", phone);
            boss.put("phone", phone);
            boss.put("supplierId", 1);
            boss.put("avatar", "");
            boss = store.insert("bosses", "id", boss);
            JSONObject account = new JSONObject();
            account.put("account", phone);
            account.put("password", "123456");
            account.put("roles", JSONArray.parseArray("[1]"));
            account.put("bossId", boss.getLongValue("id"));
            store.insert("accounts", null, account);
        }
        AppHost host = new AppHost();
        Activity signIn = signInToTheProfilePage(host, phone);
        TextView name = (TextView) signIn.findViewById(R.id.boss_name_edit_text);
        assertEquals("", name.getText().toString());

        ShadowToast.reset();
        host.click(R.id.finish);
        host.waitUntil(() -> false, Duration.ofSeconds(2));
        assertEquals(signIn.getString(R.string.tip_nickname_empty), ShadowToast.getTextOfLatestToast());
        assertSame(signIn, host.current());
        assertEquals(phone, boss.getString("bossName"));

        name.setText("周老板");
        host.click(R.id.finish);
        assertTrue(host.describe(), host.waitForActivity(BossMainTabActivity.class, Duration.ofSeconds(30)));
        assertEquals("周老板", boss.getString("bossName"));
    }

    /**
     * StoreInfoActivity's answer to a scanned store code: the clerk's own store only tells so, an unknown code shows
     * the server's refusal, another store's code opens the request to join it; the clerk's store stays as it was.
     */
    @Test
    public void myStoreScanPicksTheRouteByTheStoreTheCodeNames() {
        Store store = AppHost.servers().store;
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.sales_info_layout);
        assertTrue(host.waitForActivity(SalesInfoActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.current().findViewById(R.id.store_name_text_view)
                .hasOnClickListeners() && AppHost.dialog() == null, Duration.ofSeconds(30)));
        host.click(R.id.store_name_text_view);
        assertTrue(host.waitForActivity(StoreInfoActivity.class, Duration.ofSeconds(10)));
        Activity myStore = host.current();
        assertTrue(host.describe(), host.describe().contains("星河家居旗舰店"));

        scan(host, "XH1001");
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), host.waitUntil(() ->
                myStore.getString(R.string.tip_joined_in_store).equals(ShadowToast.getTextOfLatestToast()),
                Duration.ofSeconds(30)));
        assertSame(myStore, host.current());

        scan(host, "XH9999");
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), host.waitUntil(() ->
                "门店不存在，请确认邀请码".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30)));
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        assertSame(myStore, host.current());

        scan(host, "XH1002");
        assertTrue(host.describe(), host.waitForActivity(SalesStoreControlActivity.class, Duration.ofSeconds(30)));
        assertNotNull(host.fragment(SalesBindStoreFragment.class));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("申请加入星河家居城西店"),
                Duration.ofSeconds(10)));
        assertEquals(11L, store.find("storeSales", "salesId", 101).getLongValue("storeId"));
    }

    /** UserAccountControlActivity.handleRoleLogin, role 1: a boss with no name stored (bossName null) goes to the profile too. */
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
        signInToTheProfilePage(new AppHost(), phone);
    }

    /** Signs the boss in from the sign-in screen; the log-in stays on it and shows the profile page (BossPerfectInfoFragment). */
    private static Activity signInToTheProfilePage(AppHost host, String phone) {
        Activity signIn = signInScreen(host);
        ((TextView) signIn.findViewById(R.id.username_edit_text)).setText(phone);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText("123456");
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> signIn.findViewById(R.id.boss_name_edit_text) != null
                && signIn.findViewById(R.id.boss_name_edit_text).isShown(), Duration.ofSeconds(30)));
        assertTrue(host.current() instanceof UserAccountControlActivity);
        return signIn;
    }

    private static Activity signInScreen(AppHost host) {
        ShadowToast.reset();
        host.launch(SplashActivity.class);
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.sign_in_button) != null,
                Duration.ofSeconds(30)));
        return host.current();
    }

    /** "Switch store" on the store page, and the code the camera reads. */
    private static void scan(AppHost host, String code) {
        ShadowToast.reset();
        host.click(R.id.switch_store_linear_layout);
        assertTrue(host.describe(), host.waitForActivity(ZxingCaptureActivity.class, Duration.ofSeconds(10)));
        ((ZxingCaptureActivity) host.current()).handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(host.describe(), host.waitForActivity(StoreInfoActivity.class, Duration.ofSeconds(10))
                || host.current() instanceof SalesStoreControlActivity);
    }

    /** BossPerfectInfoFragment: the avatar a boss picks and crops on the profile page is uploaded and saved with the name. */
    @Test
    public void bossAvatarPickedOnTheProfilePageIsUploadedAndSaved() throws Exception {
        Store store = AppHost.servers().store;
        String phone = String.format("135%08d", System.nanoTime() % 100000000L);
        JSONObject boss;
        synchronized (store) {
            boss = store.insert("bosses", "id", new JSONObject().fluentPut("bossName", phone).fluentPut("phone", phone)
                    .fluentPut("supplierId", 1).fluentPut("avatar", ""));
            store.insert("accounts", null, new JSONObject().fluentPut("account", phone).fluentPut("password", "123456")
                    .fluentPut("roles", JSONArray.parseArray("[1]")).fluentPut("bossId", boss.getLongValue("id")));
        }
        AppHost host = new AppHost();
        // the device's storage stays where the app's process found it (its picture dirs were fixed then)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConstants.EXTERNAL_STORAGE_PATH));
        Activity signIn = signInToTheProfilePage(host, phone);
        assertTrue(host.click(R.id.avatar_circle_image_view));
        assertTrue(host.describe(), host.waitForActivity(ImageChooserActivity.class, Duration.ofSeconds(10)));
        GridView photos = (GridView) host.current().findViewById(R.id.menu_grid_view);
        assertTrue(host.describe(), host.waitUntil(() -> photos.getCount() == 4, Duration.ofSeconds(20)));   // the camera and 3 photos
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.image_view).performClick();
        assertTrue(host.describe(), host.waitUntil(() -> host.current() == signIn, Duration.ofSeconds(10)));

        // the cropper writes the square crop to the output it was handed
        Intent crop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(cropped.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(signIn).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        int uploads = store.table("uploads").size();
        ((TextView) signIn.findViewById(R.id.boss_name_edit_text)).setText("吴老板");
        host.click(R.id.finish);
        assertTrue(host.describe(), host.waitForActivity(BossMainTabActivity.class, Duration.ofSeconds(30)));
        List<JSONObject> uploaded = store.table("uploads");
        assertEquals(uploads + 1, uploaded.size());
        assertEquals("https://cdn.example/" + uploaded.get(uploads).getString("key"), boss.getString("avatar"));
    }
}
