// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): the name of the QQ share platform,
// passed to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public final class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }
}
