/*
 * Shows orders waiting for confirmation in a RecyclerView with a single row type.
 * onCreateViewHolder inflates the row and adds a whole-row click that looks up its order from the
 * holder's current position. onBindViewHolder fills the order time, customer name and avatar,
 * product thumbnail, a three-line description built from format-string resources, a fixed status
 * text, and a countdown from the expiry seconds and server time. The left-menu and countdown views
 * also get click handlers. Every event goes to one OrderActionListener set with setListener.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.WaitForGrabOrderVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class WaitForGrabOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = WaitForGrabOrderAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private List<WaitForGrabOrderVo> orders;

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView orderTimeView;
        private TextView statusView;
        private TextView detailView;
        private ImageView detailIconView;
        private TextView leftMenuView;
        public TextView countdownView;
        public OrderViewHolder(View v) {
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.user_icon_iv);
            nameView = (TextView) v.findViewById(R.id.user_name_tv);
            orderTimeView = (TextView) v.findViewById(R.id.order_time_tv);
            statusView = (TextView) v.findViewById(R.id.order_status_tv);
            detailView = (TextView) v.findViewById(R.id.order_detail_tv);
            detailIconView = (ImageView) v.findViewById(R.id.order_detail_iv);
            leftMenuView = (TextView) v.findViewById(R.id.left_menu_tv);
            countdownView = (TextView) v.findViewById(R.id.middle_menu_tv);
        }
    }

    /**
     * The only view type: getItemViewType always returns it, so both type checks below always
     * pass.
     */
    private static final int TYPE_POST = 0;

    /**
     * Format strings loaded once in the constructor; each is used with String.format and one
     * argument.
     */
    private String orderNumberLabel;
    private String totalPriceLabel;
    private String totalOrderLabel;
    /**
     * Avatar size in pixels, passed to getAvatarUrl so the avatar is requested at display size.
     */
    private int avatarSize;

    public WaitForGrabOrderAdapter(Context context, List<WaitForGrabOrderVo> orders) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        orderNumberLabel = this.context.getString(R.string.order_number);
        totalPriceLabel = this.context.getString(R.string.total_price);
        totalOrderLabel = this.context.getString(R.string.total_order);
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_POST) {
            v = inflater.inflate(R.layout.wait_for_grab_order_list_item_view, parent, false);
            viewHolder = new OrderViewHolder(v);
            // Final copy so the anonymous listener can ask the holder for its position when
            // clicked.
            final RecyclerView.ViewHolder vh = viewHolder;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after insertions and removals. It can be NO_POSITION
                        // (-1) during a layout change, in which case the click is ignored.
                        int position = vh.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onOrderClicked(v, orders.get(position));
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int itemType = getItemViewType(position);
        if (itemType == TYPE_POST) {
            final WaitForGrabOrderVo vo = orders.get(position);
            final OrderViewHolder typedHolder = (OrderViewHolder) holder;
            StringBuilder orderDesc = new StringBuilder(96);
            // Builds three newline-separated lines: order number, formatted payment and item
            // count. For a null order, the time and description stay unset.
            if (vo != null) {
                typedHolder.orderTimeView.setText(DateUtils.formatTime(vo.getGmtCreate()));
                orderDesc.append(String.format(orderNumberLabel, vo.getOrderCode())).append("\n");
                orderDesc.append(String.format(totalPriceLabel, CommonUtils.formatAmount(vo.getPayment()))).append("\n");
                orderDesc.append(String.format(totalOrderLabel, vo.getOrderItemCount()));
            }

            //name
            typedHolder.nameView.setText(vo.getCustomerName());

            //avatar
            String avatarUrl = CommonUtils.getAvatarUrl(vo.getCustomerAvatar(), avatarSize);
            // Avatar is loaded with the rounded micro option.
            imageLoader.displayImage(avatarUrl, typedHolder.avatarView,
                    ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
            // Registering a listener, even an empty one, makes the avatar clickable, so a tap on
            // it is consumed there and does not reach the row's order click.
            typedHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            //pic
            String pic = vo.getOrderItemPicUrl();
            // Product thumbnail URL sized to the small product image dimension.
            pic = CommonUtils.getThumbnailUrl(pic,
                    CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));
            // The image view's tag remembers the last URL loaded, so a recycled row with the same
            // picture is not reloaded.
            if (typedHolder.detailIconView.getTag() == null || !typedHolder.detailIconView.getTag().equals(pic)) {
                imageLoader.displayImage(pic, typedHolder.detailIconView);
                typedHolder.detailIconView.setTag(pic);
            }

            // Every row shows the same fixed status text.
            typedHolder.statusView.setText("待确认");

            typedHolder.detailView.setText(orderDesc.toString());

            //绑定按钮事件
            bindEvents(typedHolder, vo);

            //绑定倒计时
            bindCountdown(typedHolder, vo);
        }
    }

    private OrderActionListener listener;
    /**
     * Fresh listeners on each bind capture this order, so taps on a recycled row report the order
     * now shown. The middle-menu callback is attached to the countdown view.
     */
    private void bindEvents(final OrderViewHolder holder, final WaitForGrabOrderVo vo) {
        holder.leftMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftMenuClicked(v, vo);
                }
            }
        });

        holder.countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMiddleMenuClicked(v, vo);
                }
            }
        });
    }

    private void bindCountdown(OrderViewHolder viewHolder, WaitForGrabOrderVo vo) {
        // Null guard, so a missing holder or order leaves the countdown view untouched.
        if (viewHolder == null || vo == null) {
            return;
        }
        viewHolder.countdownView.setText(getCountdownText(vo));
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    public interface OrderActionListener {
        void onOrderClicked(View v, WaitForGrabOrderVo vo);
        void onLeftMenuClicked(View v, WaitForGrabOrderVo vo);
        void onMiddleMenuClicked(View v, WaitForGrabOrderVo vo);
    }

    /**
     * Remaining ms is the expiry length minus the time since creation on the server clock. 1000L
     * keeps the product in long arithmetic. For example, 1800 s expiry and creation 300000 ms ago
     * give 1800000 - 300000 = 1500000 ms, which goes to formatCountdown. A null order or a result
     * of zero or less keeps the all-zero text.
     */
    public String getCountdownText(WaitForGrabOrderVo vo) {
        String text = "00:00:00";
        if (vo != null) {
            long countdown = vo.getExpireSecond() * 1000L
                    - (CommonUtils.getServerTimeMillis(context) - vo.getGmtCreate());
            if (countdown > 0) {
                text = DateUtils.formatCountdown(countdown);
            }
        }
        return text;
    }
}
