/*
 * Lets the user pick one salesperson from a spinner and writes the choice into the shared
 * condition cache. renderOptions creates the list the spinner's adapter wraps. setSalesList then
 * refills that same list in place, so it needs renderOptions to have run first, and reloadOptions
 * tells the adapter the data changed. Choosing an entry stores its id or name as the cache option
 * and tells the condition listener. refresh and updateSelectedText map a cached option back to a
 * spinner position and label. When loading fails, the empty view turns into a retry button that
 * asks the listener for page 0.
 */
package com.brivinex.eke.activity.view.widget.clientcondition;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.Sales;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选spinner展示销售人员的筛选组件
 */

public class SingleSpinnerClientConditionView extends ClientConditionView {

    private Spinner spinner;
    private TextView emptyView;
    /**
     * The same list object the adapter holds. It is created in renderOptions and only cleared and
     * refilled afterwards, so the adapter keeps seeing it.
     */
    private List<Sales> salesList;
    private SalesSpinnerAdapter adapter;

    public SingleSpinnerClientConditionView(Context context) {
        super(context);
    }

    public SingleSpinnerClientConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSpinnerClientConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spinner = (Spinner) findViewById(R.id.sale_spinner);
        spinner.setVisibility(VISIBLE);
        /*异常展示时的ui*/
        emptyView = (TextView) findViewById(R.id.empty_tv);
        emptyView.setVisibility(View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions outside the current list, for example after the list
                // has been cleared and refilled.
                if(position < 0){
                    return;
                }
                if(salesList.size() <= position){
                    return;
                }
                Sales sales = salesList.get(position);
                selectedTv.setText(sales.getName());
                // An entry with id -1 is stored by its name. Any other entry is stored by its id
                // as a string, so a salesperson with id 42 named X gives option "42" and key "X".
                if (sales.getId() == -1){
                    conditionCache.setOption(sales.getName());
                    conditionCache.setOptionKey(sales.getName());
                } else {
                    conditionCache.setOption(String.valueOf(sales.getId()));
                    conditionCache.setOptionKey(sales.getName());
                }
                if (conditionListener != null) {
                    conditionListener.onSalesSelected(sales);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Acts as a retry button after showLoadFailed: it shows the loading text and disables
        // itself so repeated taps send one request. It does this only when a listener exists.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(conditionListener != null){
                    emptyView.setText(R.string.loading);
                    emptyView.setEnabled(false);
                    conditionListener.onLoadPage(0);
                }
            }
        });
    }

    @Override
    void renderOptions() {
        if(conditionItem != null) {
            Context context = getContext();
            String title = conditionItem.getName() + ":";
            titleTv.setText(title);
            // Creates a fresh empty list and hands the adapter that exact object, so later
            // in-place updates reach the spinner.
            salesList = new ArrayList<>();
            adapter = new SalesSpinnerAdapter(context, salesList);
            spinner.setAdapter(adapter);
            if (salesList != null && !salesList.isEmpty()) {
                spinner.setSelection(0, true);
                Sales sales = salesList.get(0);
                if (sales.getId() == -1){
                    conditionCache.setOption(sales.getName());
                } else {
                    conditionCache.setOption(String.valueOf(sales.getId()));
                }
            }
            // If the cache already holds a choice, refresh moves the spinner and label to it.
            if(conditionCache != null && !TextUtils.isEmpty(conditionCache.getOption())){
                refresh();
            }
        }
    }

    @Override
    public void reloadOptions() {
        // The adapter exists only after renderOptions, so a call before that just updates the
        // label.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSelectedText();
    }

    @Override
    public void refresh() {
        // Option "全部" selects the first position. Any other option selects the first entry whose
        // id string matches it, so "42" with id 42 at index 3 selects index 3. With no match, the
        // selection is left as it is.
        if(salesList != null && !salesList.isEmpty() && !TextUtils.isEmpty(conditionCache.getOption())){
            String option = conditionCache.getOption();
            if (!"全部".equals(option)) {
                for (int i = 0, optionSize = salesList.size(); i < optionSize; i++) {
                    if (option.equals(String.valueOf(salesList.get(i).getId()))) {
                        // Changing the selection can fire the listener above, which writes the
                        // cache again from the chosen entry.
                        spinner.setSelection(i, true);
                        break;
                    }
                }
            } else {
                spinner.setSelection(0, true);
            }
        }
        updateSelectedText();
    }

    /**
     * Also rewrites the title, because reset can rename the condition. The label changes only when
     * the option is "全部" or matches an entry's id, so a null or unmatched option leaves the old
     * text.
     */
    private void updateSelectedText() {
        String title = conditionItem.getName() + ":";
        titleTv.setText(title);
        String text = conditionCache.getOption();
        if (!TextUtils.isEmpty(text)) {
            if(!"全部".equals(text)) {
                for (int i = 0, size = salesList.size(); i < size; i++) {
                    Sales sales = salesList.get(i);
                    if (text.equals(String.valueOf(sales.getId()))) {
                        selectedTv.setText(sales.getName());
                        break;
                    }
                }
            } else {
                selectedTv.setText(text);
            }
        }
    }

    @Override
    public void reset() {
        // Cleared first so that, with no options and no salespeople, the cache ends with no choice
        // at all.
        conditionCache.setOption(null);
        conditionCache.setOptionKey(null);
        List<String> options = conditionItem.getOptions();
        if (options != null && !options.isEmpty()) {
            String value = options.get(0);
            conditionCache.setOption(value);
            conditionCache.setOptionKey(value);
            selectedTv.setText(value);
        }
        // When salespeople are loaded, the first one overrides the option from the step above.
        // Only the option changes here, so the key keeps the first option's value.
        if (salesList != null && !salesList.isEmpty()) {
            spinner.setSelection(0, true);
            Sales sales = salesList.get(0);
            if (sales.getId() == -1){
                conditionCache.setOption(sales.getName());
            } else {
                conditionCache.setOption(String.valueOf(sales.getId()));
            }
        }
        // 绑定服务顾问字段特殊处理下
        if("isBind".equals(conditionCache.getField())){
            conditionCache.setName("绑定服务顾问");
            conditionItem.setName("绑定服务顾问");
            String title = conditionItem.getName() + ":";
            titleTv.setText(title);
        }
    }

    /**
     * Clears and fills the list created in renderOptions and does not notify the adapter itself,
     * so reloadOptions has to follow.
     */
    public void setSalesList(List<Sales> salesList) {
        spinner.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        this.salesList.clear();
        this.salesList.addAll(salesList);
    }

    public void showLoadFailed() {
        emptyView.setText(R.string.filter_load_fail_hint);
        spinner.setVisibility(GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Re-enabled so a tap can retry, since the retry click disabled it.
        emptyView.setEnabled(true);
    }

    /*销售人员下拉框适配器*/
    private static class SalesSpinnerAdapter extends BaseAdapter {

        private List<Sales> items;
        private LayoutInflater inflater;

        public SalesSpinnerAdapter(Context context, List<Sales> items) {
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reports zero for a null list, so the spinner shows nothing rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selection goes by position and never by this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SalesViewHolder viewHolder;
            // Reuses a recycled row only when it carries a holder, and inflates a new row
            // otherwise.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (SalesViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.client_select_sale_spinner_item, parent, false);
                viewHolder = new SalesViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            Sales option = items.get(position);
            viewHolder.nameView.setText(option.getName());
            return convertView;
        }

        private static class SalesViewHolder {
            private TextView nameView;

            public SalesViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.sale_name_tv);
            }
        }
    }
}
