/*
 * Shows an invite link as a QR code next to an editable message, and shares a snapshot of that
 * panel. initData reads the link and display name from the fragment arguments under "data" and
 * "name", the same keys the invite screen puts in its intent, and initializes the share SDK.
 * initListeners restores the saved message and draws the QR code after a delay. Tapping the
 * title's right text saves the message, captures bannerLayout into shareBitmap and opens a grid
 * dialog, whose item listener sends that bitmap.
 */
package com.brivinex.eke.activity.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.google.zxing.WriterException;
import com.mob.MobSDK;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 邀请注册分享(朋友和代理)
 */
public class InviteRegisterShareFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    private String shareUrl;
    private RelativeLayout bannerLayout;
    private ImageView qrCodeImageView;
    private ImageView editImageView;
    /**
     * Used only when no saved message exists, to build the default text.
     */
    private String userName;// 用户名称-用用于初始化分享内容
    private EditText contentEditText;
    /**
     * Prefixes the preferences key, so each sales id keeps its own saved message.
     */
    private long userId;
    private TextView lengthTextView;
    private PlatformActionListener shareListener = null;
    private DialogPlus shareDialog;
    /**
     * Positions 0 and 1 of the share grid send shareBitmap through ShareHelper's two bitmap share
     * methods with shareListener; any other position only closes the dialog.
     */
    private OnItemClickListener dialogItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            switch (position) {
                case 0:
                    ShareHelper.shareWechatBitmap(shareBitmap, shareListener);
                    break;
                case 1:
                    ShareHelper.shareWechatMomentsBitmap(shareBitmap, shareListener);
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
    };
    /**
     * Snapshot taken from bannerLayout's drawing cache in onClick just before the dialog opens;
     * dialogItemListener reads it.
     */
    private Bitmap shareBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_register_show;
    }

    @Override
    protected void initData() {
        // 分享链接
        Bundle arguments = getArguments();
        shareUrl = arguments.getString("data");
        userName = arguments.getString("name");

        // Keeps the keyboard hidden when the screen opens and lets the window resize when it does
        // appear.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        userId = CommonUtils.getSalesId(context);

        // The share SDK is initialized before the share listener used by dialogItemListener is
        // created.
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        shareListener = new ShareActionListener(context);
    }

    @Override
    protected void initViews() {
        bannerLayout = findView(R.id.banner_layout);
        qrCodeImageView = findView(R.id.qr_code_image_view);
        editImageView = findView(R.id.edit_content_image_view);
        contentEditText = findView(R.id.invite_content_edit_text);
        lengthTextView = findView(R.id.content_length_text_view);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("邀请加入");
        rightTextView.setText("分享");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);

        editImageView.setOnClickListener(this);

        // The saved message is looked up under the id-prefixed key: for example, id 42 gives
        // "42invite_register_content". An empty or missing value falls back to a default sentence
        // built from userName.
        String content = PreferenceUtils.getString(context, userId
                + "invite_register_content");
        if (TextUtils.isEmpty(content)) {
            content = "我是" + userName + "，我为悦享代言，诚挚邀请您开启新零售——悦享";
            contentEditText.setText(content);
        } else {
            contentEditText.setText(content);
        }

        // 监测文字输入长度
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当前输入框中的字数
                int length = contentEditText.getText().length();
                // Shows how many of 100 characters remain: for example, 30 typed gives 70.
                lengthTextView.setText("还是输入" + (100 - length) + "字");
                lengthTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        showLoadingDialog();
        // QR generation waits 500 ms behind the loading dialog, and the null checks cover a
        // context or image view that is gone by then.
        qrCodeImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(shareUrl) && context != null) {
                        // Encodes shareUrl, passing R.dimen.qrcode_width as the size resource; a
                        // WriterException is caught and leaves the image empty.
                        Bitmap bitmap = CommonUtils.createQrCodeBitmapWithMargin(context, shareUrl, R.dimen.qrcode_width);
                        if(qrCodeImageView != null){
                            qrCodeImageView.setImageBitmap(bitmap);
                            dismissLoadingDialog();
                        }
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class runs its own handling, but its result is ignored and every event is
        // reported as handled.
        if (super.onReceiveHttpResponseEvent(event)) {

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: {
                goBack();
                break;
            }
            case R.id.edit_content_image_view: {
                // The edit icon only brings up the keyboard for the message field.
                showSoftInput(contentEditText);
                break;
            }
            case R.id.right_text_view: {
                // Clearing focus removes the cursor from the field before the panel is captured.
                contentEditText.clearFocus();
                hideSoftInput();
                // 1.获取分享内容
                final String content = contentEditText.getText().toString().trim();
                // Blank or whitespace-only text is rejected with a toast, and nothing is saved or
                // shared.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(context, "分享内容不能为空！");
                } else {
                    // 2.保存分享内容
                    PreferenceUtils.putString(context, userId
                            + "invite_register_content", content);
                    // 3.隐藏布局
                    editImageView.setVisibility(View.GONE);
                    // The counter is hidden together with the edit icon above, so neither appears
                    // in the snapshot; both become visible again right after capture.
                    lengthTextView.setVisibility(View.GONE);
                    // 重新布局并重绘
                    bannerLayout.requestLayout();
                    // Layout and redraw are requested here, and the 500 ms delay below lets them
                    // run before the drawing cache is built from the updated views.
                    bannerLayout.invalidate();
                    // 4.截屏截图获得分享图片
                    bannerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSoftInput();
                            // getDrawingCache returns the bitmap built on this line, and that
                            // bitmap is the image shared from the dialog.
                            bannerLayout.buildDrawingCache();
                            shareBitmap = bannerLayout.getDrawingCache();
                            editImageView.setVisibility(View.VISIBLE);
                            lengthTextView.setVisibility(View.VISIBLE);
                            // 5.显示分享面板
                            showShareDialog();
                        }
                    }, 500);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示分享操作框
     */
    private void showShareDialog() {
        // Share items come from getShareItems(3) and are laid out by GridHolder in two columns;
        // the dialog can be cancelled and opens collapsed.
        List<ShareItem> shareItems = CommonUtils.getShareItems(3);
        ShareItemAdapter3 adapter = new ShareItemAdapter3(context, shareItems, true, false);
        GridHolder header = new GridHolder(2);
        shareDialog = DialogPlus.newDialog(context)
                .setHeader(R.layout.dialog_plus_social_share_header)
                .setContentHolder(header)
                .setOnItemClickListener(dialogItemListener)
                .setAdapter(adapter)
                .setExpanded(false)
                .setCancelable(true)
                .create();

        shareDialog.show();
    }

}
