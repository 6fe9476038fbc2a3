// Stand-in for the WeCom (WeWork) SDK (com.tencent.wework.api, not on Maven Central): base of the
// messages sent to the WeCom app.
package com.tencent.wework.api.model;

public abstract class WWBaseMessage {

    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
