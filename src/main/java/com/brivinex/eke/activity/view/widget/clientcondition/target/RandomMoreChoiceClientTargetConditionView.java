/*
 * Multi-choice condition that shows each option as a chip in a flow layout and pages more options
 * in on demand. refresh inflates the fold stub once and adds one chip per option. Tapping a chip
 * toggles it in the cache object's selection set and updates the summary text. The load-more
 * button disables itself, shows a loading text and asks the listener for options from the current
 * count onward. notifyDataChanged rebuilds every chip from the current options, restores selection
 * from the set and re-enables the button. The field, allTagsCount and the options list decide
 * whether the load-more and empty views show, and showLoadFailed and getPageLoadStatus track
 * paging state through the button.
 */
package com.brivinex.eke.activity.view.widget.clientcondition.target;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.brivinex.eke.activity.view.widget.SlideAnimation;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RandomMoreChoiceClientTargetConditionView extends ClientTargetConditionView {
    private FlowLayout flowLayout;
    private LinearLayout container;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Total tags available in the category. With the default 0 the load-more button stays hidden,
     * since it shows only while this exceeds the loaded option count.
     */
    private int allTagsCount;// 分类下的所有标签数
    private TextView loadMoreView, emptyView;

    public RandomMoreChoiceClientTargetConditionView(Context context) {
        super(context);
    }

    public RandomMoreChoiceClientTargetConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomMoreChoiceClientTargetConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflater and context are set only here, so refresh and notifyDataChanged need a view
        // inflated from XML; the constructors leave both null.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = getContext();
    }

    @Override
    public void toggleFold() {
        // Same fold logic as the grid variant, except the state lives in the flow layout's tag.
        // refresh inflates the stub on first use, and a null tag counts as hidden.
        if (foldViewStub.getParent() != null) {
            refresh();
        }
        boolean contentHidden = true;
        if (flowLayout.getTag() != null) {
            contentHidden = (boolean) flowLayout.getTag();
        }
        // 0: 展开，1: 收起
        animateView(container, contentHidden ? SlideAnimation.MODE_SHOW : SlideAnimation.MODE_HIDE);
        foldImageView.setBackgroundResource(contentHidden ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
        flowLayout.setTag(contentHidden ? false : true);
    }

    private void initFoldViews() {
        if (foldViewStub.getParent() != null) {
            View inflatedlayout = foldViewStub.inflate();
            container = (LinearLayout) inflatedlayout.findViewById(R.id.container_linear_layout);
            flowLayout = (FlowLayout) inflatedlayout.findViewById(R.id.conditions_flow_layout);
            emptyView = (TextView) inflatedlayout.findViewById(R.id.empty_tv);

            flowLayout.setVisibility(VISIBLE);
            loadMoreView = (TextView) inflatedlayout.findViewById(R.id.load_more_tv);
            loadMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires a listener and a non-null options list. Disabling the button blocks
                    // repeat requests until notifyDataChanged or showLoadFailed enables it again.
                    // The index is the current option count, so with 20 options loaded the request
                    // starts at 20.
                    if (onLoadMoreListener != null && conditionItemVo.getOptions() != null) {
                        loadMoreView.setEnabled(false);
                        loadMoreView.setText(R.string.loading);
                        onLoadMoreListener.onLoadMore(conditionItemVo.getOptions().size());
                    }
                }
            });

            // Unlike the grid variant, this collapse sits inside the one-time inflation block.
            if (!contentHidden) {
                contentHidden = true;
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    void refresh() {
        if (conditionItemVo != null) {
            initFoldViews();
            final Resources resources = context.getResources();
            String title = conditionItemVo.getName() + ":";
            titleView.setText(title);
            if (flowLayout != null) {
                List<String> options = conditionItemVo.getOptions();
                if (options != null) {
                    int count = options.size();
                    // Each chip is inserted at its option's index, so child i matches
                    // options.get(i).
                    for (int i = 0; i < count; i++) {
                        final String option = options.get(i);
                        final View itemView = inflater.inflate(R.layout.random_more_choice_client_item_views, null);
                        View containerView = itemView.findViewById(R.id.container_ll);
                        containerView.setBackgroundResource(R.drawable.select_red_stroke_item_bg);
                        itemView.findViewById(R.id.container_ll).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The set is read from the field at click time rather than
                                // captured when the chip is built.
                                Set<String> selected = conditionItemCacheVo.getMoreOptionsSet();
                                if (selected.contains(option)) {
                                    itemView.setSelected(false);
                                    selected.remove(option);
                                } else {
                                    itemView.setSelected(true);
                                    selected.add(option);
                                }
                                updateContentText();
                            }
                        });
                        TextView mName = (TextView) itemView.findViewById(R.id.name_tv);
                        mName.setText(option);
                        mName.setTextColor(resources.getColor(R.color.blacka_to_color_primary));
                        containerView.setBackgroundResource(R.drawable.select_red_stroke_item_bg);
                        // The select icon is always hidden; a chosen chip shows only through its
                        // selected state and background.
                        itemView.findViewById(R.id.select_iv).setVisibility(GONE);
                        flowLayout.addView(itemView, i);
                    }
                }
                updateLoadMoreVisibility();
                updateEmptyVisibility();
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        if (flowLayout != null) {
            List<String> options = conditionItemVo.getOptions();
            // Removing all chips before rebuilding makes the layout match the options list exactly
            // after a page is added or the selection is cleared.
            flowLayout.removeAllViews();
            if (options != null) {
                final Resources resources = context.getResources();
                int count = options.size();
                for (int i = 0; i < count; i++) {
                    final String option = options.get(i);
                    final View itemView = inflater.inflate(R.layout.random_more_choice_client_item_views, null);
                    View containerView = itemView.findViewById(R.id.container_ll);
                    containerView.setBackgroundResource(R.drawable.select_red_stroke_item_bg);
                    containerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Set<String> selected = conditionItemCacheVo.getMoreOptionsSet();
                            if (selected.contains(option)) {
                                itemView.setSelected(false);
                                selected.remove(option);
                            } else {
                                itemView.setSelected(true);
                                selected.add(option);
                            }
                            updateContentText();
                        }
                    });
                    TextView mName = (TextView) itemView.findViewById(R.id.name_tv);
                    mName.setTextColor(resources.getColor(R.color.blacka_to_color_primary));
                    mName.setText(option);
                    itemView.findViewById(R.id.select_iv).setVisibility(GONE);
                    flowLayout.addView(itemView, i);
                }
            }

            // Works because child j was added for options.get(j). For example, options
            // ["a","b","c"] with set {"b"} leaves only child 1 selected. options must be non-null
            // whenever chips exist.
            int count = flowLayout.getChildCount();
            Set<String> selectedOptionSet = this.conditionItemCacheVo.getMoreOptionsSet();
            for (int j = 0; j < count; j++) {
                String selectedOption = options.get(j);
                flowLayout.getChildAt(j).setSelected(selectedOptionSet.contains(selectedOption));
            }
            // Resets the button from the loading or failed text back to the load-more hint.
            loadMoreView.setEnabled(true);
            loadMoreView.setText(R.string.load_more_tag_hint);
            updateLoadMoreVisibility();
            updateEmptyVisibility();
            updateContentText();
        }
    }

    @Override
    public void refreshOptions() {
        notifyDataChanged();
        updateContentText();
    }

    private void updateContentText() {
        String hint;
        Set<String> moreOptions = conditionItemCacheVo.getMoreOptionsSet();
        if (moreOptions != null && !moreOptions.isEmpty()) {
            hint = joinMoreOptionsWithComma();
        } else {
            hint = context.getString(R.string.client_option_default_hint) + conditionItemVo.getName();
        }
        contentView.setText(hint);
    }

    @Override
    public void clearSelection() {
        // After the set and the single-value fields are cleared, notifyDataChanged rebuilds the
        // chips, so none stays selected.
        conditionItemCacheVo.getMoreOptionsSet().clear();
        conditionItemCacheVo.setOption(null);
        conditionItemCacheVo.setOptionKey(null);
        notifyDataChanged();
    }

    public void setAllTagsCount(int allTagsCount) {
        this.allTagsCount = allTagsCount;
    }

    private void updateLoadMoreVisibility() {
        // The button is visible only for field "tags" with a non-empty options list and
        // allTagsCount above its size. With 50 tags and 20 loaded it shows; with 20 of 20 it is
        // hidden.
        boolean hasTags = "tags".equals(conditionItemVo.getField());
        if (hasTags) {
            if (conditionItemVo.getOptions() != null && !conditionItemVo.getOptions().isEmpty()) {
                boolean noMore = allTagsCount <= conditionItemVo.getOptions().size();
                if (noMore) {
                    loadMoreView.setVisibility(GONE);
                } else {
                    loadMoreView.setVisibility(VISIBLE);
                }
            } else {
                loadMoreView.setVisibility(GONE);
            }
        } else {
            loadMoreView.setVisibility(GONE);
        }
    }

    private void updateEmptyVisibility() {
        // Shown only for field "tags" when the options list is null or empty; other fields never
        // show it.
        boolean hasTags = "tags".equals(conditionItemVo.getField());
        if (hasTags) {
            if (conditionItemVo.getOptions() != null && !conditionItemVo.getOptions().isEmpty()) {
                emptyView.setVisibility(GONE);
            } else {
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * 显示加载失败提示，可点击重试
     */
    public void showLoadFailed() {
        // The button becomes a retry. Its click handler sends the same index again, because no
        // options were added by the failed load.
        emptyView.setVisibility(GONE);
        loadMoreView.setVisibility(VISIBLE);
        loadMoreView.setEnabled(true);
        loadMoreView.setText(R.string.filter_load_fail_hint);
    }

    /**
     * @return 1: 加载失败，2: 加载中，3: 无标签，0: 其他
     */
    public int getPageLoadStatus() {
        // Needs the fold views inflated and a non-null options list. With the button visible and
        // no options, the failed text gives 1 and the loading text gives 2. With the button
        // hidden, no options and the empty view visible, the result is 3. Every other case,
        // including any case with options loaded, gives 0.
        List<String> options = conditionItemVo.getOptions();

        String loadMoreViewText = loadMoreView.getText().toString();
        String loadFailHintText = context.getString(R.string.filter_load_fail_hint);
        String loadingHintText = context.getString(R.string.loading);
        if (loadMoreView.getVisibility() == VISIBLE) {
            if (options.isEmpty()) {
                if (loadMoreViewText.equals(loadFailHintText)) {
                    return 1;
                } else if (loadMoreViewText.equals(loadingHintText)) {
                    return 2;
                }
            }
        } else {
            if (options.isEmpty() && emptyView.getVisibility() == VISIBLE) {
                return 3;
            }
        }

        return 0;
    }

    @Override
    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo clientSiftConditionItemCacheVo) {
        super.setClientSiftConditionItemCacheVo(clientSiftConditionItemCacheVo);
        // A missing set is replaced by an empty HashSet, so chip clicks and updateContentText use
        // it without null checks. The argument itself must not be null.
        if (conditionItemCacheVo.getMoreOptionsSet() == null) {
            Set<String> moreOptions = new HashSet<>();
            conditionItemCacheVo.setMoreOptionsSet(moreOptions);
        }
    }
}
