/*
 * Keeps one shared in-memory list of the device's external images from MediaStore and groups them
 * into albums. The first call to getImages or getBuckets registers a ContentObserver, and each
 * getter loads lazily. loadImages reads thumbnail paths, then queries images newest first. It
 * keeps only existing files with an image extension and fills both a flat list and a map of
 * buckets keyed by bucket id. The observer only marks the data stale, so the next getter call
 * reloads it. The getters return the cache's own list and map, which a reload clears and refills.
 */
package com.brivinex.eke.activity.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brivinex.eke.activity.model.vo.ImageBucket;
import com.brivinex.eke.activity.model.vo.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageCache {
    private static ImageCache instance;
    private android.content.ContentResolver resolver;
    private ImageCache.ImageObserver observer;
    private Context context;
    /**
     * True while loadImages runs, so a second call meanwhile returns without loading.
     */
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * Image id as text mapped to its thumbnail file path; cleared and refilled before each image
     * query.
     */
    private HashMap<String, String> thumbnailPaths = new HashMap();
    private List<ImageItem> imageItems = new ArrayList();
    /**
     * Insertion order puts the all-images entry under key "0" first, then albums in the order
     * their newest image appears.
     */
    private LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap();

    /**
     * Keeps the application context and its resolver rather than the caller's context.
     */
    private ImageCache(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            this.resolver = this.context.getContentResolver();
        }

    }

    /**
     * The first caller's context builds the single instance; later contexts are ignored.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }

        return instance;
    }

    /**
     * Cached items get status 0 before being returned; after a reload the items are new objects.
     */
    public List<ImageItem> getImages() {
        if (this.observer == null) {
            // With a null handler, onChange is delivered on a binder thread. notifyForDescendants
            // is false, so only changes reported for this exact URI count.
            this.observer = new ImageCache.ImageObserver(null);
            this.resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.observer);
        }

        if (this.loaded) {
            Iterator<ImageItem> iterator = this.imageItems.iterator();

            while (iterator.hasNext()) {
                ImageItem item = iterator.next();
                item.status = 0;
            }

            return this.imageItems;
        } else {
            this.loadImages();
            return this.imageItems;
        }
    }

    /**
     * Unlike getImages, leaves the items' status as it is.
     */
    public LinkedHashMap<String, ImageBucket> getBuckets() {
        if (this.observer == null) {
            this.observer = new ImageCache.ImageObserver(null);
            this.resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.observer);
        }

        if (this.loaded) {
            return this.bucketMap;
        } else {
            this.loadImages();
            return this.bucketMap;
        }
    }

    private void loadThumbnails() {
        String[] projection = new String[]{"_id", "image_id", "_data"};
        Cursor cursor = this.resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        this.readThumbnails(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Later rows with the same image id overwrite earlier ones.
     */
    private void readThumbnails(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int imageIdColumn = cursor.getColumnIndex("image_id");
            int dataColumn = cursor.getColumnIndex("_data");

            do {
                int imageId = cursor.getInt(imageIdColumn);
                String path = cursor.getString(dataColumn);
                this.thumbnailPaths.put("" + imageId, path);
            } while (cursor.moveToNext());

        }
    }

    /**
     * Accepts only all-lowercase or all-uppercase extensions, so "a.Jpg" fails, and the file must
     * exist on disk.
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return ((path.endsWith(".jpg") || path.endsWith(".JPG") || path.endsWith(".jpeg") || path.endsWith(".JPEG") || path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".bmp") || path.endsWith(".BMP")) && (new File(path)).exists());
        }
    }

    private void loadImages() {
        if (!this.loading) {
            this.loading = true;

            try {
                this.thumbnailPaths.clear();
                this.loadThumbnails();
                String[] projection = new String[]{"_id", "_data", "bucket_id", "bucket_display_name"};
                Cursor cursor = this.resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC ");
                // If the query returns null or no rows, the previous list and buckets remain, yet
                // the cache is still marked loaded.
                if (cursor != null && cursor.moveToFirst()) {
                    this.bucketMap.clear();
                    this.imageItems.clear();
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    int bucketNameColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
                    int bucketIdColumn = cursor.getColumnIndexOrThrow("bucket_id");
                    ImageBucket allBucket = new ImageBucket();
                    allBucket.bucketName = "所有图片";
                    allBucket.status = 1;
                    // Key "0" is the all-images bucket with status 1; its list is attached after
                    // the loop.
                    this.bucketMap.put("0", allBucket);

                    do {
                        String id = cursor.getString(idColumn);
                        String path = cursor.getString(dataColumn);
                        String bucketName = cursor.getString(bucketNameColumn);
                        String bucketId = cursor.getString(bucketIdColumn);
                        if (isImageFile(path)) {
                            ImageItem item = new ImageItem();
                            item.id = id;
                            item.url = path;
                            item.thumbnailPath = this.thumbnailPaths.get(id);
                            // Uses the full image when no thumbnail is recorded or the thumbnail
                            // file is missing.
                            if (TextUtils.isEmpty(item.thumbnailPath) || !isImageFile(item.thumbnailPath)) {
                                item.thumbnailPath = path;
                            }

                            ImageBucket bucket = this.bucketMap.get(bucketId);
                            if (bucket == null) {
                                bucket = new ImageBucket();
                                this.bucketMap.put(bucketId, bucket);
                                bucket.imageList = new ArrayList();
                                bucket.bucketName = bucketName;
                                bucket.count = 0;
                            }

                            bucket.imageList.add(item);
                            ++bucket.count;
                            this.imageItems.add(item);
                        }
                    } while (cursor.moveToNext());

                    allBucket = this.bucketMap.get("0");
                    if (allBucket != null) {
                        // The all bucket shares the imageItems object, so the next reload's clear
                        // also empties it.
                        allBucket.imageList = this.imageItems;
                    }
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } finally {
                // loaded turns true even if loading throws, so nothing reloads until the observer
                // fires.
                this.loading = false;
                this.loaded = true;
            }

        }
    }

    /**
     * The next getter call registers a new observer.
     */
    public void unregisterObserver() {
        if (this.resolver != null && this.observer != null) {
            this.resolver.unregisterContentObserver(this.observer);
            this.observer = null;
        }

    }

    class ImageObserver extends ContentObserver {
        public ImageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only flags the data as stale; reloading waits for the next getImages or getBuckets
            // call.
            ImageCache.this.loaded = false;
        }
    }
}
