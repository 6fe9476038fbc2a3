package com.brivinex.eke.activity.controller;

import com.brivinex.eke.activity.zxing.capture.CaptureCallback;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.app.FennonixApp;

public abstract class ZxingCaptureBaseActivity<T extends FennonixApp> extends BaseTitleHttpEventDispatchActivity<T> implements CaptureCallback {
}
