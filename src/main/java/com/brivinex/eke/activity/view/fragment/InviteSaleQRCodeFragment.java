/*
 * Shows the current store's name and a QR code that encodes a store invite link carrying the store
 * id. Everything happens in initData from the stored SalesBean. No request is sent, and every HTTP
 * response event is simply consumed.
 */
package com.brivinex.eke.activity.view.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.google.zxing.WriterException;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 邀请服务顾问加入门店：显示本门店的二维码，新导购在“所属门店”页扫码后即可申请加入。
 */
public class InviteSaleQRCodeFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener {

    private ImageView qrCodeImageView;
    private TextView storeNameTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_qr_code;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        qrCodeImageView = (ImageView) findViewById(R.id.qr_code_image_view);
        storeNameTextView = (TextView) findViewById(R.id.store_name_text_view);
    }

    @Override
    protected void initData() {
        titleTextView.setText("邀请服务顾问");
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        Store store = salesBean == null ? null : salesBean.getStore();
        // Without a SalesBean or a store the page keeps only its title, with no name and no code.
        if (store == null) {
            return;
        }
        storeNameTextView.setText(store.getName());
        // The store id is the only variable part of the encoded text.
        String content = "https://mall.shop.example/sales/storeInvite.htm?storeId=" + store.getId();
        try {
            // The bitmap size comes from the qrcode_width dimension; if encoding throws
            // WriterException the trace is printed and the image stays empty.
            Bitmap bitmap = CommonUtils.createQrCodeBitmap(context, content, R.dimen.qrcode_width);
            qrCodeImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image_view) {
            goBack();
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return true;
    }
}
