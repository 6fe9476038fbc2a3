/*
 * Shows the user's coupons in a list, fetched with a token-carrying request and filled in from the
 * HTTP response event. initData reads the type extra, creates the backing list and adapter, and
 * starts the first load. setupView then attaches that adapter, so it relies on initData having
 * run. Tapping a row, or the adapter's detail callback, opens the detail screen with request code
 * 1021. A RESULT_OK reply from that screen is passed straight back to this screen's caller, with
 * the chosen index and coupon, and this screen finishes.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CouponListAdapter2;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponListActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {
    private final String TAG = CouponListActivity.class.getSimpleName();
    private ListView listView;
    private CouponListAdapter2 couponAdapter;
    /**
     * The one backing list shared with the adapter; it is only ever cleared and refilled in place
     * after initData, so the adapter keeps reading the same instance.
     */
    private List<SalesCouponVo> couponList;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Passed unchanged to the detail screen; stays 0 when there are no extras or no type key.
     */
    private int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_list;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type", 0);
            }
        }
        couponList = new ArrayList<>();
        couponAdapter = new CouponListAdapter2(this, couponList);
        // Adapter-level detail clicks take the same route as row taps, through
        // couponSelectListener to gotoCouponDetail.
        couponAdapter.setListener(couponSelectListener);
        // Sent from initData; the response handler uses listView and emptyLayout, so those views
        // must be bound before the reply is handled.
        loadCouponList();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_relative_layout);
        emptyText = (TextView) findViewById(R.id.empty_text_view);
    }

    @Override
    protected void setupView() {
        titleTextView.setText(getResources().getString(R.string.my_coupon));
        emptyText.setText("暂无可用优惠券");
        listView.setAdapter(couponAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores positions outside the loaded list so that couponList.get in
                // gotoCouponDetail cannot go out of range.
                if (position >= 0 && position < couponList.size()) {
                    gotoCouponDetail(position);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation: hands the helper the current sales id, the new_coupon_index key
        // with false, and an action string to broadcast.
        CommonUtils.saveBooleanAndBroadcast(mContext, mApp.getSalesId(), "new_coupon_index", false, "com.fennonix.guide.minus_my_new_indicator");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listView is null until initView has run, so no reload happens before the views exist;
        // after that, a reload happens only when the send_to_customer preference reads 10.
        if (listView != null) {
            if (PreferenceUtils.getInt(mContext, "send_to_customer") == 10) {
                loadCouponList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view://返回
                finish();
                break;
        }
    }

    /**
     * 获取我的优惠券列表
     */
    private void loadCouponList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mApp.getToken());
        sendHttpRequest(params, OrderHttpAction.GET_COUPON_LIST);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // Only events the base handler does not claim (it returns false) reach the coupon-list
        // handling here.
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (OrderHttpAction.GET_COUPON_LIST.equals(eventMessage.actionEnum)) {
                // Failure and non-zero status replies leave the current list and views as they
                // are.
                if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal()) {
                } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                } else if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject object = JSONObject.parseObject((String) eventMessage.obj);
                    // A null or empty reply body, or one without salesCouponVoList, shows the
                    // empty layout just as an empty list does.
                    if (object != null && !object.isEmpty() && object.containsKey("salesCouponVoList")) {
                        List<SalesCouponVo> tmp = JSONObject.parseArray(object.getString("salesCouponVoList"), SalesCouponVo.class);
                        if (tmp.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Cleared and refilled rather than reassigned, so the adapter's list
                            // reference stays valid; notifyDataSetChanged then redraws the rows.
                            couponList.clear();
                            couponList.addAll(tmp);
                            couponAdapter.notifyDataSetChanged();
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
        // Reports every event as handled, whatever its action or status.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1021:
                if (RESULT_OK == resultCode) {//选中了某张优惠券
                    // The detail screen returns the index it was opened with. For example, opening
                    // row 2 yields select_item 2, and couponList.get(2) is sent back alongside it.
                    int position = data.getExtras().getInt("select_item");
                    LogUtils.log(TAG, String.valueOf(position));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_item", position);
                    bundle.putSerializable("data", couponList.get(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    CouponListActivity.this.finish();
                }
                break;
        }
    }

    private CouponListAdapter2.OnCouponDetailClickListener couponSelectListener = new CouponListAdapter2.OnCouponDetailClickListener() {
        @Override
        public void onCouponClick(int position, SalesCouponVo salesCouponVo) {
            gotoCouponDetail(position);
        }
    };

    //确认后把优惠券作为结果返回
    private void showSendDialog(final SalesCouponVo salesCouponVo) {
        new MaterialDialog.Builder(mContext)
                .content(R.string.send_coupon_content_hint)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.send)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", salesCouponVo);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        CouponListActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Opens the detail screen for one row, passing type, the index and that coupon. index must lie
     * within couponList. The reply returns to onActivityResult under request code 1021.
     */
    public void gotoCouponDetail(int index) {
        Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("select_item", index);
        bundle.putSerializable("data", couponList.get(index));
        intent.putExtras(bundle);
        startActivityForResult(intent, 1021);
    }
}
