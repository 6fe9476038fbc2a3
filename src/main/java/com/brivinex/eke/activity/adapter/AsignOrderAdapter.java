/*
 * Shows assignment orders in a RecyclerView, where each item's status picks one of three row
 * layouts: status 3, status 4, or a default layout for any other status. onCreateViewHolder
 * inflates the layout and holder class for that status. onBindViewHolder reads the status again
 * and casts the holder the same way. Every row gets its title, its content and a click handler on
 * the right-hand text view, which reports the click to a listener set with setListener. Only
 * default-layout rows also show a countdown, computed from the item's expiry seconds, its creation
 * time and the server clock.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.AsignOrderListVo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * The items list is kept by reference, so a change to it needs the matching RecyclerView notify
 * call before rows update.
 */
public class AsignOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holder for the default layout; it is the only holder with a countdown view.
     */
    public static class AsignViewHolder extends RecyclerView.ViewHolder {
        private TextView leftTopView;
        private TextView leftBottomView;
        public TextView rightAsignView;
        public TextView timeCountView;

        public AsignViewHolder(View v) {
            super(v);
            leftTopView = (TextView) v.findViewById(R.id.left_top_text_view);
            leftBottomView = (TextView) v.findViewById(R.id.left_bottom_text_view);
            rightAsignView = (TextView) v.findViewById(R.id.right_asign_text_view);
            timeCountView = (TextView) v.findViewById(R.id.time_count_text_view);
        }
    }
    /**
     * Holder for status 3 rows. Its fields match the type-4 holder, but it is a separate class so
     * that the cast in onBindViewHolder matches the layout created for that view type.
     */
    public static class AsignViewHolderType3 extends RecyclerView.ViewHolder {
        private TextView leftTopView;
        private TextView leftBottomView;
        public TextView rightAsignView;

        public AsignViewHolderType3(View v) {
            super(v);
            leftTopView = (TextView) v.findViewById(R.id.left_top_text_view);
            leftBottomView = (TextView) v.findViewById(R.id.left_bottom_text_view);
            rightAsignView = (TextView) v.findViewById(R.id.right_asign_text_view);
        }
    }
    /**
     * Holder for status 4 rows; it has no countdown view.
     */
    public static class AsignViewHolderType4 extends RecyclerView.ViewHolder {
        private TextView leftTopView;
        private TextView leftBottomView;
        public TextView rightAsignView;

        public AsignViewHolderType4(View v) {
            super(v);
            leftTopView = (TextView) v.findViewById(R.id.left_top_text_view);
            leftBottomView = (TextView) v.findViewById(R.id.left_bottom_text_view);
            rightAsignView = (TextView) v.findViewById(R.id.right_asign_text_view);
        }
    }


    private Context context;
    private LayoutInflater inflater;
    private List<AsignOrderListVo> items;

    public AsignOrderAdapter(Context context, List<AsignOrderListVo> items) {
        this.items = items;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the raw status value, so the layout and holder class follow the item's
        // status. For example, status 3 gives the type-3 layout, and status 7 gives the default
        // layout.
        return items.get(position).getStatus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder=null;
        // These branches must stay in step with those in onBindViewHolder; a holder built here for
        // one type and cast there to another would throw ClassCastException.
        if(viewType==3) {
            v = inflater.inflate(R.layout.item_asign_order_list_3, parent, false);
            viewHolder = new AsignViewHolderType3(v);
        }else if(viewType==4) {
            v = inflater.inflate(R.layout.item_asign_order_list_4, parent, false);
            viewHolder = new AsignViewHolderType4(v);
        }else {
            v = inflater.inflate(R.layout.item_asign_order_list, parent, false);
            viewHolder = new AsignViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Same three-way split as onCreateViewHolder, so each cast hits the holder class created
        // for this view type.
        if(getItemViewType(position) == 3){
            final AsignOrderListVo vo = items.get(position);
            final AsignViewHolderType3 holder = (AsignViewHolderType3) viewHolder;
            bindType3(holder,vo,position);
        }else if(getItemViewType(position) == 4){
            final AsignOrderListVo vo = items.get(position);
            final AsignViewHolderType4 holder = (AsignViewHolderType4) viewHolder;
            bindType4(holder,vo,position);
        }else {
            final AsignOrderListVo vo = items.get(position);
            final AsignViewHolder holder = (AsignViewHolder) viewHolder;
            bindBasic(holder,vo,position);
            // The countdown text is computed once per bind here, as a snapshot of the time left
            // when the row was bound.
            bindCountdown(holder, vo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Optional; while it is null, clicks on the right-hand text view do nothing.
     */
    private AsignClickListener listener;
    public void setListener(AsignClickListener listener){
        this.listener = listener;
    }

    private void bindBasic(final AsignViewHolder holder, final AsignOrderListVo vo, final int position) {
        //订单文本内容
        holder.leftTopView.setText(vo.getTitle());
        holder.leftBottomView.setText(vo.getContent());
        // A recycled holder gets a fresh listener on each bind, so a click reports the item and
        // position of the latest bind, not of an earlier one.
        holder.rightAsignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAsignTextViewClicked(v, vo, position);
                }
            }
        });
    }
    private void bindType3(final AsignViewHolderType3 holder, final AsignOrderListVo vo, final int position) {
        //订单文本内容
        holder.leftTopView.setText(vo.getTitle());
        holder.leftBottomView.setText(vo.getContent());
        holder.rightAsignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAsignTextViewClicked(v, vo, position);
                }
            }
        });
    }
    private void bindType4(final AsignViewHolderType4 holder, final AsignOrderListVo vo, final int position) {
        //订单文本内容
        holder.leftTopView.setText(vo.getTitle());
        holder.leftBottomView.setText(vo.getContent());
        holder.rightAsignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAsignTextViewClicked(v, vo, position);
                }
            }
        });
    }

    private void bindCountdown(AsignViewHolder viewHolder, AsignOrderListVo vo) {
        // Null guard, so a missing holder or item leaves the row untouched instead of failing.
        if (viewHolder == null || vo == null) {
            return;
        }
        viewHolder.timeCountView.setText(getCountdownText(vo));
    }

    public interface AsignClickListener {
        void onAsignTextViewClicked(View v, AsignOrderListVo vo, int position);
    }

    public String getCountdownText(AsignOrderListVo vo) {
        // Fallback text, used when the item is null or its time has already run out.
        String text = "倒计时00:00:00";
        if (vo != null) {
            // Time left in ms is the expiry length minus the time passed since creation on the
            // server clock. For example, expireSecond 3600 and creation 600000 ms before server
            // now give 3600000 - 600000 = 3000000 ms. That value is then passed to
            // DateUtils.formatCountdown.
            long countdown = vo.getExpireSecond() * 1000
                    - (CommonUtils.getServerTimeMillis(context) - vo.getGmtCreate());
            if (countdown > 0) {
                text = "倒计时"+DateUtils.formatCountdown(countdown);
            }
        }
        return text;
    }

}
