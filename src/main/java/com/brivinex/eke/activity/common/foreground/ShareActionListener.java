/*
 * Handles the result of a third-party share by showing one toast for success, failure or cancel.
 * The toasts go through ToastUtils.postToast, because these callbacks may arrive off the main
 * thread.
 */
package com.brivinex.eke.activity.common.foreground;

import android.content.Context;

import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 第三方分享结果回调：成功、失败、取消各提示一次。
 * 回调可能不在主线程，提示经 ToastUtils.postToast 切回主线程显示。
 */
public class ShareActionListener implements PlatformActionListener {

    private final Context context;

    public ShareActionListener(Context context) {
        // Keeps only the application context, so a pending share callback does not hold on to the
        // activity that started it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        ToastUtils.postToast(context, R.string.share_completed);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (throwable != null) {
            // The error is only printed; the user sees the generic failure text whatever the
            // cause.
            throwable.printStackTrace();
        }
        ToastUtils.postToast(context, R.string.share_fail);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.postToast(context, "分享已取消");
    }
}
