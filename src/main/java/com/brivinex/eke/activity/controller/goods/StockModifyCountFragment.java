/*
 * Edits the stock count of one physical-stock SKU. loadData reads the pack ("data") and the chosen
 * SKU ("stock_sku_vo") from the activity intent, where the stock screens placed them, and shows
 * the SKU's variant, shape code and current count. Save sends the entered count to the server. On
 * success the matching SKU in the pack's physical list is updated, the pack goes back into the
 * intent with data_type 1, and the fragment pops itself so the list reloads and the stock screen
 * can return the result. Backing out with text entered asks for confirmation first.
 */
package com.brivinex.eke.activity.controller.goods;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchFragment;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改库存的界面
 *
 */
public class StockModifyCountFragment extends BaseTitleHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    private TextView typeTextView;
    private TextView shapeCodeTextView;
    private TextView typeNumTextView;
    private EditText countEditText;
    /**
     * Set from the intent in loadData; onSaveClicked refuses to submit while it is null.
     */
    private StockSkuVo stockSku;
    private MaterialDialog loadingDialog;
    private ProductSkuListPack skuListPack;
    /**
     * Equals the back-stack name StockListFragment uses when adding this fragment, so the fragment
     * can be popped by name.
     */
    private static final String TAG = StockModifyCountFragment.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_modify_count;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        typeTextView = (TextView) rootView.findViewById(R.id.type_tv);
        shapeCodeTextView = (TextView) rootView.findViewById(R.id.shape_code_tv);
        typeNumTextView = (TextView) rootView.findViewById(R.id.type_num_tv);
        countEditText = (EditText) rootView.findViewById(R.id.modify_type_num_tv);
        titleTextView.setText(R.string.edit_stock_count);
        rightTextView.setText(R.string.save_txt);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        backImageView.setImageResource(R.drawable.ic_close);
    }

    @Override
    protected void loadData() {
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("data")) {
            skuListPack = (ProductSkuListPack) intent.getSerializableExtra("data");
        }

        if (intent.hasExtra("stock_sku_vo")) {
            stockSku = (StockSkuVo) intent.getSerializableExtra("stock_sku_vo");
        }

        if (stockSku != null) {
            StringBuilder builder = new StringBuilder();
            // Same variant text as the list row, but joined with "/" without spaces.
            if (!TextUtils.isEmpty(stockSku.getProductSku().getColor())) {
                builder.append(stockSku.getProductSku().getColor()).append("/");
            }
            if (!TextUtils.isEmpty(stockSku.getProductSku().getSize())) {
                builder.append(stockSku.getProductSku().getSize());
            }
            typeTextView.setText(builder.toString());

            if (!TextUtils.isEmpty(stockSku.getProductSku().getShapeCode())) {
                shapeCodeTextView.setText(stockSku.getProductSku().getShapeCode());
            }
            // A null count shows as 0.
            long skuCount = stockSku.getStockSku().getSkuCount() != null ? stockSku.getStockSku().getSkuCount() : 0;
            typeNumTextView.setText(String.valueOf(skuCount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                handleBack();
                break;
            case R.id.right_text_view:
                onSaveClicked();
                break;
        }
    }

    private void onSaveClicked() {
        String skuCount = countEditText.getText().toString();
        // Empty input or no SKU shows a hint instead of sending; the text is sent as typed, with
        // no numeric check here.
        if (TextUtils.isEmpty(skuCount) || stockSku == null) {
            ToastUtils.showToast(context, R.string.stock_count_empty);
        } else {
            submitCount(skuCount);
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Events the base class handles are left to it; only the count-update action is processed
        // below.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (GoodsHttpAction.UPDATE_SKU_COUNT_BY_STOCK_SKU.equals(event.actionEnum)) {
                // The dialog is dismissed for every outcome of the update request, before the
                // result is checked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // FAIL and NOT_ZERO both show the failure hint and leave the screen open for
                // another try.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(context, R.string.modify_failed_hint);
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(context, R.string.modify_failed_hint);
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(context, R.string.save_success_hint);
                    // Only the physical list is searched, matched by product SKU id, and the
                    // entered text is parsed again and narrowed to int. If it does not parse, a
                    // log entry is written and the stored count stays as it was, though success is
                    // still shown.
                    for (StockSkuVo stock : skuListPack.getNativeStockSkuVoList()) {
                        if (stock.getProductSku().getId() == stockSku.getProductSku().getId()) {
                            String skuCount = countEditText.getText().toString();
                            try {
                                long skuCountVal = Long.parseLong(skuCount);
                                stock.getStockSku().setSkuCount((int) skuCountVal);
                            } catch (NumberFormatException e) {
                                LogUtils.error(TAG, "skuCount is not long");
                            }
                            break;
                        }
                    }
                    // data_type 1 is what StockCountFragment's finishWithResult checks before
                    // returning the intent as RESULT_OK.
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("data", skuListPack);
                    intent.putExtra("data_type", 1);
                    super.close();
                    // Pops inclusively by TAG, removing this fragment's back-stack entry; that
                    // change makes StockListFragment reload from the updated intent.
                    getActivity().getSupportFragmentManager().popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
            }
        }
        // Every event reaching this point is reported as handled.
        return true;
    }

    private void submitCount(String skuCount) {
        // An indeterminate progress dialog that stays until the response arrives or the fragment
        // is destroyed.
        loadingDialog = new MaterialDialog.Builder(context).title(R.string.waiting_hint)
                .content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        // Sends the session token with the new count and the stock record's sku and stock ids.
        params.put("token", app.getToken());
        params.put("skuCount", skuCount);
        params.put("skuId", String.valueOf(stockSku.getStockSku().getSkuId()));
        params.put("stockId", String.valueOf(stockSku.getStockSku().getStockId()));
        sendHttpRequest(params, GoodsHttpAction.UPDATE_SKU_COUNT_BY_STOCK_SKU);
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment if it is destroyed while a
        // request is running.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleBack() {
        // Typed but unsaved text brings up a confirm dialog that cannot be cancelled, and only its
        // positive button leaves the screen; with an empty field the screen closes at once.
        if (!TextUtils.isEmpty(countEditText.getText().toString())) {
            new MaterialDialog.Builder(context).backgroundColor(Color.WHITE)
                    .content(R.string.is_quit_edit).positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm).negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    beforeClose();
                    close();
                }
            }).build().show();
        } else {
            beforeClose();
            super.handleBack();
        }
    }
}
