/*
 * Renders a filter condition's options as toggleable chips in a flow layout and records the picked
 * values in the cache's shared string set. The caption under the title summarises the current
 * pick. For the "tags" field, a load-more label asks the listener for the next page, using the
 * number of loaded options as the offset; reloadOptions then rebuilds every chip and restores each
 * chip's selection from the set. setClientSiftConditionItemCacheVo must run before any click,
 * refresh or reset, because those read the set without checking it for null.
 */
package com.brivinex.eke.activity.view.widget.clientcondition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 随机多选客户筛选组件
 */

public class RandomMoreChoiceClientConditionView extends ClientConditionView {

    private FlowLayout conditionsLayout;
    private TextView emptyView;
    private TextView loadMoreView;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Total tag count supplied by the caller and compared with the loaded option count. It stays 0
     * until set, which keeps load-more hidden.
     */
    private int allTagsCount;

    public RandomMoreChoiceClientConditionView(Context context) {
        super(context);
    }

    public RandomMoreChoiceClientConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomMoreChoiceClientConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conditionsLayout = (FlowLayout) findViewById(R.id.conditions_flow_layout);
        /*异常展示时的ui*/
        emptyView = (TextView) findViewById(R.id.empty_tv);
        conditionsLayout.setVisibility(View.VISIBLE);
        /*加载更多*/
        loadMoreView = (TextView) findViewById(R.id.load_more_tv);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is disabled and shows the loading text until reloadOptions or
                // showLoadFailed re-enables it, so repeated taps send no duplicate requests. The
                // offset is the count already held: with 20 options loaded, onLoadPage(20) is
                // called.
                if (conditionListener != null && conditionItem.getOptions() != null) {
                    loadMoreView.setEnabled(false);
                    loadMoreView.setText(R.string.loading);
                    conditionListener.onLoadPage(conditionItem.getOptions().size());
                }
            }
        });
        // Cached for the string lookups in updateSelectedText and getPageLoadStatus.
        context = getContext();
    }

    @Override
    void renderOptions() {
        if (conditionItem != null) {
            String title = conditionItem.getName() + ":";
            titleTv.setText(title);
            final List<String> options = conditionItem.getOptions();
            if (options != null) {
                // Each chip's listener captures its own option and view, so a tap toggles exactly
                // that value.
                for (int i = 0, size = options.size(); i < size; i++) {
                    final String option = options.get(i);
                    final View itemView = inflater.inflate(R.layout.random_more_choice_client_item_views, null);
                    itemView.findViewById(R.id.container_ll).setOnClickListener(new  OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The set is read at tap time rather than captured, so a set replaced
                            // later through setClientSiftConditionItemCacheVo is still the one
                            // updated. A value already present is removed and its chip unselected;
                            // otherwise it is added and selected.
                            Set<String> moreOptionsSet = conditionCache.getMoreOptionsSet();
                            if (moreOptionsSet.contains(option)) {
                                itemView.setSelected(false);
                                moreOptionsSet.remove(option);
                            } else {
                                itemView.setSelected(true);
                                moreOptionsSet.add(option);
                            }
                            updateSelectedText();
                        }
                    });
                    TextView valueTv = (TextView) itemView.findViewById(R.id.name_tv);
                    valueTv.setText(option);
                    // Inserting at index i keeps chip order equal to option order. The selection
                    // loop in reloadOptions relies on this when it matches child i to option i.
                    conditionsLayout.addView(itemView, i);
                }
            }
            // Chips built here start unselected; selection and the empty view are only brought in
            // line with the cache by reloadOptions.
            updateLoadMoreVisibility();
        }
    }

    @Override
    public void reloadOptions() {
        List<String> options = conditionItem.getOptions();
        // Clearing first keeps repeated reloads, such as those after each loaded page, from
        // stacking duplicate chips.
        conditionsLayout.removeAllViews();
        if (options != null) {
            for (int i = 0, size = options.size(); i < size; i++) {
                final String option = options.get(i);
                final View itemView = inflater.inflate(R.layout.random_more_choice_client_item_views, null);
                itemView.findViewById(R.id.container_ll).setOnClickListener(new  OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Set<String> moreOptionsSet = conditionCache.getMoreOptionsSet();
                        if (moreOptionsSet.contains(option)) {
                            itemView.setSelected(false);
                            moreOptionsSet.remove(option);
                        } else {
                            itemView.setSelected(true);
                            moreOptionsSet.add(option);
                        }
                        updateSelectedText();
                    }
                });
                TextView valueTv = (TextView) itemView.findViewById(R.id.name_tv);
                valueTv.setText(option);
                conditionsLayout.addView(itemView, i);
            }
        }
        /*遍历更新选中态*/
        int childCount = conditionsLayout.getChildCount();
        Set<String> moreOptionsSet = conditionCache.getMoreOptionsSet();
        // The child count equals the options size because the chips were just built from that
        // list. When options is null the count is 0, so options.get is never reached.
        for (int i = 0; i < childCount; i++){
            String option = options.get(i);
            conditionsLayout.getChildAt(i).setSelected(moreOptionsSet.contains(option));
        }
        // Returns the label to its normal hint and clickable state after a page load started from
        // its click handler.
        loadMoreView.setEnabled(true);
        loadMoreView.setText(R.string.load_more_tag_hint);
        updateLoadMoreVisibility();
        updateEmptyVisibility();
        updateSelectedText();
    }

    @Override
    public void refresh() {
        reloadOptions();
        updateSelectedText();
    }

    private void updateSelectedText() {
        String selectedItemText;
        // With nothing picked, the caption is the default hint followed by the condition name, for
        // example hint + "Tags".
        if (conditionCache.getMoreOptionsSet() == null || conditionCache.getMoreOptionsSet().isEmpty()) {/*未选择*/
            selectedItemText = context.getString(R.string.client_option_default_hint) + conditionItem.getName();
        } else {
            selectedItemText = getSelectedOptionsText();
        }
        selectedTv.setText(selectedItemText);
    }

    @Override
    public void reset() {
        // The set is cleared in place rather than replaced, so any other holder of the same set
        // also sees it empty. The rebuild that follows then draws every chip unselected.
        conditionCache.getMoreOptionsSet().clear();
        conditionCache.setOption(null);
        conditionCache.setOptionKey(null);
        reloadOptions();
    }

    /**
     *  设置当前客户管理项目的标签数量
     */
    public void setAllTagsCount(int count) {
        // Visibility is only recalculated in renderOptions and reloadOptions, so the new count
        // takes effect on the next render.
        allTagsCount = count;
    }

    private void updateLoadMoreVisibility() {
        // Only the "tags" field pages. With 50 tags in total and 20 loaded the label shows; with
        // 20 and 20 it hides.
        if ("tags".equals(conditionItem.getField())) {
            if (conditionItem.getOptions() == null || conditionItem.getOptions().isEmpty()) {
                loadMoreView.setVisibility(View.GONE);
            } else {
                if (allTagsCount <= conditionItem.getOptions().size()) {
                    loadMoreView.setVisibility(View.GONE);
                } else {
                    loadMoreView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    private void updateEmptyVisibility() {
        // The empty message appears only for "tags" when no options are loaded; any other field
        // never shows it.
        if ("tags".equals(conditionItem.getField())) {
            if (conditionItem.getOptions() == null || conditionItem.getOptions().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showLoadFailed() {
        // The label stays enabled with the failure text, so tapping it retries with the same
        // offset.
        emptyView.setVisibility(View.GONE);
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.setEnabled(true);
        loadMoreView.setText(R.string.filter_load_fail_hint);
    }

    /**
     * 获取当前筛选框加载页状态
     * 0-正常
     * 1-失败:没数据&显示文字加载失败
     * 2-加载中:没数据&文字加载中
     * 3-空
     */
    public int getPageLoadStatus() {
        // The status is inferred from the label's visibility and text, compared with the string
        // resources. If the label is visible and options exist, the result is 0 whatever the text
        // says.
        List<String> data = conditionItem.getOptions();
        String moreViewText = loadMoreView.getText().toString();
        String failText = context.getString(R.string.filter_load_fail_hint);
        String loadText = context.getString(R.string.loading);
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            if (data == null || data.isEmpty()) {
                if (moreViewText.equals(failText)) {
                    return 1;
                } else if (moreViewText.equals(loadText)) {
                    return 2;
                }
            }
        } else {
            // Code 3 needs both an empty list and the visible empty message. Other fields hide
            // that message, so they never report 3.
            if ((data == null || data.isEmpty()) && emptyView.getVisibility() == View.VISIBLE) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo conditionCache) {
        super.setClientSiftConditionItemCacheVo(conditionCache);
        // Click handlers, reset and updateSelectedText depend on a non-null set. An existing set
        // is kept as it is, so earlier selections survive re-binding.
        if(this.conditionCache.getMoreOptionsSet() == null){  //没有就加一个
            HashSet<String> set = new HashSet<>();//创建一个缓存数据组
            this.conditionCache.setMoreOptionsSet(set);
        }
    }
}
