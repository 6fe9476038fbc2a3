/*
 * Feeds a RecyclerView with task rows built from a list of BossTaskVoInfo. onCreateViewHolder
 * inflates one row layout and attaches a single click handler that reports the row's current
 * adapter position to the listener set through setOnItemClickListener. onBindViewHolder then fills
 * the title, a date line whose label and colour depend on the task status, and a content line. The
 * constructor keeps the caller's list itself, so later edits to it show only once the caller
 * notifies the adapter.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.BossTaskVoInfo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class BossTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<BossTaskVoInfo> tasks;
    private Resources resources; //资源

    public BossTaskAdapter(Context context, List<BossTaskVoInfo> tasks) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.tasks = tasks;
        resources = this.context.getResources();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = inflater.inflate(R.layout.sale_task_center_task_item_views, parent, false);
        final RecyclerView.ViewHolder holder = new ViewHolder(rootView); //item添加点击事件

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read when the click happens, not when the holder is created,
                    // because the same holder is later bound to other rows. It can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    final int adapterPosition = holder.getAdapterPosition();
                    listener.onItemClick(view, adapterPosition);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        BossTaskVoInfo task = tasks.get(position);

        //任务是否是新的
        if (task.isSalesTaskNew()) {
            // Both branches set visibility, so a recycled row never keeps the tag from the task it
            // showed before.
            viewHolder.newTag.setVisibility(TextView.VISIBLE);
        } else {
            viewHolder.newTag.setVisibility(TextView.GONE);
        }

        viewHolder.titleText.setText(task.getTitle());

        StringBuilder sb = new StringBuilder();
        // Each bind starts from these defaults and the switch overrides them. This means title
        // colour, date colour and done flag are reset every time a holder is reused.
        int titleColor = R.color.black_c;  //默认为黑色
        int contentColor = R.color.black_c;
        int appearDoneFlag = View.GONE; //显示完成标识

        // Status 4 keeps the deadline label but turns the date red. Statuses 2 and 5 show the done
        // flag, grey out the title and label the date as a completion date. Any other value shows
        // a normal black deadline. For example, status 5 gives a visible done flag, the title in
        // workspace_task_sub_title_title and a date prefixed with 完成日期.
        switch (task.getStatus()) {
            case 4: //任务过期，日期颜色为红色
                contentColor = R.color.red_a;
                sb.append("截止日期: ");
                break;
            case 2:  //完成时间，不显示提期日期，变显示完成日期
            case 5:
                //显示任务完成标示
                appearDoneFlag = View.VISIBLE;
                //标题颜色为灰色
                contentColor = R.color.black_b;
                titleColor = R.color.workspace_task_sub_title_title;

                sb.append("完成日期: ");
                break;
            default: // 正常状态，黑色标记
                sb.append("截止日期: ");
                contentColor = R.color.black_text_color;
                break;
        }

        viewHolder.doneFlag.setVisibility(appearDoneFlag);
        viewHolder.titleText.setTextColor(resources.getColor(titleColor));
        viewHolder.deadlineText.setTextColor(resources.getColor(contentColor));
        // The same deadline field is shown whether the label says deadline or completion date.
        sb.append(DateUtils.formatTime(task.getDeadline(), 0));
        viewHolder.deadlineText.setText(sb.toString());

        // A fresh builder is needed because sb still holds the date text.
        sb = new StringBuilder();
        // 会员相关任务中，需要在内容中添加会员名
        if (isVipTask(task)) {
            sb.append("会员名：").append(task.getCustomerName());
        }
        if (!TextUtils.isEmpty(task.getContent())) {
            sb.append(task.getContent());
        }
        viewHolder.contentText.setText(sb);

    }

    /**
     * 根据任务编码，判断任务是否是会员相关任务
     * 用于控制，会员名的显示与否
     *
     * @param info
     * @return 返回true ，显示会员名，false 不显示会员名
     */
    private boolean isVipTask(BossTaskVoInfo info) {
        // Returns true only for a non-empty code that exactly matches one of the five listed VIP
        // codes; the match is case-sensitive.
        String code = info.getTaskCode();

        return !TextUtils.isEmpty(code) && ("vip_birthday".equals(code) || "vip_afterbuy_24h".equals(code) ||
                "vip_activate_card".equals(code) || "vip_afterbuy_7d".equals(code) || "vip_afterbuy_1m".equals(code));

    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return tasks != null ? tasks.size() : 0;
    }

    //item添加事件
    private OnItemClickListener listener;

    /**
     * Can be called at any time, because the click handler reads this field on every click;
     * passing null turns clicks off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView deadlineText;
        private TextView contentText;
        private TextView newTag;
        private ImageView doneFlag; //任务是否已完成

        /**
         * Each child view is looked up once here, so binding never calls findViewById.
         */
        public ViewHolder(View rootView) {
            super(rootView);

            titleText = (TextView) rootView.findViewById(R.id.title_tv);
            deadlineText = (TextView) rootView.findViewById(R.id.dead_line_time_tv);
            contentText = (TextView) rootView.findViewById(R.id.content_tv);
            newTag = (TextView) rootView.findViewById(R.id.new_tag_tv);
            doneFlag = (ImageView) rootView.findViewById(R.id.task_done_flag_iv);
        }
    }
}
