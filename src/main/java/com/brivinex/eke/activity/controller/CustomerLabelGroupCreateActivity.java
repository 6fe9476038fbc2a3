/*
 * Lets the user name a new label and pick customers for it, then creates the label on the server
 * and binds the chosen customers to it. The grid shows the picked customers followed by one
 * placeholder item. Tapping the placeholder opens the picker, whose result is merged into the list
 * and rebuilds customerIds. Confirming sends two requests in order: ADD_SALES_TAG first, then,
 * only if that succeeds, ADD_CUSTOMERS_TO_LABEL with the name kept in pendingLabelName and the ids
 * as JSON. One loading dialog covers both requests, and the screen finishes with RESULT_OK once
 * the second request answers.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SimpleCustomerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SerializableLongSparseArray;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerLabelGroupCreateActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    private EditText labelNameEdit;
    private TextView countText;
    private GridView customerGrid;
    private MaterialDialog loadingDialog;
    /**
     * Trimmed label name captured when the user confirms. bindCustomersToLabel reuses it, so the
     * second request names the same label even if the text box is edited while the first request
     * is in flight.
     */
    private String pendingLabelName;
    /**
     * List shared with customerAdapter. initData and onActivityResult keep the placeholder as its
     * last element, and the item click handler relies on that position.
     */
    private List<CustomerBean> customers = new ArrayList<>();
    /**
     * Ids that are sent to the server. They are rebuilt from customers after each picker result
     * and shrunk by removeListener. onClick and onBackPressed use this list, not customers, to
     * decide whether anyone was picked.
     */
    private List<Long> customerIds = new ArrayList<>();
    private SimpleCustomerAdapter customerAdapter;

    /**
     * Removes the tapped customer from both lists. The id is searched from the end and only the
     * first match is removed, so if an id appears twice, one delete drops one copy. A customer
     * with a null id leaves customerIds untouched.
     */
    private SimpleCustomerAdapter.OnAvatarDeleteListener removeListener = new SimpleCustomerAdapter.OnAvatarDeleteListener() {
        @Override
        public void onDelete(int position) {
            CustomerBean customerBean = customers.get(position);

            for (int index = customerIds.size() -1; index >=0; index--) {
                // Compares the unboxed values, because == on two Long objects compares identity.
                // The null checks skip entries that cannot be unboxed.
                if (customerIds.get(index) != null && customerBean.getId() != null && customerIds.get(index).longValue() == customerBean.getId().longValue()) {
                    customerIds.remove(index);
                    break;
                }
            }

            customers.remove(position);
            customerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_create_label;
    }

    @Override
    protected void initData() {
        // The placeholder goes in first, so the grid starts with one item, the picker entry.
        addPlaceholderCustomer();

        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.app_loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
    }

    // The last grid item is a placeholder (relate id -100) that opens the customer picker
    private void addPlaceholderCustomer() {
        CustomerBean temp = new CustomerBean();
        CustomerVo tempVo = new CustomerVo();
        tempVo.setRelateId(-100);
        temp.setCustomerVo(tempVo);
        customers.add(temp);
    }

    @Override
    protected void initViews() {
        labelNameEdit = (EditText) findViewById(R.id.label_name_edit_text);
        countText = (TextView) findViewById(R.id.edit_text_count_text_view);
        customerGrid = (GridView) findViewById(R.id.customer_grid_view);
    }

    @Override
    protected void setupViews() {
        titleTextView.setText(R.string.new_label_group);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.ic_sure);
        rightImageView.setOnClickListener(this);

        // The counter starts at zero characters before any typing.
        countText.setText(String.format(getResources().getString(R.string.tag_count), 0));
        labelNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the typed length while it is at most 16 and falls back to 0 past that: 10
                // characters show 10, and 17 give a residue of -1, which shows 0.
                int residueNumText = 16 - s.length();
                if(residueNumText >= 0) {
                    countText.setText(String.format(getResources().getString(R.string.tag_count), s.length()));
                } else {
                    countText.setText(String.format(getResources().getString(R.string.tag_count), 0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        customerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is always the placeholder and opens the picker; every other
                // position opens the detail screen for that customer.
                if(position == customers.size() - 1) {
                    Intent customerListIntent = new Intent(mContext, SelectSendCustomerActivity.class);
                    customerListIntent.putExtra("type", 1001);
                    SerializableLongSparseArray<Object> selParams = new SerializableLongSparseArray<>();

                    // Passes the customers already picked as "fixed_id", keyed by id, so the
                    // picker knows them. The placeholder (relate id -100) is skipped, and a null
                    // relate id counts as a real customer. The null test comes first so the !=
                    // comparison never unboxes null.
                    for (int index = 0; index < customers.size(); index++) {
                        if(customers.get(index).getCustomerVo().getRelateId() == null || customers.get(index).getCustomerVo().getRelateId() != -100) {
                            selParams.put(customers.get(index).getId(), customers.get(index));
                        }
                    }

                    customerListIntent.putExtra("fixed_id", selParams);
                    // Request code 12237 is the one onActivityResult handles.
                    startActivityForResult(customerListIntent, 12237);
                } else {
                    long customerId = customers.get(position).getId();
                    Intent customerDetailIntent = new Intent(CustomerLabelGroupCreateActivity.this, CustomerDetailActivity.class);
                    customerDetailIntent.putExtra("customer_id", customerId);
                    startActivity(customerDetailIntent);
                }
            }
        });

        customerAdapter = new SimpleCustomerAdapter(mContext, customers);
        customerAdapter.setListener(removeListener);
        customerGrid.setAdapter(customerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12237:
                    // The picker returns its selection as a serializable list under "data".
                    List<CustomerBean> newAddCustomer = (List<CustomerBean>) data.getExtras().getSerializable("data");
                    // The placeholder is taken off before appending and added back afterwards, so
                    // it stays last. Example: [A, P] plus [B, C] becomes [A, B, C], then [A, B, C,
                    // P].
                    customers.remove(customers.size() - 1);
                    customers.addAll(newAddCustomer);
                    // Ids are rebuilt from every real customer while the placeholder is absent, so
                    // its id never enters the list; in the example the ids become A, B and C.
                    customerIds.clear();
                    for(int index = 0; index < customers.size(); index++) {
                        customerIds.add(customers.get(index).getId());
                    }
                    addPlaceholderCustomer();
                    customerAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.right_image_view:
                String labelName = labelNameEdit.getText().toString().trim();
                if(TextUtils.isEmpty(labelName)) {
                    ToastUtils.showToast(mContext, getString(R.string.label_empty_prompt));
                    return;
                }

                // customers always holds the placeholder, so the check uses customerIds.
                if(customerIds.size() == 0) {
                    //生成标签前，必须要选人
                    ToastUtils.showToast(mContext, R.string.please_add_customer);
                    return;
                }

                // The name is kept for the bind request that follows a successful create.
                pendingLabelName = labelName;
                createLabel(labelName);
                break;
            default:
                break;
        }
    }

    private void createLabel(String labelName) {
        // Response handling and onStop set the dialog to null, so it is rebuilt here; a retry
        // after a failure still shows progress.
        if(loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("name", labelName);
        sendHttpRequest(params, LabelHttpAction.ADD_SALES_TAG);
    }

    private void bindCustomersToLabel() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("name", pendingLabelName);
        // The ids go out as a JSON array, for example [12,34].
        params.put("json", JSONObject.toJSONString(customerIds));
        sendHttpRequest(params, LabelHttpAction.ADD_CUSTOMERS_TO_LABEL);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The event is handled here only when the base class returns false; this method returns
        // true either way.
        boolean isValid = super.onReceiveHttpResponseEvent(event);
        if(!isValid) {
            if(LabelHttpAction.ADD_SALES_TAG.equals(event.actionEnum)) {
                if(event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtils.showToast(mContext, R.string.add_label_fail);
                } else if(event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtils.showToast(mContext, R.string.add_label_fail);
                } else if(event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful create chains the bind request. The dialog stays up until that
                    // request answers.
                    bindCustomersToLabel();
                }
            } else if(LabelHttpAction.ADD_CUSTOMERS_TO_LABEL.equals(event.actionEnum)) {
                // The dialog is closed for every outcome of the bind request.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if(event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.bind_customer_to_tag_fail);
                    // The label was already created by the first request, so even a failed bind
                    // reports RESULT_OK and the list screen reloads.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if(event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.bind_customer_to_tag_fail);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if(event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The "new_label_index" flag is set only when both requests succeeded.
                    PreferenceUtils.putBoolean(mContext, "new_label_index", true);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }

        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the dialog on stop is safe because createLabel rebuilds it when it is null.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        hidenSoftInput();

        String labelName = labelNameEdit.getText().toString().trim();
        // The screen closes without asking only when the name is blank and no ids are picked.
        // Otherwise a non-cancelable dialog asks first; only its positive button finishes, and the
        // negative button just closes the dialog.
        if(TextUtils.isEmpty(labelName) && customerIds.size() <= 0){
            finish();
        } else {
            new MaterialDialog.Builder(mContext)
                    .backgroundColor(Color.WHITE)
                    .content(R.string.is_quit_edit)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                        }
                    })
                    .build()
                    .show();
        }
    }
}
