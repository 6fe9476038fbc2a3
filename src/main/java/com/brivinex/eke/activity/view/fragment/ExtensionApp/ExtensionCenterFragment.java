/*
 * Promotion page that fetches the account's download QR code URLs and shows one pager page per
 * URL. initData sends GET_EXTENSION_QR_CODE. The response handler collects whichever of the
 * Android and iOS URLs are present into qrCodeUrls, and only then builds the adapter, so
 * setupViewPager runs only after a successful response. The extension text opens a fixed companion
 * app if it is installed, or its store listing otherwise.
 */
package com.brivinex.eke.activity.view.fragment.ExtensionApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ExtensionPagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtensionCenterFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {
    private TextView extensionAppText, titleText;
    private ImageView backImageView;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;
    /**
     * Rebuilt on every successful response. It holds the Android URL first, then the iOS one, and
     * skips any that are absent.
     */
    private ArrayList<String> qrCodeUrls;
    private ExtensionPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_extension_center;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initView(LayoutInflater inflater) {
        extensionAppText = (TextView) findView(R.id.extension_app);
        titleText = (TextView) findView(R.id.title_text_view);
        backImageView = (ImageView) findView(R.id.back_image_view);
        // The pager uses the id qr_code_image in the layout.
        viewPager = (ViewPager) findView(R.id.qr_code_image);
        slidingTabs = (SlidingTabLayout) findView(R.id.sliding_tabs);

        backImageView.setOnClickListener(this);
        extensionAppText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleText.setText("童悦推广");
        loadQrCode();
    }

    private void loadQrCode() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, UserHttpAction.GET_EXTENSION_QR_CODE);
    }

    /**
     * A new adapter is set on each call, so a repeated response rebuilds the pages instead of
     * appending to them. Tabs show only for two or more URLs: with just the Android URL there is
     * one page and no tab strip.
     */
    private void setupViewPager() {
        pagerAdapter = new ExtensionPagerAdapter(getChildFragmentManager(), qrCodeUrls);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);
        if (qrCodeUrls.isEmpty() || qrCodeUrls.size() < 2) {
            slidingTabs.setVisibility(View.GONE);
        } else {
            slidingTabs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Messages the base class consumes are skipped, and true is returned in every case.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (message.actionEnum.equals(UserHttpAction.GET_EXTENSION_QR_CODE)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    // Absent keys give a shorter list; with neither key present, the pager has no
                    // pages.
                    qrCodeUrls = new ArrayList<>();
                    if (jsonObject.getString("promotionCodeUrlAndroid") != null) {
                        qrCodeUrls.add(jsonObject.getString("promotionCodeUrlAndroid"));
                    }
                    if (jsonObject.getString("promotionCodeUrlIos") != null) {
                        qrCodeUrls.add(jsonObject.getString("promotionCodeUrlIos"));
                    }
                    setupViewPager();
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.extension_app:
                openExtensionApp(context);
                break;
            default:
                break;
        }
    }

    private void openExtensionApp(Context context) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leaves packageInfo null and selects the store branch.
            packageInfo = context.getPackageManager().getPackageInfo("com.haiyoumei.app", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            // The market: URI is wrapped in a chooser so the user picks which store app opens it.
            Uri uri = Uri.parse("market://details?id=" + "com.haiyoumei.app");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.context.startActivity(Intent.createChooser(intent, "打开"));
        } else {
            // An installed app is opened through its own URI-scheme deep link.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("haiyoumei://app.main");
            intent.setData(url);
            startActivity(intent);
        }
    }

    @Override
    public void goBack() {
        closePage();
    }
}
