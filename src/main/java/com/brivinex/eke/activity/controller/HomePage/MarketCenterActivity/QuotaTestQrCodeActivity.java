/*
 * Builds a QR code from a fixed web address that carries the current sales id and store id. The
 * code is shown next to the store name. The screen sends no requests and reacts only to the back
 * button.
 */
package com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.google.zxing.WriterException;
import com.cyvemex.activity.R;

/**
 * 额度测试二维码：顾客扫码进入本导购的贷款额度测试页，测试结果出现在额度测试列表中。
 */
public class QuotaTestQrCodeActivity extends BaseTitleActivity<GuideAppLike> {

    private ImageView qrCodeImageView;
    private TextView storeNameTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_qr_code;
    }

    @Override
    protected void initView() {
        qrCodeImageView = (ImageView) findViewById(R.id.qr_code_image_view);
        storeNameTextView = (TextView) findViewById(R.id.store_name_text_view);
    }

    @Override
    protected void initData() {
        titleTextView.setText("额度测试二维码");
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        // Stays 0 when the cached SalesBean or its store is missing. The code is then still built
        // with storeId=0, and the store name keeps its layout default.
        long storeId = 0;
        if (salesBean != null && salesBean.getStore() != null) {
            storeId = salesBean.getStore().getId();
            storeNameTextView.setText(salesBean.getStore().getName());
        }
        // Both ids are appended as query parameters; sales 7 and store 12 give
        // ...?salesId=7&storeId=12.
        String content = "https://mall.shop.example/sales/applicationLimitTest.htm?salesId="
                + CommonUtils.getSalesId(mContext) + "&storeId=" + storeId;
        try {
            // The bitmap size comes from R.dimen.qrcode_width. If encoding throws WriterException,
            // the stack trace is printed and no new bitmap is set.
            qrCodeImageView.setImageBitmap(CommonUtils.createQrCodeBitmap(mContext, content, R.dimen.qrcode_width));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image_view) {
            finish();
        }
    }
}
