/*
 * Binds a list of salespeople to RecyclerView rows showing name and phone, with an assign button
 * in each row. The button listener is attached once per ViewHolder. When tapped, it looks up the
 * row's current adapter position and passes the tapped view and the matching Sales object to
 * OnSalesClickListener.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.Sales;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * 分配订单时的导购列表：左侧姓名与电话，右侧“分配”按钮，点击按钮回调 OnSalesClickListener。
 */
public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SalesViewHolder> {

    private final List<Sales> salesList;
    private final LayoutInflater inflater;
    /**
     * Read at tap time, so it can be set after rows exist; while it is null, taps do nothing.
     */
    private OnSalesClickListener listener;

    public SalesAdapter(Context context, List<Sales> salesList) {
        this.salesList = salesList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnSalesClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_asign_order_list_3, parent, false);
        final SalesViewHolder holder = new SalesViewHolder(view);
        holder.asignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the row is being removed or laid out, and
                // the upper bound stops a stale position from reading past the end of the list.
                int position = holder.getAdapterPosition();
                if (listener != null && position >= 0 && position < salesList.size()) {
                    listener.onAsignTextViewClicked(v, salesList.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SalesViewHolder holder, int position) {
        Sales sales = salesList.get(position);
        holder.nameText.setText(sales.getName());
        holder.phoneText.setText(sales.getPhone());
        // The button label is set on every bind, so a recycled row always shows it.
        holder.asignText.setText("分配");
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        return salesList == null ? 0 : salesList.size();
    }

    public static class SalesViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView phoneText;
        private final TextView asignText;

        public SalesViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.left_top_text_view);
            phoneText = (TextView) view.findViewById(R.id.left_bottom_text_view);
            asignText = (TextView) view.findViewById(R.id.right_asign_text_view);
        }
    }

    public interface OnSalesClickListener {
        void onAsignTextViewClicked(View v, Sales sales);
    }
}
