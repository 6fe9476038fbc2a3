/*
 * Drives the pick-up flow. It opens on PickUpCodeFragment; a scan response is parsed into an order
 * that opens OrderDetailFragment, and a successful pick-up order response opens
 * HandoverGoodsFragment. Both handlers first forward the message through onActivityResult and then
 * act only on SUCCESS events.
 */
package com.brivinex.eke.activity.controller.business;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.view.fragment.PickUpGoods.HandoverGoodsFragment;
import com.brivinex.eke.activity.view.fragment.PickUpGoods.OrderDetailFragment;
import com.brivinex.eke.activity.view.fragment.PickUpGoods.PickUpCodeFragment;
import com.brivinex.eke.activity.view.widget.onemulti.activity.BaseOneMultiActivity;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseIntent;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickUpGoodsControlActivity extends BaseOneMultiActivity<GuideAppLike> {
    @Override
    protected Class getFragmentClass() {
        return PickUpCodeFragment.class;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Dispatch happens only when the base handler returns false. Other actions are ignored,
        // and true is returned in every case.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (OrderHttpAction.PICK_UP_SCAN.equals(message.actionEnum)) {
                handleScanResult(message);
            } else if (OrderHttpAction.PICK_UP_ORDER.equals(message.actionEnum)) {
                handleHandoverGoods(message);
            }
        }
        return true;
    }

    private void handleScanResult(HttpResponseEventMessage message) {
        // Forwarding comes before the status check, so failed scans are passed on too.
        onActivityResult(message);
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            // message.obj must hold the response body as JSON text. The error toast below fires
            // both when parsing gives null or no orderVo key and when orderVo maps to null.
            JSONObject result = JSONObject.parseObject((String) message.obj);
            if (result != null && result.containsKey("orderVo")) {
                OrderListVo orderListVo = result.getObject("orderVo", OrderListVo.class);
                if (orderListVo != null) {
                    // The parsed order is passed under the "data" extra to the detail fragment.
                    BaseIntent intent = new BaseIntent(this, OrderDetailFragment.class);
                    intent.putExtra("data", orderListVo);
                    startFragment(intent);
                } else {
                    ToastUtils.showToast(mContext, R.string.tip_pick_up_scan_code_error);
                }
            } else {
                ToastUtils.showToast(mContext, R.string.tip_pick_up_scan_code_error);
            }
        }
    }

    private void handleHandoverGoods(HttpResponseEventMessage message) {
        onActivityResult(message);
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            BaseIntent intent = new BaseIntent(this, HandoverGoodsFragment.class);
            // The value comes from the message's own Bundle, not the response body, and is handed
            // on under the same "data" key.
            intent.putExtra("data", message.getData().getSerializable("data"));
            startFragment(intent);
        }
    }
}
