/*
 * Shows customers as rows with a "real name/name" label and a check-box icon, and forwards taps on
 * the icon to OnCustomerSelectListener together with the row position. The icon is drawn from each
 * CustomerInfoVo's select status on every bind. The adapter never changes that status, so the
 * listener must update the model and refresh the list for a tap to become visible.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.CustomerInfoVo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * Customer list selection adapter
 */
public class CustomerSelectAdapter extends BaseAdapter{

    private List<CustomerInfoVo> customers;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Must be set before any icon is tapped, since the click handler calls it without a null
     * check.
     */
    private OnCustomerSelectListener listener;

    public OnCustomerSelectListener getListener() {
        return listener;
    }

    public void setListener(OnCustomerSelectListener listener) {
        this.listener = listener;
    }

    public CustomerSelectAdapter(Context context, List<CustomerInfoVo> customers) {
        this.customers = customers;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return customers != null ? customers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomerSelectViewHolder customerSelectViewHolder;
        if (convertView != null){
            customerSelectViewHolder = (CustomerSelectViewHolder) convertView.getTag();
        } else{
            customerSelectViewHolder = new CustomerSelectViewHolder();
            convertView = inflater.inflate(R.layout.item_customer_list, parent, false);
            customerSelectViewHolder.name = (TextView)convertView.findViewById(R.id.tv_customer_name);
            customerSelectViewHolder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_select_customer);
            convertView.setTag(customerSelectViewHolder);
        }
        // The name text is set only when the customer detail is present, and it joins the real
        // name and the name with a '/'.
        CustomerInfoVo customerInfoVo = customers.get(position);
        CustomerVo customerVo = customerInfoVo.getCustomerVo();
        if (customerVo != null){
            customerSelectViewHolder.name.setText(customerVo.getRealName()+ '/' + customerVo.getName());
        }
        // Status 0 shows the empty box, and any other value shows the checked box.
        if(customerInfoVo.getSelectStatus() == 0)
            customerSelectViewHolder.selectIcon.setImageResource(R.drawable.ic_not_select_box);
        else
            customerSelectViewHolder.selectIcon.setImageResource(R.drawable.ic_select_box);
        // Passes the tapped view and the captured position, so the listener looks up the row
        // itself.
        customerSelectViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelect(v,position);
            }
        });
        return convertView;
    }


    class CustomerSelectViewHolder{
        private ImageView selectIcon;
        private TextView name;
    }


    public interface OnCustomerSelectListener {
        public void onSelect(View v, int position);
    }
}
