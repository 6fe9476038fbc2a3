/*
 * Stand-in for Qiniu's UploadManager (com.qiniu:qiniu-android-sdk 7.3.15), whose upload hosts can't be reached here.
 * The served SDK stays on the class path for the rest (UploadOptions, ResponseInfo, UpToken, UpCompletionHandler);
 * this class shadows its UploadManager with the form upload the app uses (QiniuUploader): the file, its key, the
 * upload token and the options' "x:" variables go to Qiniu's upload host, which the fennonix.server setting points
 * at this machine like the app's other hosts (HttpConfig); the backend stand-in keeps the file and answers its key
 * and hash. The file travels Base64-encoded in a form body (the backend stand-in reads forms) instead of multipart.
 * As in the SDK, the upload runs off the main thread and the completion handler is called on the main thread.
 */
package com.qiniu.android.storage;

import android.util.Base64;

import com.fennonix.lib.manager.HttpConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.utils.AsyncRun;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class UploadManager {

    private static final String UPLOAD_HOST = "https://upload.qiniup.com/";

    public UploadManager() {
    }

    public void put(final File file, final String key, final String token, final UpCompletionHandler completionHandler,
                    final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo info = upload(file, key, token, options != null ? options : UploadOptions.defaultOptions());
                AsyncRun.runInMain(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, info.response);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private static ResponseInfo upload(File file, String key, String token, UploadOptions options) {
        long start = System.currentTimeMillis();
        UpToken upToken = UpToken.parse(token);
        URL url = null;
        int sent = 0;
        try {
            url = new URL(HttpConfig.resolveUrl(UPLOAD_HOST));
            StringBuilder form = new StringBuilder();
            field(form, "token", token);
            if (key != null) {
                field(form, "key", key);
            }
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                field(form, param.getKey(), param.getValue());
            }
            field(form, "file", Base64.encodeToString(read(new FileInputStream(file)), Base64.NO_WRAP));
            byte[] body = form.toString().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            sent = body.length;
            if (options.progressHandler != null) {
                options.progressHandler.progress(key, 1.0);
            }
            int status = connection.getResponseCode();
            JSONObject json = new JSONObject(new String(read(status < 400 ? connection.getInputStream()
                    : connection.getErrorStream()), "UTF-8"));
            String error = null;
            // a refused upload comes back in the backend stand-in's envelope: its status is the HTTP status Qiniu gives
            if (json.has("status") && !"0".equals(json.optString("status"))) {
                status = json.optInt("status", 400);
                error = json.optString("errmsg");
                json = null;
            }
            return ResponseInfo.create(json, status, null, null, null, url.getHost(), url.getPath(), url.getHost(),
                    url.getPort(), System.currentTimeMillis() - start, sent, error, upToken, file.length());
        } catch (Exception e) {
            return ResponseInfo.create(null, ResponseInfo.NetworkError, null, null, null,
                    url == null ? "" : url.getHost(), url == null ? "" : url.getPath(), "", url == null ? -1 : url.getPort(),
                    System.currentTimeMillis() - start, sent, e.toString(), upToken, file.length());
        }
    }

    private static void field(StringBuilder form, String name, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
