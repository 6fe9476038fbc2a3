/*
 * Spinner that also delivers onItemSelected when a selection is set to the position already
 * selected, and records that the drop-down was opened through a click.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint("AppCompatCustomView")
public class ReSpinner extends Spinner {
    /**
     * Set true by performClick, it stays true until a caller resets it through
     * setDropDownMenuShown.
     */
    public boolean dropDownMenuShown = false;

    public ReSpinner(Context context) {
        super(context);
    }

    public ReSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before calling super, because super updates the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public boolean performClick() {
        dropDownMenuShown = true;
        return super.performClick();
    }

    public boolean getDropDownMenuShown() {
        return dropDownMenuShown;
    }

    public void setDropDownMenuShown(boolean dropDownMenuShown){
        this.dropDownMenuShown = dropDownMenuShown;
    }

    @Override
    public void setSelection(int position) {
        // Same check as the two-argument overload: setSelection(1) while 1 is selected still
        // notifies the listener once, from inside this call.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
