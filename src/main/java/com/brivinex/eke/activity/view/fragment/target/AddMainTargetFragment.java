/*
 * Builds and submits a store's total target for a chosen week or month. Two HTTP requests load the
 * store's sales people and the quota settings. Their responses arrive in
 * onReceiveHttpResponseEvent and are handed to FragmentHandler, which fills salesList or builds
 * the screen. Each type 1 setting gets an input row, and each type 2 setting becomes a toggle cell
 * in the grid. Totals are split per sales person, either by hand in
 * DivideNumberTargetForSalesFragment or evenly by distributeQuota, and the splits are kept in
 * quotaSaleGroups by setting code. submitQuota checks every row, splits any total that has no
 * stored split, and posts everything in one create request.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.graphics.Color;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.common.CommonAdapter;
import com.adapter.common.ViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.dto.QuotaSaleGroup;
import com.brivinex.eke.activity.model.dto.QuotaSalesInfo;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.view.widget.SubTargetItemView;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建总目标
 */
public class AddMainTargetFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {
    private static final String TAG = "AddMainTargetFragment";
    /**
     * Request code passed to startFragmentForResult by the divide action; onFragmentResult only
     * acts on this code.
     */
    private static final int SUB_TARGET_REQUEST_CODE = 1;
    /**
     * Message.what values that FragmentHandler switches on: one for the sales list, one for the
     * quota settings.
     */
    private static final int MSG_SALES_LIST = 2;
    private static final int MSG_QUOTA_SETTINGS = 3;

    private GridView dataBoardGridView;
    private Button addSubTargetButton;

    private Button firstTargetTimeButton;
    private Button secondTargetTimeButton;
    private LinearLayout coreContainer;
    private TextView selectOtherSalesHint;

    private FragmentHandler handler;

    /**
     * Filled only by the MSG_SALES_LIST branch of FragmentHandler. It is appended to, never
     * replaced. Its size is the divisor in distributeQuota, and it is passed whole to the divide
     * screen.
     */
    private ArrayList<Sales> salesList;// 网点下所有的服务顾问
    /**
     * True means the period is a week and the second button offers weekOptions; false means a
     * month and monthOptions. It changes only through the first button's dialog.
     */
    private boolean weekTargetSelected;// 判断是否选中周汇报目标
    /**
     * One entry per setting code holding the per-person split that is sent in itemArray. An entry
     * is removed whenever that row's total text changes.
     */
    private HashMap<String, QuotaSaleGroup> quotaSaleGroups;// 保存每个指标设置分配给每个服务顾问的值
    /**
     * Codes of the grid cells toggled on. The grid adapter reads it to show a cell as activated,
     * and it is sent as the whiteBoard array.
     */
    private Set<String> selectedSettingCodes;//存放选中的总目标设置
    /**
     * The backing list handed to dataBoardAdapter, so showQuotaSettings clears and refills it in
     * place rather than replacing it.
     */
    private List<QuotaSettingBean> settingList;
    /**
     * Settings of type 1; showQuotaSettings adds one SubTargetItemView row per entry.
     */
    private List<QuotaSettingBean> subTargetSettings;

    /**
     * Labels for the second button. A label's position is also the offset passed to DateUtils, so
     * position 1 means the week or month after the current one.
     */
    private ArrayList<String> weekOptions;
    private ArrayList<String> monthOptions;
    /**
     * Period bounds as returned by DateUtils, sent as strings; submitQuota refuses values of zero
     * or less.
     */
    private long beginTime;
    private long endTime;
    /**
     * Held so that onStop can dismiss a dialog that is still open.
     */
    private Dialog timeDialog;
    private int storeId;
    private CommonAdapter<QuotaSettingBean> dataBoardAdapter;
    private LayoutInflater layoutInflater;


    /**
     * Starts in week mode, which matches the week bounds and label that initListeners sets.
     */
    public AddMainTargetFragment() {
        weekTargetSelected = true;
        salesList = new ArrayList<>();
        quotaSaleGroups = new HashMap<>();
        selectedSettingCodes = new HashSet<>();
        settingList = new ArrayList<>();
        subTargetSettings = new ArrayList<>();
        weekOptions = new ArrayList<>();
        monthOptions = new ArrayList<>(3);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // The back image goes through the confirmation dialog in goBack, not straight out.
                goBack();
                break;
            case R.id.first_target_time_button:
                showTimeDialog(true);
                break;
            case R.id.second_target_time_button:
                showTimeDialog(false);
                break;
            case R.id.add_sub_target_button:
                submitQuota();
                break;

            default:
                break;
        }
    }


    /**
     * Responses are handled in onReceiveHttpResponseEvent instead; this override does nothing.
     */
    @Override
    public void handleHttpResponse(HttpResponseEventMessage event) {

    }

    @Override
    protected void initData() {
        // storeId must be set before requestSalesList reads it, and initTimeOptions must fill
        // weekOptions before initListeners reads its first entry.
        storeId = app.getStoreId();
        handler = new FragmentHandler(this);
        initTimeOptions();
    }

    @Override
    protected void initViews() {
        dataBoardGridView = (GridView) findView(R.id.data_board_grid_view);
        addSubTargetButton = (Button) findView(R.id.add_sub_target_button);
        firstTargetTimeButton = (Button) findView(R.id.first_target_time_button);
        secondTargetTimeButton = (Button) findView(R.id.second_target_time_button);
        coreContainer = (LinearLayout) findView(R.id.core_container_linear_layout);
        selectOtherSalesHint = (TextView) findView(R.id.select_other_sales_hint);
        // Kept for showQuotaSettings, which inflates one row per type 1 setting into
        // coreContainer.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * <p>初始化视图内容和事件监听器，并请求所需数据.</p>
     */
    @Override
    protected void initListeners() {
        titleTextView.setText(R.string.add_target);
        requestSalesList();
        addSubTargetButton.setOnClickListener(this);
        firstTargetTimeButton.setOnClickListener(this);
        secondTargetTimeButton.setOnClickListener(this);
        // Entry 0 is the current week's label with its (本周) marker, which agrees with the offset 0
        // bounds set below.
        secondTargetTimeButton.setText(weekOptions.get(0));

        beginTime = DateUtils.getWeekStartTime(0);
        endTime = DateUtils.getWeekEndTime(0);
        // The adapter holds settingList itself, so later changes to that list show after
        // notifyDataSetChanged.
        dataBoardAdapter = new CommonAdapter<QuotaSettingBean>(context, R.layout.add_target_data_board_item_view, settingList) {
            @Override
            protected void convert(int position, ViewHolder holder, QuotaSettingBean item) {
                holder.setText(R.id.name_text_view, item.getSettingName());
                holder.getConvertView().setActivated(selectedSettingCodes.contains(item.getSettingCode()));
            }
        };
        dataBoardGridView.setAdapter(dataBoardAdapter);
        dataBoardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click that arrives while settingList has just been cleared.
                if(position>=0&&position<settingList.size()) {
                    QuotaSettingBean item = settingList.get(position);
                    // Each click flips the cell's code in or out of the set, and the redraw
                    // updates the activated state.
                    if (selectedSettingCodes.contains(item.getSettingCode())) {
                        selectedSettingCodes.remove(item.getSettingCode());
                    } else {
                        selectedSettingCodes.add(item.getSettingCode());
                    }
                    dataBoardAdapter.notifyDataSetChanged();
                }
            }
        });
        // Shows the progress dialog; the GET_STORE_QUOTA_SETTING branch dismisses it whatever the
        // outcome.
        requestQuotaSettings();
    }

    /**
     * <p>通过这里返回Fragment关联的view的资源ID.</p>
     *
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_main_target;
    }

    /**
     * 请求网点员工列表
     */
    private void requestSalesList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("storeId", String.valueOf(storeId));
        // Asks for the first page of up to 128 people. Anyone beyond that page is never in
        // salesList.
        params.put("index", "0");
        params.put("length", "128");
        sendHttpRequest(params, MateHttpAction.GET_SALES_LIST_OF_STORE);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the event first; if it claims the event, nothing here runs.
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }

        if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // Parsing happens on the posting thread. Only the parsed results cross to the
                // handler, which touches the fragment's fields and views.
                JSONObject obj = JSONObject.parseObject((String) event.obj);
                Message msg = handler.obtainMessage(MSG_SALES_LIST);
                if (obj != null) {
                    if (obj.containsKey("salesList")) {// 在列表中标记本人
                        List<Sales> list = JSONArray.parseArray(obj.getString("salesList"), Sales.class);
                        long myId = app.getSalesId();
                        if (list != null) {
                            for (Sales sales : list) {
                                // Only the first entry whose id equals the logged-in sales id gets
                                // the (自己) suffix. The id itself is unchanged, so distributeQuota
                                // still finds this entry.
                                if (myId == sales.getId()) {
                                    sales.setName(sales.getName() + " (自己)");
                                    break;
                                }
                            }
                        }
                        // Left null when the response has no salesList key; the handler then adds
                        // nothing.
                        msg.obj = list;
                    }

                    if (obj.containsKey("all")) {
                        // arg1 becomes 1 or 0 from the response's all flag.
                        msg.arg1 = obj.getBoolean("all") ? 1 : 0;
                    }
                    // Nothing is sent when the body does not parse to an object.
                    handler.sendMessage(msg);
                }
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        } else if (TargetHttpAction.CREATE_STORE_QUOTA.equals(event.actionEnum)) {
            // submitQuota disabled the button and showed the progress dialog, so both are undone
            // on success and on failure alike.
            dismissProgressDialog();
            addSubTargetButton.setEnabled(true);
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                ToastUtils.showToast(context, "创建成功.");
                setFragmentResult(Activity.RESULT_OK, new Intent());
                // Calls the base goBack directly, so a successful create skips the exit
                // confirmation.
                super.goBack();
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        } else if (TargetHttpAction.GET_STORE_QUOTA_SETTING.equals(event.actionEnum)) {
            dismissProgressDialog();

            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) event.obj);
                Message message = handler.obtainMessage(MSG_QUOTA_SETTINGS);
                if (obj != null) {
                    if (obj.containsKey("storeQuotaSettingList")) {
                        List<QuotaSettingBean> tmp = JSONArray.parseArray(obj.getString("storeQuotaSettingList"), QuotaSettingBean.class);
                        List<QuotaSettingBean> data = new ArrayList<>();
                        List<QuotaSettingBean> selects = new ArrayList<>();

                        if (tmp != null) {
                            for (QuotaSettingBean item : tmp) {
                                // Sorts entries by type: 1 becomes an input row, 2 a grid cell,
                                // and any other type is dropped.
                                if (item.getType() == 1) {//指标设置
                                    data.add(item);
                                } else if (item.getType() == 2) {//白板设置
                                    selects.add(item);
                                }
                            }
                        }

                        // Grid settings travel as msg.obj and input settings in the bundle under
                        // "data", which is where showQuotaSettings reads them.
                        message.obj = selects;//网点可查看其他人指标数据列表
                        Bundle bundle = message.getData();
                        bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) data);
                        // The message is sent only when the response has storeQuotaSettingList;
                        // otherwise the screen keeps no rows.
                        message.sendToTarget();
                    }
                }
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timeDialog != null) {
            // Dismissing here keeps a dialog from outliving the fragment's visible state; the
            // field is cleared so the next open builds a fresh dialog.
            timeDialog.dismiss();
            timeDialog = null;
        }
    }

    /**
     * 提交创建总目标请求
     */
    private void submitQuota() {
        // Both bounds come from DateUtils when a period is picked and are set from the start in
        // initListeners.
        if (beginTime <= 0 || endTime <= 0) {
            ToastUtils.showToast(context, "请设置指标时间段");
            return;
        }

        // The target name is the second button's label with its period marker removed.
        String text = secondTargetTimeButton.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String name = text.replace("(本月)", "")
                .replace("(下月)", "")
                .replace("(本周)", "")
                .replace("(下周)", "");

        // Without the store's sales people (not loaded yet, or the request failed) no total can be
        // split, so nothing is submitted, as the divide action refuses too.
        if (salesList.isEmpty()) {
            // Same check as onDivideClicked, made before any row is validated or split.
            ToastUtils.showToast(context, "服务顾问列表为空");
            return;
        }

        // Every child of coreContainer is a SubTargetItemView added by showQuotaSettings, so the
        // cast holds.
        int childCount = coreContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            SubTargetItemView item = (SubTargetItemView) coreContainer.getChildAt(i);
            String code = item.getCodeTag();
            String targetString = item.getTotalString();

            // Required items must be filled in with a positive number, a whole one unless the
            // setting has a scale. Optional items are only checked when something has been entered.
            if (item.getStoreQuotaSetting().getRequired() == 1) {//必填项
                if (TextUtils.isEmpty(targetString)) {
                    item.getTotalEditText().setError(item.getStoreQuotaSetting().getSettingName() + "不能为空");
                    ToastUtils.showToast(context, item.getStoreQuotaSetting().getSettingName() + "不能为空");
                    return;
                }
                double value = 0;
                try {
                    // Text that does not parse leaves value at 0, which the next check rejects.
                    // For example, "2.5" on a setting with scale 0 fails Integer.parseInt, stays 0
                    // and is refused.
                    value = isScaledSetting(item.getStoreQuotaSetting()) ? Double.valueOf(targetString) : Integer.parseInt(targetString);
                } catch (NumberFormatException e) {
                }
                if (value <= 0) {
                    ToastUtils.showToast(context, item.getStoreQuotaSetting().getSettingName() + "需要设定有效值");
                    return;
                }

                //当前设置没有手动拆解,在这里自动拆解
                if (quotaSaleGroups.get(code) == null) {
                    // A required row with no stored split is divided evenly here before the
                    // request is built.
                    distributeQuota(targetString, item.getStoreQuotaSetting());
                }
            } else {
                // An empty optional row is skipped, and a split already stored for it is kept as
                // it is.
                if (!TextUtils.isEmpty(targetString)) {
                    if (quotaSaleGroups.get(code) == null) {
                        double value = 0;
                        try {
                            value = isScaledSetting(item.getStoreQuotaSetting()) ? Double.valueOf(targetString) : Integer.parseInt(targetString);
                        } catch (NumberFormatException e) {
                        }
                        if (value <= 0) {
                            ToastUtils.showToast(context, item.getStoreQuotaSetting().getSettingName() + "需要设定有效值");
                            return;
                        }
                        //当前设置没有手动拆解,在这里自动拆解
                        distributeQuota(targetString, item.getStoreQuotaSetting());
                    }
                }
            }
        }

        // The button stays disabled until the CREATE_STORE_QUOTA response re-enables it, so a
        // second tap cannot send a duplicate.
        addSubTargetButton.setEnabled(false);
        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("beginTime", String.valueOf(beginTime));
        params.put("endTime", String.valueOf(endTime));
        params.put("quotaName", name);

        List<QuotaSaleGroup> list = new ArrayList<>();
        // Every stored group is sent, whether it came from a manual split or the automatic one. A
        // group is dropped when its setting's total changes, so a cleared total sends none.
        list.addAll(quotaSaleGroups.values());
        params.put("itemArray", JSON.toJSONString(list));
        // whiteBoard is the JSON array of the grid codes toggled on, and may be empty.
        params.put("whiteBoard", JSON.toJSONString(selectedSettingCodes));
        sendHttpRequest(params, TargetHttpAction.CREATE_STORE_QUOTA);

        // 日志中不输出token
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtils.d(TAG, "params: " + logParams.toString());
    }

    /**
     * 请求网点指标白板设置.需要返回需要设置的指标和其他显示在主面板的数据模块
     */
    private void requestQuotaSettings() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_SETTING);
    }

    /**
     * <p>Description:时间选择对话框.</p>
     *
     * @param isSelectWeekTarget “本周指标”和“本月指标”按钮监听器
     */
    private void showTimeDialog(final boolean isSelectWeekTarget) {
        // Each call builds a new dialog and overwrites the field, so onStop dismisses only the
        // latest one.
        timeDialog = new Dialog(context, R.style.pop_window_dialog);
        View view = View.inflate(context, R.layout.target_time_list_dialog, null);
        timeDialog.setContentView(view);
        ListView timeListView = view.findViewById(R.id.time_list_view);
        List<String> datas = new ArrayList<>();
        // The first button offers the two modes. The second button offers the labels for the mode
        // currently chosen.
        if (isSelectWeekTarget) {
            datas.add(context.getString(R.string.week_target));
            datas.add(context.getString(R.string.month_target));
        } else {
            if (weekTargetSelected) {
                datas.addAll(weekOptions);
            } else {
                datas.addAll(monthOptions);
            }
        }

        CommonAdapter adapter = new CommonAdapter<String>(context, R.layout.target_time_item_view, datas) {
            @Override
            protected void convert(int position, ViewHolder holder, String item) {
                holder.setText(R.id.name_text_view, item);
                // A row is ticked when its label equals the text now on the button it belongs to.
                String cur = isSelectWeekTarget ? firstTargetTimeButton.getText().toString() : secondTargetTimeButton.getText().toString();
                if (item.equals(cur)) {
                    holder.setVisibility(R.id.select_image_view, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.select_image_view, View.GONE);
                }
            }
        };

        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectWeekTarget) {
                    // Position 0 is the week mode and position 1 the month mode. Picking the mode
                    // already active just closes the dialog.
                    boolean select = position == 0;
                    if (weekTargetSelected == select) {
                        timeDialog.dismiss();
                        return;
                    }
                    weekTargetSelected = position == 0;
                    firstTargetTimeButton.setText(weekTargetSelected ? R.string.week_target : R.string.month_target);
                    String secondTimeText;
                    if (weekTargetSelected) {
                        // Switching modes resets the period to the current week or month (offset
                        // 0) and shows that period's label.
                        beginTime = DateUtils.getWeekStartTime(0);
                        endTime = DateUtils.getWeekEndTime(0);
                        secondTimeText = weekOptions.get(0);
                    } else {
                        beginTime = DateUtils.getMonthStartTime(0);
                        endTime = DateUtils.getMonthEndTime(0);
                        secondTimeText = monthOptions.get(0);
                    }
                    secondTargetTimeButton.setText(secondTimeText);
                } else {
                    // The position is used as the offset from now. For example, position 2 in week
                    // mode asks DateUtils.getWeekStartTime(2) and getWeekEndTime(2).
                    secondTargetTimeButton.setText(datas.get(position));
                    if (weekTargetSelected) {
                        beginTime = DateUtils.getWeekStartTime(position);
                        endTime = DateUtils.getWeekEndTime(position);

                        LogUtils.d(TAG, "第一天：" + DateUtils.formatDate(beginTime));
                        LogUtils.d(TAG, "最后一天：" + DateUtils.formatDate(endTime));
                    } else {
                        beginTime = DateUtils.getMonthStartTime(position);
                        endTime = DateUtils.getMonthEndTime(position);
                        LogUtils.d(TAG, "第一天：" + DateUtils.formatDate(beginTime));
                        LogUtils.d(TAG, "最后一天：" + DateUtils.formatDate(endTime));
                    }
                }
                timeDialog.dismiss();
            }
        });

        timeListView.setAdapter(adapter);
        Window dialogWindow = timeDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 80% of the screen width and centred.
        lp.width = (int) (AndroidUtils.getScreenWidth(context) * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        timeDialog.show();
    }


    /**
     * Gets callbacks from every SubTargetItemView row: focus on a total field, and taps on the
     * row's divide action.
     */
    private SubTargetItemView.TargetClickListener subTargetClickListener = new SubTargetItemView.TargetClickListener() {
        @Override
        public void onTotalEditFocused() {
            // The hint shows only until it has been acknowledged once.
            showSubTargetHint();
        }

        @Override
        public void onDivideClicked(QuotaSettingBean bean, SubTargetItemView itemView) {
            // The divide screen needs people to split among, so it does not open without them.
            if (salesList == null || salesList.isEmpty()) {
                ToastUtils.showToast(context, "服务顾问列表为空");
                return;
            }

            if (bean != null) {
                String code = bean.getSettingCode();
                String data = itemView.getTotalString();
                // The divide screen receives the sales list, the setting, the current total text
                // if any, and any split already stored for the code. It returns through
                // onFragmentResult with SUB_TARGET_REQUEST_CODE.
                Intent intent = new Intent(getActivity(), DivideNumberTargetForSalesFragment.class);
                intent.putExtra("sales_list", salesList);
                intent.putExtra("sub_target_setting", (Parcelable) bean);

                if (!TextUtils.isEmpty(data)) {
                    intent.putExtra("data", data);
                }

                if (quotaSaleGroups.containsKey(code) && quotaSaleGroups.get(code) != null) {
                    intent.putExtra("sub_target_list", (Parcelable) quotaSaleGroups.get(code));
                }

                startFragmentForResult(intent, SUB_TARGET_REQUEST_CODE);
            }
        }

    };


    /**
     * <p>Description:提示如何输入子目标.</p>
     */
    private void showSubTargetHint() {
        // The preference flag is written only from the positive button. Because the dialog cannot
        // be cancelled, it reappears until that button is pressed.
        if (!PreferenceUtils.getBoolean(context, "sub_target_input_hint", false)) {
            new MaterialDialog.Builder(context)
                    .content("系统会自动将您设置的指标平均分配给每个服务顾问，您也可以点击手动拆分来给服务顾问分配不同的指标")
                    .positiveText("知道了")
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            PreferenceUtils.putBoolean(context, "sub_target_input_hint", true);
                            super.onPositive(dialog);
                        }
                    })
                    .build()
                    .show();
        }
    }
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK) {
            switch (requestCode) {
                case SUB_TARGET_REQUEST_CODE:
                    // On RESULT_OK the result must carry the split, the setting and the total
                    // text; the setting's code chooses the row to update.
                    QuotaSaleGroup quotaSaleGroup = data.getParcelableExtra("sub_target_list");
                    QuotaSettingBean settingBean = data.getParcelableExtra("sub_target_setting");
                    String code = settingBean.getSettingCode();
                    String totalString = data.getStringExtra("data");
                    int childCount = coreContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        SubTargetItemView itemView = (SubTargetItemView) coreContainer.getChildAt(i);
                        String tag = itemView.getCodeTag();
                        // Setting the total fires that row's watcher, which removes the old split
                        // before the new one is stored below.
                        if (code.equals(tag)) {
                            itemView.setTotalString(totalString);
                            break;
                        }
                    }
                    // Storing the manual split here, after the total is set (which drops any kept
                    // split), means submitQuota will skip the automatic split for this code.
                    quotaSaleGroups.put(code, quotaSaleGroup);
                    break;
            }
        }

    }

    /**
     * 按服务顾问人数自动均分指标，余数分给自己
     *
     * @param totalString 指标总值
     * @param settingBean 需要拆分的指标
     */
    private void distributeQuota(String totalString, QuotaSettingBean settingBean) {
        // Called only from submitQuota for rows with no stored split. An empty total or a null
        // setting leaves quotaSaleGroups untouched.
        if (TextUtils.isEmpty(totalString) || settingBean == null) {
            return;
        }

        int intAverage = 0;
        int intAverageLast = 0;

        double doubleAverage = 0.0;
        double doubleAverageLast = 0.0;

        double total = 0.0;

        List<QuotaSalesInfo> quotaSalesInfos = new ArrayList<>();

        int size = salesList.size();

        // For a scaled setting with total "10" and 3 people: the total becomes 10.00 and each
        // share is floor(3.333…) = 3.33. The own share is 10 − 3×3.33 + 3.33 = 3.34, so the shares
        // sum to 10.00.
        if (isScaledSetting(settingBean)) {
            // A fixed locale keeps the decimal point, since the formatted text is parsed back.
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Rounds the typed total to two decimals before it is divided.
            total = Double.valueOf(df.format(Double.valueOf(totalString)));

            if (total <= 0.0) {
                ToastUtils.showToast(context, "");
                return;
            }

            //每人可拆到的目标
            doubleAverage = new BigDecimal(total / size).setScale(2, RoundingMode.FLOOR).doubleValue();
            //自己可拆到的目标
            doubleAverageLast = Double.valueOf(df.format(total - size * doubleAverage + doubleAverage));
        } else {
            // For a whole setting with total 10 and 3 people, each share is 10 / 3 = 3 and the own
            // share is 10 − 2×3 = 4, so the shares sum to 10.
            int intTotal = Integer.parseInt(totalString);

            //每人可拆到的目标
            intAverage = intTotal / size;

            //自己可拆到的目标
            intAverageLast = intTotal - (size - 1) * intAverage;
        }

        // Every person gets the plain share, and only the entry matching the logged-in sales id
        // gets the remainder share. If no entry matches, the shares add up to size × share.
        for (Sales sales : salesList) {
            QuotaSalesInfo info = new QuotaSalesInfo();
            info.setSalesId(sales.getId());
            if (isScaledSetting(settingBean)) {//小数点
                info.setObjective(doubleAverage);
            } else {
                info.setObjective(intAverage);
            }

            if (app.getSalesId() == sales.getId()) {
                if (isScaledSetting(settingBean)) {
                    info.setObjective(doubleAverageLast);
                } else {
                    info.setObjective(intAverageLast);
                }
            }
            quotaSalesInfos.add(info);
        }

        QuotaSaleGroup quotaSaleGroup = new QuotaSaleGroup();
        quotaSaleGroup.setSettingCode(settingBean.getSettingCode());
        quotaSaleGroup.setItemName(settingBean.getSettingName());
        quotaSaleGroup.setQuotaSales(quotaSalesInfos);
        // Replaces any split stored for the same code.
        quotaSaleGroups.put(settingBean.getSettingCode(), quotaSaleGroup);
    }


    private boolean isScaledSetting(QuotaSettingBean settingBean) {
        // A nonzero scale means decimal values are allowed; a null setting counts as whole
        // numbers.
        return settingBean != null && settingBean.getScale() != 0 ? true : false;
    }


    /**
     * 退出前弹出确认对话框
     */
    @Override
    public void goBack() {
        // Reached from the back image. On confirm it calls the base goBack; a successful create
        // bypasses this dialog.
        new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .content("确定退出么?")
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AddMainTargetFragment.super.goBack();
                    }
                })
                .build().show();

    }

    /**
     * 显示白板数据模块，并为每个指标设置添加输入项
     *
     * @param message 携带白板设置列表和指标设置列表的消息
     */
    private void showQuotaSettings(Message message) {
        // Grid settings come from msg.obj, and the hint above the grid shows only when there is at
        // least one.
        List<QuotaSettingBean> dataBoards = (List<QuotaSettingBean>) message.obj;
        settingList.clear();
        if (dataBoards != null && dataBoards.size() > 0) {

            settingList.addAll(dataBoards);
            selectOtherSalesHint.setVisibility(View.VISIBLE);
        } else {
            selectOtherSalesHint.setVisibility(View.GONE);
        }

        if (message.getData() != null && message.getData().containsKey("data")) {
            ArrayList<QuotaSettingBean> list = message.getData().getParcelableArrayList("data");
            if (list != null) {
                // subTargetSettings is appended to, and a row is inflated for each of its entries
                // into coreContainer.
                subTargetSettings.addAll(list);
            }

            for (QuotaSettingBean item : subTargetSettings) {
                View view = layoutInflater.inflate(R.layout.sub_target_item_view, coreContainer, false);
                SubTargetItemView subTargetItemView = (SubTargetItemView) view;
                subTargetItemView.setStoreQuotaSetting(item);
                subTargetItemView.setTargetClickListener(subTargetClickListener);
                // Captured so each row's watcher clears only its own setting's split.
                final String code = item.getSettingCode();
                subTargetItemView.getTotalEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A split kept for this setting was made for the old total, so it is
                        // dropped and submitQuota splits the new total again.
                        quotaSaleGroups.remove(code);
                    }
                });
                coreContainer.addView(view);
            }
        }
        // Redraws the grid after settingList has been refilled.
        dataBoardAdapter.notifyDataSetChanged();
    }


    private void initTimeOptions() {
        weekOptions.clear();
        // WEEK_OF_MONTH follows the calendar's first day of week. For example, today in week 4 of
        // a 5-week month gives the labels for weeks 4 and 5, and then next month is consulted.
        Calendar calendar = DateUtils.getCalendar();
        int month = calendar.get(Calendar.MONTH) + 1;
        int i = calendar.get(Calendar.WEEK_OF_MONTH);
        int maxWeek = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        for (; i <= maxWeek; i++) {
            weekOptions.add(String.valueOf(month) + "月" + "第" + i + "周");
        }

        // When fewer than three weeks remain this month, weeks from the start of next month are
        // added until there are three options. A week holding next month's 1st that does not start
        // on it is this month's last week, already listed, so it is skipped.
        if (weekOptions.size() < 3) {//添加下月的周信息
            // Moves to the 1st of next month. If the 1st is not on the first day of the week, j
            // starts at that week's number, usually 1, so labelling begins at week 2.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            month = calendar.get(Calendar.MONTH) + 1;
            maxWeek = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
            int j = calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek() ? 0 : calendar.get(Calendar.WEEK_OF_MONTH);
            for (; j < maxWeek && weekOptions.size() < 3; j++) {
                weekOptions.add(String.valueOf(month) + "月" + "第" + (j + 1) + "周");
            }
        }

        int size = weekOptions.size();
        // The first two labels get their markers by inserting the marked text and removing the
        // original, which has shifted to j+1. The loop stops at the third label.
        for (int j = 0; j < size; j++) {
            if (j == 0) {
                weekOptions.add(j, weekOptions.get(j) + " (本周)");
                weekOptions.remove(j + 1);
            } else if (1 == j) {
                weekOptions.add(j, weekOptions.get(j) + " (下周)");
                weekOptions.remove(j + 1);
            } else {
                break;
            }
        }

        // Three months are listed: this one, the next and the one after. Only the first two are
        // marked, and positions 0 to 2 are the month offsets used in showTimeDialog.
        monthOptions.clear();
        calendar = DateUtils.getCalendar();
        String monthStart = DateUtils.formatMonth(calendar.getTimeInMillis());
        monthOptions.add(monthStart + " (本月)");
        calendar.add(Calendar.MONTH, 1);
        String nextMonthStart = DateUtils.formatMonth(calendar.getTimeInMillis());
        monthOptions.add(nextMonthStart + " (下月)");
        calendar.add(Calendar.MONTH, 1);
        String thirdMononthStart = DateUtils.formatMonth(calendar.getTimeInMillis());
        monthOptions.add(thirdMononthStart);
    }

    /**
     * Holds the fragment weakly so that pending messages do not keep it alive. A message that
     * arrives after the fragment is gone is ignored.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<AddMainTargetFragment> fragmentRef;

        public FragmentHandler(AddMainTargetFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddMainTargetFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_SALES_LIST:
                        List<Sales> list = (List<Sales>) msg.obj;
                        if (list != null && list.size() > 0) {
                            // Results are appended to salesList; an empty or absent list leaves it
                            // unchanged.
                            fragment.salesList.addAll(list);
                        }
                        break;

                    case MSG_QUOTA_SETTINGS:
                        // showQuotaSettings fills the grid and inputs on the handler's thread,
                        // after parsing finished on the posting thread.
                        fragment.showQuotaSettings(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
