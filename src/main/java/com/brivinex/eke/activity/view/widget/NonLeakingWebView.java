/*
 * A WebView that always builds on the application context instead of the context passed in. A
 * static field named sConfigCallback on android.webkit.BrowserFrame is looked up by reflection
 * once, when the class loads, and destroy writes null into it.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

/*
*带有防止内存泄漏的逻辑封装
*/

public class NonLeakingWebView extends WebView {

    private static Field sConfigCallbackField;

    static {
        try {
            Class<?> sConfigCallbackClass = Class.forName("android.webkit.BrowserFrame");
            sConfigCallbackField = sConfigCallbackClass.getDeclaredField("sConfigCallback");
            sConfigCallbackField.setAccessible(true);
        } catch (Exception e) {
            // If the class or field cannot be found, the exception is printed and
            // sConfigCallbackField stays null, so destroy skips the reset.
            e.printStackTrace();
        }
    }

    public NonLeakingWebView(Context context) {
        //传参为ApplicationContext而非FragmentActivity的Context
        super(context.getApplicationContext());
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    @Override
    public void destroy() {
        super.destroy();
        // set(null, null) writes null into the static field; any failure here is rethrown
        // unchecked.
        try {
            if (sConfigCallbackField != null)
                sConfigCallbackField.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
