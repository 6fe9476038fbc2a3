// Stand-in for ShareSDK (cn.sharesdk.framework, not on Maven Central): a share target (WeChat,
// Moments, QQ, QZone). The client apps and the Mob service cannot be reached here, so share()
// sends nothing and answers through the listener it was handed: onError(platform, ACTION_SHARE,
// ...) on the main thread, as a failed share would.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        // With no listener set, this stub returns without doing anything, whereas the real
        // ShareSDK still carries out the share and just reports to nobody.
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHARE,
                        new IllegalStateException("share to " + name + " is not available"));
            }
        });
    }

    /** What to share. */
    public static class ShareParams {

        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;
        private Bitmap imageData;
        private String comment;

        public ShareParams() {
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getComment() {
            return comment;
        }
    }
}
