/*
 * Renders ListItem2 rows for a MaterialDialog list. ArrayAdapter inflates each row and writes the
 * item's toString into the title. Once a dialog is attached, getView replaces that text with the
 * item's icon and content, the builder's item color and its regular font, and arrangeChildren
 * reorders icon and label for right-to-left layouts. The dialog reference is shared state set by
 * attachDialog or setDialog; until it is set, rows keep only the plain text that ArrayAdapter
 * wrote.
 */
package com.afollestad.materialdialogs.simplelist;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.R;

public class DialogListAdapter extends ArrayAdapter<ListItem2> {

    private MaterialDialog dialog;

    /**
     * Attaching always refreshes, so rows already drawn without a dialog are rebound with its
     * colors and font.
     */
    public void attachDialog(MaterialDialog dialog) {
        setDialog(dialog, true);
    }

    /**
     * With notify false the reference is only stored, and rows pick up the dialog's styling on
     * their next bind.
     */
    public void setDialog(final MaterialDialog dialog, boolean notify) {
        this.dialog = dialog;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public DialogListAdapter(Context context) {
        // The row layout needs an android.R.id.title view for ArrayAdapter's text binding, an
        // android.R.id.icon ImageView and a LinearLayout root, because getView and arrangeChildren
        // cast to those types.
        super(context, R.layout.md_simplelist_item, android.R.id.title);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed ahead of
        // it.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        view = super.getView(index, view, parent);
        if (dialog != null) {
            ListItem2 item = getItem(index);

            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            // A null icon collapses the image with GONE so the label takes its space; the
            // visibility is set both ways because rows are recycled.
            if (item.getIcon() != null) {
                icon.setImageDrawable(item.getIcon());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            TextView txt = (TextView) view.findViewById(android.R.id.title);
            txt.setTextColor(dialog.getBuilder().getItemColor());
            // Overrides the toString text that ArrayAdapter set, so a null content shows an empty
            // title here rather than "(no content)".
            txt.setText(item.getContent());
            dialog.setTypeface(txt, dialog.getBuilder().getRegularFont());

            arrangeChildren((ViewGroup) view);
        }

        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void arrangeChildren(ViewGroup view) {
        LinearLayout ll = (LinearLayout) view;
        GravityEnum gravity = GravityEnum.START; // served 0.8.6.2 has no getItemsGravity(); the app never sets itemsGravity, so the default START holds
        ll.setGravity(Gravity.CENTER_VERTICAL | gravity.getGravityInt());
        // Both branches check which child holds the ImageView, so a row already reordered on an
        // earlier bind is not swapped again.
        if (view.getChildCount() == 2) {
            if (gravity == GravityEnum.END && !isRtl() && view.getChildAt(0) instanceof ImageView) {
                // If the list item gravity is right and the device doesn't support RTL, swap things out so the image is on the right
                ImageView control = (ImageView) view.getChildAt(0);
                view.removeView(control);
                TextView label = (TextView) view.getChildAt(0);
                view.removeView(label);
                // Left and right padding trade places so the gap stays between image and text
                // after the move.
                label.setPadding(label.getPaddingRight(), label.getPaddingTop(), label.getPaddingLeft(), label.getPaddingBottom());
                view.addView(label);
                view.addView(control);
            } else if (gravity == GravityEnum.START
                    && isRtl()
                    && view.getChildAt(1) instanceof ImageView) {
                // If the list item gravity is left and the device is RTL, swap things out so the image is on the left
                ImageView control = (ImageView) view.getChildAt(1);
                view.removeView(control);
                TextView label = (TextView) view.getChildAt(0);
                view.removeView(label);
                label.setPadding(label.getPaddingRight(), label.getPaddingTop(), label.getPaddingRight(), label.getPaddingBottom());
                view.addView(control);
                view.addView(label);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isRtl() {
        // Layout direction exists only from API 17, so older devices are treated as left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        else return false;
    }
}
