// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): the name of the QZone share platform,
// passed to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public final class QZone {

    public static final String NAME = "QZone";

    private QZone() {
    }
}
