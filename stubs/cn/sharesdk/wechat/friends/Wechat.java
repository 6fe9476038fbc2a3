// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): the name of the Wechat share platform,
// passed to ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
