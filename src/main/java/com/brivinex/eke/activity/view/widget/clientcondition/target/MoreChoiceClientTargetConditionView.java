/*
 * Multi-choice condition that lists options in a three-column grid and keeps the chosen ones in
 * the cache object's selection set. Setting the cache object guarantees that set exists. Setting
 * the item runs refresh, which inflates the fold stub once, builds a fresh adapter over the
 * options and writes the summary text. Each grid click adds or removes an option from the set,
 * then updates the summary and redraws the cells from the set.
 */
package com.brivinex.eke.activity.view.widget.clientcondition.target;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.adapter.CommonAdapter;
import com.common.adapter.ViewHolder;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.view.widget.SlideAnimation;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.Set;

public class MoreChoiceClientTargetConditionView extends ClientTargetConditionView {
    private LinearLayout container;
    private GridView optionGrid;
    private CommonAdapter<String> adapter;
    /**
     * Kept from the constructor; refresh reads resources from it and updateContentText reads the
     * default hint string.
     */
    private Context context;

    public MoreChoiceClientTargetConditionView(Context context) {
        super(context);
        this.context = context;
    }

    public MoreChoiceClientTargetConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MoreChoiceClientTargetConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void toggleFold() {
        // A stub still attached to a parent has not been inflated yet, so refresh runs first to
        // create container and optionGrid.
        if (foldViewStub.getParent() != null) {
            refresh();
        }
        // The grid's tag holds whether the options are hidden, and null counts as hidden. On the
        // first toggle it reads null, slides open and stores false; the next toggle reads false,
        // slides closed and stores true.
        boolean contentHidden = true;
        if (optionGrid.getTag() != null) {
            contentHidden = (boolean) optionGrid.getTag();
        }
        // 0: 展开，1: 收起
        animateView(container, contentHidden ? SlideAnimation.MODE_SHOW : SlideAnimation.MODE_HIDE);
        foldImageView.setBackgroundResource(contentHidden ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
        optionGrid.setTag(contentHidden ? false : true);
    }

    private void initFoldViews() {
        // Inflating removes the stub from its parent, so this block runs at most once per view.
        if (foldViewStub.getParent() != null) {
            View inflatedlayout = foldViewStub.inflate();

            container = (LinearLayout) inflatedlayout.findViewById(R.id.container_linear_layout);
            optionGrid = (GridView) inflatedlayout.findViewById(R.id.condition_grid_view);
            optionGrid.setVisibility(VISIBLE);
            optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions outside the options list are ignored. Only multi == 1 changes the
                    // selection, so any other value leaves clicks without effect. The tapped cell
                    // is marked at once, then notifyDataSetChanged redraws every cell from the
                    // set.
                    if (position >= 0 && position < conditionItemVo.getOptions().size()) {
                        String selectedOption = conditionItemVo.getOptions().get(position);
                        Set<String> moreOptions = conditionItemCacheVo.getMoreOptionsSet();
                        if (conditionItemVo.getMulti() == 1) {// 多选
                            if (moreOptions.contains(selectedOption)) {
                                moreOptions.remove(selectedOption);
                                view.setSelected(false);
                            } else {
                                moreOptions.add(selectedOption);
                                view.setSelected(true);
                            }
                            updateContentText();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        // The field is set true here and never reset in this class, so the container is hidden
        // only on the first call.
        if (!contentHidden) {
            contentHidden = true;
            container.setVisibility(View.GONE);
        }
    }

    @Override
    void refresh() {
        if (conditionItemVo != null) {
            initFoldViews();
            final Context context = getContext();
            String title = conditionItemVo.getName() + ":";
            titleView.setText(title);
            if (optionGrid != null) {
                final Resources resources = this.context.getResources();
                // A new adapter is built on every refresh, bound to the item's current options
                // list.
                adapter = new CommonAdapter<String>(context,
                        R.layout.client_sift_condition_item_view, conditionItemVo.getOptions()) {
                    @Override
                    protected void convert(int position, ViewHolder helper,
                                           String item) {
                        helper.setText(R.id.name_tv, item);
                        TextView mName = (TextView) helper.getView(R.id.name_tv);
                        mName.setTextColor(resources.getColor(R.color.blacka_to_color_primary));
                        helper.getConvertView().setBackgroundResource(R.drawable.select_red_stroke_item_bg);
                        // The checked state is taken from the selection set each time a cell is
                        // bound, so reused cells match the set.
                        if (conditionItemCacheVo.getMoreOptionsSet().contains(item)) {
                            optionGrid.setItemChecked(position, true);
                        } else {
                            optionGrid.setItemChecked(position, false);
                        }
                    }
                };
                optionGrid.setNumColumns(3);

                optionGrid.setAdapter(adapter);

                optionGrid.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // A non-empty single option string on the cache object leads to a redraw through
                // refreshOptions.
                if (conditionItemCacheVo != null
                        && !TextUtils.isEmpty(conditionItemCacheVo.getOption())) {
                    refreshOptions();
                }
            }
            updateContentText();
        }
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateContentText();
    }

    private void updateContentText() {
        String hint;
        // A set {"A","B"} shows "A，B" in the set's iteration order. An empty or null set shows the
        // default hint followed by the condition name.
        Set<String> moreOptions = conditionItemCacheVo.getMoreOptionsSet();
        if (moreOptions != null && !moreOptions.isEmpty()) {
            hint = joinMoreOptionsWithComma();
        } else {
            hint = context.getString(R.string.client_option_default_hint) + conditionItemVo.getName();
        }
        contentView.setText(hint);
    }

    @Override
    public void refreshOptions() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearSelection() {
        // Clears the shared set in place instead of replacing it, so other holders of the same set
        // also see it emptied. adapter exists only once the view has been refreshed at least
        // once.
        conditionItemCacheVo.getMoreOptionsSet().clear();
        // Nulling the option string also keeps a later refresh from calling refreshOptions for it.
        conditionItemCacheVo.setOption(null);
        conditionItemCacheVo.setOptionKey(null);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo clientSiftConditionItemCacheVo) {
        super.setClientSiftConditionItemCacheVo(clientSiftConditionItemCacheVo);
        // A missing set is replaced by an empty HashSet, so the click handler, convert and
        // updateContentText use it without null checks. The argument itself must not be null,
        // since it is read right after being stored.
        if (conditionItemCacheVo.getMoreOptionsSet() == null) {
            Set<String> moreOptions = new HashSet<>();
            conditionItemCacheVo.setMoreOptionsSet(moreOptions);
        }
    }
}
