/*
 * Uploads a local file to Qiniu storage under a generated key, first fetching and caching upload
 * tokens from a server when needed, and reports the outcome through UploadCallback. uploadFilePath
 * turns a path into a File and calls uploadFile; uploadFile checks the age of the cached token in
 * preferences, and when it is missing or older than an hour calls requestTokenThenUpload, which
 * POSTs to the subclass-supplied getTokenUrl, stores the new tokens through parseAndSaveToken and
 * calls uploadFile again. The UploadManager is created lazily and reused by later uploads on the
 * same instance. Subclasses supply only the token URL.
 */
package com.fennonix.lib.manager.common.upload;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.http.RequestManager;
import com.fennonix.lib.manager.model.vo.BaseUser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class QiniuUploader {
    private static final String TAG = "QiniuUploader";

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), measured from the time saved under
     * last_token_update.
     */
    private static final int TOKEN_VALID_MS = 60 * 60 * 1000;

    /**
     * Created on the first uploadFile call and reused afterwards by the same instance.
     */
    private UploadManager uploadManager;

    /**
     * @param context  上下文
     * @param type     文件类型
     * @param filePath 文件路径
     * @param callback 回调
     */
    public void uploadFilePath(final Context context, final int type, final String filePath, final UploadCallback callback, final String extra) {
        // A null or empty path returns without any callback.
        if (TextUtils.isEmpty(filePath))
            return;

        uploadFile(context, type, new File(filePath), callback, extra);
    }

    /**
     * @param context  上下文
     * @param type     文件类型
     * @param file     文件对象
     * @param callback 回调
     */
    public void uploadFile(final Context context, final int type, final File file, final UploadCallback callback, final String extra) {
        // A null or nonexistent file also returns without any callback.
        if (file == null || !file.exists())
            return;

        LogUtils.log(TAG, "uploadFile : " + file.getAbsolutePath() + ", extra : " + extra);

        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }

        // 类型 3 为用户日志，key 带 "userlog_" 前缀
        final String key;
        // The timestamp in the digest input gives repeat uploads of one file different keys; with
        // type 3 and extra "u1" the key is "userlog_u1_" followed by the hex digest, and a null
        // extra becomes the text "null" through string concatenation.
        if (type == 3) {
            key = "userlog_" + extra + "_" + DigestUtils.hexDigest(System.currentTimeMillis() + file.getAbsolutePath());
        } else {
            key = DigestUtils.hexDigest(System.currentTimeMillis() + file.getAbsolutePath());
        }

        long lastTokenUpdate = PreferenceUtils.getLong(context, "last_token_update");
        // If the stored time is 0, or more than 3,600,000 ms old (saved at t, now t + 3,600,001),
        // control goes to the token request, which calls uploadFile again once a token is saved; a
        // new key is generated on that second pass.
        if (lastTokenUpdate == 0 || System.currentTimeMillis() - lastTokenUpdate > TOKEN_VALID_MS) {
            requestTokenThenUpload(context, type, file, callback, extra);
            return;
        }

        // 类型 0 和 3 使用图片凭证，类型 1 使用音频凭证
        String token = "";
        // Types other than 0, 1 and 3 leave the token empty and so end in onUploadStart below.
        if (type == 0 || type == 3) {
            token = PreferenceUtils.getString(context, "image_token");
        } else if (type == 1) {
            token = PreferenceUtils.getString(context, "audio_token");
        }

        // With no token, nothing is uploaded; onUploadStart receives the path and the generated
        // key.
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onUploadStart(file.getAbsolutePath(), key);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            // 上传回调参数
            if (extra != null) {
                // The x: prefix marks a custom variable that the server echoes in its response,
                // where it is read back as extra on success.
                map.put("x:extra", extra); // 提供给业务端使用的扩展字段
            }
            // The cancellation signal always answers false, so an upload started here runs to
            // completion or error.
            UploadOptions uploadOptions = new UploadOptions(map, null, false, new UpProgressHandler() {
                public void progress(String localKey, double percent) {
                    if (callback != null) {
                        // Percent arrives as 0.0 to 1.0 and is scaled to 0 to 100; for example
                        // 0.456 becomes 46.
                        callback.onProgress(file.getAbsolutePath(), localKey, (int) Math.round(percent * 100));
                    }
                }
            }, new UpCancellationSignal() {
                public boolean isCancelled() {
                    return false;
                }
            });
            // The completion handler picks one of three outcomes: success, 401, or another
            // failure.
            uploadManager.put(file, key, token, new UpCompletionHandler() {
                public void complete(String localKey, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        try {
                            // If the response has no "key", getString throws and the catch only
                            // prints it, so no callback runs for that upload.
                            String key = response.getString("key");
                            String extra = response.optString("x:extra");
                            if (callback != null) {
                                callback.onSuccess(file.getAbsolutePath(), key, extra);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (info.statusCode == AppConstants.ErrorCode.UNAUTHORIZED) {
                        if (callback != null) {
                            callback.onUploadStart(file.getAbsolutePath(), key);
                        }
                    } else {
                        if (callback != null) {
                            // Any other status passes the SDK's error text to onFailure.
                            callback.onFailure(file.getAbsolutePath(), localKey, info.error);
                        }
                    }
                }
            }, uploadOptions);
        }
    }

    /**
     * Fetches fresh tokens, then restarts the whole uploadFile flow so it reads the newly cached
     * token and timestamp.
     */
    private void requestTokenThenUpload(final Context context, final int type, final File file, final UploadCallback callback, final String extra) {
        RequestManager requestManager = RequestManager.getInstance(context);
        StringRequest request = new StringRequest(StringRequest.Method.POST, getTokenUrl(),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        LogUtils.log(TAG, "requestWithHttp-onResponse");
                        // A non-empty return means the tokens and timestamp were saved, so the
                        // second uploadFile call skips this refresh.
                        String token = parseAndSaveToken(context, response);
                        if (!TextUtils.isEmpty(token)) {
                            uploadFile(context, type, file, callback, extra);
                        } else {
                            if (callback != null) {
                                // A response without a usable token ends in onFailure with empty
                                // key and error text.
                                callback.onFailure(file.getAbsolutePath(), "", "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.log(TAG, "requestWithHttp-onErrorResponse: " + volleyError.toString());
                if (callback != null) {
                    callback.onFailure(file.getAbsolutePath(), "", volleyError.toString());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The signed-in user's token is sent as the form field "token"; with no stored
                // user the body is empty.
                BaseUser user = PreferenceUtils.getUser(context);
                Map<String, String> params = new HashMap<String, String>();
                if (user != null) {
                    params.put("token", user.getToken());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // Ten-second timeout with one retry on failure, using Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, // 10s
                1, // retry once again if failed
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestManager.addToRequestQueue(request);
    }

    /**
     * For a response like {"status":"0","uptoken":"A","audioUptoken":"B"} it stores A as
     * image_token, B as audio_token and the current time, then returns A; a missing or non-"0"
     * status, an empty uptoken or unparseable JSON stores nothing and returns "".
     */
    private String parseAndSaveToken(final Context context, String response) {
        String uptoken = "";
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("status") && "0".equals(obj.optString("status"))) {
                uptoken = obj.optString("uptoken");
                if (!TextUtils.isEmpty(uptoken)) {
                    PreferenceUtils.putString(context, "image_token", uptoken);
                    // optString yields "" when audioUptoken is absent, so type-1 uploads would
                    // then take the empty-token path.
                    PreferenceUtils.putString(context, "audio_token", obj.optString("audioUptoken"));
                    PreferenceUtils.putLong(context, "last_token_update", System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uptoken;
    }

    /**
     * Subclasses return the URL that requestTokenThenUpload POSTs to for new upload tokens.
     */
    public abstract String getTokenUrl();
}
