/*
 * Builds a customer filter screen from groups sent by the server, restores the last choices from a
 * preference cache kept per sales user, and passes the chosen conditions to a result fragment.
 * onReceiveHttpResponseEvent parses each HTTP response and posts it to MessageHandler, which calls
 * the matching apply method or presenter step on the thread that ran onCreate. showFilterGroups
 * creates the condition views and fills the shared fields salesSpinner, tagsCondition,
 * allStoreCondition, isBindCondition and selectedSales, which later listeners and handlers read,
 * so it must run first. Changing the scope, the bound state or the sales person reloads the paged
 * tag list; applyFilter saves and submits the selections.
 */
package com.brivinex.eke.activity.view.fragment.client;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionVo;
import com.brivinex.eke.activity.model.vo.LabelListVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.clientcondition.ClientConditionView;
import com.brivinex.eke.activity.view.widget.clientcondition.RandomMoreChoiceClientConditionView;
import com.brivinex.eke.activity.view.widget.clientcondition.RandomMoreChoiceClientTagsConditionView;
import com.brivinex.eke.activity.view.widget.clientcondition.SingleSpinnerClientConditionView;
import com.brivinex.eke.activity.workspace.SiftFilterContract;
import com.brivinex.eke.activity.workspace.SiftFilterPresenterImpl;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.cyvemex.activity.binding.FragmentClientSiftBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientSiftFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> implements SiftFilterContract.SiftFilterView {
    /**
     * Request code passed to startFragmentForResult in applyFilter and matched again in
     * onFragmentResult.
     */
    public static final int REQUEST_FILTER = 10;
    private static final String TAG = ClientSiftFragment.class.getSimpleName();
    /**
     * Message codes sent from onReceiveHttpResponseEvent and dispatched by
     * MessageHandler.handleMessage; this one carries the parsed recommended tag groups to
     * applyRecommendTags.
     */
    private static final int MSG_SALES_TAGS = 1;
    //门店导购列表
    private static final int MSG_SALES_LIST = 3;
    //门店导购列表加载失败
    private static final int MSG_SALES_LOAD_FAILED = 4;
    //门店导购标签
    private static final int MSG_TAGS = 5;
    //门店导购标签加载失败
    private static final int MSG_TAGS_FAILED = 6;
    /**
     * Posted when the filter parameter request fails, so the handler switches the screen to its
     * load-failure state.
     */
    private static final int MSG_FILTER_FAILED = 7;
    /**
     * Carries the message that presenter.parseGroups filled, on its way to
     * presenter.onGroupsLoaded on the handler's thread.
     */
    private static final int MSG_FILTER_PARAM = 8;
    /**
     * Group title views in the order they were added to conditionLayout. The list position is the
     * tab index used by setGroupTitle, selectTab and the tab setters, and the scroll listener
     * reads their tops to choose which tab to highlight.
     */
    private List<View> groupTitleViews = new ArrayList<>(4);
    /**
     * Created in onCreate; it holds this fragment only through a weak reference.
     */
    private MessageHandler handler = null;
    private FragmentClientSiftBinding binding;
    private SiftFilterPresenterImpl presenter;
    /**
     * Sales people shown by the spinner. Once a non-empty list arrives, it starts with a 全部 entry
     * whose id is -1.
     */
    private List<Sales> salesList;
    /**
     * The condition view for field salesId. It stays null when the user lacks the
     * cashier_store_sales privilege code, because that field is then skipped.
     */
    private SingleSpinnerClientConditionView salesSpinner;
    /**
     * The first condition view for field tags; its options grow page by page as tag responses
     * arrive.
     */
    private RandomMoreChoiceClientConditionView tagsCondition;
    /**
     * The first condition view for field recommendTags, filled in one go by applyRecommendTags.
     */
    private RandomMoreChoiceClientTagsConditionView recommendTagsCondition;
    private LayoutInflater layoutInflater;
    /**
     * One dialog shared by the filter-parameter and recommended-tag requests. Their responses and
     * onStop dismiss it and drop it, and the next request builds it again.
     */
    private MaterialDialog loadingDialog;
    //门店id
    private int storeId = 0;
    //当前登录导购员id
    private long salesId = 0;
    //当前选中导购
    private Sales selectedSales;
    /**
     * Version string from the server's filter parameters. It is stored with the cached choices,
     * and showFilterGroups ignores a cache whose version differs.
     */
    private String version;
    /**
     * Condition views for the allStore and isBind fields, kept so the listeners and requestTags
     * can read their current options.
     */
    private ClientConditionView allStoreCondition;
    private ClientConditionView isBindCondition;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_client_sift;
    }

    /**
     * Does nothing; onCreateView inflates the layout through data binding.
     */
    @Override
    protected void initView(LayoutInflater inflater) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here, so responses posted from onReceiveHttpResponseEvent run on
        // this thread's looper.
        handler = new MessageHandler(this);
        // storeId and salesId stay 0 when there is no sales bean, sales record or store-sales
        // record. storeId later scopes requestSalesList, and salesId stands for the user's own
        // customers in tag requests.
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            if (salesBean.getSales() != null) {
                salesId = salesBean.getSales().getId();
            }
            if (salesBean.getStoreSales() != null) {
                storeId = salesBean.getStoreSales().getStoreId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding outlives the fragment's view. When the view is recreated, the existing tree
        // with its condition views and selections is returned and no new filter request is made.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_client_sift, container, false);
            rootView = binding.getRoot();
            presenter = new SiftFilterPresenterImpl(this);
            binding.setPresenter(presenter);
            initTitleViews();
            initView(inflater);
            layoutInflater = inflater;
            initTitle();
            // Submit stays disabled until showFilterGroups has built the condition views.
            binding.confirmButton.setEnabled(false);
            // Starts the chain; onReceiveHttpResponseEvent handles the response under
            // SALES_GET_CUSTOMER_FILTER_PARAM_V5.
            requestFilterParams();
        } else {
            rootView = binding.getRoot();
        }
        return rootView;
    }

    @Override
    protected void initTitle() {
        titleTextView.setText(R.string.client_sift);
        backImageView.setImageResource(R.drawable.ic_close);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the soft keyboard before the page is closed.
            case R.id.back_image_view:
                hideSoftInput();
                finish();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible fragment; the next request
        // builds a new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs on whichever thread posted the event (POSTING mode), so view updates go through
     * MessageHandler instead of being made here. When the base class returns true the event is
     * left alone; otherwise it is matched by action, and a SUCCESS response with a null body is
     * ignored. It returns true for every event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(eventMessage.actionEnum)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (eventMessage.obj == null) {
                        return true;
                    }
                    // Sales list: a body with a salesList array becomes a list of Sales objects. A
                    // body without that key posts nothing, so the spinner keeps its current state.
                    JSONObject json = JSONObject.parseObject((String) eventMessage.obj);
                    if (json != null && json.containsKey("salesList")) {
                        List<Sales> salesList = JSONArray.parseArray(json.getString("salesList"), Sales.class);
                        Message msg = handler.obtainMessage(MSG_SALES_LIST);
                        msg.obj = salesList;
                        handler.sendMessage(msg);
                    }
                }
                // FAIL and ERROR show the body, or a default text when it is empty; NOT_ZERO shows
                // the body as is. Both paths post MSG_SALES_LOAD_FAILED so the spinner can show
                // its failure state.
                if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal() ||
                        eventMessage.eventType == EventStatusEnum.ERROR.ordinal()) {
                    String error = (String) eventMessage.obj;
                    error = TextUtils.isEmpty(error) ? "加载失败！" : error;
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(MSG_SALES_LOAD_FAILED).sendToTarget();
                } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String error = (String) eventMessage.obj;
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(MSG_SALES_LOAD_FAILED).sendToTarget();
                }
            } else if (LabelHttpAction.GET_TAGS_BY_STORE_SALSE.equals(eventMessage.actionEnum)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (eventMessage.obj == null) {
                        return true;
                    }
                    JSONObject json = JSONObject.parseObject((String) eventMessage.obj);
                    if (json != null && json.containsKey("tags")) {
                        // count, the total number of tags, goes in arg1. The page index that
                        // requestTags stored under key data in the request bundle comes back with
                        // the event and goes in arg2.
                        int count = json.getIntValue("count");
                        List<String> tagsList = JSONArray.parseArray(json.getString("tags"), String.class);
                        int index = eventMessage.getData().getInt("data");
                        Message msg = handler.obtainMessage(MSG_TAGS);
                        msg.obj = tagsList;
                        msg.arg1 = count;
                        msg.arg2 = index;
                        handler.sendMessage(msg);
                    }
                }
                if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal() ||
                        eventMessage.eventType == EventStatusEnum.ERROR.ordinal()) {
                    String error = (String) eventMessage.obj;
                    error = TextUtils.isEmpty(error) ? "加载失败！" : error;
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(MSG_TAGS_FAILED).sendToTarget();
                } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String error = (String) eventMessage.obj;
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(MSG_TAGS_FAILED).sendToTarget();
                }
            } else if (UserHttpAction.SALES_GET_CUSTOMER_FILTER_PARAM_V5.equals(eventMessage.actionEnum)) {
                // The dialog is closed for every outcome of the filter-parameter request, before
                // the result is checked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (eventMessage.obj == null) {
                        return true;
                    }
                    JSONObject json = JSONObject.parseObject((String) eventMessage.obj);
                    if (json != null && json.containsKey("param")) {
                        JSONObject param = JSONObject.parseObject(json.getString("param"));
                        // version is stored before the groups are parsed, so showFilterGroups can
                        // compare it with the cached version.
                        if (param.containsKey("version")) {
                            version = param.getString("version");
                        }
                        Message msg = handler.obtainMessage(MSG_FILTER_PARAM);
                        // The presenter fills msg from the param JSON, and the handler later
                        // passes that same message to presenter.onGroupsLoaded.
                        presenter.parseGroups(json.getString("param"), msg);
                        msg.sendToTarget();
                    }
                }
                if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal() ||
                        eventMessage.eventType == EventStatusEnum.ERROR.ordinal()) {
                    String error = (String) eventMessage.obj;
                    error = TextUtils.isEmpty(error) ? "加载失败！" : error;
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(MSG_FILTER_FAILED).sendToTarget();
                } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String error = (String) eventMessage.obj;
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(MSG_FILTER_FAILED).sendToTarget();
                }
            } else if (LabelHttpAction.GET_SALES_TAGS.equals(eventMessage.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Recommended tags: FAIL and NOT_ZERO only show a toast; an ERROR result is not
                // handled in this branch and leaves the view as it was.
                if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(context, R.string.get_sales_tag_fail);
                } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(context, R.string.get_sales_tag_fail);
                } else if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) eventMessage.obj);
                    Message msg = handler.obtainMessage(MSG_SALES_TAGS);
                    // A parsed body that is null, empty or lacks tagSortVoList posts a null list.
                    // applyRecommendTags treats that as no tags, so the view is emptied instead of
                    // keeping old entries.
                    if (json != null && !json.isEmpty() && json.containsKey("tagSortVoList")) {
                        List<LabelListVo> list = JSONArray.parseArray(json.getString("tagSortVoList"), LabelListVo.class);
                        msg.obj = list;
                    } else {
                        msg.obj = null;
                    }
                    msg.sendToTarget();
                }
            }
        }
        return true;
    }

    /**
     * Replaces salesList with a 全部 entry (id -1) followed by the received people; an empty or null
     * result leaves salesList empty. For example, two people arrive and the spinner gets three
     * rows, 全部 first. The spinner is updated and its option reselected only when it exists, which
     * is when showFilterGroups kept the salesId field.
     */
    private void applySalesList(Message msg) {
        List<Sales> list = (List<Sales>) msg.obj;
        if (salesList == null) {
            salesList = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            salesList.clear();
            salesList = new ArrayList<>();
            Sales all = new Sales();
            all.setName("全部");
            all.setId(-1L);
            salesList.add(all);
            salesList.addAll(list);
        } else {
            salesList.clear();
        }
        if (salesSpinner != null) {
            salesSpinner.setSalesList(salesList);
            salesSpinner.refreshData();
            salesSpinner.selectOption();
        }
    }

    /**
     * 显示推荐标签
     */
    private void applyRecommendTags(Message msg) {
        // Keeps only the groups whose tag sort type list contains 1. Arrays.binarySearch finds the
        // value and needs that list in ascending order. For example, [0, 1, 3] gives index 1 and
        // the group is kept; [2, 3] gives a negative index and the group is dropped. A null result
        // gives an empty list.
        List<LabelListVo> result = (List<LabelListVo>) msg.obj;
        List<LabelListVo> tags = new ArrayList<>();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                LabelListVo vo = result.get(i);
                int index = Arrays.binarySearch(vo.getTagSortTypeList(), Integer.parseInt("1"));
                if (index >= 0) {
                    tags.add(vo);
                }
            }
        }
        // The options are replaced as a whole, while applyTags appends to them.
        recommendTagsCondition.getClientSiftConditionItemVo().setCustomerOptions(tags);
        recommendTagsCondition.refreshData();
    }

    private void applyTags(Message msg) {
        List<String> tags = (List<String>) msg.obj;
        // Appends the page to the existing options, so pages build up until resetTagsCondition or
        // a change of sales person clears them. arg1 is passed on as the total tag count.
        tagsCondition.getClientSiftConditionItemVo().getOptions().addAll(tags);
        tagsCondition.setAllTagsCount(msg.arg1);
        tagsCondition.refreshData();
    }

    /**
     * Acts only when salesSpinner and allStoreCondition exist and the user has the
     * cashier_store_sales code. With scope 全店会员 the spinner is shown, and its label in both the
     * item and the cached copy becomes 绑定服务顾问 when bind is true and 成单服务顾问 otherwise. With any
     * other scope the spinner is hidden.
     */
    private void applyBindState(boolean bind) {
        if (salesSpinner == null) {
            return;
        }
        if (presenter.getPrivilegeCodes().contains("cashier_store_sales")) {
            if (allStoreCondition != null) {
                ClientSiftConditionItemCacheVo cacheVo = allStoreCondition.getClientSiftConditionItemCacheVo();
                if (cacheVo != null && "全店会员".equals(cacheVo.getOption())) {
                    salesSpinner.setVisibility(View.VISIBLE);
                    if (bind) {
                        salesSpinner.getClientSiftConditionItemCacheVo().setName("绑定服务顾问");
                        salesSpinner.getClientSiftConditionItemVo().setName("绑定服务顾问");
                    } else {
                        salesSpinner.getClientSiftConditionItemCacheVo().setName("成单服务顾问");
                        salesSpinner.getClientSiftConditionItemVo().setName("成单服务顾问");
                    }
                    salesSpinner.refreshData();
                } else {
                    salesSpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For privileged users, the flag from the allStore view decides whether the spinner is
     * visible. For every user, the tag list is then reset and reloaded.
     */
    private void onAllStoreChanged(boolean allStore) {
        if (presenter.getPrivilegeCodes().contains("cashier_store_sales")) {
            salesSpinner.setVisibility(allStore ? View.VISIBLE : View.GONE);
        }
        resetTagsCondition();
    }

    /**
     * Works out which sales person the tags belong to, clears the tag view and loads its first
     * page again.
     */
    private void resetTagsCondition() {
        //重置热门标签
        String allStoreOption = allStoreCondition != null ? allStoreCondition.getClientSiftConditionItemCacheVo().getOption() : null;
        String salesOption;
        // With scope 全店会员 the id is the spinner's option, where 全部 becomes -1. With any other
        // scope, or without an allStore view, it is the logged-in salesId. For example, scope 全店会員
        // with spinner 全部 gives -1, so requestTags sends an empty salesId.
        if ("全店会员".equals(allStoreOption)) {
            if ("全部".equals(salesSpinner.getClientSiftConditionItemCacheVo().getOption())) {
                salesOption = "-1";
            } else {
                salesOption = salesSpinner.getClientSiftConditionItemCacheVo().getOption();
            }
        } else {
            salesOption = String.valueOf(salesId);
        }
        // The reset runs whenever an id was found. An empty id resets only when no sales person
        // was selected yet, and then creates one with the default id. The option string must parse
        // as a long. Afterwards the tag options are emptied, the selection is cleared and page 0
        // is requested.
        if (selectedSales == null || !TextUtils.isEmpty(salesOption)) {
            if (selectedSales == null) {
                selectedSales = new Sales();
            }
            if (!TextUtils.isEmpty(salesOption)) {
                selectedSales.setId(Long.parseLong(salesOption));
            }
            tagsCondition.getClientSiftConditionItemVo().getOptions().clear();
            tagsCondition.reset();
            tagsCondition.getClientSiftConditionItemCacheVo().setOption("");
            tagsCondition.selectOption();
            tagsCondition.refreshData();
            requestTags(0);
        }
    }

    /**
     * Builds the whole filter form from groups; a null list leaves the screen untouched. Cached
     * choices live under the sales id from app plus a fixed suffix. They are used, mapped by field
     * name, only when their version equals the one from the latest response. For example, a cached
     * version 3 against server version 4 means every view starts with a blank cache object.
     */
    @Override
    public void showFilterGroups(List<ClientSiftConditionVo> groups) {
        if (groups != null) {
            Map<String, ClientSiftConditionItemCacheVo> filterMap = null;
            String filterCache = PreferenceUtils.getString(context, app.getSalesId() + "sale_client_filter_condition_cache");
            if (!TextUtils.isEmpty(filterCache)) {
                JSONObject cache = JSON.parseObject(filterCache);
                String oldVersion = null;
                if (cache.containsKey("version")) {
                    oldVersion = cache.getString("version");
                }
                if (!TextUtils.isEmpty(oldVersion) && oldVersion.equals(version)) {
                    filterMap = new HashMap<>();
                    List<ClientSiftConditionItemCacheVo> list = JSONArray.parseArray(cache.getString("groups"), ClientSiftConditionItemCacheVo.class);
                    if (list != null) {
                        for (ClientSiftConditionItemCacheVo vo : list) {
                            filterMap.put(vo.getField(), vo);
                        }
                    }
                }
            }
            // Undoes any load-failure state set earlier by hideProgress.
            binding.scrollView.setVisibility(View.VISIBLE);
            binding.bottomLayout.setVisibility(View.VISIBLE);
            binding.loadFailTv.setVisibility(View.GONE);
            // Title views from an earlier call are dropped, so tab indexes start again at 0.
            groupTitleViews.clear();
            int i = 0;
            boolean isSales;
            for (ClientSiftConditionVo vo : groups) {
                // isSales marks the current item as the salesId field until its view is stored as
                // salesSpinner.
                isSales = false;
                View titleView = layoutInflater.inflate(R.layout.client_sift_condition_group_title, binding.conditionLayout, false);
                TextView tv = (TextView) titleView.findViewById(R.id.group_name_tv);
                tv.setText(vo.getGroup());
                binding.conditionLayout.addView(titleView);
                groupTitleViews.add(titleView);
                //设置tab
                setGroupTitle(i++, vo.getGroup());
                if (vo.getList() != null) {
                    for (ClientSiftConditionItemVo subVo : vo.getList()) {
                        // Without cashier_store_sales the salesId item gets no view, which leaves
                        // salesSpinner null. With that code, the store's sales list is fetched if
                        // none is held yet.
                        if ("salesId".equals(subVo.getField())) {
                            if (!presenter.getPrivilegeCodes().contains("cashier_store_sales")) {
                                continue;
                            }
                            if (salesList == null || salesList.isEmpty()) {
                                requestSalesList();
                            }
                            isSales = true;
                        }
                        // Users without the cashier_store_sales code see a different label on the
                        // isBind item.
                        if ("isBind".equals(subVo.getField()) && !presenter.getPrivilegeCodes().contains("cashier_store_sales")) {
                            subVo.setName("是否绑定我");
                        }
                        ClientConditionView view = ClientConditionView.create(context, binding.conditionLayout, subVo);
                        // A cached entry for the same field is reused so earlier selections show
                        // again; otherwise a blank entry is made for the field. The name is always
                        // overwritten with the server's current label.
                        ClientSiftConditionItemCacheVo cacheVo = null;
                        String field = subVo.getField();
                        if (filterMap != null) {
                            if (filterMap.containsKey(field)) {
                                cacheVo = filterMap.get(field);
                            }
                        }
                        if (cacheVo == null) {
                            cacheVo = new ClientSiftConditionItemCacheVo();
                            cacheVo.setField(field);
                        }
                        cacheVo.setName(subVo.getName());
                        view.setClientSiftConditionItemCacheVo(cacheVo);
                        view.setClientSiftConditionItemVo(subVo);
                        binding.conditionLayout.addView(view);
                        // If any cached vipLevel choice is missing from the server's current
                        // options, the whole cached selection is cleared, not just the missing
                        // entry. For example, cached {A, C} with options [A, B] clears both. An
                        // empty option list leaves the cache alone.
                        if ("vipLevel".equals(subVo.getField())) {
                            //缓存的用户层级中有已不可选的选项时，清空已选项
                            if (cacheVo.getMoreOptionsSet() != null && !cacheVo.getMoreOptionsSet().isEmpty()) {
                                Set<String> filedOptions = new HashSet<>();
                                filedOptions.addAll(subVo.getOptions());
                                if (!filedOptions.isEmpty()) {
                                    Iterator<String> iterator = cacheVo.getMoreOptionsSet().iterator();
                                    boolean clear = false;
                                    while (iterator.hasNext()) {
                                        if (!filedOptions.contains(iterator.next())) {
                                            clear = true;
                                            break;
                                        }
                                    }
                                    if (clear) {
                                        cacheVo.getMoreOptionsSet().clear();
                                        view.refreshData();
                                    }
                                }
                            }
                        }
                        // The allStore view reports scope changes through onAllStoreSelected; its
                        // other callbacks do nothing.
                        if ("allStore".equals(subVo.getField())) {
                            allStoreCondition = view;
                            allStoreCondition.setClientOnItemClickListener(new ClientConditionView.OnClientItemClickListener() {
                                @Override
                                public void onSalesSelected(Sales sales) {

                                }

                                @Override
                                public void onLoadPage(int pageIndex) {

                                }

                                @Override
                                public void onBindSelected(boolean isAdd) {

                                }

                                @Override
                                public void onAllStoreSelected(boolean isFromSpinner) {
                                    onAllStoreChanged(isFromSpinner);
                                }
                            });
                        }
                        // When the bound choice changes, the spinner label is updated and the tags
                        // are reloaded with the relation type that requestTags reads from this
                        // view.
                        if ("isBind".equals(subVo.getField())) {
                            isBindCondition = view;
                            isBindCondition.setClientOnItemClickListener(new ClientConditionView.OnClientItemClickListener() {
                                @Override
                                public void onSalesSelected(Sales sales) {

                                }

                                @Override
                                public void onLoadPage(int pageIndex) {

                                }

                                @Override
                                public void onBindSelected(boolean isAdd) {
                                    applyBindState(isAdd);
                                    resetTagsCondition();
                                }

                                @Override
                                public void onAllStoreSelected(boolean isFromSpinner) {

                                }
                            });
                        }
                        // Choosing a different sales person resets the isBind choice and the tag
                        // list, sets the spinner label to 绑定服务顾问 and loads tag page 0 for that
                        // person. Choosing the same id does nothing. onLoadPage always fetches the
                        // first sales page again.
                        if (isSales) {
                            salesSpinner = (SingleSpinnerClientConditionView) view;
                            salesSpinner.setClientOnItemClickListener(new ClientConditionView.OnClientItemClickListener() {
                                @Override
                                public void onSalesSelected(Sales sales) {
                                    //更新标签
                                    if (selectedSales == null || selectedSales.getId() != sales.getId()) {
                                        isBindCondition.reset();
                                        selectedSales = sales;
                                        tagsCondition.getClientSiftConditionItemVo().getOptions().clear();
                                        tagsCondition.reset();
                                        tagsCondition.getClientSiftConditionItemCacheVo().setOption("");
                                        tagsCondition.reset();
                                        tagsCondition.refreshData();
                                        salesSpinner.getClientSiftConditionItemCacheVo().setName("绑定服务顾问");
                                        salesSpinner.getClientSiftConditionItemVo().setName("绑定服务顾问");
                                        salesSpinner.refreshData();
                                        requestTags(0);
                                    }

                                }

                                @Override
                                public void onLoadPage(int pageIndex) {
                                    requestSalesList();
                                }

                                @Override
                                public void onBindSelected(boolean isAdd) {

                                }

                                @Override
                                public void onAllStoreSelected(boolean isFromSpinner) {

                                }
                            });
                            // Cleared so the following items are not taken as the sales field.
                            isSales = false;
                        }
                        // Only the first tags item found is kept. Its page requests go to
                        // requestTags with the page index the view asks for.
                        if (tagsCondition == null) {
                            if ("tags".equals(subVo.getField())) {
                                tagsCondition = (RandomMoreChoiceClientConditionView) view;
                                tagsCondition.setClientOnItemClickListener(new ClientConditionView.OnClientItemClickListener() {
                                    @Override
                                    public void onSalesSelected(Sales sales) {

                                    }

                                    @Override
                                    public void onLoadPage(int pageIndex) {
                                        requestTags(pageIndex);
                                    }

                                    @Override
                                    public void onBindSelected(boolean isAdd) {

                                    }

                                    @Override
                                    public void onAllStoreSelected(boolean isFromSpinner) {

                                    }
                                });
                            }
                        }
                        // Only the first recommendTags item is kept, and its callbacks do nothing.
                        if (recommendTagsCondition == null) {
                            if ("recommendTags".equals(subVo.getField())) {
                                recommendTagsCondition = (RandomMoreChoiceClientTagsConditionView) view;
                                recommendTagsCondition.setClientOnItemClickListener(new ClientConditionView.OnClientItemClickListener() {
                                    @Override
                                    public void onSalesSelected(Sales sales) {

                                    }

                                    @Override
                                    public void onLoadPage(int pageIndex) {

                                    }

                                    @Override
                                    public void onBindSelected(boolean isAdd) {

                                    }

                                    @Override
                                    public void onAllStoreSelected(boolean isFromSpinner) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
            // The cached isBind choice restores the spinner label; every option except 否 counts as
            // bound.
            if (filterMap != null && filterMap.containsKey("isBind")) {
                ClientSiftConditionItemCacheVo vo = filterMap.get("isBind");
                applyBindState(!"否".equals(vo.getOption()));
            }
            //加载推荐标签
            if (recommendTagsCondition != null && recommendTagsCondition.getVisibility() == View.VISIBLE) {
                if (allStoreCondition == null) {
                    selectedSales = new Sales();
                    selectedSales.setId(salesId);
                } else {
                    ClientSiftConditionItemCacheVo cacheVo = allStoreCondition.getClientSiftConditionItemCacheVo();
                    if ("全店会员".equals(cacheVo.getOption())) {
                        selectedSales = new Sales();
                        cacheVo = salesSpinner.getClientSiftConditionItemCacheVo();
                        if (cacheVo == null || TextUtils.isEmpty(cacheVo.getOption()) || "全部".equals(cacheVo.getOption())) {
                            selectedSales.setId(-1L);
                        } else {
                            selectedSales.setId(Long.parseLong(cacheVo.getOption()));
                        }
                    } else {
                        selectedSales = new Sales();
                        selectedSales.setId(salesId);
                    }
                }
                //检测导购是否有变化，若导购发生变化，重置之前的选项
                if (filterMap != null) {
                    ClientSiftConditionItemCacheVo salesIdVo = filterMap.get("salesId");
                    if (salesIdVo == null || (!TextUtils.isEmpty(salesIdVo.getOption()) && !salesIdVo.getOption().equals(String.valueOf(selectedSales.getId())) && !salesIdVo.getOption().equals("全部"))) {
                        Set<String> options = recommendTagsCondition.getClientSiftConditionItemCacheVo().getMoreOptionsSet();
                        if (options != null) {
                            options.clear();
                        }
                    }
                }
                // The recommended tag list is fetched whole, not paged, behind the loading dialog.
                requestSalesTags();
            }
            //加载标签
            if (tagsCondition != null && tagsCondition.getVisibility() == View.VISIBLE) {
                if (allStoreCondition == null) {
                    selectedSales = new Sales();
                    selectedSales.setId(salesId);
                } else {
                    ClientSiftConditionItemCacheVo cacheVo = allStoreCondition.getClientSiftConditionItemCacheVo();
                    if ("全店会员".equals(cacheVo.getOption())) {
                        selectedSales = new Sales();
                        cacheVo = salesSpinner.getClientSiftConditionItemCacheVo();
                        if (cacheVo == null || TextUtils.isEmpty(cacheVo.getOption()) || "全部".equals(cacheVo.getOption())) {
                            selectedSales.setId(-1L);
                        } else {
                            selectedSales.setId(Long.parseLong(cacheVo.getOption()));
                        }
                    } else {
                        selectedSales = new Sales();
                        selectedSales.setId(salesId);
                    }
                }
                //检测导购是否有变化，若导购发生变化，重置之前的选项
                if (filterMap != null) {
                    ClientSiftConditionItemCacheVo salesIdVo = filterMap.get("salesId");
                    if (salesIdVo == null || (!TextUtils.isEmpty(salesIdVo.getOption()) && !salesIdVo.getOption().equals(String.valueOf(selectedSales.getId())) && !salesIdVo.getOption().equals("全部"))) {
                        Set<String> options = tagsCondition.getClientSiftConditionItemCacheVo().getMoreOptionsSet();
                        if (options != null) {
                            options.clear();
                        }
                    }
                }
                tagsCondition.getClientSiftConditionItemVo().getOptions().clear();
                tagsCondition.refreshData();
                requestTags(0);
            }
            // Submitting is allowed only now that every condition view exists.
            binding.confirmButton.setEnabled(true);
            // Keeps the tab row in step with scrolling. While content still reaches past the
            // visible bottom, the first group whose next title lies below the scroll offset gets
            // the tab, and the last group is chosen if the loop reaches it. Once scrolled to the
            // end, the last group is selected. For example, titles at 0, 400 and 900 with scrollY
            // 450 pick group 1.
            binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int ay = binding.scrollView.getScrollY();
                    if (groupTitleViews != null) {
                        int size = groupTitleViews.size();
                        int bottomViewY = binding.scrollView.getBottom();
                        int height = binding.scrollView.getChildAt(0).getMeasuredHeight();
                        if (height > (binding.scrollView.getHeight() + ay)) {
                            for (int index = 0; index < size; index++) {
                                View view = groupTitleViews.get(index);
                                int titlePos = view.getTop();
                                int nextTitlePos = ((index + 1) == size) ? bottomViewY : groupTitleViews.get(index + 1).getTop();
                                if (index == size - 1) {
                                    // selectTab passes false, so choosing a tab here never scrolls
                                    // and cannot trigger this listener again.
                                    selectTab(index);
                                    break;
                                } else if ((titlePos - nextTitlePos) < 0) {
                                    if ((nextTitlePos - ay) > 0) {
                                        selectTab(index);
                                        break;
                                    }
                                }
                            }
                        } else {
                            int index = size - 1;
                            selectTab(index);
                        }

                    }
                }
            });

        }
    }

    /**
     * Maps a group index to its tab setter without scrolling; indexes above 4 change nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                setRegionSelected(false);
                break;
            case 1:
                setLevelSelected(false);
                break;
            case 2:
                setTagSelected(false);
                break;
            case 3:
                setSourceSelected(false);
                break;
            case 4:
                setStoreSelected(false);
                break;
        }
    }

    /**
     * Shows and labels the tab for a group index; only indexes 0 to 4 have tabs. Index 0 is also
     * selected with scrolling, which works because its title view was added to groupTitleViews
     * just before.
     */
    private void setGroupTitle(int index, String title) {
        switch (index) {
            case 0:
                binding.regionTabTv.setText(title);
                binding.regionTabTv.setVisibility(View.VISIBLE);
                setRegionSelected(true);
                break;
            case 1:
                binding.levelTabTv.setText(title);
                binding.levelTabTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.tagTabTv.setText(title);
                binding.tagTabTv.setVisibility(View.VISIBLE);
                break;
            case 3:
                binding.sourceTabTv.setText(title);
                binding.sourceTabTv.setVisibility(View.VISIBLE);
                break;
            case 4:
                binding.storeTabTv.setText(title);
                binding.storeTabTv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each tab setter selects only its own tab among the five. When asked, it scrolls to the title
     * of the group at its fixed index, and skips the scroll when there are not that many groups.
     * This one uses index 0.
     */
    @Override
    public void setRegionSelected(boolean scrollIfNeeded) {
        binding.regionTabTv.setSelected(true);
        binding.levelTabTv.setSelected(false);
        binding.tagTabTv.setSelected(false);
        binding.sourceTabTv.setSelected(false);
        binding.storeTabTv.setSelected(false);
        int index = 0;
        if (scrollIfNeeded && index < groupTitleViews.size()) {
            View view = groupTitleViews.get(index);
            bindActionView(view);
        }
    }

    /**
     * Same pattern as setRegionSelected, for group index 1.
     */
    @Override
    public void setLevelSelected(boolean scrollIfNeeded) {
        binding.regionTabTv.setSelected(false);
        binding.levelTabTv.setSelected(true);
        binding.tagTabTv.setSelected(false);
        binding.sourceTabTv.setSelected(false);
        binding.storeTabTv.setSelected(false);
        int index = 1;
        if (scrollIfNeeded && index < groupTitleViews.size()) {
            View view = groupTitleViews.get(index);
            bindActionView(view);
        }
    }

    /**
     * Same pattern as setRegionSelected, for group index 2.
     */
    @Override
    public void setTagSelected(boolean scrollIfNeeded) {
        binding.regionTabTv.setSelected(false);
        binding.levelTabTv.setSelected(false);
        binding.tagTabTv.setSelected(true);
        binding.sourceTabTv.setSelected(false);
        binding.storeTabTv.setSelected(false);
        int index = 2;
        if (scrollIfNeeded && index < groupTitleViews.size()) {
            View view = groupTitleViews.get(index);
            bindActionView(view);
        }
    }

    /**
     * Same pattern as setRegionSelected, for group index 3.
     */
    @Override
    public void setSourceSelected(boolean scrollIfNeeded) {
        binding.regionTabTv.setSelected(false);
        binding.levelTabTv.setSelected(false);
        binding.tagTabTv.setSelected(false);
        binding.sourceTabTv.setSelected(true);
        binding.storeTabTv.setSelected(false);
        int index = 3;
        if (scrollIfNeeded && index < groupTitleViews.size()) {
            View view = groupTitleViews.get(index);
            bindActionView(view);
        }
    }

    /**
     * Same pattern as setRegionSelected, for group index 4.
     */
    @Override
    public void setStoreSelected(boolean scrollIfNeeded) {
        binding.regionTabTv.setSelected(false);
        binding.levelTabTv.setSelected(false);
        binding.tagTabTv.setSelected(false);
        binding.sourceTabTv.setSelected(false);
        binding.storeTabTv.setSelected(true);
        int index = 4;
        if (scrollIfNeeded && index < groupTitleViews.size()) {
            View view = groupTitleViews.get(index);
            bindActionView(view);
        }
    }

    /**
     * Resets every condition view; the type check skips the group titles. The stored cache changes
     * only on the next applyFilter.
     */
    @Override
    public void clearFilter() {
        int count = binding.conditionLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = binding.conditionLayout.getChildAt(i);
                if (view instanceof ClientConditionView) {
                    ((ClientConditionView) view).reset();
                }

            }
        }
    }

    /**
     * Switches to the load-failure state: the form and the bottom bar are hidden and the failure
     * text is shown.
     */
    @Override
    public void hideProgress() {
        binding.scrollView.setVisibility(View.GONE);
        binding.bottomLayout.setVisibility(View.GONE);
        binding.loadFailTv.setVisibility(View.VISIBLE);
        binding.loadFailTv.setText(R.string.goods_list_load_failure_hint);
    }

    /**
     * Starts the filter-parameter request again, with the loading dialog.
     */
    @Override
    public void finishPage() {
        requestFilterParams();
    }

    /**
     * Smooth-scrolls so that the view's left and top, measured in its parent, become the scroll
     * position.
     */
    @Override
    public void bindActionView(View view) {
        int top = view.getTop();
        int left = view.getLeft();
        binding.scrollView.smoothScrollTo(left, top);
    }

    /**
     * Collects a cache object from each visible condition view, in layout order. Multi-choice
     * items store their joined option string and are left out when nothing is chosen.
     * Single-choice items are always included with whatever their cache object holds.
     */
    @Override
    public void applyFilter(List<ClientSiftConditionVo> groups) {
        List<ClientSiftConditionItemCacheVo> result = new ArrayList<>();
        int count = binding.conditionLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = binding.conditionLayout.getChildAt(i);
                if (view instanceof ClientConditionView && view.getVisibility() == View.VISIBLE) {
                    ClientConditionView item = (ClientConditionView) view;
                    ClientSiftConditionItemVo vo = item.getClientSiftConditionItemVo();
                    ClientSiftConditionItemCacheVo cacheVo = item.getClientSiftConditionItemCacheVo();
                    //支持多选的选项
                    if (1 == vo.getMulti()) {
                        // Tags cannot be submitted while pages are loading: page status 1 or 2
                        // stops the submit with a toast, and nothing is saved. Status 3 keeps the
                        // tags entry even with no selection; any other status drops it when empty.
                        if ("tags".equals(cacheVo.getField())) {
                            int status = tagsCondition.getPageLoadStatus();
                            if (status == 1) {
                                ToastUtils.showToast(context, "标签未加载完成，不能提交");
                                return;
                            } else if (status == 2) {
                                ToastUtils.showToast(context, "标签未加载完成，不能提交");
                                return;
                            } else if (status == 3) {
                                String options = item.getOptionString();
                                cacheVo.setOption(options);
                            } else {
                                String options = item.getOptionString();
                                cacheVo.setOption(options);
                                if (TextUtils.isEmpty(cacheVo.getOption())) {
                                    continue;
                                }
                            }
                        } else {
                            String options = item.getOptionString();
                            cacheVo.setOption(options);
                            if (TextUtils.isEmpty(cacheVo.getOption())) {
                                continue;
                            }
                        }
                    }
                    result.add(cacheVo);
                }
            }
        }
        // The cache is serialized before the fixed allStore entry is added, so that entry goes to
        // the result fragment but is never stored. The cache uses the same key that
        // showFilterGroups reads.
        String cacheResultString = JSONArray.toJSONString(result);
        JSONObject cache = new JSONObject();
        cache.put("version", version);
        cache.put("groups", cacheResultString);
        LogUtils.d(TAG, "cache result " + cacheResultString);
        // Users without cashier_store_sales always filter with scope 我的会员.
        if (!presenter.getPrivilegeCodes().contains("cashier_store_sales")) {
            ClientSiftConditionItemCacheVo cacheVo = new ClientSiftConditionItemCacheVo();
            cacheVo.setField("allStore");
            cacheVo.setName("筛选范围");
            cacheVo.setOption("我的会员");
            cacheVo.setOptionKey("我的会员");
            result.add(cacheVo);
        }
        PreferenceUtils.putString(context, app.getSalesId() + "sale_client_filter_condition_cache", cache.toJSONString());
        // The activity's own intent carries the result list under key data to
        // ClientSiftResultFragment, which is started with REQUEST_FILTER.
        Intent intent = activity.getIntent();
        ClientSiftResultFragment fragment = new ClientSiftResultFragment();
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) result);
        startFragmentForResult(intent, REQUEST_FILTER, fragment);
    }

    /**
     * Always asks for the first 20 sales people of storeId. The response reaches applySalesList,
     * which replaces the list.
     */
    private void requestSalesList() {
        HashMap<String, String> data = new HashMap<>();
        data.put("token", app.getToken());
        data.put("storeId", String.valueOf(storeId));
        data.put("length", "20");
        data.put("index", "0");
        sendHttpRequest(data, MateHttpAction.GET_SALES_LIST_OF_STORE);
    }

    /**
     * Requests up to 10000 recommended tag groups in one page, behind the shared loading dialog,
     * which the response closes.
     */
    private void requestSalesTags() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        Map<String, String> http_data = new HashMap<String, String>();
        http_data.put("token", app.getToken());
        http_data.put("index", Integer.toString(0));
        http_data.put("length", String.valueOf(10000));
        sendHttpRequest(http_data, LabelHttpAction.GET_SALES_TAGS);
    }

    /**
     * 加载标签
     *
     * @param index 加载第几页数据
     */
    private void requestTags(int index) {
        // relateType follows the isBind choice: 否 sends 2, 是 sends 1, and anything else leaves the
        // parameter out.
        int relateType = 0;
        if (isBindCondition != null) {
            ClientSiftConditionItemCacheVo cacheVo = isBindCondition.getClientSiftConditionItemCacheVo();
            if (cacheVo != null) {
                String option = cacheVo.getOption();
                if ("否".equals(option)) {
                    relateType = 2;
                } else if ("是".equals(option)) {
                    relateType = 1;
                }
            }
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("token", app.getToken());
        // A missing selectedSales, or the id -1 used for 全部, sends an empty salesId; each page
        // holds 12 tags.
        data.put("salesId", (selectedSales == null || -1 == selectedSales.getId()) ? "" : String.valueOf(selectedSales.getId()));
        data.put("length", "12");
        if (relateType != 0) {
            data.put("relateType", String.valueOf(relateType));
        }
        data.put("index", String.valueOf(index));
        LogUtils.d(TAG, "getTags " + data.toString());
        // The page index travels in the request bundle under key data and is read back from the
        // response event.
        Bundle bundle = new Bundle();
        bundle.putInt("data", index);
        sendHttpRequest(data, LabelHttpAction.GET_TAGS_BY_STORE_SALSE, bundle);
    }

    /**
     * Shows the loading dialog, reusing one if present, and requests the filter parameters. The
     * dialog closes when the response arrives or in onStop.
     */
    private void requestFilterParams() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .title(R.string.waiting_hint)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("token", app.getToken());
        sendHttpRequest(data, UserHttpAction.SALES_GET_CUSTOMER_FILTER_PARAM_V5);
    }

    /**
     * When the result fragment returns OK with a filter_condition entry, scrolls to the first
     * condition view whose cached name equals that entry's name. A missing entry does nothing.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ClientSiftConditionItemCacheVo vo = data.getParcelableExtra("filter_condition");
                if (vo == null) {
                    return;
                } else {
                    int count = binding.conditionLayout.getChildCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            View view = binding.conditionLayout.getChildAt(i);
                            if (view instanceof ClientConditionView) {
                                ClientConditionView cview = (ClientConditionView) view;
                                ClientSiftConditionItemCacheVo cacheVo = cview.getClientSiftConditionItemCacheVo();
                                if (vo.getName().equals(cacheVo.getName())) {
                                    bindActionView(cview);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs response results on the looper of the thread that created it, which is the thread that
     * ran onCreate. The weak reference lets the fragment be collected while messages are pending;
     * messages that arrive after that are dropped.
     */
    private static class MessageHandler extends Handler {
        protected WeakReference<ClientSiftFragment> fragmentRef;

        public MessageHandler(ClientSiftFragment fragment) {
            fragmentRef = new WeakReference<ClientSiftFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClientSiftFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // MSG_SALES_LOAD_FAILED and MSG_TAGS_FAILED call straight into salesSpinner and
                // tagsCondition, so they rely on showFilterGroups having created those views.
                switch (msg.what) {
                    case MSG_SALES_TAGS:
                        fragment.applyRecommendTags(msg);
                        break;
                    case MSG_SALES_LOAD_FAILED:
                        fragment.salesSpinner.showLoadFailed();
                        break;
                    case MSG_SALES_LIST:
                        fragment.applySalesList(msg);
                        break;
                    case MSG_TAGS:
                        fragment.applyTags(msg);
                        break;
                    case MSG_TAGS_FAILED:
                        fragment.tagsCondition.showLoadFailed();
                        break;
                    case MSG_FILTER_FAILED:
                        fragment.hideProgress();
                        break;
                    case MSG_FILTER_PARAM:
                        fragment.presenter.onGroupsLoaded(msg);
                        break;
                }
            }
        }
    }
}
