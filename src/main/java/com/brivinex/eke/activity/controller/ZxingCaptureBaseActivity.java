/*
 * Base for scan screens whose hint text reuses the title bar's title view; subclasses supply the
 * CaptureCallback methods.
 */
package com.brivinex.eke.activity.controller;

import android.widget.TextView;

import com.brivinex.eke.activity.zxing.capture.CaptureCallback;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.app.FennonixApp;

public abstract class ZxingCaptureBaseActivity<T extends FennonixApp> extends BaseTitleHttpEventDispatchActivity<T> implements CaptureCallback {
    /**
     * 扫码界面顶部的提示文字, 即标题栏的标题
     */
    protected TextView topHintText;

    @Override
    protected void findViews() {
        super.findViews();
        // Runs after super.findViews, so titleTextView is read only after the parent's view
        // lookup.
        topHintText = titleTextView;
    }
}
