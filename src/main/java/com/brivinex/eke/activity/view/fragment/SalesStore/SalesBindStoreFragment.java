/*
 * Shows a store handed over in the arguments and lets the user ask to join it. initData reads the
 * Store and the scan code from the arguments. initListeners fills the avatar and name views from
 * that store. The confirm button sends a REGISTER_TO_STORE request carrying the scan code, store
 * id and token. onEventReceived closes the progress dialog when a register or role-login response
 * arrives, and shows a toast if that response failed.
 */
package com.brivinex.eke.activity.view.fragment.SalesStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @finish 申请加入门店
 */
public class SalesBindStoreFragment extends BaseTitleActivityFragment<GuideAppLike> {

    private CircleImageView avatarImageView;
    private TextView        nameTextView;
    private Button          confirmButton;
    private Button          cancelButton;

    /**
     * Both come from the arguments under the keys "data" and "scanCode"; storeId is the store id
     * as text and is sent with the join request.
     */
    private Store  store;
    private String scanCode;
    private String storeId;

    private MaterialDialog dialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_store;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        avatarImageView = (CircleImageView) view.findViewById(R.id.avatar_circle_image_view);
        nameTextView = (TextView) view.findViewById(R.id.name_text_view);
        confirmButton = (Button) view.findViewById(R.id.confirm_to_join);
        cancelButton = (Button) view.findViewById(R.id.cancel_to_join);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // The fragment expects arguments holding a serialized Store under "data" and the code
        // under "scanCode".
        store = (Store) bundle.getSerializable("data");
        scanCode = bundle.getString("scanCode");
        // The join request cannot be built without both values, so the fragment closes instead of
        // showing an incomplete screen.
        if (store == null || scanCode == null) {
            finishCurrentFragment();
            return;
        }
        // String.valueOf gives the text form that the request map needs; for example, an id of 42
        // is sent as "42".
        storeId = String.valueOf(store.getId());
    }

    @Override
    protected void initListeners() {
        // initListeners reads store directly, so it depends on initData having set it first.
        titleTextView.setText(getResources().getString(R.string.join_store));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The default avatar is set first, so it shows while the logo loads and stays if the store
        // has no logo.
        avatarImageView.setImageResource(R.drawable.ic_default_avatar);
        if (store.getLogo() != null) {
            // The logo URL is requested at the pixel width of avatar_xxl_width, so the image
            // matches the avatar view.
            String logoUrl = CommonUtils.toImageUrl(store.getLogo(), CommonUtils.dimenPixels(context, R.dimen
                    .avatar_xxl_width));
            imageLoader.displayImage(logoUrl, avatarImageView);
        }
        // The store name fills the placeholder in the application_to_join format string.
        nameTextView.setText(String.format(getResources().getString(R.string.application_to_join), store.getName()));
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage event) {
        // Register and role-login responses both end the wait that registerToStore started; events
        // for any other action are ignored here.
        if (UserHttpAction.REGISTER_TO_STORE.equals(event.actionEnum) || UserHttpAction.ROLE_LOGIN.equals(event
                .actionEnum)) {
            dismissProgressDialog();
            // Any event type other than the SUCCESS ordinal counts as a failure; a success gets no
            // further handling in this method.
            if (event.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                CommonUtils.showHttpResponseToastWithRes(context, event, R.string.tip_add_to_store_fail);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow and the cancel button both go through the activity's back handling.
            case R.id.back_image_view:
                activity.onBackPressed();
                break;
            case R.id.confirm_to_join:
                registerToStore();
                break;
            case R.id.cancel_to_join:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * @finish 申请加入门店
     */
    private void registerToStore() {
        // The progress dialog stays up until onEventReceived sees a REGISTER_TO_STORE or
        // ROLE_LOGIN response.
        showProgressDialog();
        BaseEventMessage registerInfoParams = new BaseEventMessage();
        Map<String, String> requestMap = new HashMap<>();
        // The code from the arguments is sent as "code", together with the store id and the
        // session token.
        requestMap.put("code", scanCode);
        requestMap.put("storeId", storeId);
        requestMap.put("token", app.getToken());
        registerInfoParams.setHttpRequestParams(requestMap);
        registerInfoParams.setActionEnum(UserHttpAction.REGISTER_TO_STORE);
        sendRequest(registerInfoParams);
    }

}
