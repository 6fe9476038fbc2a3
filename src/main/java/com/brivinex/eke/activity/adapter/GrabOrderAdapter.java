/*
 * Shows a list of order actions in a RecyclerView and picks a row layout from each order's status:
 * 0 gives a full row, 1 a short row and 4 a reward row. onBindViewHolder fills the matching holder
 * through bindFullItem, bindShortItem or bindRewardItem. Full rows also get a remaining-time text
 * from getCountdownText. Clicks go to the single OrderActionListener set with setListener: a tap
 * on the left area calls onItemClick, and a tap on the right area of a full row calls
 * onRightClick. The order list is held by reference, not copied.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.CustomerOrderActionVo;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

public class GrabOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    private List<CustomerOrderActionVo> orderList;

    /**
     * The click handlers read this field when a click happens, not when the row is bound, so a
     * listener set after binding still gets clicks from rows already on screen.
     */
    private OrderActionListener listener;

    /**
     * Kept for getCountdownText, which passes it to CommonUtils.getServerTimeMillis.
     */
    private Context context;

    public GrabOrderAdapter(Context context, List<CustomerOrderActionVo> orderList) {
        this.orderList = orderList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the order's status itself, and only the values 0, 1 and 4 have a layout
        // in onCreateViewHolder.
        return orderList.get(position).getStatus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each layout is inflated with parent and false, so it takes layout params from the
        // RecyclerView without being attached, since RecyclerView attaches the view itself.
        if (viewType == 0) {
            // 完整项
            View view = inflater.inflate(R.layout.item_grab_order_list_view, parent, false);
            holder = new FullItemViewHolder(view);
        } else if (viewType == 1) {
            // 短项
            View view = inflater.inflate(R.layout.item_grab_order_list_view_1, parent, false);
            holder = new ShortItemViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_grab_order_list_view_2, parent, false);
            holder = new RewardItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch uses the same status-based type that onCreateViewHolder used, so each cast
        // matches the holder class created for that row.
        if (getItemViewType(position) == 0) {
            // FullItemViewHolder
            CustomerOrderActionVo orderAction = orderList.get(position);
            FullItemViewHolder fullHolder = (FullItemViewHolder) holder;
            bindFullItem(fullHolder, orderAction);
            // Full rows also show the remaining time in their right-bottom text, computed once at
            // each bind.
            bindCountdown(fullHolder, orderAction);
            bindRightClick(holder, orderAction);
        } else if (getItemViewType(position) == 1) {
            // ShortItemViewHolder
            CustomerOrderActionVo orderAction = orderList.get(position);
            bindShortItem((ShortItemViewHolder) holder, orderAction);
            // For a short holder this call attaches nothing, because bindRightClick acts only on
            // FullItemViewHolder.
            bindRightClick(holder, orderAction);
        } else if (getItemViewType(position) == 4) {
            CustomerOrderActionVo orderAction = orderList.get(position);
            bindRewardItem((RewardItemViewHolder) holder,orderAction);
            bindRightClick(holder, orderAction);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return null == orderList ? 0 : orderList.size();
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row-tap callback: view is the tapped area and action is the order currently bound to that
     * row.
     */
    public interface OrderActionListener {
        void onItemClick(View view, CustomerOrderActionVo action);

        void onRightClick(View view, CustomerOrderActionVo action);
    }

    /**
     * Short rows show only the payment amount, plus a tap handler on the left area.
     */
    private void bindShortItem(ShortItemViewHolder holder, final CustomerOrderActionVo action) {
        // 设置金额
        if (action.getPayment() != null) {
            holder.leftMiddleText.setText(CommonUtils.formatDoubleMoney(action.getPayment()) + "元");
        }

        // The handler is replaced at every bind, so a recycled holder reports the order it shows
        // now and not the one it showed before.
        holder.leftItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, action);
                }
            }
        });
    }

    /**
     * Holds the views of the short layout; they are looked up once, when the holder is created.
     */
    public static class ShortItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout leftItemLayout;

        private RelativeLayout rightItemLayout;

        private TextView leftMiddleText;

        private TextView rightTopText;

        public ShortItemViewHolder(View itemView) {
            super(itemView);
            leftItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_left);
            rightItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_right);

            leftMiddleText = (TextView) itemView.findViewById(R.id.left_middle_text_view);
            rightTopText = (TextView) itemView.findViewById(R.id.right_top_text_view);
        }
    }

    /**
     * Holds the reward layout, which adds a bottom line for reward amounts to the short layout's
     * views.
     */
    public static class RewardItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout leftItemLayout;

        private RelativeLayout rightItemLayout;

        private TextView leftMiddleText;

        private TextView leftBottomText;

        private TextView rightTopText;

        public RewardItemViewHolder(View itemView) {
            super(itemView);
            leftItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_left);
            rightItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_right);

            leftMiddleText = (TextView) itemView.findViewById(R.id.left_middle_text_view);
            leftBottomText = (TextView) itemView.findViewById(R.id.left_bottom_text_view);
            rightTopText = (TextView) itemView.findViewById(R.id.right_top_text_view);
        }
    }

    /**
     * The reward line lists both rewards, or only the one that is present. When neither is present
     * the line is hidden; it is shown again at the start of each bind.
     */
    private void bindRewardItem(RewardItemViewHolder holder,final CustomerOrderActionVo action) {
        holder.leftBottomText.setVisibility(View.VISIBLE);
        // 获取玩奖励类型
        if (action.getRewardSupplier() != null && action.getRewardPlatform() != null) {
            holder.leftBottomText.setText(String.format("商家奖励%s元，平台奖励%s元", CommonUtils.formatDoubleMoney(action.getRewardSupplier()),
                    CommonUtils.formatDoubleMoney(action.getRewardPlatform())));
        } else if (action.getRewardSupplier() != null) {
            holder.leftBottomText.setText(String.format("商家奖励%s元", CommonUtils.formatDoubleMoney(action.getRewardSupplier())));
        } else if (action.getRewardPlatform() != null) {
            holder.leftBottomText.setText(String.format("平台奖励%s元", CommonUtils.formatDoubleMoney(action.getRewardPlatform())));
        } else {
            // This hides the reward line for the current order only; the next bind shows it again.
            if (holder.leftBottomText.getVisibility() == View.VISIBLE) {
                holder.leftBottomText.setVisibility(View.GONE);
            }
        }

        // 设置金额
        if (action.getPayment() != null) {
            holder.leftMiddleText.setText(CommonUtils.formatDoubleMoney(action.getPayment()) + "元");
        }

        // Replaced at every bind for the same reason as in bindShortItem, so the captured action
        // is always the row's current order.
        holder.leftItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, action);
                }
            }
        });
    }

    /**
     * Fills the same reward line, payment and left tap handler as bindRewardItem, and also makes
     * sure the right-bottom countdown text is visible.
     */
    private void bindFullItem(FullItemViewHolder holder, final CustomerOrderActionVo action) {
        // Makes the countdown text on a recycled holder visible again if it had been hidden; the
        // check skips the call when it is already visible.
        if (holder.rightBottomText.getVisibility() == View.GONE) {
            holder.rightBottomText.setVisibility(View.VISIBLE);
        }
        holder.leftBottomText.setVisibility(View.VISIBLE);
        // 获取玩奖励类型
        if (action.getRewardSupplier() != null && action.getRewardPlatform() != null) {
            holder.leftBottomText.setText(String.format("商家奖励%s元，平台奖励%s元", CommonUtils.formatDoubleMoney(action.getRewardSupplier()),
                    CommonUtils.formatDoubleMoney(action.getRewardPlatform())));
        } else if (action.getRewardSupplier() != null) {
            holder.leftBottomText.setText(String.format("商家奖励%s元", CommonUtils.formatDoubleMoney(action.getRewardSupplier())));
        } else if (action.getRewardPlatform() != null) {
            holder.leftBottomText.setText(String.format("平台奖励%s元", CommonUtils.formatDoubleMoney(action.getRewardPlatform())));
        } else {
            // This hides the reward line for the current order. A later bind on the same holder
            // makes it visible again.
            if (holder.leftBottomText.getVisibility() == View.VISIBLE) {
                holder.leftBottomText.setVisibility(View.GONE);
            }
        }

        // 设置金额
        if (action.getPayment() != null) {
            holder.leftMiddleText.setText(CommonUtils.formatDoubleMoney(action.getPayment()) + "元");
        }

        holder.leftItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, action);
                }
            }
        });
    }

    /**
     * rightBottomText is public, unlike the other views, so it can be reached from outside this
     * adapter.
     */
    public static class FullItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout leftItemLayout;

        private RelativeLayout rightItemLayout;

        private TextView leftMiddleText;

        private TextView leftBottomText;

        private TextView rightTopText;

        public TextView rightBottomText;

        public FullItemViewHolder(View itemView) {
            super(itemView);
            leftItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_left);
            rightItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_right);
            leftMiddleText = (TextView) itemView.findViewById(R.id.left_middle_text_view);
            leftBottomText = (TextView) itemView.findViewById(R.id.left_bottom_text_view);
            rightTopText = (TextView) itemView.findViewById(R.id.right_top_text_view);
            rightBottomText = (TextView) itemView.findViewById(R.id.right_bottom_text_view);
        }
    }

    /**
     * Attaches onRightClick to the right area only when the holder is a FullItemViewHolder; other
     * holders pass through unchanged.
     */
    private void bindRightClick(RecyclerView.ViewHolder holder, final CustomerOrderActionVo action) {
        if (holder != null && holder instanceof FullItemViewHolder) {
            ((FullItemViewHolder) holder).rightItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRightClick(view, action);
                    }
                }
            });
        }
    }

    /**
     * A null holder or order leaves the countdown text as it was.
     */
    private void bindCountdown(FullItemViewHolder holder, CustomerOrderActionVo sequentialOrderVo) {
        if (holder != null && sequentialOrderVo != null) {
            holder.rightBottomText.setText(getCountdownText(sequentialOrderVo));
        }
    }

    /**
     * Remaining milliseconds = expireSecond × 1000 − (server time − gmtCreate), so gmtCreate must
     * be a millisecond time on the server's clock. Example: expireSecond 1800, created 600000 ms
     * before the current server time: 1800000 − 600000 = 1200000 ms, which goes to
     * DateUtils.formatDuration. A null order, or an elapsed time at or past the allowed time,
     * returns "00:00:00".
     */
    public String getCountdownText(CustomerOrderActionVo sequentialOrder) {
        if (sequentialOrder != null) {
            long serverTime = CommonUtils.getServerTimeMillis(context);
            long localTime = sequentialOrder.getGmtCreate();
            // The 1000L literal makes the multiplication use long arithmetic, so a large
            // expireSecond does not overflow an int product.
            long expireTime = sequentialOrder.getExpireSecond() * 1000L - (serverTime - localTime);

            // Zero or a negative value means the order has expired.
            if (expireTime > 0) {
                return DateUtils.formatDuration(expireTime);
            } else {
                return "00:00:00";
            }
        } else {
            return "00:00:00";
        }
    }

}
