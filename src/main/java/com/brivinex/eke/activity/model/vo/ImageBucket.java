/*
 * Groups a list of images under one bucket name with a count and a 0/1 selection status.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public int status = 0;//0:未选中 1：选中状态
    public String bucketName;
    public List<ImageItem> imageList;
}
