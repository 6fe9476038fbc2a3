/*
 * Lets a file input in a web page open the system content picker and hands the picked file back to
 * the page. initLogic installs a chrome client that keeps the progress bar and title updating and,
 * on a file request, stores the page's callback in filePathCallback before launching the picker.
 * onActivityResult later answers that stored callback and clears it. The client is set before
 * super.initLogic, which loads the address, so the first page already uses it.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 可上传文件的网页（意见反馈、在线客服等）。extras：data 网址。
 * 网页中的文件选择框打开系统文件选择，选中的文件交回网页。
 */
public class UploadFileWebViewActivity extends WebViewActivity {

    private static final int REQUEST_CHOOSE_FILE = 1050;

    /**
     * Pending answer for the page; non-null only between a file request and its result, and
     * cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void initLogic() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                // A new request while one is still pending first answers the old callback with
                // null, so the earlier request on the page is not left waiting.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                try {
                    startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CHOOSE_FILE);
                } catch (Exception e) {
                    // If starting the chooser throws, the callback is dropped and false tells the
                    // WebView that no chooser was shown.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
        super.initLogic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && filePathCallback != null) {
            Uri[] result = null;
            // A cancelled pick or a result without a data URI yields null, which the page reads as
            // no file; otherwise only the single URI from getData is passed on.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return true;
    }
}
