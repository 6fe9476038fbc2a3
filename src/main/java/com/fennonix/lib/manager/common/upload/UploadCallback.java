package com.fennonix.lib.manager.common.upload;

/**
 * 上传回调，第一个参数均为本地文件的绝对路径
 */
public interface UploadCallback {

    /**
     * 上传凭证为空或已失效(401)
     *
     * @param filePath 文件路径
     * @param localKey 上传使用的 key
     */
    void onUploadStart(String filePath, String localKey);


    /**
     * 上传成功
     *
     * @param filePath  文件路径
     * @param serverKey 服务端返回的 key
     * @param extra     服务端返回的 x:extra 扩展字段
     */
    void onSuccess(String filePath, String serverKey, String extra);


    /**
     * 上传失败
     *
     * @param filePath  文件路径
     * @param localKey  local key
     * @param errorInfo error info
     */
    void onFailure(String filePath, String localKey, String errorInfo);


    /**
     * 当前文件的当前进度
     *
     * @param filePath 文件路径
     * @param localKey local key
     * @param progress 进度(0-100)
     */
    void onProgress(String filePath, String localKey, int progress);
}
