/*
 * Sets up a pull-to-refresh goods list: it binds a SimpleGoodsAdapter over goodsList, wrapped in
 * k, to the refresh layout. The scroll, item-click, refresh, auto-load and add-button listeners
 * are all registered with empty bodies. HTTP events go to the base class first, and the handler's
 * queue is cleared on destroy.
 */
package com.brivinex.eke.activity.controller.orders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.brivinex.eke.activity.adapter.SimpleGoodsAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.k;
import com.ycdyng.refreshnestedlayout.widget.observable.ScrollState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleGoodsListViewFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {

    private static final String TAG = SimpleGoodsListViewFragment.class.getSimpleName();

    private RefreshNestedListViewLayout refreshLayout = null;

    /**
     * The adapter reads this list directly, so any change to its contents needs a notify on the
     * adapter to appear.
     */
    private List<ProductSkuListPack> goodsList = new ArrayList<>();
    private SimpleGoodsAdapter goodsAdapter = null;
    private k<SimpleGoodsAdapter> listAdapter = null;

    private SimpleGoodsHandler handler = null;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.mob.MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

        // Created in onCreate so that it exists before any response or message could target it.
        handler = new SimpleGoodsHandler(this);

        setupPlaceholder();
    }

    private void setupPlaceholder() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_goods_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        ((RefreshListView) refreshLayout.getRefreshableView()).setObservableCallbacks(new com.ycdyng.refreshnestedlayout.widget.observable.a_2() {
            @Override
            public void a(int scrollState, boolean isGoingUp, boolean canLoadMore) {

            }

            @Override
            public void a() {

            }

            @Override
            public void a(ScrollState state) {

            }
        });
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {

            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {

            }
        });
    }

    /**
     * Called from initData and dereferences refreshLayout, so initViews must have assigned it
     * first or setAdapter throws a NullPointerException.
     */
    private void setupAdapter() {
        goodsAdapter = new SimpleGoodsAdapter(context, goodsList, imageLoader);
        // The layout receives the wrapper, not goodsAdapter itself, so data refreshes have to
        // reach the list through the wrapper.
        listAdapter = new k<>(goodsAdapter);
        goodsAdapter.setOnAddClickListener(new SimpleGoodsAdapter.OnAddClickListener() {
            @Override
            public void onAddClicked(ProductSkuListPack goods) {

            }
        });
        refreshLayout.setAdapter(listAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage msg) {
        // The base class gets the event first; whatever it returns, the event is reported as
        // consumed.
        if (super.onReceiveHttpResponseEvent(msg)) {
            return true;
        }
        return true;
    }

    @Override
    protected void initData() {
        setupAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBecomeVisible() {
    }

    /**
     * Forwards results dispatched from outside straight to onActivityResult, which so far only
     * calls the superclass.
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message (a null token matches all of them), so none
        // reaches the fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private static class SimpleGoodsHandler extends Handler {

        private WeakReference<SimpleGoodsListViewFragment> fragmentRef;

        public SimpleGoodsHandler(SimpleGoodsListViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is checked before use because the fragment may already have been
            // collected; all message codes currently fall through to the empty default.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

}
