/*
 * Shows a list of customers in rows, each with a name and a phone number taken from the CustomerVo
 * inside each CustomerBean. getCount treats a null list as empty. getView reuses a recycled row
 * when it carries a CustomerViewHolder tag, and otherwise inflates a new row and tags it.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.cyvemex.activity.R;

import java.util.List;

public class CustomerFilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CustomerBean> customers;

    public CustomerFilterAdapter(Context context, List<CustomerBean> customers) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.customers = customers;
    }

    @Override
    public int getCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CustomerViewHolder holder;

        // A recycled view with no tag is treated like no view at all, so every row returned here
        // carries a holder for later reuse.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.item_member_filter_list_view, parent, false);
            holder = new CustomerViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.name_text_view);
            holder.phoneText = (TextView) view.findViewById(R.id.phone_text_view);
            view.setTag(holder);
        } else {
            holder = (CustomerViewHolder) view.getTag();
        }

        CustomerBean customer = customers.get(position);
        // The row's text is written only when both the bean and its CustomerVo are non-null.
        if (customer != null) {
            CustomerVo customerVo = customer.getCustomerVo();
            if (customerVo != null) {
                holder.nameText.setText(customerVo.getName());
                holder.phoneText.setText(customerVo.getPhone());
            }
        }

        return view;
    }

    /**
     * Caches the two looked-up TextViews so that a reused row skips findViewById.
     */
    static class CustomerViewHolder {

        private TextView nameText;

        private TextView phoneText;
    }
}
