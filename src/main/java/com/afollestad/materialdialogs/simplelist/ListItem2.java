/*
 * A list entry that reads its icon and text from the ListItemBuilder it was built from. The
 * builder resolves resource ids through its Context when the setter is called. build wraps the
 * builder rather than copying it, so later setter calls on the same builder also change every item
 * it has already built.
 */
package com.afollestad.materialdialogs.simplelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

public class ListItem2 {

    private ListItemBuilder builder;

    private ListItem2(ListItemBuilder builder) {
        this.builder = builder;
    }

    public Drawable getIcon(){
        return builder.icon;
    }

    public CharSequence getContent(){
        return builder.content;
    }

    @Override
    public String toString() {
        // Gives ArrayAdapter a non-null string to show when content was never set.
        return getContent() != null ? getContent().toString() : "(no content)";
    }

    public static class ListItemBuilder {
        protected Drawable icon;
        protected CharSequence content;

        private Context context;

        public ListItemBuilder(Context context) {
            this.context = context;
        }

        public ListItemBuilder setIcon(Drawable icon) {
            this.icon = icon;

            return this;
        }

        public ListItemBuilder setIconRes(@DrawableRes int res) {
            // The drawable is loaded now, so the builder's context must still be usable at this
            // call.
            return setIcon(ContextCompat.getDrawable(context, res));
        }

        public ListItemBuilder setContent(CharSequence content) {
            this.content = content;

            return this;
        }

        public ListItemBuilder setContentRes(@StringRes int res) {
            return setContent(context.getString(res));
        }

        public ListItem2 build(){
            return new ListItem2(this);
        }
    }
}
