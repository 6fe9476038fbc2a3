/*
 * Reads the flow layout's XML attributes once in the constructor and holds them as normalised
 * settings. Orientation and item orientation are forced to horizontal or vertical, weight is never
 * negative, and gravity always carries both a horizontal and a vertical part. Each setter applies
 * the same normalisation, so values set in code follow the same rules as values read from XML. The
 * spacings are stored as given.
 */
package com.brivinex.eke.activity.view.widget.FlowLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.cyvemex.activity.R;

/**
 * 可以读取流布局及子控件的方向、尺寸、权重、间距、对齐样式等属性的类
 */
class LayoutConfiguration {

    /**
     * 0 equals LinearLayout.HORIZONTAL, so the default matches what setOrientation falls back to.
     */
    private int orientation = 0;
    private boolean forceNewLine = false;
    private float weight = 0;
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private int itemOrientation = LinearLayout.HORIZONTAL;
    private int horizontalSpacing, verticalSpacing;

    /**
     * The finally block recycles the array even if a read throws.
     */
    public LayoutConfiguration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            // 由xml读取属性设置到变量中
            setOrientation(a.getInteger(R.styleable.FlowLayout_android_orientation, 0));
            setForceNewLine(a.getBoolean(R.styleable.FlowLayout_flowNewLine, false));
            setWeight(a.getFloat(R.styleable.FlowLayout_flowRowWeight, 0));
            // A missing gravity attribute reads as 0, which setGravity turns into TOP | LEFT.
            setGravity(a.getInteger(R.styleable.FlowLayout_android_gravity, 0));
            setItemOrientation(a.getInteger(R.styleable.FlowLayout_flowItemOrientation, 0));
            setGravity(a.getInteger(R.styleable.FlowLayout_android_gravity, 0));
            setHorizontalSpacing(a.getInteger(R.styleable.FlowLayout_flowSpacingHorizontal, 0));
            // The vertical spacing is read as a dimension and converted to whole pixels.
            setVerticalSpacing(a.getDimensionPixelOffset(R.styleable.FlowLayout_flowSpacingVertical, 0));
        } finally {
            a.recycle();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Any value other than VERTICAL, including unknown numbers, becomes HORIZONTAL.
        if (orientation == LinearLayout.VERTICAL)
            this.orientation = orientation;
        else
            this.orientation = LinearLayout.HORIZONTAL;
    }

    public boolean getForceNewLine() {
        return forceNewLine;
    }

    public void setForceNewLine(boolean forceNewLine) {
        this.forceNewLine = forceNewLine;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        // Negative weights are clamped to 0, e.g. -1.5 becomes 0 while 2 stays 2.
        this.weight = Math.max(0, weight);
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        // Apply default behaviour if a direction has been omitted.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
    }

    public int getItemOrientation() {
        return itemOrientation;
    }

    public void setItemOrientation(int itemOrientation) {
        // Same rule as setOrientation: anything but VERTICAL becomes HORIZONTAL.
        if (itemOrientation == LinearLayout.VERTICAL)
            this.itemOrientation = itemOrientation;
        else
            this.itemOrientation = LinearLayout.HORIZONTAL;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

}
