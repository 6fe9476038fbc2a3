/*
 * Base view for one client filter condition: it holds the condition item, its cached selection and
 * two kinds of listener, and a static factory inflates the subclass layout that matches the item's
 * multi flag and field. Each field is mirrored under a second name, and the setters keep both
 * names pointing at the same object. Setting the item runs setupViews at once; the multi-choice
 * subclass reads the cache there, so set the cache before the item. Most refresh hooks do nothing
 * here and subclasses may override them, while reset, refreshData and selectOption chain the hooks
 * in a fixed order.
 */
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

public class ClientConditionView extends LinearLayout {

    /**
     * Found in onFinishInflate, so both are null until the layout has finished inflating.
     */
    protected TextView titleView;
    protected TextView contentView;

    /**
     * Condition definition, read here for its input type, multi flag, field, name and option list.
     */
    protected ClientSiftConditionItemVo conditionItem;
    /**
     * Cached selection for this condition, holding the multi-option set plus option and optionKey
     * strings.
     */
    protected ClientSiftConditionItemCacheVo conditionCache;
    /**
     * Set only by the ConditionCallbacks overload of setClientOnItemClickListener and never
     * invoked in this class.
     */
    protected ConditionCallbacks callbacks;
    // 子类中使用的名称: 与 titleView/contentView/conditionItem/conditionCache 指向同一对象
    protected TextView titleTv;
    protected TextView selectedTv;
    protected TextView nameTextView;
    protected TextView valueTextView;
    protected ClientSiftConditionItemVo condition;
    protected ClientSiftConditionItemCacheVo selectedOption;
    /**
     * Both listener names are set together by the OnClientItemClickListener overload.
     */
    protected OnClientItemClickListener conditionListener;
    protected OnClientItemClickListener listener;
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

    /**
     * Stores the same reference under both names, so a later change to the cache object shows
     * through either name.
     */
    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo vo) {
        conditionCache = vo;
        selectedOption = vo;
    }

    public ClientSiftConditionItemCacheVo getClientSiftConditionItemCacheVo() {
        return conditionCache;
    }

    public ClientSiftConditionItemVo getClientSiftConditionItemVo() {
        return conditionItem;
    }

    /**
     * setupViews runs immediately, so the views must already be inflated, because subclasses write
     * to titleView there.
     */
    public void setClientSiftConditionItemVo(ClientSiftConditionItemVo vo) {
        conditionItem = vo;
        condition = vo;
        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must be present in each layout that createView inflates, or the views and
        // their aliases stay null.
        titleView = (TextView) findViewById(R.id.condition_title);
        contentView = (TextView) findViewById(R.id.condition_content_tv);
        // Chained assignment makes the alias names refer to the same two views.
        titleTv = nameTextView = titleView;
        selectedTv = valueTextView = contentView;
    }

    /**
     * 打开系统输入键盘
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showSoftInput(EditText editText) {
        Context context = getContext();
        // The field takes focus first so that the keyboard opens for this field.
        editText.requestFocus();
        // The manager is looked up on first use and reused by both keyboard methods.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Any failure is only printed, and the caller is not told.
        try {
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
        // A null view is skipped, although the manager is still looked up.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Maps the input type string to a code: "int" 0, "text" 1, "date" 2, "month_day" 3; a null or
     * any other string gives -1. For example "date" gives 2. conditionItem must be set before this
     * is called.
     */
    public int getCustomOptionType() {
        int type = -1;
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
     * Joins the cached set with "_" between items, in the set's iteration order, so {"A","B"} can
     * give "A_B" or "B_A". A null or empty set gives "". conditionCache must not be null.
     */
    public String getOptionsKey() {
        Set<String> set = conditionCache.getMoreOptionsSet();
        StringBuilder builder = new StringBuilder();
        if (set != null && !set.isEmpty()) {
            for (String item : set) {
                builder.append(item).append("_");
            }
            // Removes the trailing separator; with the single item "A" the builder holds "A_" and
            // becomes "A".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Same join as getOptionsKey but with a full-width comma, giving the text shown to the user,
     * for example "A，B".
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

    /**
     * This overload is chosen by parameter type and stores the fragment callbacks, separate from
     * the item-click listener.
     */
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
        // Options are built before the condition is bound; a subclass that overrides setupViews,
        // as the multi-choice view does, skips both steps.
        renderOptions();
        bindCondition();
    }

    /**
     * 按条件项生成选项视图
     */
    void renderOptions() {

    }

    /**
     * 绑定条件项到视图
     */
    void bindCondition() {

    }

    /**
     * 选项数据变化后重新生成选项
     */
    public void reloadOptions() {

    }

    /**
     * 按缓存的选中项刷新视图
     */
    public void refresh() {

    }

    /**
     * 选中状态与缓存同步
     */
    public void syncSelection() {

    }

    /**
     * 选中项恢复为默认
     */
    public void resetSelection() {

    }

    /**
     * 清空选择
     */
    public void reset() {
        // Selections are cleared first, then the selection is restored to its default.
        clearOptions();
        resetSelection();
    }

    /**
     * 选项数据变化后刷新
     */
    public void refreshData() {
        // The option data is reloaded before the option views are refreshed.
        reloadOptions();
        refreshOptions();
    }

    /**
     * 选中缓存中的选项
     */
    public void selectOption() {
        refresh();
    }

    /**
     * @return 多选项提交用的字符串
     */
    public String getOptionString() {
        // Returns the same underscore-joined key as getOptionsKey.
        return getOptionsKey();
    }

    public String getSelectedOptionsText() {
        return getOptionsText();
    }

    /**
     * 输入框则弹出键盘, 否则收起键盘
     */
    public void toggleSoftInput(View view) {
        // An EditText opens the keyboard; any other view, including null, goes to hideSoftInput,
        // which uses that view's window token.
        if (view instanceof EditText) {
            showSoftInput((EditText) view);
        } else {
            hideSoftInput(view);
        }
    }

    public void setClientOnItemClickListener(OnClientItemClickListener clientListener) {
        conditionListener = clientListener;
        listener = clientListener;
    }

    /**
     * Same as createView.
     */
    public static ClientConditionView create(Context context, ViewGroup parent, ClientSiftConditionItemVo vo) {
        return createView(context, parent, vo);
    }

    public void clearOptions() {

    }

    /**
     * Chooses the subclass by multi flag and field: multi 0 with field "salesId" gives the spinner
     * view, any other multi 0 gives the single view, and a nonzero multi gives the random view for
     * "tags", the tags view for "recommendTags", and otherwise the multi-choice view. For example
     * multi 1 with field "source" gives MoreChoiceClientConditionView. A null vo or parent returns
     * null.
     */
    public static ClientConditionView createView(Context context, ViewGroup parent, ClientSiftConditionItemVo vo) {
        ClientConditionView view = null;
        if (vo != null && parent != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vo.getMulti() == 0) {
                if ("salesId".equals(vo.getField())) {
                    // Each cast requires the layout root to be that class; with attachToRoot false
                    // the view is not added to parent, so the caller must add it.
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

    /**
     * 筛选条件的操作回调
     */
    public interface OnClientItemClickListener {
        void onSalesSelected(Sales sales);

        /**
         * 加载更多选项
         *
         * @param pageIndex 已有选项数, 即下一页的起点
         */
        void onLoadPage(int pageIndex);

        void onBindSelected(boolean isAdd);

        void onAllStoreSelected(boolean isFromSpinner);
    }

    /**
     * Stored in callbacks, and no method of it is called in this class.
     */
    public interface ConditionCallbacks {
        void onVisibilityChanged(boolean visibility);

        void onEditingChanged(boolean isEditing);

        void onSalesSelected(Sales sales);

        void onItemIndexChanged(int index);
    }
}
