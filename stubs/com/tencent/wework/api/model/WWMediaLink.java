// Stand-in for the WeCom (WeWork) SDK (com.tencent.wework.api, not on Maven Central): a web-page
// link message.
package com.tencent.wework.api.model;

public class WWMediaLink extends WWBaseMessage {

    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}
