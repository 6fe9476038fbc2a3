/*
 * Lists the sales staff with avatar, name and online state, and marks the row of the signed-in
 * sales user. From each row the user can edit that person, open their customer page in a web view,
 * or process their departure. Each request goes through sendHttpRequest.
 * onReceiveHttpResponseEvent turns every reply into a message for the static SalesHandler, which
 * updates salesList and tells wrapperAdapter about the change. A departure runs in a fixed order:
 * a confirm dialog, then a count of bound customers, then either the transfer screen when
 * customers remain or a dismissal request whose reply removes the row. The list reloads on resume
 * while the fragment is visible, and on refresh.
 */
package com.brivinex.eke.activity.view.fragment.salesManage;

import android.graphics.Color;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter2.BaseRecyclerAdapter;
import com.brivinex.eke.activity.adapter2.BaseRecyclerAdapter.ItemViewHolder;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.manage.ManageSalesActivity;
import com.brivinex.eke.activity.controller.manage.TransferFansActivity;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.SalesWorkStatus;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * sales list
 */
public class SalesListFragment extends BaseHttpEventDispatchFragment<GuideAppLike> {
    /**
     * These codes route the three server replies to their branches in SalesHandler.
     */
    private static final int MSG_SALES_LIST = 1, MSG_BIND_COUNT = 2, MSG_DISMISS_SALES = 3;
    private SalesHandler handler;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private BaseRecyclerAdapter<SalesWorkStatus> salesAdapter;
    /**
     * wrapperAdapter wraps salesAdapter and is the adapter set on refreshLayout. Change
     * notifications in SalesHandler are therefore sent to wrapperAdapter.
     */
    private l<BaseRecyclerAdapter<SalesWorkStatus>> wrapperAdapter;
    /**
     * This is the one list given to salesAdapter. Every later change edits this same instance in
     * place with clear, addAll or remove, so the adapter keeps seeing the current rows.
     */
    private List<SalesWorkStatus> salesList;
    /**
     * Both confirm dialogs are stored in dialog, and each new one replaces the reference to the
     * last.
     */
    private MaterialDialog dialog, secondaryDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales_list;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_list_view);

    }


    @Override
    protected void initData() {
        // The handler holds only a weak reference to this fragment, so a pending reply does not
        // keep the fragment in memory.
        handler = new SalesHandler(this);
        salesList = new ArrayList<SalesWorkStatus>();
        salesAdapter = new BaseRecyclerAdapter<SalesWorkStatus>() {

            @Override
            public int getItemLayoutId(int i) {
                return R.layout.item_sales_edit_list;
            }

            @Override
            public void bindItem(ItemViewHolder itemViewHolder, final SalesWorkStatus workStatus, int i) {
                CircleImageView avatarView = (CircleImageView) itemViewHolder.getView(R.id.iv_sales_portrait);
                TextView salesNameText = (TextView) itemViewHolder.getView(R.id.tv_sales_name);
                TextView onlineText = (TextView) itemViewHolder.getView(R.id.tv_online_status);
                View leaveText = itemViewHolder.getView(R.id.tv_sales_level_office);
                View editInfoText = itemViewHolder.getView(R.id.tv_edit_sales_info);
                View checkChatText = itemViewHolder.getView(R.id.tv_check_sales_chat);
                ImageView selfFlag = (ImageView) itemViewHolder.getView(R.id.iv_self_flag);

                // Compares the row with the signed-in sales id from app. The same test in the
                // leave button's listener stops a user from dismissing themselves.
                if(workStatus.getSalesId() == app.getSalesId()) {
                    selfFlag.setVisibility(View.VISIBLE);
                } else {
                    selfFlag.setVisibility(View.GONE);
                }

                imageLoader.displayImage(workStatus.getAvatar(), avatarView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                salesNameText.setText(workStatus.getSalesName());
                // Online rows show in the dominant colour and offline rows in grey.
                if (workStatus.getOnLine()) {
                    onlineText.setText(getString(R.string.online));
                    onlineText.setTextColor(getResources().getColor(R.color.dominant_color));
                } else {
                    onlineText.setText(getString(R.string.offline));
                    onlineText.setTextColor(getResources().getColor(R.color.grey_i));
                }
                checkChatText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page address carries this row's sales id and the current session
                        // token as query values. NormalWebViewFragment is chosen by its simple
                        // class name, passed under "name".
                        String url = "https://mall.example/mall5/appshare.html#/customerList?id=" + workStatus.getSalesId()
                                + "&token=" + app.getToken();
                        Intent checkIntent = new Intent(context, WebViewUIActivity.class);
                        checkIntent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                        checkIntent.putExtra("data", url);
                        startActivity(checkIntent);
                    }
                });

                leaveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For the user's own row, only a refusal toast appears and no dialog
                        // opens.
                        if(workStatus.getSalesId() == app.getSalesId()) {
                            ToastUtils.showToast(context, "不能给自己办理离职");
                        } else {
                            showDismissConfirm(workStatus.getSalesId());
                        }

                    }
                });

                editInfoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit button opens ManageSalesActivity with data_type 1 and the row's
                        // sales id under "data".
                        Intent toManageSales = new Intent(context, ManageSalesActivity.class);
                        toManageSales.putExtra("data_type", 1);
                        toManageSales.putExtra("data", workStatus.getSalesId());
                        startActivity(toManageSales);
                    }
                });
            }
        };
        // The items are set once here. Later updates change salesList in place instead of calling
        // setItems again.
        salesAdapter.setItems(salesList);
        wrapperAdapter = new l<>(salesAdapter);
        refreshLayout.setAdapter(wrapperAdapter);
        // The refresh callback reloads the whole list, and the list reply in SalesHandler is where
        // the refresh state is handled.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                loadSalesList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment resumes while visible to the user, so changes made in
        // ManageSalesActivity or TransferFansActivity appear on return.
        if(getUserVisibleHint()) {
            loadSalesList();
        }
    }

    /**
     * Sends only the token. The reply arrives as GET_SALES_WORK_LIST in
     * onReceiveHttpResponseEvent.
     */
    public void loadSalesList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, SalesManageHttpAction.GET_SALES_WORK_LIST);

    }
    /**
     * Second step of a departure. It asks how many customers are bound to salesId, and the
     * COUNT_BIND_CUSTOMER reply decides between the transfer dialog and a direct dismissal.
     */
    public void countBindCustomers(int salesId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("salesId", String.valueOf(salesId));
        sendHttpRequest(params, SalesManageHttpAction.COUNT_BIND_CUSTOMER);
    }

    /**
     * Last step of a departure. A successful DI_MISSION_SALES reply carries the salesId that
     * SalesHandler uses to find and drop the row.
     */
    public void dismissSales(int salesId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("salesId", String.valueOf(salesId));
        sendHttpRequest(params, SalesManageHttpAction.DI_MISSION_SALES);

    }

    /**
     * First step of a departure, opened from a row's leave button. Confirming calls
     * countBindCustomers, and cancelling does nothing.
     */
    public void showDismissConfirm(final int salesId) {
        dialog = new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .content("您正在操作服务顾问离职，是否继续操作？")
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        countBindCustomers(salesId);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Shown when the bound-customer count is above zero. Confirming opens TransferFansActivity
     * with the name, id, store and count. No dismissal is sent from here, so the row stays until
     * the list reloads.
     */
    public void showTransferDialog(final String realName, final int salesId, final String storeName, final int count) {
        dialog = new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .content("该服务顾问还粉丝需要转移，需要进行转移粉丝操作")
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent toManageSales = new Intent(context, TransferFansActivity.class);
                        toManageSales.putExtra("realName", realName);
                        toManageSales.putExtra("salesId", salesId);
                        toManageSales.putExtra("storeName", storeName);
                        toManageSales.putExtra("count", count);
                        startActivity(toManageSales);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        dialog.show();
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Only actions the base class did not consume are handled here. Each branch builds a
        // SalesHandler message and calls handleMessage directly, so the message is handled at once
        // on the thread that posted the event (POSTING mode), not through the handler's queue.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (SalesManageHttpAction.GET_SALES_WORK_LIST.equals(message.actionEnum)) {
                // The message is obtained before checking the result, so failed replies also reach
                // the handler, with obj still null.
                Message msg = handler.obtainMessage(MSG_SALES_LIST);
                if(message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    if (jsonObject != null) {
                        // A success body without salesWorkList reaches the handler with a null obj,
                        // so refreshing ends and the current rows are kept.
                        if (jsonObject.containsKey("salesWorkList")) {
                            msg.obj = JSONArray.parseArray(jsonObject.getString("salesWorkList"), SalesWorkStatus.class);
                        }
                        handler.handleMessage(msg);
                    } else {
                        handler.handleMessage(msg);
                    }
                } else {
                    // On failure the handler gets a null obj, which keeps the current rows and
                    // still runs the refresh-state calls. The error toast is shown after that.
                    handler.handleMessage(msg);
                    CommonUtils.showHttpResponseToast(context, message);
                }
            } else if (SalesManageHttpAction.DI_MISSION_SALES.equals(message.actionEnum)) {
                Message msg = handler.obtainMessage(MSG_DISMISS_SALES);
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful reply with a null obj sends nothing to the handler, so no row
                    // is removed. A failure shows only a toast.
                    if (message.obj != null) {
                        msg.obj= message.obj;
                        handler.handleMessage(msg);
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }

            } else if (SalesManageHttpAction.COUNT_BIND_CUSTOMER.equals(message.actionEnum)) {
                Message msg = handler.obtainMessage(MSG_BIND_COUNT);
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // If obj is null or the request fails, the departure chain stops here and
                    // neither the transfer dialog nor the dismissal follows.
                    if (message.obj != null) {
                        msg.obj = message.obj;
                        handler.handleMessage(msg);
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }

            }
        }
        // Returns true in every case, including when no branch matched the action.
        return true;

    }


    /**
     * The class is static and holds the fragment through a WeakReference, so queued or pending
     * work does not keep a closed fragment alive.
     */
    private static class SalesHandler extends Handler {
        private WeakReference<SalesListFragment> fragmentRef;

        public SalesHandler(SalesListFragment fragment) {
            this.fragmentRef = new WeakReference<SalesListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SalesListFragment fragment = fragmentRef.get();
            // If the fragment has already been collected, the message is dropped without effect.
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_SALES_LIST:
                        List<SalesWorkStatus> sales= (List<SalesWorkStatus>) msg.obj;
                        // A null or empty list keeps the current rows. For example, a reply of 4
                        // entries replaces all rows, while a reply of 0 entries leaves the
                        // previous rows shown.
                        if(sales != null && sales.size() > 0) {
                            fragment.salesList.clear();
                            fragment.salesList.addAll(sales);
                            fragment.wrapperAdapter.notifyDataSetChanged();
                        }
                        // These calls run for every list reply, with or without data, after any
                        // row update.
                        if(fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(false);
                        }
                        break;
                    case MSG_BIND_COUNT:
                        // The salesId used next comes from this reply, not from the tapped row,
                        // and is unboxed from the JSON value.
                        JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                        String realName = jsonObject.getString("realName");
                        int salesId = jsonObject.getInteger("salesId");
                        String storeName = jsonObject.getString("storeName");
                        if(jsonObject.containsKey("count")) {
                            int count = jsonObject.getInteger("count");
                            // For example, a count of 3 opens the transfer dialog for that person.
                            // A count of 0, or a reply with no count key, goes straight to
                            // dismissSales.
                            if(count > 0) {
                                fragment.showTransferDialog(realName, salesId, storeName, count);
                            } else {
                                fragment.dismissSales(salesId);
                            }
                        } else {
                            fragment.dismissSales(salesId);
                        }
                        break;
                    case MSG_DISMISS_SALES:
                        // Removes only the first row whose id equals the returned salesId, then
                        // stops. For example, with row ids 7, 12 and 30 and a reply id of 12, row
                        // 1 is removed, notifyItemRemoved(1) is sent and the success toast shows.
                        // If no row matches, nothing changes and no toast appears.
                        JSONObject salesJsonObject = JSONObject.parseObject((String) msg.obj);
                        if(salesJsonObject != null && salesJsonObject.containsKey("salesId")) {
                            Long sid = salesJsonObject.getLong("salesId");
                            for (int i = 0; i < fragment.salesList.size(); i++) {
                                if(sid == fragment.salesList.get(i).getSalesId()) {
                                    fragment.salesList.remove(i);
                                    fragment.wrapperAdapter.notifyItemRemoved(i);
                                    ToastUtils.showToast(fragment.context, "离职成功");
                                    break;
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
