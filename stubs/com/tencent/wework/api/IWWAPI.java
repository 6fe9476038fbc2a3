// Stand-in for the WeCom (WeWork) SDK (com.tencent.wework.api, not on Maven Central): the handle
// that talks to the WeCom app.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {

    boolean registerApp(String schema);

    boolean sendMessage(WWBaseMessage message);
}
