/*
 * Pairs a bitmap with a rotation angle and derives two things from them: the size the image takes
 * once turned, and a Matrix that turns it about its centre into that box.
 */
package com.fennonix.lib.manager.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {
  public static final String TAG = "RotateBitmap";

  private Bitmap bitmap; // 图片的Bitmap
  private int rotation; // 旋转角度

  public RotateBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    this.rotation = 0;
  }

  public RotateBitmap(Bitmap bitmap, int rotation) {
    this.bitmap = bitmap;
    // Only this constructor reduces the angle: 450 becomes 90 and -90 stays -90. setRotation
    // stores its value as given.
    this.rotation = rotation % 360; // 取360的余数
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public int getRotation() {
    return rotation;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  // 创建Matrix，绕图片中心旋转
  public Matrix createMatrix() {
    Matrix matrix = new Matrix();

    if (rotation != 0) {
      // Needs a non-null bitmap. For a 200x100 bitmap at 90 degrees, the centre (100,50) moves to
      // the origin, the image rotates, and the centre then moves to (50,100), the middle of the
      // 100x200 display box.
      matrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
      matrix.postRotate(rotation);
      matrix.postTranslate(getDisplayWidth() / 2f, getDisplayHeight() / 2f);
    }
    return matrix;
  }

  // 检测当前是否旋转了90或270度
  public boolean isQuarterTurned() {
    // 90 gives 1 and 270 gives 3, so both are true; 180 gives 2, so false; -90 gives -1, also
    // true.
    return ((rotation / 90) % 2 != 0);// 为真时宽高需要交换
  }

  // 获取当前Bitmap的高度
  public int getDisplayHeight() {
    return isQuarterTurned() ? bitmap.getWidth() : bitmap.getHeight();
  }

  // 获取当前Bitmap的宽度
  public int getDisplayWidth() {
    return isQuarterTurned() ? bitmap.getHeight() : bitmap.getWidth();
  }

  public void recycle() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }

}
