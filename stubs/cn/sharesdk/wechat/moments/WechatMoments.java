// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): the name of the WechatMoments share platform,
// passed to ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
