/*
 * Opens the quick-order QR screen from the desk, then answers for the camera and the cropper the
 * app hands off to. Each time the app starts another activity, the intent is taken off the queue,
 * a JPEG is written to the output Uri it carries, and a result is returned to the waiting
 * activity. Before the flow, the store's quick-order url is removed, so an image view with no uri
 * shows that nothing was displayed. Afterwards there must be exactly one new upload, its key must
 * form the stored url, and the image loader must be loading a uri built from that url.
 */
package com.brivinex.eke.activity.view.fragment.ExtensionApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ExtensionManagerActivity;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.app.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import standin.server.Store;

/**
 * The desk's "派单" opens the store's quick-order QR ("快速开单"); the clerk replaces it with a photo taken
 * through the image chooser's camera tile and cropped: the photo is uploaded, the store keeps its url and the
 * screen shows it. (QuickBillingActivity and its order screens are opened from nowhere the program reaches.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuickBillingJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void uploadedQuickOrderQrIsTheStoresAndShown() throws Exception {
        AppHost host = new AppHost();
        // the device's storage stays where the app's process found it (its picture dirs were fixed then)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConstants.EXTERNAL_STORAGE_PATH));
        Store store = AppHost.servers().store;
        JSONObject shop = store.find("stores", "id", 11);
        // Removing the field makes "no code" the starting state, so the later wait for a non-null
        // url can pass only after this flow has stored one.
        shop.remove("quickOrderQrUrl");
        // The upload count is taken before sign-in so that the later size + 1 check counts only
        // this flow's upload; for example, 3 before must become 4.
        int uploadsBefore = store.table("uploads").size();

        host.signIn("13800000001", "123456");
        host.waitForNoDialog();
        host.tab(2);
        // The click is limited to the desk fragment's view, so text reading "派单" anywhere else on
        // screen is not matched.
        assertTrue(host.describe(), host.click(host.fragment(DeskPageFragment.class).getView(), "派单"));
        assertTrue(host.describe(), host.waitForActivity(ExtensionManagerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("快速开单"), Duration.ofSeconds(10)));
        // This instance is kept because the camera and crop results are delivered to it; it must
        // still be the current activity after the camera request.
        Activity express = host.current();
        assertEquals(shop.getString("name"), ((TextView) express.findViewById(R.id.store_name_text_view)).getText().toString());
        ImageView qrImage = (ImageView) express.findViewById(R.id.qr_code_image);
        // No uri loading in the image view confirms that the screen started without an image once
        // the url was removed.
        assertNull(ImageLoader.getInstance().getLoadingUriForView(qrImage));

        // upload: the chooser, its camera tile
        assertTrue(host.click(R.id.upload_cord));
        assertTrue(host.describe(), host.waitForActivity(ImageChooserActivity.class, Duration.ofSeconds(10)));
        GridView grid = (GridView) host.current().findViewById(R.id.menu_grid_view);
        // The chooser's grid may be empty at first, so the wait is for an adapter with at least
        // one item; position 0 is used as the camera tile.
        assertTrue(host.describe(), host.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0,
                Duration.ofSeconds(10)));
        // getView builds the tile outside the grid's own layout; the click goes to its icon view
        // and must report that a listener handled it.
        View cameraTile = grid.getAdapter().getView(0, null, grid);
        assertTrue(cameraTile.findViewById(R.id.icon_image_view).performClick());

        // the camera app takes the photo into the file it was handed
        Intent camera = otherAppAsked(host, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera request must not have left the quick-order screen, since both results are
        // delivered to express.
        assertTrue(host.describe(), host.current() == express);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written through the content resolver to the Uri the app handed the camera;
        // a plain 640 by 480 blue JPEG gives the app something to crop and upload.
        try (OutputStream out = express.getContentResolver().openOutputStream(photo)) {
            image(640, 480, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the camera intent, after which the app is expected to start its
        // cropper.
        Shadows.shadowOf(express).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // the cropper writes the square crop to the output it was handed
        Intent crop = started(host);
        // The next started activity is identified by its class name, which must be the cropping
        // activity.
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A FileOutputStream on the Uri's path is used, so this Uri must be a file Uri; the 480 by
        // 480 image matches a square crop.
        try (OutputStream out = new FileOutputStream(cropped.getPath())) {
            image(480, 480, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries the output Uri again under EXTRA_OUTPUT, along with RESULT_OK.
        Shadows.shadowOf(express).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // uploaded, stored as the store's quick-order code, read back and shown
        assertTrue(host.describe(), host.waitUntil(() -> shop.getString("quickOrderQrUrl") != null
                && ImageLoader.getInstance().getLoadingUriForView(qrImage) != null, Duration.ofSeconds(30)));
        List<JSONObject> uploads = store.table("uploads");
        assertEquals(uploadsBefore + 1, uploads.size());
        JSONObject upload = uploads.get(uploads.size() - 1);
        assertEquals("eke-images", upload.getString("bucket"));
        assertTrue(upload.getIntValue("size") > 0);
        // The data field holds base64 text, and the base64 of a JPEG header always starts with
        // these four characters.
        assertTrue(upload.getString("data"), upload.getString("data").startsWith("/9j/"));   // a JPEG (FF D8 FF)
        // The stored url is expected to be the images host prefix followed by the upload's key.
        String url = "https://images.example/" + upload.getString("key");
        assertEquals(url, shop.getString("quickOrderQrUrl"));
        String shown = ImageLoader.getInstance().getLoadingUriForView(qrImage);
        // The loader's uri is the url followed by "_" and more text, so only that prefix is
        // compared.
        assertTrue(shown, shown.startsWith(url + "_"));
        // Here the result of waitForNoDialog is asserted, so a dialog still open at the end fails
        // the test.
        assertTrue(host.waitForNoDialog());
        System.out.println("screen: " + host.describe() + " qr=" + url);
    }

    /**
     * Returns a width by height ARGB bitmap filled with one colour; it supplies the content of
     * both JPEGs.
     */
    private static Bitmap image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /** The screen the app asked for last (taken, so the host does not open it: the test answers for it). */
    private static Intent started(AppHost host) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes the intent from the application's queue, so the next call
        // sees the request that follows.
        Intent intent = app.getNextStartedActivity();
        // A null here means the app started nothing; the assertion message is the current screen.
        assertNotNull(host.describe(), intent);
        // The current activity's record of the for-result start is popped as well, so both queues
        // move past this request together.
        Shadows.shadowOf(host.current()).getNextStartedActivityForResult();
        return intent;
    }

    /** Steps the app until it asks another app (no component of its own) for the action; that request. */
    private static Intent otherAppAsked(AppHost host, String action) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Peeking leaves the queue untouched while waiting; if an intent with another action heads
        // the queue, the condition stays false until the ten seconds run out.
        assertTrue(host.describe(), host.waitUntil(() -> app.peekNextStartedActivity() != null
                && action.equals(app.peekNextStartedActivity().getAction()), Duration.ofSeconds(10)));
        // Once the head of the queue is the request with that action, started consumes it and
        // returns it.
        return started(host);
    }
}
