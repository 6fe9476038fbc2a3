/*
 * Loads typefaces from assets under fonts/ once per name and keeps them in a static map,
 * synchronized on that map so concurrent callers for a name share a single load.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceCache {

    private static final SimpleArrayMap<String, Typeface> typefaces = new SimpleArrayMap<>();

    public static Typeface getTypeface(Context context, String typefaceName) {
        synchronized (typefaces) {
            Typeface result;

            if (!typefaces.containsKey(typefaceName)) {
                try {
                    result = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typefaceName));
                    typefaces.put(typefaceName, result);
                } catch (RuntimeException nil) {
                    result = null;
                }
            } else {
                result = typefaces.get(typefaceName);
            }

            return result;
        }
    }

}
