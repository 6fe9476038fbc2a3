/*
 * Lists privilege entries, each with its name and an enabled or not-enabled status colored green
 * or grey. Entries with an empty name become fixed-height spacer rows in the same list, so adapter
 * positions index privileges directly. getItemViewType picks the row kind, onCreateViewHolder
 * builds a spacer or inflates a privilege row, and onBindViewHolder fills only privilege rows.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.MyPrivilegeNameVo;
import com.cyvemex.activity.R;

import java.util.List;

public class PrivilegeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    /**
     * 权限状态
     */
    private List<MyPrivilegeNameVo> privileges;
    private LayoutInflater inflater;
    private int spaceSize;
    private Resources resources;

    public PrivilegeAdapter(Context context, List<MyPrivilegeNameVo> privileges) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.privileges = privileges;
        // Pixel height of each spacer row.
        this.spaceSize = this.context.getResources().getDimensionPixelSize(R.dimen.large_space_size);
        this.resources = this.context.getResources();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            LinearLayout head = new LinearLayout(context);
            // The spacer is built in code instead of inflated, with full width, spaceSize height
            // and the theme background.
            head.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceSize));
            head.setBackgroundResource(R.color.theme_bg);
            viewHolder = new SpacerViewHolder(head);
        } else {
            View itemView = inflater.inflate(R.layout.my_privileges_item_views, parent, false);
            viewHolder = new PrivilegeViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer rows have nothing to bind.
        if (getItemViewType(position) == TYPE_ITEM) {
            PrivilegeViewHolder privilegeHolder = (PrivilegeViewHolder) holder;
            MyPrivilegeNameVo privilege = privileges.get(position);
            privilegeHolder.nameView.setText(privilege.name);
            String tip;
            int colorId;
            // A closed privilege shows the not-enabled text in grey_text. An open one shows the
            // enabled text in green.
            if (!privilege.isOpen) {
                tip = "未开启";
                colorId = R.color.grey_text;
            } else {
                tip = "已开启";
                colorId = R.color.green;
            }
            privilegeHolder.statusView.setText(tip);
            privilegeHolder.statusView.setTextColor(resources.getColor(colorId));
        }
    }

    @Override
    public int getItemCount() {
        return privileges != null ? privileges.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty counts a null name as empty, so such entries also become spacers. This
        // assumes privileges is non-null whenever getItemCount is above zero.
        return TextUtils.isEmpty(privileges.get(position).name) ? TYPE_HEADER : TYPE_ITEM;
    }

    public static class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView statusView;

        public PrivilegeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            statusView = (TextView) itemView.findViewById(R.id.status_tv);

        }
    }
}
