/*
 * Shows marketing discount records in a RecyclerView, one card per MarketingDiscountVo, with the
 * store name, creation time, join or refuse state and a multi-line detail text. The constructor
 * loads the five detail templates from string resources once, so each bind only formats them.
 * onCreateViewHolder attaches the whole-row click once per holder. onBindViewHolder fills the
 * views and replaces the join and refuse button handlers, which report the bound position with
 * flag "1" or "0". A single OnActivityItemClickListener is set through the setter, and clicks that
 * happen before it is set are ignored.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.DiscountVehicleType;
import com.brivinex.eke.activity.model.vo.MarketingDiscount;
import com.brivinex.eke.activity.model.vo.MarketingDiscountVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityReleaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrderListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private OnActivityItemClickListener listener;
    /**
     * Kept by reference and read on every count and bind, so the list must not change without a
     * matching RecyclerView notify call.
     */
    private List<MarketingDiscountVo> discountVos;

    private ImageLoader imageLoader;

    private int imageSize;

    private static final Long targetCustomerId = 8L;

    private Set<String> permissions = new HashSet<String>();
    /** 活动标题占位字符串 */
    private String activityNameFormat;
    /** 活动开始时间占位字符串 */
    private String startTimeFormat;
    /** 活动结束时间占位字符串 */
    private String endTimeFormat;
    /** 活动借贷价格占位字符串 */
    private String loanPriceFormat;
    /** 活动选择车系占位字符串 */
    private String vehicleFormat;

    public ActivityReleaseAdapter(Context context, List<MarketingDiscountVo> discountVos) {
        this.context = context;
        this.discountVos = discountVos;
        inflater = LayoutInflater.from(context);
        // Each template is later passed to String.format with exactly one argument, so a resource
        // that needs more than one argument would throw at bind time.
        activityNameFormat = this.context.getString(R.string.activity_name);
        startTimeFormat = this.context.getString(R.string.activity_start_time);
        endTimeFormat = this.context.getString(R.string.activity_end_time);
        loanPriceFormat = this.context.getString(R.string.activity_loan_price);
        vehicleFormat = this.context.getString(R.string.activity_vehicle);
        // Fills permissions from the user's privileges once, when the adapter is built.
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);
        imageSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent so the item's layout params apply, but not attached, because
        // RecyclerView attaches the view itself.
        View v = inflater.inflate(R.layout.item_activity_release_list_detail, viewGroup, false);
        final ActivityReleaseHolder holder = new ActivityReleaseHolder(v);

        // Set once per created holder rather than per bind; getAdapterPosition is read at click
        // time, so it follows inserts and removals and is RecyclerView.NO_POSITION (-1) while the
        // holder is being removed.
        v.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.onActivityItemClicked(v, holder.getAdapterPosition());
                }
            }

        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The list is non-null here, because getItemCount returns 0 for a null list and so bind is
        // never reached.
        MarketingDiscountVo vo = discountVos.get(position);
        final ActivityReleaseHolder holder = (ActivityReleaseHolder)viewHolder;

        StringBuilder builder = new StringBuilder(96);
        if(vo != null) {
            MarketingDiscount discount =  vo.getMarketingDiscount();
            if(discount != null) {
                holder.userNameView.setText(discount.getStoreName());
                // The creation date must be non-null, because longValue is called on it directly.
                holder.orderTimeView.setText(DateUtils.formatShortTime(discount.getDiscountNnewdate().longValue()));
                // A null flag means no decision yet, so both buttons show and the status text
                // hides. "1" shows the joined text in the dominant color and "0" the refused text
                // in color_f. Any other value leaves all three views as the recycled holder last
                // had them.
                if(discount.getIsActivityStore() == null){
                    holder.joinActivityView.setVisibility(View.VISIBLE);
                    holder.refuseActivityView.setVisibility(View.VISIBLE);
                    holder.orderStatusView.setVisibility(View.GONE);
                    holder.orderStatusView.setTextColor(context.getResources().getColor(R.color.dominant_color));
                }else if(discount.getIsActivityStore().equals("1")){
                    holder.joinActivityView.setVisibility(View.GONE);
                    holder.refuseActivityView.setVisibility(View.GONE);
                    holder.orderStatusView.setVisibility(View.VISIBLE);
                    holder.orderStatusView.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    holder.orderStatusView.setText("已参加活动");
                }else if (discount.getIsActivityStore().equals("0")){
                    holder.joinActivityView.setVisibility(View.GONE);
                    holder.refuseActivityView.setVisibility(View.GONE);
                    holder.orderStatusView.setVisibility(View.VISIBLE);
                    holder.orderStatusView.setText("已拒绝活动");
                    holder.orderStatusView.setTextColor(context.getResources().getColor(R.color.color_f));
                }

                // Each detail line ends with "\n", so the text always ends with a newline. The
                // start and end times must be non-null, because longValue is called on them.
                builder.append(String.format(activityNameFormat, discount.getDiscountName())).append("\n");
                builder.append(String.format(startTimeFormat, DateUtils.formatDate(discount.getDiscountStartTime().longValue()))).append("\n");
                builder.append(String.format(endTimeFormat, DateUtils.formatDate(discount.getDiscountEndTime().longValue()))).append("\n");
            }
        }
        if(vo != null) {
            List<DiscountVehicleType> vehicleTypes =  vo.getDiscountVehicleTypeList();
            if(vehicleTypes != null && vehicleTypes.size() > 0) {
                // Only the first vehicle type feeds the loan price and vehicle lines. With three
                // types, for example, indexes 1 and 2 never appear.
                DiscountVehicleType type =vehicleTypes.get(0);
                builder.append(String.format(loanPriceFormat, CommonUtils.formatYuanUnit(type.getLoanAmount()))).append("\n");
                builder.append(String.format(vehicleFormat, CommonUtils.nullToEmpty(type.getTypesName()))).append("\n");
            }
        }
        // Set even when nothing was appended, so a null vo clears the detail text left on a
        // recycled row. The name and time views are not cleared in that case.
        holder.orderDetailView.setText(builder.toString());

        //设置拒绝活动点击事件
        holder.refuseActivityView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    // Reports the position captured at this bind, not getAdapterPosition. The
                    // handler is replaced on every bind, so a recycled holder never keeps an older
                    // row's position.
                    listener.onActivityActionClicked(position,"0");
                }
            }
        });

        //设置同意参加活动点击事件
        holder.joinActivityView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.onActivityActionClicked(position,"1");
                }
            }
        });
    }

    private boolean isTargetCustomer(CustomerOrder order) {
        return targetCustomerId.equals(order.getCustomerId());
    }

    @Override public int getItemCount() {
        return discountVos == null ? 0 : discountVos.size();
    }

    public void setOnActivityItemClickListener(OnActivityItemClickListener l) {
        this.listener = l;
    }

    /**
     * Looks up its six TextViews once per inflated item view, so binds do no view lookups.
     */
    public static class ActivityReleaseHolder extends RecyclerView.ViewHolder {

        private TextView userNameView;
        private TextView orderTimeView;
        private TextView orderStatusView;
        private TextView orderDetailView;
        private TextView joinActivityView;
        private TextView refuseActivityView;

        public ActivityReleaseHolder(View v) {
            super(v);
            userNameView = (TextView)v.findViewById(R.id.user_name_tv);
            orderTimeView = (TextView)v.findViewById(R.id.order_time_tv);
            orderStatusView = (TextView)v.findViewById(R.id.order_status_tv);
            orderDetailView = (TextView)v.findViewById(R.id.order_detail_tv);
            joinActivityView = (TextView)v.findViewById(R.id.join_activity_tv);
            refuseActivityView = (TextView)v.findViewById(R.id.refuse_activity_tv);
        }
    }

    /**
     * The row click gives the view and adapter position. The action click gives the bound position
     * and "1" for join or "0" for refuse.
     */
    public interface OnActivityItemClickListener {

        void onActivityItemClicked(View v, int position);

        void onActivityActionClicked(int position, String actionFlag);

    }

}
