/*
 * Tinker entry application that enables all patch types, names GuideAppLike as the delegate and
 * the Tinker loader class, and turns load verification off.
 */
package com.brivinex.eke.activity.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class GuideApp extends TinkerApplication{

    public GuideApp() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.brivinex.eke.activity.app.GuideAppLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
