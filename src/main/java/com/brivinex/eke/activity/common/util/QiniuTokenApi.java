/*
 * Extends the shared uploader with the endpoint for its upload token and adds overloads that
 * forward to the inherited upload methods with their arguments unchanged.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;

import com.fennonix.lib.manager.common.upload.QiniuUploader;
import com.fennonix.lib.manager.common.upload.UploadCallback;

import java.io.File;

public class QiniuTokenApi extends QiniuUploader {

	@Override
	public String getTokenUrl() {
		// Overrides the base class hook with a fixed absolute endpoint.
		return "https://mall.shop.example/qiniu/getUpToken.json";
	}

	/**
	 * 上传本地文件（路径）
	 */
	public void upload(Context context, int type, String filePath, UploadCallback callback, String extra) {
		uploadFilePath(context, type, filePath, callback, extra);
	}

	public void upload(Context context, int type, File file, UploadCallback callback, String extra) {
		uploadFile(context, type, file, callback, extra);
	}

	public void uploadFile(Context context, int type, String filePath, UploadCallback callback, String extra) {
		uploadFilePath(context, type, filePath, callback, extra);
	}

	/**
	 * Same call as the path-based upload; nothing here checks that the file is an image.
	 */
	public void uploadImage(Context context, int type, String filePath, UploadCallback callback, String extra) {
		uploadFilePath(context, type, filePath, callback, extra);
	}
}
