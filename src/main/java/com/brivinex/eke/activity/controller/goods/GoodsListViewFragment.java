/*
 * Paged, searchable list of store stock whose tap action depends on the host intent's type, so one
 * screen serves browsing, picking for a customer, multi-select, fitting-room adds and group sends.
 * initData reads the extras, sets up the title, right button, adapter, endless scroll and search
 * key, then loads the first page. requestGoods and onGoodsLoaded share pageIndex, loading, hasMore
 * and goodsList: a refresh resets the page and clears the list when its response arrives, while
 * scrolling to the end appends the next page. Type 4 taps request the SKU list first, and that
 * response opens the SKU selector.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.SkuListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.MessageSender;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.SaleClientsActivity;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SelectGoodsBean;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.widget.SkuSelector;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门店商品列表（Goods.STOCK_FOR_SALES，分页、按商品名搜索）。宿主 intent 的 type 决定点选后的行为：
 * 1 选一件商品发给顾客（返回 SelectGoodsBean）；4 选 SKU 加入试衣间；5、6 多选商品（data 为已选列表，
 * “确定”返回 data 列表）；8 选一件商品群发（group_batch_message）；其余为浏览，点选打开商品详情。
 */
public class GoodsListViewFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener {

    /**
     * Sent as length, with the offset index = pageIndex * PAGE_SIZE, so page 2 starts at 40; a
     * page shorter than this ends paging.
     */
    protected static final int PAGE_SIZE = 20;

    protected EditText searchEditText;
    protected ListView goodsListView;
    protected TextView emptyTextView;

    /**
     * One list holds every loaded page; it is final, so the adapter keeps seeing the same instance
     * while it is cleared and refilled.
     */
    protected final List<ProductSkuListPack> goodsList = new ArrayList<>();
    protected BaseAdapter goodsAdapter;

    /**
     * Mode from the host intent, dispatched in onGoodsClick; 0 also selects the browse title.
     */
    protected int type;
    /**
     * Sent as stockType only when positive.
     */
    protected int dataType;
    /**
     * Next page to fetch; advanced only after a non-null page arrives.
     */
    protected int pageIndex = 0;
    /**
     * True while a STOCK_FOR_SALES request is in flight, so scroll callbacks do not send another
     * one.
     */
    protected boolean loading;
    /**
     * Cleared by a short or missing page and by a failed request; a new search sets it again.
     */
    protected boolean hasMore = true;
    protected String keyword;

    /**
     * Picks for types 5 and 6, seeded from the caller's data list without the placeholder and kept
     * in order.
     */
    private final List<ProductSkuListPack> selectedGoods = new ArrayList<>();
    /** 调用方列表末尾的“添加”占位项，确定时放回结果末尾 */
    private ProductSkuListPack addItem;
    /**
     * Group-send target from the host; without it a type 8 confirm sends nothing.
     */
    private BatchMsgInfo batchMsgInfo;
    /**
     * Blocking dialog for a group send, dismissed and nulled when the send callback runs.
     */
    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_list_view;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        goodsListView = (ListView) findViewById(R.id.goods_list_view);
        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
    }

    @Override
    protected void initData() {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type", 0);
            dataType = extras.getInt("data_type", 0);
            // Only a List value is read; anything else leaves the selection empty.
            if ((type == 5 || type == 6) && extras.getSerializable("data") instanceof List) {
                for (Object item : (List) extras.getSerializable("data")) {
                    // 列表里可能带有“添加”占位项（库存 id 为 -1）
                    if (item instanceof ProductSkuListPack && ((ProductSkuListPack) item).getStock() != null
                            && ((ProductSkuListPack) item).getStock().getId() != null
                            && ((ProductSkuListPack) item).getStock().getId() != -1) {
                        // Entries with a real stock id become picks, in the caller's order.
                        selectedGoods.add((ProductSkuListPack) item);
                    } else if (item instanceof ProductSkuListPack) {
                        // Any pack without a usable stock id is taken as the placeholder; if
                        // several appear, the last one is kept.
                        addItem = (ProductSkuListPack) item;
                    }
                }
            }
            if (extras.getSerializable("group_batch_message") instanceof BatchMsgInfo) {
                batchMsgInfo = (BatchMsgInfo) extras.getSerializable("group_batch_message");
            }
        }
        titleTextView.setText(getTitleText());
        if (type == 5 || type == 6) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
            updateSelectedCount();
        } else if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
        }

        goodsAdapter = createAdapter();
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside goodsList are ignored.
                if (position >= 0 && position < goodsList.size()) {
                    onGoodsClick(goodsList.get(position));
                }
            }
        });
        goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last row is on screen. Example: 20 rows, first
                // visible 12 and 8 visible gives 20 >= 20, so page 1 is requested. The zero check
                // skips the call an empty list makes.
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestGoods(false);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty search clears the filter, since requestGoods omits productName when
                    // keyword is empty.
                    keyword = searchEditText.getText().toString().trim();
                    hideSoftInput();
                    requestGoods(true);
                    return true;
                }
                return false;
            }
        });
        // First load has no keyword, so no name filter.
        requestGoods(true);
    }

    protected String getTitleText() {
        // Type 0 browses; every other type picks.
        return type == 0 ? "商品列表" : "选择商品";
    }

    protected BaseAdapter createAdapter() {
        return new SkuListAdapter(context, goodsList, imageLoader, 1);
    }

    protected void requestGoods(boolean refresh) {
        // A refresh restarts at offset 0; the old rows stay visible until the response clears
        // them.
        if (refresh) {
            pageIndex = 0;
            hasMore = true;
        }
        // Set before sending and cleared in the response handler for both success and failure.
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("index", String.valueOf(pageIndex * PAGE_SIZE));
        params.put("length", String.valueOf(PAGE_SIZE));
        if (dataType > 0) {
            params.put("stockType", String.valueOf(dataType));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("productName", keyword);
        }
        Bundle bundle = new Bundle();
        // The refresh flag travels with the request and is read back from event.getData(), so the
        // response knows whether to replace or append.
        bundle.putBoolean("refresh", refresh);
        sendHttpRequest(params, GoodsHttpAction.STOCK_FOR_SALES, bundle);
    }

    private void requestSkuList(long stockId) {
        Map<String, String> params = new HashMap<>();
        params.put("stockId", String.valueOf(stockId));
        params.put("token", app.getToken());
        sendHttpRequest(params, GoodsHttpAction.REQUEST_SKU_LIST);
    }

    protected void onGoodsClick(ProductSkuListPack pack) {
        Stock stock = pack.getStock();
        // Packs without a stock id do nothing in any mode.
        if (stock == null || stock.getId() == null) {
            return;
        }
        switch (type) {
            case 1:
                returnGoods(pack);
                break;
            case 4:
                // 先取 SKU，再弹出 SKU 选择框加入试衣间
                requestSkuList(stock.getId());
                break;
            case 5:
            case 6:
                toggleSelection(pack);
                break;
            case 8:
                confirmGroupSend(pack);
                break;
            default:
                // Any type other than 1, 4, 5, 6 and 8 opens the detail screen, passing the
                // fragment's simple name under name and the stock id under stockId, which
                // GoodsDetailFragment reads from the intent.
                Intent intent = new Intent(context, GoodsActivity.class);
                intent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
                intent.putExtra("stockId", stock.getId().longValue());
                startActivity(intent);
                break;
        }
    }

    private void returnGoods(ProductSkuListPack pack) {
        Stock stock = pack.getStock();
        SelectGoodsBean bean = new SelectGoodsBean();
        bean.setStockId(stock.getId());
        bean.setProductName(stock.getProductName());
        String picUrl = stock.getProductPicUrl();
        if (!TextUtils.isEmpty(picUrl)) {
            // Only the first of the comma-separated picture addresses is returned.
            picUrl = picUrl.split(",")[0];
        }
        bean.setProductPicUrl(picUrl);
        bean.setPrice(pack.getMinSkuPrice());
        bean.setMaxPrice(pack.getMaxSkuPrice());
        // limitDelivery is set only when supplier data exists; otherwise it stays unset on the
        // bean.
        if (pack.getProductSupplier() != null) {
            bean.setLimitDelivery(String.valueOf(pack.getProductSupplier().getLimitDelivery()));
        }
        Intent data = new Intent();
        data.putExtra("data", bean);
        activity.setResult(Activity.RESULT_OK, data);
        // Closing right away returns one product per visit.
        activity.finish();
    }

    private void toggleSelection(ProductSkuListPack pack) {
        // Selection is keyed by stock id: tapping a picked item removes it, any other tap appends
        // it. Example: with picks 11 and 12, tapping 12 leaves [11]; tapping 13 on [11] gives [11,
        // 13] and the toast shows 2.
        long stockId = pack.getStock().getId();
        for (int i = 0; i < selectedGoods.size(); i++) {
            // Both sides are compared as long values, so equal ids match even when they are
            // different Long objects.
            if (selectedGoods.get(i).getStock().getId() == stockId) {
                selectedGoods.remove(i);
                updateSelectedCount();
                Toast.makeText(context, "已取消选择", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        selectedGoods.add(pack);
        updateSelectedCount();
        Toast.makeText(context, "已选择" + selectedGoods.size() + "件商品", Toast.LENGTH_SHORT).show();
    }

    private void updateSelectedCount() {
        // Shows the pick count on the confirm button, such as the confirm text followed by (3).
        rightTextView.setText(getString(R.string.confirm) + "(" + selectedGoods.size() + ")");
    }

    private void confirmGroupSend(final ProductSkuListPack pack) {
        new MaterialDialog.Builder(context)
                .content("确定群发“" + pack.getStock().getProductName() + "”？")
                .positiveText(R.string.send).positiveColorRes(R.color.dominant_color)
                .negativeText(R.string.cancel).negativeColorRes(R.color.grey_text)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        sendGroupMessage(pack);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    private void sendGroupMessage(ProductSkuListPack pack) {
        // With no batch target passed in, nothing is sent and no dialog opens.
        if (batchMsgInfo == null) {
            return;
        }
        // Not cancelable, so the user waits for the callback that dismisses it.
        progressDialog = new MaterialDialog.Builder(context).content(R.string.app_loading)
                .progress(true, 0).progressIndeterminateStyle(false).cancelable(false).build();
        progressDialog.show();
        Map<String, Object> message = MessageBuilder.productShareMessage(context, pack);
        MessageSender.sendBatchMessage(context, app.getToken(), batchMsgInfo, message, new MessageSender.SendCallback() {
            @Override
            public void onResult(HttpResponseEventMessage result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // If the fragment has lost its host by the time the send finishes, only the dialog
                // is closed.
                if (activity == null) {
                    return;
                }
                // Success opens the group-sent screen and finishes this host; failure shows a
                // string body when there is one, else a generic message.
                if (result.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Intent intent = new Intent(activity, SaleClientsActivity.class);
                    intent.putExtra("name", GroupSentSuccessFragment.class.getSimpleName());
                    startActivity(intent);
                    activity.finish();
                } else {
                    String text = result.obj instanceof String ? (String) result.obj : null;
                    Toast.makeText(activity, TextUtils.isEmpty(text) ? "发送失败！" : text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showSkuSelector(ProductSkuListPack pack) {
        SkuSelector selector = new SkuSelector(context, daoSession);
        selector.setActivity(activity);
        selector.setListener(new SkuSelector.OnSkuSelectedListener() {
            @Override
            public void onSelected(ProductSkuListPack selected) {
                Toast.makeText(context, "已加入试衣间", Toast.LENGTH_SHORT).show();
                // Sets RESULT_OK without finishing, so the host stays open and more items can be
                // added before leaving.
                activity.setResult(Activity.RESULT_OK);
            }
        });
        selector.showSkuDialog(2, pack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                hideSoftInput();
                goBack();
                break;
            case R.id.right_text_view:
                Intent data = new Intent();
                // Copy of the picks with the placeholder added back in last place, so the caller
                // gets its add item back after the picks.
                ArrayList<ProductSkuListPack> result = new ArrayList<>(selectedGoods);
                if (addItem != null) {
                    result.add(addItem);
                }
                // The cast picks the Serializable overload of putExtra, so the whole list is
                // stored as one value.
                data.putExtra("data", (Serializable) result);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                break;
            default:
                break;
        }
    }

    protected void onGoodsLoaded(List<ProductSkuListPack> list, boolean refresh) {
        // A refresh drops the old rows only when its response arrives.
        if (refresh) {
            goodsList.clear();
        }
        if (list != null) {
            goodsList.addAll(list);
            // pageIndex advances for any non-null list, even an empty one. hasMore below then
            // turns false because 0 < PAGE_SIZE; a full page of 20 keeps it true, and a page of 7
            // ends paging.
            pageIndex++;
        }
        hasMore = list != null && list.size() >= PAGE_SIZE;
        goodsAdapter.notifyDataSetChanged();
        // The empty view shows only when no rows remain after the merge.
        emptyTextView.setVisibility(goodsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (GoodsHttpAction.STOCK_FOR_SALES.equals(event.actionEnum)) {
                // Cleared for both outcomes; a failure also sets hasMore false, so scrolling stops
                // loading until a new search.
                loading = false;
                // Missing request data counts as an append.
                boolean refresh = event.getData() != null && event.getData().getBoolean("refresh");
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = event.obj == null ? null : JSONObject.parseObject((String) event.obj);
                    List<ProductSkuListPack> list = null;
                    if (json != null && json.containsKey("stockList")) {
                        // Without stockList the list stays null, which ends paging and, on a
                        // refresh, empties the screen.
                        list = JSONArray.parseArray(json.getString("stockList"), ProductSkuListPack.class);
                    }
                    onGoodsLoaded(list, refresh);
                } else {
                    hasMore = false;
                    CommonUtils.showHttpResponseToast(context, event);
                }
            } else if (GoodsHttpAction.REQUEST_SKU_LIST.equals(event.actionEnum)) {
                // Response to a type 4 tap: a body with stockVo opens the SKU selector for that
                // product, and a failure shows a toast.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = event.obj == null ? null : JSONObject.parseObject((String) event.obj);
                    if (json != null && json.containsKey("stockVo")) {
                        showSkuSelector(JSONObject.parseObject(json.getString("stockVo"), ProductSkuListPack.class));
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        // Returns true for every event, including ones for other actions.
        return true;
    }
}
