/*
 * Pairs a bitmap with a rotation in degrees and derives the matrix and on-screen size needed to
 * draw it rotated about its center. isSideways drives both display sizes, which swap at 90 and 270
 * degrees, and getRotateMatrix uses them to centre the rotated image. After recycle, the size and
 * matrix methods need a new bitmap.
 */
package com.brivinex.eke.activity.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {
	public static final String TAG = "RotateBitmap";
	private Bitmap bitmap;
	private int rotation;

	public RotateBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.rotation = 0;
	}

	public RotateBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// Wraps, for example, 450 to 90; setRotation stores its value unchanged.
		this.rotation = rotation % 360;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return this.rotation;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (this.rotation != 0) {
			// A 100x60 bitmap at 90 degrees is shifted by (-50, -30), rotated, then shifted by
			// (30, 50), filling a 60x100 box.
			matrix.preTranslate(
					(float) (-(bitmap.getWidth() / 2)),
					(float) (-(bitmap.getHeight() / 2)));

			matrix.postRotate((float) this.rotation);
			matrix.postTranslate(getDisplayWidth() / 2.0F,
					getDisplayHeight() / 2.0F);
		}

		return matrix;
	}

	public boolean isSideways() {
		// Quotients 1 and 3 (90, 270) and -1 (-90) are odd, so true; 0 and 180 give false.
		return this.rotation / 90 % 2 != 0;
	}

	public int getDisplayHeight() {
		return this.isSideways() ? this.bitmap.getWidth() : this.bitmap
				.getHeight();
	}

	public int getDisplayWidth() {
		return this.isSideways() ? this.bitmap.getHeight() : this.bitmap
				.getWidth();
	}

	public void recycle() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

	}
}
