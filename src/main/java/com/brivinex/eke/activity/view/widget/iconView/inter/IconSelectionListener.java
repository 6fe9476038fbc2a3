/*
 * Listener told the index of an item when it is selected or deselected.
 */
package com.brivinex.eke.activity.view.widget.iconView.inter;

public interface IconSelectionListener {
    void onItemSelected(int index);
    void onItemDeselected(int index);
}
