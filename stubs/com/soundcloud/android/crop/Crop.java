/*
 * Stand-in for the app's modified copy of android-crop's Crop builder (com.soundcloud.android:android-crop 0.9.x).
 * The served android-crop 0.9.10 stays on the class path for the crop screen (CropImageActivity, Crop.Extra);
 * this class shadows its Crop because the app's copy differed from the release:
 *  - the crop request code is 1004 (every caller handles the crop result under requestCode 1004, not 6709);
 *  - start(Context, android.support.v4.app.Fragment) exists (0.9.10 only takes android.app.Fragment);
 *  - a (boolean, boolean) option method exists that no release has. Its first flag is true for avatars and false for
 *    the express-bill photo, so it is taken as "square crop frame"; the second flag is false at every call site and
 *    the served crop screen has no matching option, so it is accepted and not used.
 * CropImageActivity must be declared in the manifest (as with the real library).
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

    public static final int REQUEST_CROP = 1004;

    private final Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(Extra.ASPECT_X, x);
        cropIntent.putExtra(Extra.ASPECT_Y, y);
        return this;
    }

    public Crop asSquare() {
        return withAspect(1, 1);
    }

    /** The modified copy's option method: a square frame when {@code square} is set; {@code secondFlag} has no effect here. */
    public Crop asSquare(boolean square, boolean secondFlag) {
        if (square) {
            asSquare();
        }
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(Extra.MAX_X, width);
        cropIntent.putExtra(Extra.MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, android.app.Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    public void start(Context context, android.support.v4.app.Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    Intent getIntent(Context context) {
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    /** Intent extra keys read by the served CropImageActivity. */
    interface Extra {
        String ASPECT_X = "aspect_x";
        String ASPECT_Y = "aspect_y";
        String MAX_X = "max_x";
        String MAX_Y = "max_y";
    }
}
