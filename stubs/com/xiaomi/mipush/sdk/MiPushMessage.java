// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not on Maven Central): a push message
// (Serializable, it travels in an Intent extra) with its content text.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
