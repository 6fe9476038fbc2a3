/*
 * Feeds a RecyclerView with consult records and picks one of three row layouts from each record's
 * status: 0 gets a layout with a countdown, and 1 and 4 each get their own layout. getItemViewType
 * returns the status, onCreateViewHolder turns it into a holder, and onBindViewHolder casts the
 * holder back by the same status. Binding then fills in the avatar, customer name, creation time
 * and content. Taps go to the ConsultActionListener stored in a field, which is read at tap time,
 * so setListener may be called before or after rows are bound. Status-0 rows also get a countdown
 * worked out from the server clock, plus a bottom menu that reports onMenuClick.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ChatActionVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class ConsultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept for the server-time lookup in getCountdownText.
     */
    private Context context;

    /**
     * Used as given: getItemCount treats null as empty, while getItemViewType and onBindViewHolder
     * index it directly.
     */
    private List<ChatActionVo> consults;

    private ConsultActionListener listener;

    private ImageLoader imageLoader;

    private LayoutInflater inflater;

    /**
     * Avatar size in pixels, taken from the avatar_s_width dimension and passed to
     * CommonUtils.toAvatarUrl so the requested image fits the small avatar slot.
     */
    private int avatarWidth;

    /**
     * Tap callbacks for a row: onConsultClick comes from the menu_layout area of rows of all three
     * statuses, and onMenuClick from the bottom menu of status-0 rows.
     */
    public interface ConsultActionListener {

        public void onMenuClick(ChatActionVo chatAction);

        public void onConsultClick(ChatActionVo chatAction);

    }

    public ConsultAdapter(Context context, List<ChatActionVo> consults) {
        super();
        this.context = context;
        this.consults = consults;
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_s_width);
    }

    @Override
    public int getItemViewType(int position) {
        // The record's status doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // must use the same status numbers; adding a status means adding a branch in both.
        return consults.get(position).getStatus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Each status has its own layout file and holder class, and the casts in onBindViewHolder
        // depend on this pairing.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_grab_consult_list_view, parent, false);
            holder = new CountdownConsultHolder(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_grab_consult_list_view_1, parent, false);
            holder = new ConsultHolder(itemView);
        } else if (viewType == 4) {
            View itemView = inflater.inflate(R.layout.item_grab_consult_list_view_2, parent, false);
            holder = new SimpleConsultHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder was created for this same view type, so the cast matches. RecyclerView reuses
        // a holder only for its own type, and each bind replaces its click listeners with ones
        // that capture the current record.
        if (getItemViewType(position) == 0) {
            ChatActionVo consult = consults.get(position);
            bindCountdownHolder((CountdownConsultHolder) viewHolder, consult);
            // The countdown text is computed once per bind; this class runs no timer, so the text
            // changes only when the row is bound again.
            applyCountdown((CountdownConsultHolder) viewHolder, consult);
            bindMenuClick(viewHolder, consult);
        } else if (getItemViewType(position) == 1) {
            ChatActionVo consult = consults.get(position);
            bindConsultHolder((ConsultHolder) viewHolder, consult);
            bindMenuClick(viewHolder, consult);
        } else if (getItemViewType(position) == 4) {
            ChatActionVo consult = consults.get(position);
            bindSimpleHolder((SimpleConsultHolder) viewHolder, consult);
            bindMenuClick(viewHolder, consult);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return consults == null ? 0 : consults.size();
    }

    /**
     * The click handlers read this field when tapped, so it can be set at any time; while it is
     * null, taps do nothing.
     */
    public void setListener(ConsultActionListener listener) {
        this.listener = listener;
    }

    /**
     * Fills a status-1 row. The record is captured as final, so a tap reports the record this
     * holder was last bound to.
     */
    private void bindConsultHolder(ConsultHolder holder, final ChatActionVo action) {

        // 头像
        String url = CommonUtils.toAvatarUrl(action.getCustomerAvatar(), avatarWidth);
        imageLoader.displayImage(url, holder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
        // 客户名
        holder.userName.setText(action.getCustomerName());
        // 咨询时间
        holder.consultTime.setText(DateUtils.formatDateTime(action.getGmtCreate()));
        // 咨询内容
        holder.consultDetail.setText(action.getChatContent());
        holder.menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConsultClick(action);
                }
            }
        });
    }

    /**
     * Fills a status-4 row the same way as bindConsultHolder, with the same tap handling on
     * menu_layout.
     */
    private void bindSimpleHolder(SimpleConsultHolder holder, final ChatActionVo action) {

        // 头像
        String url = CommonUtils.toAvatarUrl(action.getCustomerAvatar(), avatarWidth);
        imageLoader.displayImage(url, holder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
        // 客户名
        holder.userName.setText(action.getCustomerName());
        // 咨询时间
        holder.consultTime.setText(DateUtils.formatDateTime(action.getGmtCreate()));
        // 咨询内容
        holder.consultDetail.setText(action.getChatContent());
        holder.menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConsultClick(action);
                }
            }
        });
    }

    /**
     * Fills the shared fields of a status-0 row; the countdown and the bottom menu are set
     * afterwards by applyCountdown and bindMenuClick.
     */
    private void bindCountdownHolder(CountdownConsultHolder holder, final ChatActionVo action) {

        // 头像
        String url = CommonUtils.toAvatarUrl(action.getCustomerAvatar(), avatarWidth);
        imageLoader.displayImage(url, holder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
        // 客户名
        holder.userName.setText(action.getCustomerName());
        // 咨询时间
        holder.consultTime.setText(DateUtils.formatDateTime(action.getGmtCreate()));
        // 咨询内容
        holder.consultDetail.setText(action.getChatContent());
        holder.menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConsultClick(action);
                }
            }
        });
    }

    /**
     * Attaches onMenuClick to the bottom menu when the holder is a CountdownConsultHolder; holders
     * of other types get no bottom-menu handler here.
     */
    private void bindMenuClick(RecyclerView.ViewHolder viewHolder, final ChatActionVo action) {

        if (viewHolder != null && viewHolder instanceof CountdownConsultHolder) {

            ((CountdownConsultHolder) viewHolder).bottomMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(action);
                    }
                }
            });

        } else if (viewHolder != null && viewHolder instanceof CountdownConsultHolder) {
        }
    }

    /**
     * 计算倒计时
     */
    private void applyCountdown(CountdownConsultHolder holder, ChatActionVo action) {

        // Writes nothing when either argument is missing.
        if (holder == null || action == null) {
            return;
        }

        holder.countdownText.setText(getCountdownText(action));
    }

    /**
     * Remaining time is the expire time (treated as seconds, hence ×1000) minus the milliseconds
     * elapsed since creation by the server clock. Example: expireTime 600 and a record created
     * 120000 ms before server time give 600000 − 120000 = 480000 ms, which is passed to
     * DateUtils.formatDuration. A result of zero or less, or a null record, gives the fixed
     * 00:00:00.
     */
    public String getCountdownText(ChatActionVo vo) {

        if (vo != null) {
            long duration = vo.getExpireTime() * 1000
                    - (CommonUtils.getServerTimeMillis(context) - vo.getGmtCreate());
            if (duration > 0) {
                return DateUtils.formatDuration(duration);
            }
        }
        return "00:00:00";
    }

    /**
     * 状态 0，带倒计时
     */
    public static class CountdownConsultHolder extends RecyclerView.ViewHolder {

        private LinearLayout menuLayout;

        private ImageView userIcon;

        private TextView userName;

        private TextView consultTime;

        private TextView consultDetail;

        /**
         * Public, unlike the other fields, and written by applyCountdown.
         */
        public TextView countdownText;

        private LinearLayout bottomMenu;

        /**
         * Looks each child up once so that binding does no view searches. The status-0 layout must
         * contain every id here, because the bind methods use these fields without null checks.
         */
        public CountdownConsultHolder(View v) {
            super(v);

            menuLayout = (LinearLayout) v.findViewById(R.id.menu_layout);
            userIcon = (ImageView) v.findViewById(R.id.user_icon_iv);
            userName = (TextView) v.findViewById(R.id.user_name_tv);
            consultTime = (TextView) v.findViewById(R.id.consult_time_tv);
            consultDetail = (TextView) v.findViewById(R.id.consult_detail_tv);
            countdownText = (TextView) v.findViewById(R.id.count_down_time_tv);
            bottomMenu = (LinearLayout) v.findViewById(R.id.bottom_menu_layout);
        }
    }

    /**
     * 状态 1
     */
    public static class ConsultHolder extends RecyclerView.ViewHolder {

        private LinearLayout menuLayout;

        private ImageView userIcon;

        private TextView userName;

        private TextView consultTime;

        private TextView consultDetail;

        private LinearLayout bottomMenu;

        /**
         * Same lookups as CountdownConsultHolder, minus the countdown view.
         */
        public ConsultHolder(View v) {
            super(v);

            menuLayout = (LinearLayout) v.findViewById(R.id.menu_layout);
            userIcon = (ImageView) v.findViewById(R.id.user_icon_iv);
            userName = (TextView) v.findViewById(R.id.user_name_tv);
            consultTime = (TextView) v.findViewById(R.id.consult_time_tv);
            consultDetail = (TextView) v.findViewById(R.id.consult_detail_tv);
            bottomMenu = (LinearLayout) v.findViewById(R.id.bottom_menu_layout);
        }
    }

    /**
     * 状态 4
     */
    public static class SimpleConsultHolder extends RecyclerView.ViewHolder {

        private LinearLayout menuLayout;

        private ImageView userIcon;

        private TextView userName;

        private TextView consultTime;

        private TextView consultDetail;

        private LinearLayout bottomMenu;

        /**
         * Same lookups as ConsultHolder, run against the status-4 layout.
         */
        public SimpleConsultHolder(View v) {
            super(v);

            menuLayout = (LinearLayout) v.findViewById(R.id.menu_layout);
            userIcon = (ImageView) v.findViewById(R.id.user_icon_iv);
            userName = (TextView) v.findViewById(R.id.user_name_tv);
            consultTime = (TextView) v.findViewById(R.id.consult_time_tv);
            consultDetail = (TextView) v.findViewById(R.id.consult_detail_tv);
            bottomMenu = (LinearLayout) v.findViewById(R.id.bottom_menu_layout);
        }
    }

}
