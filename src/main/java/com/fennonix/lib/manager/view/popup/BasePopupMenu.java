/*
 * Wraps a PopupMenu: the constructor builds it at the anchor with the given gravity and styles,
 * inflates the subclass's menu resource into it and installs the subclass's click listener.
 */
package com.fennonix.lib.manager.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public abstract class BasePopupMenu {

    protected Context context;
    protected PopupMenu popupMenu;

    public BasePopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        this.popupMenu = new PopupMenu(context, anchor, gravity, popupStyleAttr, popupStyleRes);
        // Both abstract methods run inside this constructor, before subclass fields are
        // initialized.
        this.popupMenu.getMenuInflater().inflate(getMenuResId(), popupMenu.getMenu());
        this.popupMenu.setOnMenuItemClickListener(getMenuItemClickListener());
    }

    public abstract int getMenuResId();

    public abstract PopupMenu.OnMenuItemClickListener getMenuItemClickListener();

}
