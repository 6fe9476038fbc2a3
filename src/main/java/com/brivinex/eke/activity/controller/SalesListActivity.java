/*
 * Shows the sales staff of the current store in a paged, pull-to-refresh list and returns the one
 * the user confirms. initData reads the store id and builds the row binder, setupView wires
 * refresh, auto-load and row clicks, and onCreate requests the first page. Each page request goes
 * out through sendHttpRequest. Its reply arrives in onReceiveHttpResponseEvent, which parses it
 * and posts the list to SalesHandler. The handler merges the list into salesList, advances
 * pageIndex and ends the refresh or load state. The confirmed Sales is returned as the "data"
 * extra with RESULT_OK.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesListActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Message code shared by onReceiveHttpResponseEvent and SalesHandler for the result of one
     * sales page.
     */
    private static final int MSG_SALES_LIST = 1;
    /**
     * Rows per page; the request offset is PAGE_SIZE times pageIndex, so pageIndex 2 asks for rows
     * starting at index 36.
     */
    private final static int PAGE_SIZE = 18;
    private SalesHandler handler = null;
    private MaterialDialog confirmDialog;
    /**
     * Row clicked last; the confirm callback is built only once, so it reads this field rather
     * than the position captured when it was created.
     */
    private int selectedPosition;
    private RefreshNestedListViewLayout refreshLayout;

    private f<Sales> salesAdapter;
    /**
     * Backing list of salesAdapter; SalesHandler changes it and then calls notifyDataSetChanged.
     */
    private List<Sales> salesList;
    private int avatarSize;


    /**
     * Stays 0 when no SalesBean or store entry is saved, and that 0 is then sent as the storeId
     * parameter.
     */
    private int storeId;
    /**
     * Count of pages already merged; pull-to-refresh resets it to 0, and it grows only when a
     * non-empty page arrives, so an empty or failed reply leaves the offset unchanged.
     */
    private int pageIndex;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sales_list;
    }

    @Override
    protected void initData() {
        // The store id comes from the saved sales bean, with a guard for a missing bean or a
        // missing store entry.
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
        }
        // Created here, on the thread that runs the activity lifecycle, so its messages are
        // handled on that thread's looper and may touch views.
        handler = new SalesHandler(this);
        // Pixel width of the avatar, used as the thumbnail size for every row.
        avatarSize = CommonUtils.dimenPixels(mContext, R.dimen.avatar_m_width);
        salesList = new ArrayList<Sales>();

        salesAdapter = new f<Sales>(mContext, R.layout.select_sale_item_view, salesList) {

            @Override
            protected void a(int position, c viewHolder, Sales sales) {
                TextView nameTextView = viewHolder.a(R.id.name_text_view);
                nameTextView.setText(sales.getName());
                // Setting the same params back requests a new layout pass for the name view.
                nameTextView.setLayoutParams(nameTextView.getLayoutParams());

                // The avatar url is passed through toJpgThumbnailUrl with the avatar pixel size before
                // it is tagged and loaded.
                String avatarUrl = CommonUtils.toJpgThumbnailUrl(sales.getAvatar(), avatarSize);
                ImageView avatarImageView = viewHolder.a(R.id.head_image_view);
                // Only reload the avatar when the recycled view shows a different url
                if (avatarImageView.getTag(R.id.avatar_url_tag) != null) {
                    if (!((String) avatarImageView.getTag(R.id.avatar_url_tag)).equals(avatarUrl)) {
                        avatarImageView.setTag(R.id.avatar_url_tag, avatarUrl);
                        mImageLoader.displayImage(avatarUrl, avatarImageView, ImageDisplayOptionEnum.AVATAR_M.getImageOption());
                    }
                } else {
                    // A new view has no tag yet, so its url is stored and the image is loaded.
                    avatarImageView.setTag(R.id.avatar_url_tag, avatarUrl);
                    mImageLoader.displayImage(avatarUrl, avatarImageView, ImageDisplayOptionEnum.AVATAR_M.getImageOption());
                }

            }

        };

    }


    @Override
    protected void initView() {

        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);

    }

    @Override
    protected void setupView() {
        titleTextView.setText(R.string.sales_choice_hint);

        // The adapter starts empty; rows appear once SalesHandler adds data and notifies it.
        refreshLayout.setAdapter(salesAdapter);

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {

            @Override
            public void a() {
                // Resetting to the first page makes SalesHandler clear the old rows when the reply
                // arrives.
                pageIndex = 0;
                loadSalesList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load keeps pageIndex, so it asks for the page after the last one merged.
                loadSalesList();
            }
        });
        RefreshListView orderListView = (RefreshListView) refreshLayout.getRefreshableView();
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                selectedPosition = position;
                // The dialog is built on the first click and later reused with new content; onStop
                // sets it to null, so it is rebuilt after the activity comes back.
                if (confirmDialog == null) {
                    confirmDialog = new MaterialDialog.Builder(mContext)
                            .backgroundColor(Color.WHITE)
                            .content("是否要选择 " + salesList.get(position).getName())
                            .positiveColorRes(R.color.dominant_color)
                            .positiveText(R.string.confirm)
                            .negativeColorRes(R.color.grey_text)
                            .negativeText(R.string.cancel)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Intent intent = new Intent();
                                    // The chosen Sales goes out as the "data" extra, read through
                                    // selectedPosition because this callback outlives the click
                                    // that created it.
                                    intent.putExtra("data", salesList.get(selectedPosition));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }
                            })
                            .build();
                } else {
                    confirmDialog.setContent((CharSequence) ("是否要选择 " + salesList.get(position).getName()));
                }
                confirmDialog.show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshLayout is assigned only in initView, so this line relies on super.onCreate having
        // already run it.
        refreshLayout.o();
        loadSalesList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing and dropping the dialog here stops it from outliving the visible activity;
        // the next click builds a new one.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: {
                finish();
                break;
            }
        }
    }

    @Override
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage baseEvent) {
        // The base class sees the event first; when it reports the event as handled, this screen
        // does nothing more.
        if (super.onReceiveHttpResponseEvent(baseEvent)) {
            return true;
        }

        if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(baseEvent.actionEnum)) {
            // The message is obtained before the status check, so both success and failure reach
            // the handler; on failure obj stays null and arg1 stays 0, which ends loading with no
            // more pages.
            Message msg = handler.obtainMessage(MSG_SALES_LIST);

            if (baseEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                // A success without a body sends the message with a null obj, so the refresh or
                // load indicator still ends.
                if (baseEvent.obj == null) {
                    handler.sendMessage(msg);
                    return true;
                }
                // The body is a JSON object whose salesList array becomes the page and whose all
                // flag sets arg1.
                JSONObject jsonData = JSONObject.parseObject((String) baseEvent.obj);
                List<Sales> salesList = JSONArray.parseArray(
                        jsonData.getString("salesList"), Sales.class);
                msg.obj = salesList;
                // arg1 is 1 when the server reports that every sales has been loaded
                if (jsonData.getBoolean("all")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }

            } else {
                CommonUtils.showHttpResponseToast(mContext, baseEvent);
            }
            handler.sendMessage(msg);
        }
        // Returns true for every event the base class did not handle, whether or not its action
        // matched.
        return true;
    }

    private void loadSalesList() {
        // Offset of the first row to fetch; for example, pageIndex 1 gives 18.
        int start = PAGE_SIZE * pageIndex;

        HashMap<String, String> parameters = new HashMap<String, String>();
        // The token, storeId, length and index are all sent as strings.
        parameters.put("token", mApp.getToken());
        parameters.put("storeId", String.valueOf(storeId));
        parameters.put("length", String.valueOf(PAGE_SIZE));
        parameters.put("index", String.valueOf(start));
        sendHttpRequest(parameters, MateHttpAction.GET_SALES_LIST_OF_STORE);
    }


    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive;
     * once the activity is collected, messages are dropped.
     */
    private static class SalesHandler extends Handler {
        protected WeakReference<SalesListActivity> activityRef;

        public SalesHandler(SalesListActivity activity) {
            activityRef = new WeakReference<SalesListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SalesListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_SALES_LIST: {
                        List<Sales> salesList = (List<Sales>) msg.obj;
                        boolean hasMore = false;
                        // A null or empty page leaves the rows and pageIndex as they are and keeps
                        // hasMore false, which turns auto-load off.
                        if (salesList != null && salesList.size() > 0) {
                            // pageIndex 0 means a refresh or the first load, so the old rows are
                            // replaced rather than appended to.
                            if (activity.pageIndex == 0) {
                                activity.salesList.clear();
                            }
                            activity.salesList.addAll(salesList);
                            activity.salesAdapter.notifyDataSetChanged();

                            activity.pageIndex++;

                            // arg1 0 means the server did not report all, so auto-load stays on;
                            // for example, a page of 18 with all false enables the next request.
                            if (msg.arg1 == 0) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }

                        }

                        // Auto-load follows hasMore, and g() and i() on the layout pick which of
                        // the three calls below receives the same flag.
                        activity.refreshLayout.setAutoLoadUsable(hasMore);
                        if (activity.refreshLayout.g()) {
                            activity.refreshLayout.b(hasMore);
                        } else if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(hasMore);
                        } else {
                            activity.refreshLayout.a(hasMore);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }


}
