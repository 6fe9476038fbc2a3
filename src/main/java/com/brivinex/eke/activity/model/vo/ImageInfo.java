/*
 * Serializable description of one image held in public string fields: path, description, capture
 * time and address. Only url has accessors. toString prints all four fields, showing "null" for
 * unset ones.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    /**
     * Fixed stream version id shared by subclasses' parent state; changing it breaks
     * deserialization of stored instances.
     */
    private static final long serialVersionUID = -8484289712843128910L;
    public String url;// 文件物理路径, 也是缓存图片百分比的ID
    public String desc;// 描述
    public String time;// 图片EXIF的拍摄时间
    public String address;// 图片的地址信息

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ImageInfo [url=" + url + ", desc=" + desc + ", time=" + time + ", address=" + address + "]";
    }

}
