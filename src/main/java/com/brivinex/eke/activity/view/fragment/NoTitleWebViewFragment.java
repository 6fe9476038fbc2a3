/*
 * Web page fragment that hides its action bar and sets the login cookie before loading a URL taken
 * from its arguments.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.view.wbcontainer.WebViewFragment;
import com.cyvemex.activity.R;

public class NoTitleWebViewFragment extends WebViewFragment<GuideAppLike> {
    /**
     * Argument key shared by newInstance and onAttach.
     */
    private static final String ARG_URL = "load_url";
    private String url;

    public static NoTitleWebViewFragment newInstance(String url) {
        final NoTitleWebViewFragment fragment = new NoTitleWebViewFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_URL)) {
            // url stays null when the arguments lack the key, and then nothing is loaded.
            url = args.getString(ARG_URL);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        View view = rootView.findViewById(R.id.actionbar);
        if (view != null)
            view.setVisibility(View.GONE);
        // The cookie is set before loadUrl, and a null token skips it. appLike and its login bean
        // must exist, since neither is null-checked.
        GuideAppLike appLike = (GuideAppLike) TinkerManager.getApplicationLike();
        if (appLike.getLoginBean().getToken() != null) {
            CommonUtils.setLoginCookie(context, appLike.getLoginBean().getToken());
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
