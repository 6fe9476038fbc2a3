/*
 * Shows a condition's customer tags grouped under group headings, where the user can pick any
 * number of tags and the picked tag names are kept in the shared cache's option set.
 * onFinishInflate must run first, because it finds the container and the inflater that
 * renderOptions and reloadOptions use. A tap on a tag adds or removes its name in that set and
 * updates the summary line. reloadOptions rebuilds every group from the condition item and
 * restores each tag's selected state from the set, so reset and refresh can simply clear or keep
 * the set and rebuild.
 */
package com.brivinex.eke.activity.view.widget.clientcondition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.model.vo.LabelListVo;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 随机多选客户筛选组件
 */

public class RandomMoreChoiceClientTagsConditionView extends ClientConditionView {

    /**
     * Holds one inflated group view per tag group, in the order the groups come from the condition
     * item.
     */
    private LinearLayout container;
    /**
     * Shown only for the recommendTags field when that field has no groups.
     */
    private TextView emptyView;
    private LayoutInflater inflater;
    /**
     * Kept from getContext() so updateSelectedText can read the hint string.
     */
    private Context context;

    public RandomMoreChoiceClientTagsConditionView(Context context) {
        super(context);
    }

    public RandomMoreChoiceClientTagsConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomMoreChoiceClientTagsConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken here rather than in a constructor, because the child views this class reads exist
        // only after inflation finishes.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) findViewById(R.id.conditions_flow_layout);
        /*异常展示时的ui*/
        emptyView = (TextView) findViewById(R.id.empty_tv);
        container.setVisibility(View.VISIBLE);
        context = getContext();
    }

    /**
     * Builds the group and tag views once from the condition item and does not clear the
     * container, so it adds to whatever is there. Unlike reloadOptions, it sets no selected state
     * from the cache.
     */
    @Override
    void renderOptions() {
        if (conditionItem != null) {
            String title = conditionItem.getName() + ":";
            titleTv.setText(title);
            final List<LabelListVo> allTagCustomerOptions = conditionItem.getCustomerOptions();
            if (allTagCustomerOptions != null) {
                for (int i = 0, size = allTagCustomerOptions.size(); i < size; i++) {
                    String tagGroupName = allTagCustomerOptions.get(i).getName();  // 标签大组名字
                    /*标签组内容*/
                    View tagGroupView = inflater.inflate(R.layout.client_sift_condition_customer_tags_title, null);
                    TextView groupNameTv = (TextView) tagGroupView.findViewById(R.id.group_name_tv);
                    FlowLayout conditionsLayout = (FlowLayout) tagGroupView.findViewById(R.id.conditions_flow_layout);
                    groupNameTv.setText(tagGroupName);
                    // For each tag, j is both its position in the group's list and its index in
                    // the flow layout.
                    for (int j = 0; j < allTagCustomerOptions.get(i).getTagVolist().size(); j ++) {
                        final String tagName  = allTagCustomerOptions.get(i).getTagVolist().get(j).getName();//每个标签的名字
                        final View tagView = inflater.inflate(R.layout.random_more_choice_client_item_views, null);
                        // The listener sits on the inner container, but selection is set on the
                        // item root, which Android passes down to its children. Tags are tracked
                        // by name, so two tags with the same name in different groups share one
                        // entry in the set.
                        tagView.findViewById(R.id.container_ll).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Set<String> moreOptionsSet = conditionCache.getMoreOptionsSet();
                                // A tap toggles: a first tap on "A" adds "A" and selects the view,
                                // and a second tap removes it and deselects the view.
                                if (moreOptionsSet.contains(tagName)) {
                                    tagView.setSelected(false);
                                    moreOptionsSet.remove(tagName);
                                } else {
                                    tagView.setSelected(true);
                                    moreOptionsSet.add(tagName);
                                }
                                updateSelectedText();
                            }
                        });
                        TextView valueTv = (TextView) tagView.findViewById(R.id.name_tv);
                        valueTv.setText(tagName);
                        conditionsLayout.addView(tagView, j);
                    }
                    container.addView(tagGroupView, i);
                }
            }
        }
    }

    @Override
    public void reloadOptions() {
        // Reads the set without a null check, so setClientSiftConditionItemCacheVo must have run
        // first to create it.
        List<LabelListVo> allTagCustomerOptions = conditionItem.getCustomerOptions();
        Set<String> moreOptionsSet = conditionCache.getMoreOptionsSet();
        // Clears the container first so a rebuild replaces the groups rather than adding a second
        // copy of them.
        container.removeAllViews();
        if (allTagCustomerOptions != null) {
            for (int i = 0, size = allTagCustomerOptions.size(); i < size; i++) {
                String tagGroupName = allTagCustomerOptions.get(i).getName();  // 标签大组名字
                /*标签组内容*/
                View tagGroupView = inflater.inflate(R.layout.client_sift_condition_customer_tags_title, null);
                TextView groupNameTv = (TextView) tagGroupView.findViewById(R.id.group_name_tv);
                FlowLayout conditionsLayout = (FlowLayout) tagGroupView.findViewById(R.id.conditions_flow_layout);
                groupNameTv.setText(tagGroupName);
                for (int j = 0; j < allTagCustomerOptions.get(i).getTagVolist().size(); j ++) {
                    final String tagName  = allTagCustomerOptions.get(i).getTagVolist().get(j).getName();//每个标签的名字
                    final View tagView = inflater.inflate(R.layout.random_more_choice_client_item_views, null);
                    tagView.findViewById(R.id.container_ll).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Set<String> moreOptionsSet = conditionCache.getMoreOptionsSet();
                            if (moreOptionsSet.contains(tagName)) {
                                tagView.setSelected(false);
                                moreOptionsSet.remove(tagName);
                            } else {
                                tagView.setSelected(true);
                                moreOptionsSet.add(tagName);
                            }
                            updateSelectedText();
                        }
                    });
                    TextView valueTv = (TextView) tagView.findViewById(R.id.name_tv);
                    valueTv.setText(tagName);
                    // Restores the highlight from the cache, so tags picked before a rebuild or
                    // reset still show as picked.
                    tagView.setSelected(moreOptionsSet.contains(tagName));
                    conditionsLayout.addView(tagView, j);
                }
                container.addView(tagGroupView, i);
            }
        }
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
        // With no tags picked, the summary is the hint string followed by the condition name.
        // Otherwise it is the text built by the inherited getSelectedOptionsText.
        if (conditionCache.getMoreOptionsSet() == null || conditionCache.getMoreOptionsSet().isEmpty()) {/*未选择*/
            selectedItemText = context.getString(R.string.client_option_default_hint) + conditionItem.getName();
        } else {
            selectedItemText = getSelectedOptionsText();
        }
        selectedTv.setText(selectedItemText);
    }

    /**
     * Empties the picked set and the single option and key, then rebuilds so every tag shows as
     * unpicked.
     */
    @Override
    public void reset() {
        conditionCache.getMoreOptionsSet().clear();
        conditionCache.setOption(null);
        conditionCache.setOptionKey(null);
        reloadOptions();
    }


    private void updateEmptyVisibility() {
        // The empty hint is shown only for the recommendTags field, and only when it has a null or
        // empty group list. Every other field keeps the hint hidden.
        if ("recommendTags".equals(conditionItem.getField())) {
            if (conditionItem.getCustomerOptions() == null || conditionItem.getCustomerOptions().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo conditionCache) {
        super.setClientSiftConditionItemCacheVo(conditionCache);
        // Makes sure the set exists, so the click handlers and reloadOptions can add and read
        // names without null checks.
        if(this.conditionCache.getMoreOptionsSet() == null){  //没有获取 缓存数据组
            HashSet<String> set = new HashSet<>();//创建一个缓存数据组
            this.conditionCache.setMoreOptionsSet(set);
        }
    }
}
