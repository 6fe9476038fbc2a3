package com.brivinex.eke.activity.common.util;

import com.fennonix.lib.manager.common.upload.QiniuUploader;

/**
 * Supplies the upload token endpoint for the Qiniu uploader.
 */
public class QiniuTokenApi extends QiniuUploader {

	@Override
	public String getTokenUrl() {
		return "https://mall.shop.example/qiniu/getUpToken.json";
	}
}
