package com.brivinex.eke.activity.view.widget.clientcondition;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.cyvemex.activity.R;

import java.util.Set;

/**
 * Base view for one client filter condition; subclasses fill in the empty refresh, setup and clear
 * hooks, and createView picks the subclass.
 */
public class ClientConditionView extends LinearLayout {

    protected TextView titleView;
    protected TextView contentView;

    protected ClientSiftConditionItemVo conditionItem;
    protected ClientSiftConditionItemCacheVo conditionCache;
    protected ConditionCallbacks callbacks;
    /**
     * 输入键盘服务
     */
    public InputMethodManager inputMethodManager = null;

    public ClientConditionView(Context context) {
        super(context);
    }

    public ClientConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClientConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo vo) {
        conditionCache = vo;
    }

    public ClientSiftConditionItemCacheVo getClientSiftConditionItemCacheVo() {
        return conditionCache;
    }

    public ClientSiftConditionItemVo getClientSiftConditionItemVo() {
        return conditionItem;
    }

    /**
     * Setting the item rebuilds the views, so the cache should be set first when a subclass reads
     * it in setupViews.
     */
    public void setClientSiftConditionItemVo(ClientSiftConditionItemVo vo) {
        conditionItem = vo;
        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are looked up only after inflation; before onFinishInflate these fields are
        // null.
        titleView = (TextView) findViewById(R.id.condition_title);
        contentView = (TextView) findViewById(R.id.condition_content_tv);
    }

    /**
     * 打开系统输入键盘
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showSoftInput(EditText editText) {
        Context context = getContext();
        editText.requestFocus();
        // The manager is fetched lazily once and reused by both keyboard methods.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly; any failure is only
            // logged.
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 隐藏系统输入键盘
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void hideSoftInput(View view) {
        Context context = getContext();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A null view is ignored, since there is no window token to hide the keyboard from.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Maps the input type to a code: int 0, text 1, date 2, month_day 3; a null or unknown type
     * gives -1.
     */
    public int getCustomOptionType() {
        int type = -1;
        // Throws if no condition item has been set.
        if (conditionItem.getInputType() != null) {
            switch (conditionItem.getInputType()) {
                case "int":
                    type = 0;
                    break;
                case "text":
                    type = 1;
                    break;
                case "date":
                    type = 2;
                    break;
                case "month_day":
                    type = 3;
                    break;
            }
        }
        return type;
    }

    /**
     * Joins the selected options with "_", e.g. {a, b} gives "a_b"; an empty or null set gives "".
     * Order follows the set's iteration order.
     */
    public String getOptionsKey() {
        Set<String> set = conditionCache.getMoreOptionsSet();
        StringBuilder builder = new StringBuilder();
        if (set != null && !set.isEmpty()) {
            for (String item : set) {
                builder.append(item).append("_");
            }
            // Drops the trailing separator left by the loop.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Same as getOptionsKey but joined with a full-width comma for display.
     */
    public String getOptionsText() {
        Set<String> set = conditionCache.getMoreOptionsSet();
        StringBuilder builder = new StringBuilder();
        if (set != null && !set.isEmpty()) {
            for (String item : set) {
                builder.append(item).append("，");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    public void setClientOnItemClickListener(ConditionCallbacks fragment) {
        callbacks = fragment;
    }

    /**
     * 更新选项内容
     */
    public void refreshOptions() {

    }

    /**
     * 更新视图
     */
    public void refreshAdapter() {

    }

    /**
     * 刷新视图
     */
    void setupViews() {

    }

    public void clearOptions() {

    }

    /**
     * Returns null when vo or parent is null. Single-choice items use the spinner layout only for
     * salesId; multi-choice items pick a layout by tags, recommendTags or the default. Each cast
     * requires the layout's root view to be that subclass.
     */
    public static ClientConditionView createView(Context context, ViewGroup parent, ClientSiftConditionItemVo vo) {
        ClientConditionView view = null;
        if (vo != null && parent != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vo.getMulti() == 0) {
                if ("salesId".equals(vo.getField())) {
                    view = (SingleSpinnerClientConditionView) inflater.inflate(R.layout.client_single_spinner_condition_views, parent, false);
                } else {
                    view = (SingleClientConditionView) inflater.inflate(R.layout.client_single_condition_views, parent, false);
                }
            } else {
                if ("tags".equals(vo.getField())) {
                    view = (RandomMoreChoiceClientConditionView) inflater.inflate(R.layout.client_random_more_condition_views, parent, false);
                } else if ("recommendTags".equals(vo.getField())) {
                    view = (RandomMoreChoiceClientTagsConditionView) inflater.inflate(R.layout.client_random_more_tags_condition_views, parent, false);
                } else {
                    view = (MoreChoiceClientConditionView) inflater.inflate(R.layout.client_more_condition_views, parent, false);
                }
            }
        }
        return view;
    }

    public interface ConditionCallbacks {
        void onVisibilityChanged(boolean visibility);

        void onEditingChanged(boolean isEditing);

        void onSalesSelected(Sales sales);

        void onItemIndexChanged(int index);
    }
}
