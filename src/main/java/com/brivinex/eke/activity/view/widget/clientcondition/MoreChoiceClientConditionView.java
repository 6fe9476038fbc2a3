/*
 * Multi-choice condition view: a three-column grid lists the condition's options and passes the
 * checked or unchecked checkbox drawable for each one, depending on whether the option is in the
 * cached multi-option set. A tap toggles that option in the set only when the multi flag is 1,
 * then updates the summary and redraws the grid. The summary shows the selected options joined by
 * commas, or a default hint followed by the condition name. The cache setter makes sure the set
 * exists before the click handler, the adapter or clearOptions reads it.
 */
package com.brivinex.eke.activity.view.widget.clientcondition;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.a.a.d;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.Set;

public class MoreChoiceClientConditionView extends ClientConditionView {

    private GridView gridView;
    /**
     * Rebuilt on each setupViews and null until an item is set; refreshOptions and refreshAdapter
     * check for null.
     */
    private d<String> adapter;
    /**
     * Taken at the end of onFinishInflate and used by updateSummary to read the hint string.
     */
    private Context context;

    public MoreChoiceClientConditionView(Context context) {
        super(context);
    }

    public MoreChoiceClientConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreChoiceClientConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gridView = (GridView) findViewById(R.id.condition_gv);
        gridView.setVisibility(VISIBLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Taps outside the option list's range are ignored.
                if (position >= 0 && position < conditionItem.getOptions().size()) {
                    String item = conditionItem.getOptions().get(position);
                    Set<String> options = conditionCache.getMoreOptionsSet();
                    // Only a multi value of 1 toggles the selection; any other value leaves the
                    // set unchanged.
                    if (conditionItem.getMulti() == 1) {
                        if (options.contains(item)) {
                            options.remove(item);
                            view.setSelected(false);
                        } else {
                            options.add(item);
                            view.setSelected(true);
                        }
                        // The redraw reapplies checked states from the set, so the set decides
                        // what the grid shows.
                        updateSummary();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        context = getContext();
    }

    @Override
    void setupViews() {
        if (conditionItem != null) {
            Context context = getContext();
            String text = conditionItem.getName() + ":";
            titleView.setText(text);
            // Wraps the item's option list; the override sets the grid's checked state at each
            // position and picks the drawable from set membership, so the cached set decides what
            // appears checked.
            adapter = new d<String>(context, R.layout.client_sift_condition_item_view, conditionItem.getOptions()) {
                @Override
                protected void a(int position, com.a.a.a_2 holder, String item) {
                    holder.a(R.id.name_tv, item);
                    holder.g(R.id.select_iv, View.VISIBLE);
                    if (conditionCache.getMoreOptionsSet().contains(item)) {
                        gridView.setItemChecked(position, true);
                        holder.b(R.id.select_iv, R.drawable.green_checkbox_down);
                    } else {
                        gridView.setItemChecked(position, false);
                        holder.b(R.id.select_iv, R.drawable.green_checkbox_up);
                    }
                }
            };

            gridView.setNumColumns(3);
            gridView.setAdapter(adapter);
            // Multiple choice mode lets setItemChecked keep a separate checked state for each
            // position.
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

            // The grid is redrawn only when a cache exists and its option string is not empty.
            if (conditionCache != null) {
                if (!TextUtils.isEmpty(conditionCache.getOption())) {
                    refreshAdapter();
                }
            }
            updateSummary();
        }
    }

    @Override
    public void refreshOptions() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSummary();
    }

    /**
     * For example the set {"A","B"} gives "A，B", and an empty set gives the hint string followed
     * by the condition name.
     */
    private void updateSummary() {
        String content = null;

        if (conditionCache.getMoreOptionsSet() != null && !conditionCache.getMoreOptionsSet().isEmpty()) {
            content = getOptionsText();
        } else {
            content = context.getString(R.string.client_option_default_hint) + conditionItem.getName();
        }

        contentView.setText(content);
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearOptions() {
        // Empties the shared set in place, clears option and key, then redraws so that the summary
        // shows the hint again.
        conditionCache.getMoreOptionsSet().clear();
        conditionCache.setOption(null);
        conditionCache.setOptionKey(null);
        adapter.notifyDataSetChanged();
        updateSummary();
    }

    @Override
    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo vo) {
        // The parent setter stores the cache, and the set is created here only if it is missing,
        // so an existing set is kept.
        super.setClientSiftConditionItemCacheVo(vo);
        if (conditionCache.getMoreOptionsSet() == null) {
            Set<String> set = new HashSet<>();
            conditionCache.setMoreOptionsSet(set);
        }
    }
}
