/*
 * Base row for one client filter condition, with a title, a summary of the chosen values, a fold
 * toggle and a lazily inflated stub for the options area. create picks one of three subclasses
 * from the condition's multi flag and field, and inflates it from XML; onFinishInflate then binds
 * the shared child views. Callers set the cache object holding the selection and then the
 * condition item, which triggers the subclass refresh. Clicks on the fold controls reach the
 * subclass toggleFold, which slides the options area through animateView.
 */
package com.brivinex.eke.activity.view.widget.clientcondition.target;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemVo;
import com.brivinex.eke.activity.view.widget.SlideAnimation;
import com.cyvemex.activity.R;

import java.util.Set;

public class ClientTargetConditionView extends LinearLayout implements View.OnClickListener {
    protected TextView titleView;// 条件类型
    protected ImageView foldImageView;// 展开关闭图标
    protected TextView foldTextView;// 展开关闭文字
    protected TextView contentView;// 选中的文字
    protected ViewStub foldViewStub;
    /**
     * Starts false; the subclasses' initFoldViews set it to true and hide the options container
     * once, so the options area begins collapsed.
     */
    protected boolean contentHidden;
    protected ClientSiftConditionItemVo conditionItemVo;
    protected ClientSiftConditionItemCacheVo conditionItemCacheVo;
    public InputMethodManager inputMethodManager = null;
    /**
     * RandomMoreChoiceClientTargetConditionView's load-more button calls it, passing the number of
     * options already loaded as the index.
     */
    protected OnLoadMoreListener onLoadMoreListener;

    /**
     * Slide length in milliseconds for every animateView call.
     */
    private int animationDuration = 330;

    public interface OnLoadMoreListener {
        void onLoadMore(int index);
    }

    public ClientTargetConditionView(Context context) {
        super(context);
    }

    public ClientTargetConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClientTargetConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups assume the inflated layout holds all five ids. Views built only through the
        // Java constructors never run this step and keep these fields null.
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.condition_title);
        contentView = (TextView) findViewById(R.id.condition_content_tv);
        foldTextView = (TextView) findViewById(R.id.fold_text_view);
        foldImageView = (ImageView) findViewById(R.id.fold_image_view);
        foldViewStub = (ViewStub) findViewById(R.id.fold_view_stub);
        foldImageView.setOnClickListener(this);
        foldTextView.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showKeyboard(EditText editText) {
        Context context = this.getContext();
        editText.requestFocus();
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any exception from the input method service is caught and printed, so the caller is not
        // interrupted if the keyboard fails to show.
        try {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);// 强制显示
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void hideKeyboard(View view) {
        Context context = this.getContext();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The manager is cached even when view is null, but hiding is skipped then.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
        }
    }

    /**
     * Maps the item's input type to a code: "int" gives 0, "text" 1, "date" 2, "month_day" 3. A
     * null or any other type falls through to -1. The condition item must already be set.
     */
    public int getCustomOptionType() {
        int type = -1;
        if (conditionItemVo.getInputType() != null) {
            switch (conditionItemVo.getInputType()) {
                case "int":
                    return 0;
                case "text":
                    return 1;
                case "date":
                    return 2;
                case "month_day":
                    return 3;
            }
        }
        return type;
    }

    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo clientSiftConditionItemCacheVo) {
        this.conditionItemCacheVo = clientSiftConditionItemCacheVo;
    }

    public ClientSiftConditionItemCacheVo getClientSiftConditionItemCacheVo() {
        return conditionItemCacheVo;
    }

    public ClientSiftConditionItemVo getClientSiftConditionItemVo() {
        return conditionItemVo;
    }

    /**
     * refresh runs at once. MoreChoiceClientTargetConditionView's refresh reads the cache object's
     * selection set, so the cache object must be set before this call.
     */
    public void setClientSiftConditionItemVo(ClientSiftConditionItemVo clientSiftConditionItemVo) {
        this.conditionItemVo = clientSiftConditionItemVo;
        refresh();
    }

    /**
     * Appends "_" after each option and deletes the last one, so {"a","b"} becomes "a_b" in the
     * set's iteration order. A null or empty set yields "".
     */
    public String joinMoreOptions() {
        Set<String> moreOptions = conditionItemCacheVo.getMoreOptionsSet();
        StringBuilder stringBuilder = new StringBuilder();
        if (moreOptions != null && !moreOptions.isEmpty()) {
            for (String option : moreOptions) {
                stringBuilder.append(option).append("_");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same join as joinMoreOptions but with the full-width comma, which is the form both
     * multi-choice subclasses put in the summary text.
     */
    public String joinMoreOptionsWithComma() {
        Set<String> moreOptions = conditionItemCacheVo.getMoreOptionsSet();
        StringBuilder stringBuilder = new StringBuilder();
        if (moreOptions != null && !moreOptions.isEmpty()) {
            for (String option : moreOptions) {
                stringBuilder.append(option).append("，");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Empty hooks here; both multi-choice subclasses override all five.
     */
    void refresh() {

    }

    public void notifyDataChanged() {

    }

    public void refreshOptions() {

    }

    public void clearSelection() {

    }

    public void toggleFold() {

    }


    /**
     * Returns null if the item or parent is null, and the item is not set on the returned view.
     * Because attachToRoot is false, the caller must still add the view to parent. multi 0 selects
     * the single-choice layout. Otherwise a field of "tags" selects the random multi-choice
     * layout, and any other field selects the grid layout; for example multi 1 with field "tags"
     * gives RandomMoreChoiceClientTargetConditionView.
     */
    public static ClientTargetConditionView create(Context context, ViewGroup parent,
                                                   ClientSiftConditionItemVo conditionItemVo) {
        ClientTargetConditionView targetConditionView = null;
        if (conditionItemVo != null && parent != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (conditionItemVo.getMulti() == 0) {// 单选
                targetConditionView = (SingleClientTargetConditionView) inflater.inflate(
                        R.layout.client_target_condition_single_views,
                        parent, false);
            } else {
                boolean randomLabel = "tags".equals(conditionItemVo.getField());
                if (randomLabel) {// 多选随机
                    targetConditionView = (RandomMoreChoiceClientTargetConditionView) inflater.inflate(
                            R.layout.client_target_random_more_condition_views, parent, false);
                } else {// 多选全选
                    targetConditionView = (MoreChoiceClientTargetConditionView) inflater.inflate(
                            R.layout.client_target_condition_more_views, parent, false);
                }

            }
        }
        return targetConditionView;
    }

    @Override
    public void onClick(View view) {
        // The fold label and the fold icon both toggle the same options area; other ids do
        // nothing.
        int id = view.getId();
        switch (id) {
            case R.id.fold_text_view:
            case R.id.fold_image_view:
                toggleFold();
                break;
        }
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setClientOnItemClickListener(OnLoadMoreListener clientOnItemClickListener) {
        this.onLoadMoreListener = clientOnItemClickListener;
    }

    /**
     * The mode is passed through to SlideAnimation; subclasses pass MODE_SHOW to expand and
     * MODE_HIDE to collapse.
     */
    protected void animateView(View view, int mode) {
        Animation anim = new SlideAnimation(view, mode);
        // The duration is read through getAnimationDuration, so a subclass overriding it changes
        // every slide.
        anim.setDuration(getAnimationDuration());
        view.startAnimation(anim);
        view.requestLayout();
    }
}
