// Stand-in for the WeCom (WeWork) SDK (com.tencent.wework.api, not on Maven Central): the WeCom
// app is not installed here, so the handle registers nothing and sends nothing (both answer
// false).
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.WWBaseMessage;

public final class WWAPIFactory {

    private WWAPIFactory() {
    }

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return false;
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                return false;
            }
        };
    }
}
