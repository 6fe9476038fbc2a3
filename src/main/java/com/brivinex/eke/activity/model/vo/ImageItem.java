package com.brivinex.eke.activity.model.vo;

/**
 * Adds grouping, a score and an upload stage on top of ImageInfo.
 */
public class ImageItem extends ImageInfo {

    private static final long serialVersionUID = 3193831589296590336L;
    public String id;
    public String groupId;
    public String groupName;
    public int score;
    /**
     * Holds one stage code, not a bit mask; 5 and 6 are not listed.
     */
    public int status;// 0:表示服务器上的图片 1:压缩jpeg 2:已生成缩略图 3:文件已上传阿里云 4:已上传CDN 7:已更新缓存
    public String compressPath;//压缩后的文件路径
    public String thumbnailPath;//缩略图路径
}
