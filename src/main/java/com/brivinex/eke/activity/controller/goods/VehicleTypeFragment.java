/*
 * Shows a selectable vehicle stock list on top of GoodsListViewFragment and hands the tapped item
 * back to the calling activity. The parent supplies the list data, click dispatch and HTTP
 * handling; this subclass only fills in the title, the row adapter and the result.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.brivinex.eke.activity.adapter.SkuListAdapter2;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择车型：门店车辆库存列表（data_type 为库存类型），点选后以 RESULT_OK 返回 data（ProductSkuListPack）。
 */
public class VehicleTypeFragment extends GoodsListViewFragment {

    @Override
    protected String getTitleText() {
        return "选择车型";
    }

    @Override
    protected BaseAdapter createAdapter() {
        SkuListAdapter2 adapter = new SkuListAdapter2(context, goodsList, imageLoader, 1);
        // Passes the inherited type field to the adapter before the parent receives it.
        adapter.setPageType(type);
        return adapter;
    }

    @Override
    protected void onGoodsClick(ProductSkuListPack pack) {
        Intent data = new Intent();
        data.putExtra("data", pack);
        // The result is set before finish(). The pack is placed in the intent itself, so putExtra
        // only accepts it because it is serializable or parcelable.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Has no response handling of its own; whatever the parent handler returns is passed back
        // unchanged.
        return super.onReceiveHttpResponseEvent(event);
    }
}
