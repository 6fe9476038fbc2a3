/*
 * Static helpers that build ShareSDK share parameters and hand them to the WeChat friends, WeChat
 * Moments, QQ or QZone platform, plus one helper that sends a link card through the WeWork API.
 * Each share method fills a fresh Platform.ShareParams with a share type (webpage or image), its
 * text fields and either an image URL or a Bitmap, looks the platform up by name, attaches the
 * caller's listener and calls share; the class keeps no state between calls. The URL-thumbnail
 * webpage shares to WeChat first pass the thumbnail through buildThumbUrl to request a resized CDN
 * image, and the QZone URL share passes it through normalizeUrl. The WeWork path reads its schema,
 * app id and agent id from preferences and stops with a toast when any is missing. The alias
 * methods at the end forward their arguments unchanged to these methods.
 */
package com.fennonix.lib.manager.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaLink;

import java.util.Locale;

/**
 * Every member is static, so callers use the class directly; share results come back only through
 * the PlatformActionListener passed in, except on the WeWork path, which takes no listener and
 * reports nothing back.
 */
public final class ShareHelper {

    // 七牛CDN域名
    public static final String CDN_HOST = "https://cdn.example";
    // 缩略图参数
    public static final String IMAGE_VIEW_PARAM = "?imageView2/1/w/%d/h/%d";

    public static String buildThumbUrl(String thumbUrl, int size) {
        if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.startsWith(CDN_HOST)) {
            // Skips URLs that already carry resize parameters, so passing a result of this method
            // back in does not append the query a second time.
            if (!thumbUrl.contains("?imageView")) {
                // Locale.US keeps the width and height digits ASCII whatever the device locale is.
                thumbUrl += String.format(Locale.US, IMAGE_VIEW_PARAM, size, size);
            }
        }
        return thumbUrl;
    }

    /**
     * 分享网页(微信好友)
     *
     * @param webpageUrl 网页链接
     * @param thumbUrl   缩略图(url)
     * @param title      标题
     * @param desc       描述
     * @param listener   回调
     */
    public static void shareWechatWebpage(String webpageUrl, String thumbUrl, String title, String desc,
                                          PlatformActionListener listener) {
        // 图片压缩
        thumbUrl = buildThumbUrl(thumbUrl, 196);

        // A new ShareParams per call means no field from an earlier share carries over into this
        // one.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Webpage type sends a link card built from title, text, url and the resized 196-pixel
        // thumbnail.
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setUrl(webpageUrl);
        shareParams.setText(desc);
        shareParams.setImageUrl(thumbUrl);

        // The platform is looked up by its registered name; the listener is attached before share
        // so the result of this share reaches it.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(微信好友)(使用Bitmap)
     *
     * @param webpageUrl 网页链接
     * @param title      标题
     * @param desc       描述
     * @param bitmap     图片
     * @param listener   回调
     */
    public static void shareWechatWebpageWithBitmap(String webpageUrl, Bitmap bitmap, String title, String desc, PlatformActionListener listener) {
        // Same link card as shareWechatWebpage, but the thumbnail comes from an in-memory Bitmap,
        // so no URL resize step applies.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setUrl(webpageUrl);
        shareParams.setText(desc);
        // setImageData takes the place of setImageUrl used by the URL variant.
        shareParams.setImageData(bitmap);

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(微信企业号)
     *
     * @param webpageUrl 网页链接
     * @param thumbUrl   缩略图(url)
     * @param title      标题
     * @param desc       描述
     * @param appPkg     appPkg
     * @param appName    appName
     * @param context    上下文
     */
    public static void shareWorkWeChatLink(String webpageUrl, String thumbUrl, String title, String desc, String appPkg,
                                           String appName, Context context) {
        // All three values must be present in preferences before anything is sent.
        String schema = PreferenceUtils.getString(context, "wx_company_schema");
        String appId = PreferenceUtils.getString(context, "wx_company_id");
        String agentId = PreferenceUtils.getString(context, "wx_company_agentId");

        // A null or zero-length value in any of the three shows a toast and returns before the
        // WeWork API is created, so the caller gets no other signal.
        if (schema == null || appId == null || agentId == null
                || schema.length() <= 0 || appId.length() <= 0 || agentId.length() <= 0) {
            ToastUtils.showToast(context, "企业微信相关配置不正确");
            return;
        }

        // The schema is registered on the API instance before sendMessage, which uses that
        // registration.
        IWWAPI iwwapi = WWAPIFactory.createWWAPI(context);
        iwwapi.registerApp(schema);

        WWMediaLink link = new WWMediaLink();
        // The thumbnail URL is passed as given; this path does not run buildThumbUrl.
        link.thumbUrl = thumbUrl;
        link.webpageUrl = webpageUrl;
        link.title = title;
        link.description = desc;
        link.appPkg = appPkg;
        link.appName = appName;
        // App id and agent id come from the preferences read above, not from the caller's
        // arguments.
        link.appId = appId;
        link.agentId = agentId;
        iwwapi.sendMessage(link);
    }

    /**
     * 分享图片(微信好友)
     *
     * @param title    标题
     * @param pics     图片地址
     * @param listener 回调
     */
    public static void shareWechatImage(String title, String pics,
                                        PlatformActionListener listener) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // An image share carries no url or text; the title goes in as the comment and pics is a
        // single image address.
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setComment(title);
        shareParams.setImageUrl(pics);

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享图片到微信朋友圈(分享图片)
     *
     * @param title    标题
     * @param pics     图片地址
     * @param listener 回调
     */
    public static void shareWechatMomentsImage(String title, String pics,
                                               PlatformActionListener listener) {
        // Identical to shareWechatImage except for the platform it is sent to.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setComment(title);
        shareParams.setImageUrl(pics);

        // Moments rather than the friends platform used by shareWechatImage.
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享图片(微信好友)(分享图片-Bitmap)
     *
     * @param bitmap   图片
     * @param listener 回调
     */
    public static void shareWechatBitmap(Bitmap bitmap,
                                         PlatformActionListener listener) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Only the Bitmap is set; no title or comment travels with this image.
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setImageData(bitmap);

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享图片(微信朋友圈)(分享图片-Bitmap)
     *
     * @param bitmap   图片
     * @param listener 回调
     */
    public static void shareWechatMomentsBitmap(Bitmap bitmap,
                                                PlatformActionListener listener) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setImageData(bitmap);

        // Same Bitmap image share as shareWechatBitmap, sent to Moments.
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(微信朋友圈)
     *
     * @param webpageUrl 网页链接
     * @param thumbUrl   缩略图(url)
     * @param title      标题
     * @param desc       描述
     * @param listener   回调
     */
    public static void shareWechatMomentsWebpage(String webpageUrl, String thumbUrl, String title, String desc,
                                                 PlatformActionListener listener) {
        // 图片压缩
        thumbUrl = buildThumbUrl(thumbUrl, 196);

        // Mirrors shareWechatWebpage, including the 196-pixel thumbnail resize, but targets
        // Moments.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setText(desc);
        shareParams.setUrl(webpageUrl);
        shareParams.setImageUrl(thumbUrl);

        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(微信朋友圈)(使用Bitmap)
     *
     * @param webpageUrl 网页链接
     * @param title      标题
     * @param desc       描述
     * @param bitmap     图片
     * @param listener   回调
     */
    public static void shareWechatMomentsWebpageWithBitmap(String webpageUrl, Bitmap bitmap, String title, String desc, PlatformActionListener listener) {
        // Bitmap form of the Moments link card; no resize step since no URL is involved.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setText(desc);
        shareParams.setUrl(webpageUrl);
        shareParams.setImageData(bitmap);

        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(QQ聊天)
     *
     * @param webpageUrl 网页链接
     * @param thumbUrl   缩略图(url)
     * @param title      标题
     * @param desc       描述
     * @param listener   回调
     */
    public static void shareQQWebpage(String webpageUrl, String thumbUrl, String title, String desc,
                                      PlatformActionListener listener) {
        // The QQ link card uses the thumbnail URL as given, without buildThumbUrl.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setText(desc);
        shareParams.setUrl(webpageUrl);
        // The same link is set both as url and as titleUrl.
        shareParams.setTitleUrl(webpageUrl);
        shareParams.setImageUrl(thumbUrl);

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(QQ聊天)(使用Bitmap)
     *
     * @param webpageUrl 网页链接
     * @param title      标题
     * @param desc       描述
     * @param bitmap     图片
     * @param listener   回调
     */
    public static void shareQQWebpageWithBitmap(String webpageUrl, Bitmap bitmap, String title, String desc, PlatformActionListener listener) {
        // Bitmap form of shareQQWebpage, with url and titleUrl likewise both set to webpageUrl.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setText(desc);
        shareParams.setUrl(webpageUrl);
        shareParams.setTitleUrl(webpageUrl);
        shareParams.setImageData(bitmap);

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享图片(QQ聊天)
     *
     * @param title    标题
     * @param image    图片地址
     * @param listener 回调
     */
    public static void shareQQImage(String title, String image,
                                    PlatformActionListener listener) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        // Like the WeChat image shares, the title travels as the comment.
        shareParams.setComment(title);
        shareParams.setImageUrl(image);

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(QQ空间)
     *
     * @param webpageUrl 网页链接
     * @param thumbUrl   缩略图
     * @param title      标题
     * @param desc       描述
     * @param listener   回调
     */
    public static void shareQZoneWebpage(String webpageUrl, String thumbUrl, String title, String desc,
                                         PlatformActionListener listener) {
        // The QZone link card sets only titleUrl for the link; setUrl is not called here.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setTitleUrl(webpageUrl);// 最外面打开的url
        shareParams.setText(desc);
        // The thumbnail goes through normalizeUrl rather than buildThumbUrl.
        shareParams.setImageUrl(normalizeUrl(thumbUrl));

        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * 分享网页(QQ空间)(使用Bitmap)
     *
     * @param webpageUrl 网页链接
     * @param title      标题
     * @param desc       描述
     * @param bitmap     图片
     * @param listener   回调
     */
    public static void shareQZoneWebpageWithBitmap(String webpageUrl, Bitmap bitmap, String title, String desc, PlatformActionListener listener) {
        // Bitmap form of shareQZoneWebpage; the link is again carried only by titleUrl.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setTitleUrl(webpageUrl);// 最外面打开的url
        shareParams.setText(desc);
        shareParams.setImageData(bitmap);

        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * Collapses doubled slashes in the path of an http URL while keeping its scheme.
     */
    public static String normalizeUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
            url = "http://" + url.replace("http://", "").replace("//", "/");
        }
        return url;
    }

    /**
     * 分享图片(QQ空间)
     *
     * @param title    标题
     * @param image    图片地址
     * @param listener 回调
     */
    public static void shareQZoneImage(String title, String image,
                                       PlatformActionListener listener) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // QZone image share, with the title sent as the comment.
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setComment(title);
        shareParams.setImageUrl(image);

        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    // ****************************************** Aliases used by callers ********************************************//
    // Share menus list the platforms in a fixed order: WeChat friends, WeChat Moments, QQ, QZone.

    /** 分享网页(微信好友) */
    public static void shareToWechat(String webpageUrl, String thumbUrl, String title, String desc,
                                     PlatformActionListener listener) {
        // Forwards unchanged to shareWechatWebpage, so the thumbnail resize applies here too.
        shareWechatWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /**
     * Second name for the same forward; it and shareToWeChatFriend behave exactly like
     * shareToWechat.
     */
    public static void shareToWechatFriends(String webpageUrl, String thumbUrl, String title, String desc,
                                            PlatformActionListener listener) {
        shareWechatWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /**
     * Changing shareWechatWebpage changes this alias and the two above it together.
     */
    public static void shareToWeChatFriend(String webpageUrl, String thumbUrl, String title, String desc,
                                           PlatformActionListener listener) {
        shareWechatWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /** 分享网页(微信朋友圈) */
    public static void shareToWechatMoments(String webpageUrl, String thumbUrl, String title, String desc,
                                            PlatformActionListener listener) {
        shareWechatMomentsWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /**
     * Same forward as shareToWechatMoments under a different spelling.
     */
    public static void shareToWeChatMoments(String webpageUrl, String thumbUrl, String title, String desc,
                                            PlatformActionListener listener) {
        shareWechatMomentsWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /** 分享网页(QQ聊天) */
    public static void shareToQQ(String webpageUrl, String thumbUrl, String title, String desc,
                                 PlatformActionListener listener) {
        // Forwards to shareQQWebpage, so the thumbnail is not resized.
        shareQQWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /** 分享网页(QQ空间) */
    public static void shareToQZone(String webpageUrl, String thumbUrl, String title, String desc,
                                    PlatformActionListener listener) {
        // Forwards to shareQZoneWebpage, so the thumbnail goes through normalizeUrl.
        shareQZoneWebpage(webpageUrl, thumbUrl, title, desc, listener);
    }

    /** 分享网页(企业微信) */
    public static void shareToWeWork(String webpageUrl, String thumbUrl, String title, String desc, String appPkg,
                                     String appName, Context context) {
        // Forwards all seven arguments to shareWorkWeChatLink, including the preference checks and
        // toast.
        shareWorkWeChatLink(webpageUrl, thumbUrl, title, desc, appPkg, appName, context);
    }

    /**
     * Same forward as shareToWeWork under another name.
     */
    public static void shareToWeChatBusiness(String webpageUrl, String thumbUrl, String title, String desc, String appPkg,
                                             String appName, Context context) {
        shareWorkWeChatLink(webpageUrl, thumbUrl, title, desc, appPkg, appName, context);
    }

}
