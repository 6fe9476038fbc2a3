/*
 * Lets the user view and change the labels on one customer, starting from the customer id, current
 * labels and preset label items passed in the launching intent. Each user action builds a
 * token-bearing parameter map and a Bundle naming the affected object, then calls sendHttpRequest.
 * The reply arrives in onReceiveHttpResponseEvent, which finds the matching item views through the
 * model objects stored as their tags and updates both views and lists. Preset label groups load in
 * pages of 18 and reach onLabelsMessage through a Handler message. Leaving the screen returns the
 * edited lists as the activity result.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.PresetLabelAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerLabel;
import com.brivinex.eke.activity.model.vo.LabelItemDetailListVo;
import com.brivinex.eke.activity.model.vo.LabelListVo;
import com.brivinex.eke.activity.model.vo.SalesLabel;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on its own title and panel buttons in onClick. Preset label item clicks arrive
 * through onItemClick, which PresetLabelAdapter calls back.
 */
public class CustomerLabelActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener, PresetLabelAdapter.OnLabelClickListener {
    /**
     * The only message code LabelHandler acts on; other codes are ignored.
     */
    private static final int LOAD_MESSAGE = 1;
    /**
     * In every flow, each child is an inflated item whose R.id.ctv_label view holds its model
     * object as the plain tag, and response handling finds the item to change by that tag. Current
     * labels hold CustomerLabel, self labels hold SalesLabel, and preinstalled labels hold
     * LabelItemDetailListVo.
     */
    private FlowLayout currentLabelFlow, selfLabelFlow, preinstallLabelFlow, presetLabelFlow;//当前标签，自定义标签,预装标签,套装标签
    private LinearLayout labelEditLayout;//编辑标签布局
    private LinearLayout selfLabelLayout;//自定义布局
    private LinearLayout presetLabelLayout;//套装布局
    private LinearLayout labelPanelLayout;//标签面板布局
    private Button selfLabelButton;//自定义标签按钮
    private Button presetLabelButton;//套装标签按钮
    private Button addButton;//添加按钮
    private EditText labelInput;//输入文本
    /**
     * Required: getIntentData finishes the activity when it is absent. It is sent as customerId on
     * every add or remove call for the customer.
     */
    private Long customerId;//客户id
    /**
     * The add and remove responses edit this list in place, and onBackPressed returns it under
     * "data", so it must be a mutable list.
     */
    private List<CustomerLabel> customerLabels;//客户当前标签
    /**
     * Each successful page load replaces this list with that page's tags. Sales label create and
     * delete responses add to it or remove from it.
     */
    private List<SalesLabel> salesLabels = new ArrayList<>();
    /**
     * Required like customerId. Preset label responses grow and shrink it, and onBackPressed
     * returns it under "data_another".
     */
    private List<LabelItemDetailListVo> anotherLabelItems;//客户当前预装标签
    /**
     * When true, initViews focuses the input and opens the keyboard.
     */
    private boolean showSoftInput;
    /**
     * loadSalesLabels builds this lazily, and the page response sets it back to null, so each load
     * shows a fresh dialog.
     */
    private MaterialDialog loadingDialog;
    /**
     * Shared with labelAdapter, so changes here appear after notifyDataSetChanged on
     * refreshAdapter. onLabelsMessage fills it.
     */
    private List<LabelListVo> labelSorts;
    /**
     * Created in onCreate. A GET_SALES_TAGS success obtains its message from it, so it must exist
     * before that response is handled.
     */
    private LabelHandler handler;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private PresetLabelAdapter labelAdapter;
    private l<PresetLabelAdapter> refreshAdapter;
    /**
     * Counts the non-empty pages of label groups received. The request offset is pageIndex * 18,
     * and while it is 0 the next result replaces labelSorts instead of adding to it.
     */
    private int pageIndex = 0;
    /**
     * The first successful page load sets this to true. Until then the add button only shows a
     * retry toast, because its duplicate check scans the self label views that the load fills.
     */
    private boolean salesTagsLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_customer_label;
    }

    @Override
    protected void getIntentData() {
        // Reads the three extras. A missing one leaves its field null, and the check below then
        // closes the screen.
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("customer_id")) {
                customerId = intent.getExtras().getLong("customer_id");
            }
            if (intent.getExtras().containsKey("data")) {
                customerLabels = (List<CustomerLabel>) intent.getExtras().getSerializable("data");
            }
            if (intent.getExtras().containsKey("data_another")) {
                anotherLabelItems = (List<LabelItemDetailListVo>) intent.getExtras().getSerializable("data_another");
            }
            if (intent.getExtras().containsKey("show_soft_input")) {
            }
            // All three values are used later without null checks, so the activity finishes when
            // any of them is missing.
            if (customerId == null || customerLabels == null || anotherLabelItems == null) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void findViews() {
        // Binds every view that later code reads or changes.
        labelEditLayout = (LinearLayout) findViewById(R.id.label_edit_linear_layout);
        currentLabelFlow = (FlowLayout) findViewById(R.id.current_label_flow_layout);
        preinstallLabelFlow = (FlowLayout) findViewById(R.id.preinstall_label_flow_layout);
        labelInput = (EditText) findViewById(R.id.label_edit_text);
        addButton = (Button) findViewById(R.id.add);
        selfLabelLayout = (LinearLayout) findViewById(R.id.self_label_linear_layout);
        selfLabelFlow = (FlowLayout) findViewById(R.id.self_label_flow_layout);
        selfLabelButton = (Button) findViewById(R.id.self_label_button);
        presetLabelLayout = (LinearLayout) findViewById(R.id.preset_label_linear_layout);
        presetLabelFlow = (FlowLayout) findViewById(R.id.preset_label_flow_layout);
        presetLabelButton = (Button) findViewById(R.id.preset_label_button);
        labelPanelLayout = (LinearLayout) findViewById(R.id.label_panel_layout);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);

    }

    @Override
    protected void initViews() {
        // Created before the adapter below, so the adapter and onLabelsMessage share the same
        // list.
        labelSorts = new ArrayList<>();
        backImageView.setOnClickListener(this);
        titleTextView.setText(getString(R.string.label_text));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.label_manage);
        // The sales_label_check tag on the right title text is the mode flag: 1 for normal, 0 for
        // manage mode. onClick, exitManageMode and onBackPressed all read or write it.
        rightTextView.setTag(R.id.sales_label_check, 1);
        rightTextView.setOnClickListener(this);
        if (customerLabels != null && customerLabels.size() > 0) {
            for (int i = 0; i < customerLabels.size(); i++) {
                // Labels whose trimmed name is empty get no view. getTagName must not return null
                // here, because it is trimmed directly.
                if (!TextUtils.isEmpty(customerLabels.get(i).getTagName().trim())) {
                    // Type 0 appends, which keeps the intent's order.
                    addCustomerLabelView(customerLabels.get(i), 0);
                }
            }
        }
        if (anotherLabelItems != null && anotherLabelItems.size() > 0) {
            for (int i = 0; i < anotherLabelItems.size(); i++) {
                // Same rule for preset items: getName must be non-null, and blank names get no
                // view.
                if (!TextUtils.isEmpty(anotherLabelItems.get(i).getName().trim())) {
                    addPresetLabelView(anotherLabelItems.get(i));
                }
            }
        }
        addButton.setOnClickListener(this);
        selfLabelButton.setOnClickListener(this);
        presetLabelButton.setOnClickListener(this);
        if (showSoftInput) {
            labelInput.requestFocus();
            showSoftInput(labelInput);
        }

        // The adapter receives labelSorts and preinstallLabelFlow. Because of the listener set
        // next, item clicks come back through onItemClick.
        labelAdapter = new PresetLabelAdapter(mContext, labelSorts, preinstallLabelFlow);
        labelAdapter.setOnLabelClickListener(this);
        // The adapter handed to refreshLayout is built from labelAdapter. Later refresh calls go
        // to this object, not to labelAdapter.
        refreshAdapter = new l<>((labelAdapter));

        refreshLayout.setAdapter(refreshAdapter);
        // Each auto-load trigger requests the next page at the current pageIndex offset.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadSalesLabels();
            }
        });
        // First request: pageIndex is 0, so the offset is 0 and the length is 18.
        loadSalesLabels();
    }

    @Override
    public void onItemClick(View view) {
        // The clicked view carries its LabelItemDetailListVo as the plain tag and a 0 or 1 flag
        // under sales_label_check. The flag flips before the request is sent, so a second click
        // sends the opposite request even if the first has not returned.
        LabelItemDetailListVo vo = (LabelItemDetailListVo) view.getTag();
        int isChecked = (int) view.getTag(R.id.sales_label_check);
        if (isChecked == 0) {
            view.setTag(R.id.sales_label_check, 1);
            // With a LabelItemDetailListVo, addCustomerLabel sends tagId. On success the response
            // adds the item to anotherLabelItems and preinstallLabelFlow.
            addCustomerLabel(vo, 2);
        } else {
            view.setTag(R.id.sales_label_check, 0);
            removeLabelItemFromCustomer(vo);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity alive. Messages arriving after the activity is collected are dropped.
     */
    private static class LabelHandler extends Handler {
        private WeakReference<CustomerLabelActivity> activityRef;

        public LabelHandler(CustomerLabelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomerLabelActivity activity = null;
            if (activityRef == null || (activity = activityRef.get()) == null) return;
            switch (msg.what) {
                case LOAD_MESSAGE:
                    activity.onLabelsMessage(msg);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate. The no-argument Handler constructor binds to the calling
        // thread's Looper, here the main thread, so onLabelsMessage runs there.
        handler = new LabelHandler(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Back and manage share the mode flag kept on
        // rightTextView.
        switch (v.getId()) {
            case R.id.back_image_view:
                // In manage mode, back only leaves manage mode. Otherwise the keyboard is hidden
                // and onBackPressed sends the result.
                int isEdit = (int) rightTextView.getTag(R.id.sales_label_check);

                if (isEdit == 0) {
                    exitManageMode();
                } else {
                    hidenSoftInput();
                    onBackPressed();

                }
                break;
            case R.id.right_text_view:
                // Manage mode applies only to self labels. With none there is nothing to manage,
                // and the mode stays unchanged.
                if (selfLabelFlow.getChildCount() == 0) {
                    ToastUtils.showToast(mContext, R.string.no_label_manage);
                    break;
                }

                // Tapping manage again while already in manage mode (flag 0) leaves it.
                isEdit = (int) rightTextView.getTag(R.id.sales_label_check);
                if (isEdit == 0) {

                    exitManageMode();
                    return;
                }
                // Entering manage mode hides the editor, the tab panel and the current labels,
                // sets the flag to 0 and blanks the title button text.
                labelEditLayout.setVisibility(View.GONE);//隐藏编辑标签
                labelPanelLayout.setVisibility(View.GONE);//隐藏按钮选择
                currentLabelFlow.setVisibility(View.GONE);
                rightTextView.setTag(R.id.sales_label_check, 0);
                rightTextView.setText("");
                // Each self label shows its delete control and loses its check drawable and
                // enabled state, so taps can only delete it, not toggle it on the customer.
                for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                    View childView = selfLabelFlow.getChildAt(i);
                    LinearLayout deleteLayout = (LinearLayout) childView.findViewById(R.id.delete_label);
                    deleteLayout.setVisibility(View.VISIBLE);
                    CheckBox checkBox = (CheckBox) childView.findViewById(R.id.ctv_label);
                    checkBox.setEnabled(false);
                    checkBox.setCompoundDrawables(null, null, null, null);
                }
                break;
            case R.id.add://添加自定义标签
                if (!salesTagsLoaded) {
                    ToastUtils.showToast(mContext, R.string.tip_try_again_later);
                    break;
                }
                // Matching uses the exact, case-sensitive name after the input is trimmed. For
                // example, input " VIP " becomes "VIP". If a self label "VIP" exists and no
                // current label is named "VIP", addCustomerLabel sends tagName VIP with type 3. If
                // a current label has that name, the label_exist toast shows and the input clears.
                String text = labelInput.getText().toString().trim();
                boolean insert = true;
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(this, R.string.add_label_null);
                    break;
                } else {
                    hidenSoftInput();
                    for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                        View childView = selfLabelFlow.getChildAt(i);
                        CheckBox item = (CheckBox) childView.findViewById(R.id.ctv_label);
                        SalesLabel salesLabel = (SalesLabel) item.getTag();
                        if (salesLabel.getName().equals(text)) {
                            for (int j = 0; j < currentLabelFlow.getChildCount(); j++) {
                                CheckedTextView customItem = (CheckedTextView) currentLabelFlow.getChildAt(j).findViewById(R.id.ctv_label);
                                CustomerLabel customerLabel = (CustomerLabel) customItem.getTag();
                                if (customerLabel.getTagName().equals(salesLabel.getName())) {
                                    insert = false;
                                    break;
                                }
                            }
                            if (insert) {
                                // Marked busy until the ADD_CUSTOMER_LABEL response with data_type
                                // 3 makes matching self labels able again.
                                salesLabel.setAble(false);
                                addCustomerLabel(salesLabel, 3);
                            } else {
                                ToastUtils.showToast(mContext, R.string.label_exist);
                                labelInput.setText("");
                                return;
                            }

                            // Returns rather than breaks, so the fallback below that creates a new
                            // sales label is skipped.
                            return;
                        }
                    }
                    // No self label has this name, so a new sales label is created. Type 1 makes
                    // its success response also attach the label to the customer.
                    labelInput.setText("");
                    addSalesLabel(text, 1);
                    break;
                }

            // Self tab: shows the input and the manage button, and shows current labels only when
            // there are any.
            case R.id.self_label_button://自定义标签
                selfLabelButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                presetLabelButton.setTextColor(getResources().getColor(R.color.black));
                rightTextView.setVisibility(View.VISIBLE);
                labelEditLayout.setVisibility(View.VISIBLE);
                if (currentLabelFlow.getChildCount() == 0) {
                    currentLabelFlow.setVisibility(View.GONE);
                } else {
                    currentLabelFlow.setVisibility(View.VISIBLE);
                }
                preinstallLabelFlow.setVisibility(View.GONE);
                presetLabelLayout.setVisibility(View.GONE);
                selfLabelLayout.setVisibility(View.VISIBLE);
                selfLabelButton.setBackgroundResource(R.color.white);
                presetLabelButton.setBackgroundResource(R.color.main_background);
                break;
            // Preset tab: hides the manage button and the input, and shows preinstalled labels
            // only when there are any.
            case R.id.preset_label_button://套装标签
                presetLabelButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                selfLabelButton.setTextColor(getResources().getColor(R.color.black));
                rightTextView.setVisibility(View.GONE);
                labelEditLayout.setVisibility(View.GONE);
                if (preinstallLabelFlow.getChildCount() == 0) {
                    preinstallLabelFlow.setVisibility(View.GONE);
                } else {
                    preinstallLabelFlow.setVisibility(View.VISIBLE);
                }
                presetLabelLayout.setVisibility(View.VISIBLE);
                currentLabelFlow.setVisibility(View.GONE);
                selfLabelLayout.setVisibility(View.GONE);
                selfLabelButton.setBackgroundResource(R.color.main_background);
                presetLabelButton.setBackgroundResource(R.color.white);
                break;
        }
    }

    /**
     * 删除销售标签
     */
    private void removeSalesLabel(SalesLabel labelItem) {
        // The label travels under "data" so the REMOVE_SALES_TAG response can find its view by id.
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("tagId", String.valueOf(labelItem.getId()));
        Bundle params1 = new Bundle();
        params1.putSerializable("data", labelItem);
        sendHttpRequest(params, LabelHttpAction.REMOVE_SALES_TAG, params1);
    }

    /**
     * 添加销售标签
     *
     * @param type 1 输入框添加的标签
     */
    private void addSalesLabel(String text, int type) {
        // type travels as data_type. On success, 1 also attaches the new label to the customer
        // when no current label has its name; any other value only adds the self label view.
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("name", text);
        Bundle params1 = new Bundle();
        params1.putInt("data_type", type);
        sendHttpRequest(params, LabelHttpAction.ADD_SALES_TAG, params1);
    }

    /**
     * 获取销售标签
     */
    private void loadSalesLabels() {
        // The dialog is rebuilt after each response, because that response nulls the field.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        // Page size is fixed at 18; for example, pageIndex 2 gives index 36 and length 18. Unlike
        // the other requests, this one attaches no Bundle.
        int index = pageIndex * 18;

        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        sendHttpRequest(params, LabelHttpAction.GET_SALES_TAGS);
    }

    /**
     * 添加标签到客户身上
     *
     * @param type 0 勾选自定义标签  2 点击套装标签  3 根据输入的标签名称添加
     */
    private void addCustomerLabel(Object object, int type) {
        // The object's runtime type picks the parameters. SalesLabel and CustomerLabel send
        // tagName; anything else is cast to LabelItemDetailListVo and sends tagId, so any other
        // type throws ClassCastException. The object is kept under "data" so the response can tell
        // the cases apart with instanceof.
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerId));
        Bundle params1 = new Bundle();
        if (object instanceof SalesLabel) {
            SalesLabel labelItem = (SalesLabel) object;
            params.put("tagName", labelItem.getName());
            params1.putSerializable("data", labelItem);
        } else if (object instanceof CustomerLabel) {
            CustomerLabel customerLabel = (CustomerLabel) object;
            params.put("tagName", customerLabel.getTagName());
            params1.putSerializable("data", customerLabel);
        } else {
            LabelItemDetailListVo labelItem = (LabelItemDetailListVo) object;
            params.put("tagId", String.valueOf(labelItem.getId()));
            params1.putSerializable("data", labelItem);
        }
        params1.putInt("data_type", type);
        sendHttpRequest(params, LabelHttpAction.ADD_CUSTOMER_LABEL, params1);
    }

    /**
     * 删除预装或套装标签
     */
    private void removeLabelItemFromCustomer(LabelItemDetailListVo labelItem) {
        // Uses the key "data_another" rather than "data". This is how the REMOVE_CUSTOMER_LABEL
        // response tells a preset item from a customer label.
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerId));
        params.put("tagId", String.valueOf(labelItem.getId()));
        Bundle params1 = new Bundle();
        params1.putSerializable("data_another", labelItem);
        sendHttpRequest(params, LabelHttpAction.REMOVE_CUSTOMER_LABEL, params1);
    }

    /**
     * 删除客户标签
     */
    private void removeCustomerLabel(CustomerLabel customerLabel) {
        // Same action as removeLabelItemFromCustomer, but it identifies the label by tagName and
        // stores it under "data".
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerId));
        params.put("tagName", customerLabel.getTagName());

        Bundle params1 = new Bundle();
        params1.putSerializable("data", customerLabel);
        sendHttpRequest(params, LabelHttpAction.REMOVE_CUSTOMER_LABEL, params1);
    }


    /**
     * 添加预装标签
     */
    private void addPresetLabelView(LabelItemDetailListVo detail) {
        // Preset items always show checked. Clicking one requests its removal, and the view goes
        // away only after a successful response.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);
        CheckedTextView ctvLabel = (CheckedTextView) view.findViewById(R.id.ctv_label);
        ctvLabel.setTag(detail);
        ctvLabel.setText(detail.getName());
        ctvLabel.setChecked(true);
        ctvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelItemDetailListVo labelItem = (LabelItemDetailListVo) v.getTag();
                removeLabelItemFromCustomer(labelItem);
            }
        });
        preinstallLabelFlow.addView(view);
    }

    /**
     * 在当前标签区域添加标签
     *
     * @param customerLabel 标签
     * @param type          1 插入到最前面
     */
    private void addCustomerLabelView(final CustomerLabel customerLabel, int type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);
        final CheckedTextView ctvLabel = (CheckedTextView) view.findViewById(R.id.ctv_label);
        ctvLabel.setTag(customerLabel);
        ctvLabel.setText(customerLabel.getTagName());
        // The checked state mirrors hasTag == 1.
        ctvLabel.setChecked(customerLabel.getHasTag() == 1);
        ctvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomerLabel customerLabelTemp = (CustomerLabel) v.getTag();
                // isAble acts as an in-flight guard: a click clears it and the
                // REMOVE_CUSTOMER_LABEL response sets it again, so repeated taps send only one
                // request. Removal is requested only when hasTag is 1.
                if (customerLabelTemp.isAble()) {
                    customerLabelTemp.setAble(false);
                    if (customerLabel.getHasTag() == 1) {
                        removeCustomerLabel(customerLabelTemp);
                    }
                }
            }
        });
        // Shown whenever a label is added, because the flow is hidden while empty.
        currentLabelFlow.setVisibility(View.VISIBLE);
        // Type 1 puts the label first, matching customerLabels.add(0, ...) in the add response.
        // Other types append.
        if (type == 1) {
            currentLabelFlow.addView(view, 0);
        } else {
            currentLabelFlow.addView(view);
        }
    }

    /**
     * 添加销售标签
     */
    private void addSalesLabelView(final SalesLabel customerLabel, int dataType, int type) {
        // dataType is stored under sales_label_type. The check flag under sales_label_check starts
        // at 1 when a current customer label has the same name, and at 0 otherwise.
        View view = LayoutInflater.from(mContext).inflate(R.layout.label_self_view_new_item, null);
        CheckBox ctvLabel = (CheckBox) view.findViewById(R.id.ctv_label);
        LinearLayout deleteLabel = (LinearLayout) view.findViewById(R.id.delete_label);
        ctvLabel.setText(customerLabel.getName());
        ctvLabel.setTag(R.id.sales_label_type, dataType);
        ctvLabel.setTag(customerLabel);
        deleteLabel.setTag(customerLabel);
        // Compares by name only, so a current label named "VIP" checks the self label "VIP"
        // whatever their ids are.
        for (int i = 0; i < currentLabelFlow.getChildCount(); i++) {
            View childView = currentLabelFlow.getChildAt(i);
            CheckedTextView item = (CheckedTextView) childView.findViewById(R.id.ctv_label);
            CustomerLabel customerItem = (CustomerLabel) item.getTag();
            if (customerItem.getTagName().equals(customerLabel.getName())) {
                ctvLabel.setChecked(true);
                break;
            }
        }
        if (ctvLabel.isChecked()) {
            ctvLabel.setTag(R.id.sales_label_check, 1);
        } else {
            ctvLabel.setTag(R.id.sales_label_check, 0);
        }
        // Click toggles membership. A non-zero flag means the customer has the label, so the flag
        // is cleared and the first current label with the same name is sent for removal. A zero
        // flag is set to 1 and an add with type 0 is requested. The flag changes before any
        // response; only a FAIL or ERROR add response resets it.
        ctvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalesLabel customerLabelTemp = (SalesLabel) v.getTag();
                customerLabelTemp.setAble(false);
                int isCheck = (int) v.getTag(R.id.sales_label_check);
                if (isCheck != 0) {
                    /**
                     *从当前标签区域移除标签
                     */
                    v.setTag(R.id.sales_label_check, 0);
                    for (int i = 0; i < currentLabelFlow.getChildCount(); i++) {
                        View childView = currentLabelFlow.getChildAt(i);
                        CheckedTextView item = (CheckedTextView) childView.findViewById(R.id.ctv_label);
                        CustomerLabel customerLabel = (CustomerLabel) item.getTag();
                        if (customerLabel.getTagName().equals(customerLabelTemp.getName())) {
                            removeCustomerLabel(customerLabel);
                            return;
                        }
                    }
                } else {
                    v.setTag(R.id.sales_label_check, 1);
                    addCustomerLabel(customerLabelTemp, 0);
                }
            }
        });
        // Deletes the sales label itself, not only its link to the customer. The view is removed
        // once the REMOVE_SALES_TAG response succeeds.
        deleteLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SalesLabel labelItem = (SalesLabel) v.getTag();
                removeSalesLabel(labelItem);
            }
        });
        selfLabelFlow.addView(view);
    }

    /**
     * Runs on the posting thread. The base class sees each message first, and the action is
     * handled here only when it returns false. The method returns true on every path.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (LabelHttpAction.ADD_SALES_TAG.equals(message.actionEnum)) { //添加销售标签
                // FAIL and NOT_ZERO do nothing for this action.
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    if (null != jsonObject && !jsonObject.isEmpty() && jsonObject.containsKey("tag")) {
                        // The created tag comes from the "tag" field. It is added to salesLabels
                        // and shown as a new self label.
                        SalesLabel tagS = JSONArray.parseObject(jsonObject.getString("tag"), SalesLabel.class);
                        if (tagS != null) {
                            salesLabels.add(tagS);
                            addSalesLabelView(tagS, 1, 1);
                            int dataType = message.getData().getInt("data_type", 0);
                            if (dataType == 1) {//如果为输入框添加,那么添加客户标签
                                boolean insert = true;
                                for (int i = 0; i < currentLabelFlow.getChildCount(); i++) {
                                    View childView = currentLabelFlow.getChildAt(i);
                                    CheckedTextView item = (CheckedTextView) childView.findViewById(R.id.ctv_label);
                                    CustomerLabel customerItem = (CustomerLabel) item.getTag();
                                    if (customerItem.getTagName().equals(tagS.getName())) {
                                        insert = false;
                                        break;
                                    }
                                }
                                if (insert) {
                                    addCustomerLabel(tagS, 0);
                                }
                                return true;
                            }
                        }
                    }
                }
            } else if (LabelHttpAction.REMOVE_SALES_TAG.equals(message.actionEnum)) { //删除销售标签
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The label sent with the request is matched by id against the self label
                    // views. The first match is removed from salesLabels and from the flow.
                    SalesLabel labelItem = (SalesLabel) message.getData().getSerializable("data");
                    for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                        View childView = selfLabelFlow.getChildAt(i);
                        CheckBox checkBox = (CheckBox) childView.findViewById(R.id.ctv_label);
                        SalesLabel item = (SalesLabel) checkBox.getTag();
                        if (item.getId() == labelItem.getId()) {
                            salesLabels.remove(item);
                            selfLabelFlow.removeView(childView);
                            return true;
                        }
                    }
                }
            } else if (LabelHttpAction.GET_SALES_TAGS.equals(message.actionEnum)) {//获取销售标签
                // The dialog is dismissed for every outcome, before the status is checked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.get_sales_tag_fail);

                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.get_sales_tag_fail);
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                    salesTagsLoaded = true;

                    JSONObject json = JSONObject.parseObject((String) message.obj);

                    // The paged groups go through the handler rather than being applied here, so
                    // onLabelsMessage runs later on the handler's thread. arg1 becomes 1 when
                    // "all" is true and stays 0 when it is false or absent.
                    Message msg = handler.obtainMessage(LOAD_MESSAGE);
                    if (json.containsKey("all")) {
                        boolean isOver = json.getBoolean("all");
                        msg.arg1 = isOver ? 1 : 0;
                    }
                    if (json != null && !json.isEmpty() && json.containsKey("tagSortVoList")) {
                        msg.obj = JSONArray.parseArray(json.getString("tagSortVoList"), LabelListVo.class);
                    } else {
                        msg.obj = null;
                    }
                    msg.sendToTarget();

                    if (json != null && !json.isEmpty() && json.containsKey("tags")) {
                        // Each page replaces salesLabels. Entries with salesId 0 are dropped, and
                        // the i-- stops the loop from skipping the element that shifts into the
                        // freed index. Example: [A(5), B(0), C(7)] gives a view for A, removes B,
                        // then visits C at index 1, leaving [A, C]. Entries with a null or blank
                        // name stay in the list without a view.
                        salesLabels = JSONArray.parseArray(json.getString("tags"), SalesLabel.class);
                        if (salesLabels != null && salesLabels.size() > 0) {
                            for (int i = 0; i < salesLabels.size(); i++) {
                                SalesLabel tag = salesLabels.get(i);
                                if (tag.getName() != null && !TextUtils.isEmpty(tag.getName().trim())) {
                                    if (tag.getSalesId() == 0) {
                                        salesLabels.remove(tag);
                                        i--;
                                    } else {
                                        addSalesLabelView(tag, 1, 0);
                                    }
                                }
                            }
                        } else {
                            salesLabels = new ArrayList<>();
                        }
                    }
                    // Fades in the self labels, and the current labels only if there are any.
                    ViewAnimationHelper.fadeIn(selfLabelLayout);
                    if (currentLabelFlow.getChildCount() > 0) {
                        ViewAnimationHelper.fadeIn(currentLabelFlow);
                    }
                } else {
                    // Any other status shows the server text from message.obj when present, and
                    // clears the group list if this was the first page.
                    final String errorDetailMsg = (String) message.obj;
                    if (!TextUtils.isEmpty(errorDetailMsg)) {
                        Toast.makeText(mContext, errorDetailMsg, Toast.LENGTH_SHORT).show();
                    }

                    if (pageIndex == 0) {
                        labelSorts.clear();
                    }
                    refreshAdapter.c(false);
                    refreshAdapter.notifyDataSetChanged();
                }
            } else if (LabelHttpAction.ADD_CUSTOMER_LABEL.equals(message.actionEnum)) {//添加客户标签
                // On FAIL or ERROR, only a SalesLabel request is rolled back. Every self label
                // with that name is unchecked with its flag reset, and the label becomes able
                // again.
                if (message.eventType == EventStatusEnum.FAIL.ordinal()
                        || message.eventType == EventStatusEnum.ERROR.ordinal()) {
                    Serializable failed = message.getData().getSerializable("data");
                    if (failed instanceof SalesLabel) {
                        SalesLabel failedLabel = (SalesLabel) failed;
                        failedLabel.setAble(true);
                        for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) selfLabelFlow.getChildAt(i).findViewById(R.id.ctv_label);
                            SalesLabel item = (SalesLabel) checkBox.getTag();
                            if (item.getName().equals(failedLabel.getName())) {
                                checkBox.setChecked(false);
                                checkBox.setTag(R.id.sales_label_check, 0);
                            }
                        }
                    }
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.add_label_fail);
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // How success is handled depends on which object the request carried under
                    // "data".
                    Bundle data = message.getData();
                    Serializable serializable = data.getSerializable("data");
                    if (serializable instanceof SalesLabel) {//如果为自定义标签
                        SalesLabel labelItemTemp = (SalesLabel) serializable;
                        labelItemTemp.setAble(true);

                        // A self label attached to the customer gets a new CustomerLabel whose id
                        // is computed from the name with DigestUtils.hexDigest, with count 1 and
                        // hasTag 1. It is placed first in both the view and customerLabels, and
                        // the first self label with that name is checked.
                        CustomerLabel customerLabel = new CustomerLabel();
                        customerLabel.setId(DigestUtils.hexDigest(labelItemTemp.getName()));
                        customerLabel.setCount(1);
                        customerLabel.setHasTag(1);
                        customerLabel.setTagName(labelItemTemp.getName());

                        addCustomerLabelView(customerLabel, 1);//添加自定义标签
                        labelInput.setText("");
                        customerLabels.add(0, customerLabel);
                        for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                            View childView = selfLabelFlow.getChildAt(i);
                            CheckBox checkBox = (CheckBox) childView.findViewById(R.id.ctv_label);
                            SalesLabel item = (SalesLabel) checkBox.getTag();
                            if (item.getName().equals(customerLabel.getTagName())) {
                                checkBox.setChecked(true);
                                checkBox.setTag(R.id.sales_label_check, 1);
                                break;
                            }
                        }
                    } else if (serializable instanceof CustomerLabel) {//如果为客户标签
                        CustomerLabel labelItemTemp = (CustomerLabel) serializable;
                        labelItemTemp.setAble(true);
                        // The current label with the same id is found, its count goes up by one
                        // and it is shown checked.
                        for (int i = 0; i < currentLabelFlow.getChildCount(); i++) {
                            View childView = currentLabelFlow.getChildAt(i);
                            CheckedTextView checkedTextView = (CheckedTextView) childView.findViewById(R.id.ctv_label);
                            CustomerLabel customerLabel = (CustomerLabel) checkedTextView.getTag();
                            if (customerLabel.getId().equals(labelItemTemp.getId())) {
                                labelItemTemp.setCount(labelItemTemp.getCount() + 1);
                                labelItemTemp.setHasTag(1);
                                checkedTextView.setText(labelItemTemp.getTagName());
                                checkedTextView.setChecked(true);
                                break;
                            }
                        }

                        // data_type decides the follow-up. 1 creates a sales label of the same
                        // name with type 0, so it is not attached again. 2 and 3 make matching
                        // labels able again in presetLabelFlow and selfLabelFlow respectively.
                        int dataType = data.getInt("data_type", 0);

                        if (dataType == 1) {
                            // 添加同名的销售标签
                            addSalesLabel(labelItemTemp.getTagName(), 0);
                        } else if (dataType == 2) {//为点击套装标签
                            for (int i = 0; i < presetLabelFlow.getChildCount(); i++) {
                                CheckedTextView itemCheckedTextView = (CheckedTextView) presetLabelFlow.getChildAt(i).findViewById(R.id.ctv_label);
                                SalesLabel item = (SalesLabel) itemCheckedTextView.getTag();
                                if (item.getName().equals(labelItemTemp.getTagName())) {
                                    item.setAble(true);
                                    break;
                                }
                            }
                        } else if (dataType == 3) {//为输入框添加
                            for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                                CheckBox checkBox = (CheckBox) selfLabelFlow.getChildAt(i).findViewById(R.id.ctv_label);
                                SalesLabel item = (SalesLabel) checkBox.getTag();
                                if (item.getName().equals(labelItemTemp.getTagName())) {
                                    item.setAble(true);
                                }
                            }
                        }
                    } else {
                        // Anything else is a preset item: it joins anotherLabelItems and gets a
                        // view in preinstallLabelFlow.
                        LabelItemDetailListVo vo = (LabelItemDetailListVo) serializable;
                        labelInput.setText("");
                        anotherLabelItems.add(vo);
                        preinstallLabelFlow.setVisibility(View.VISIBLE);
                        addPresetLabelView(vo);
                    }
                    // Written on every successful add.
                    PreferenceUtils.putBoolean(mContext, "new_label_index", true);
                }
            } else if (LabelHttpAction.REMOVE_CUSTOMER_LABEL.equals(message.actionEnum)) {//移除客户标签
                // The request's Bundle holds either "data" for a customer label or "data_another"
                // for a preset item, and the other key reads as null. The customer label is made
                // able again before the status check, so a failure also releases it.
                Bundle data = message.getData();
                CustomerLabel customerLabel = (CustomerLabel) data.getSerializable("data");
                LabelItemDetailListVo labelItem = (LabelItemDetailListVo) data.getSerializable("data_another");
                if (customerLabel != null) {
                    customerLabel.setAble(true);
                }
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.add_customer_tag_fail);
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.add_customer_tag_fail);
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // For a customer label, the view with the same id is removed together with its
                    // list entry, and the flow hides when it becomes empty. Every self label with
                    // the same name is unchecked.
                    if (customerLabel != null) {
                        for (int i = 0; i < currentLabelFlow.getChildCount(); i++) {
                            View childView = currentLabelFlow.getChildAt(i);
                            CheckedTextView checkedTextView = (CheckedTextView) childView.findViewById(R.id.ctv_label);
                            CustomerLabel item = (CustomerLabel) checkedTextView.getTag();
                            if (item.getId().equals(customerLabel.getId())) {
                                customerLabels.remove(customerLabel);
                                currentLabelFlow.removeView(childView);
                                if (currentLabelFlow.getChildCount() == 0) {
                                    currentLabelFlow.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                        for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
                            View childView = selfLabelFlow.getChildAt(i);
                            CheckBox checkBox = (CheckBox) childView.findViewById(R.id.ctv_label);
                            SalesLabel item = (SalesLabel) checkBox.getTag();
                            if (item.getName().equals(customerLabel.getTagName())) {
                                checkBox.setChecked(false);
                                checkBox.setTag(R.id.sales_label_check, 0);
                            }
                        }
                    } else {
                        // For a preset item, the view with the same id is removed and entries with
                        // the same name are taken out of anotherLabelItems. The method then
                        // returns before the preference write below.
                        for (int i = 0; i < preinstallLabelFlow.getChildCount(); i++) {
                            View childView = preinstallLabelFlow.getChildAt(i);
                            CheckedTextView checkedTextView = (CheckedTextView) childView.findViewById(R.id.ctv_label);
                            LabelItemDetailListVo labelItemTemp = (LabelItemDetailListVo) checkedTextView.getTag();
                            if (labelItemTemp.getId() == labelItem.getId()) {
                                for (int j = 0; j < anotherLabelItems.size(); j++) {
                                    if (anotherLabelItems.get(j).getName().equals(labelItem.getName())) {
                                        anotherLabelItems.remove(anotherLabelItems.get(j));
                                    }
                                }
                                preinstallLabelFlow.removeView(childView);
                                if (preinstallLabelFlow.getChildCount() == 0) {
                                    preinstallLabelFlow.setVisibility(View.GONE);
                                }
                                refreshAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }

                    }
                    PreferenceUtils.putBoolean(mContext, "new_label_index", true);
                }
            }
        }
        return true;
    }

    /**
     * 退出编辑模式
     */
    private void exitManageMode() {
        // Reverses the manage-mode setup from onClick: shows the editor and panel, sets the flag
        // back to 1 and restores the manage text.
        labelEditLayout.setVisibility(View.VISIBLE);
        labelPanelLayout.setVisibility(View.VISIBLE);
        if (currentLabelFlow.getChildCount() > 0) {
            currentLabelFlow.setVisibility(View.VISIBLE);
        }
        rightTextView.setTag(R.id.sales_label_check, 1);
        rightTextView.setText(R.string.label_manage);
        for (int i = 0; i < selfLabelFlow.getChildCount(); i++) {
            View childView = selfLabelFlow.getChildAt(i);
            LinearLayout deleteLabel = (LinearLayout) childView.findViewById(R.id.delete_label);
            deleteLabel.setVisibility(View.GONE);
            CheckBox checkBox = (CheckBox) childView.findViewById(R.id.ctv_label);
            checkBox.setEnabled(true);
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size; with empty bounds the icon would not show.
            Drawable mDrawableCurPos = getResources().getDrawable(R.drawable.label_check_path_icon);
            mDrawableCurPos.setBounds(0, 0, mDrawableCurPos.getMinimumWidth(), mDrawableCurPos.getMinimumHeight());
            checkBox.setCompoundDrawables(null, null, mDrawableCurPos, null);
        }
    }

    @Override
    public void onBackPressed() {
        // In manage mode, back exits manage mode. Otherwise the edited lists go back with
        // RESULT_OK under the same keys getIntentData read.
        int isEdit = (int) rightTextView.getTag(R.id.sales_label_check);
        if (isEdit == 0) {
            exitManageMode();
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) customerLabels);
            bundle.putSerializable("data_another", (Serializable) anotherLabelItems);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            this.finish();
        }
    }

    private void onLabelsMessage(Message message) {
        boolean isOver = false;
        // A null obj means the response had no "tagSortVoList", so the groups are cleared.
        if (message.obj != null) {
            List<LabelListVo> rv = null;
            if (message.obj instanceof List) {
                rv = (List<LabelListVo>) message.obj;
            }
            // Only groups whose getTagSortTypeList contains 1 are kept. Arrays.binarySearch needs
            // that array sorted ascending: [0, 1, 3] finds 1, while [3, 1] does not, so such a
            // group would be skipped.
            if (rv != null && rv.size() > 0) {
                if (pageIndex == 0) {
                    labelSorts.clear();
                }
                for (int i = 0; i < rv.size(); i++) {
                    LabelListVo labelListVo = rv.get(i);
                    int type = Integer.parseInt("1");
                    if (Arrays.binarySearch(labelListVo.getTagSortTypeList(), type) >= 0) {
                        labelSorts.add(labelListVo);
                    }
                }
                refreshAdapter.notifyDataSetChanged();
                // pageIndex advances only after a non-empty page, so after the first page the next
                // offset is 18.
                pageIndex++;
                // isOver is true when arg1 is 0, which means "all" was false or absent. It stays
                // false for an empty page.
                isOver = message.arg1 == 0;
            } else {
                refreshAdapter.h(true);
            }
            if (!isOver) {
                refreshAdapter.h(true);
            }
        } else {
            labelSorts.clear();
            refreshAdapter.notifyDataSetChanged();
        }

        // setAutoLoadUsable receives isOver, so auto-loading stays on only after a non-empty page
        // whose response did not report "all" as true. The same value goes to one of three
        // refreshLayout calls, chosen by the checks below.
        refreshLayout.setAutoLoadUsable(isOver);
        if (refreshLayout.g()) {
            refreshLayout.b(isOver);
        } else if (refreshLayout.i()) {
            refreshLayout.c(isOver);
        } else {
            refreshLayout.a(isOver);
        }
    }
}
