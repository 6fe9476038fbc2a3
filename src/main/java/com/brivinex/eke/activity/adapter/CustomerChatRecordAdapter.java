package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.brivinex.eke.activity.model.vo.AState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

/**
 * 客户聊天记录列表
 */
public class CustomerChatRecordAdapter extends BaseAdapter implements AState {

    private List<CustomerChatRecord> records;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private Context context;
    private int avatarSize;

    public CustomerChatRecordAdapter(Context context, ImageLoader imageLoader,
                                     List<CustomerChatRecord> records) {
        this.records = records;
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // Null or empty list gives 0.
        return records != null && records.size() > 0 ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    /**
     * No bounds or null check here; callers pass positions below getCount.
     */
    public CustomerChatRecord getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * All ids are 0 and are declared unstable, so ids are not used to match rows across data
     * changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerChatViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (CustomerChatViewHolder) convertView.getTag();
        } else {
            viewHolder = new CustomerChatViewHolder();
            // Inflated without a parent, so the root layout params are dropped; lint is suppressed
            // for this on the method.
            convertView = inflater.inflate(R.layout.item_talking, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.customer_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.talking_name);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.talking_detial);
            viewHolder.time = (TextView) convertView.findViewById(R.id.talking_time);
            viewHolder.unreadCount = (TextView) convertView.findViewById(R.id.unread_sum);
            convertView.setTag(viewHolder);
        }
        CustomerChatRecord item = getRecord(position);

        // Type 4 rows get a fixed local icon and title instead of the other party's avatar and
        // name.
        if (item.getType() == 4) { // 群发消息
            imageLoader.displayImage("drawable://2130838110", viewHolder.icon);
        } else {
            imageLoader.displayImage(CommonUtils.toJpgThumbnailUrl(item.getOtherAvatar(), avatarSize), viewHolder.icon,
                    ImageDisplayOptionEnum.AVATAR_M.getImageOption());
        }

        if (item.getType() == 4) { // 群发消息
            viewHolder.name.setText("群发消息");
        } else {
            viewHolder.name.setText(item.getOtherName());
        }

        viewHolder.time.setText(DateUtils.formatTime(item.getSendTime(), "2", 0));
        // The badge is shown only for an unread count above zero. Visibility is set on both
        // branches because rows are recycled.
        if (item.getUnReadSum() > 0) {
            viewHolder.unreadCount.setText(String.valueOf(item.getUnReadSum()));
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadCount.setVisibility(View.GONE);
        }
        setContentPreview(item, viewHolder.detail);
        return convertView;
    }


    /**
     * Text messages (type 0) get keywords replaced through the face map and are rendered as emoji
     * spans. Other known types get a fixed label, and any unknown type falls to the "other"
     * string.
     */
    public void setContentPreview(CustomerChatRecord item, TextView tvReturn) {
        switch (item.getContentType()) {
            case 0:
                CustomerChatRecord record = EmojiManager.replaceKeywordsInRecord(GuideAppLike.sFaceMap, item);
                // Concatenating "" turns null content into the text "null" rather than passing
                // null on.
                tvReturn.setText(EmojiManager.toEmojiSpannable(context,  record.getContent() + ""));
                break;
            case 1:
                tvReturn.setText(  context.getResources().getString(R.string.picture) + "");
                break;
            case 2:
                tvReturn.setText( context.getResources().getString(R.string.voice) + "");
                break;
            case 7:
                tvReturn.setText(context.getResources().getString(R.string.img_text_share) + "");
                break;
            case 8:
                tvReturn.setText(context.getResources().getString(R.string.send_goods) + "");
                break;
            case 9:
                tvReturn.setText(context.getResources().getString(R.string.show_design) + "");
                break;
            case 10:
                tvReturn.setText(context.getResources().getString(R.string.send_coupon) + "");
                break;
            case 11:
                // For type 11 the content is the coupon number placed inside the sentence; content
                // "3" yields "顾客有3张可用的优惠券".
                tvReturn.setText("顾客有" + item.getContent() + "张可用的优惠券");
                break;
            case 26:
                tvReturn.setText(context.getResources().getString(R.string.rob_consult_success) + "");
                break;
            // Types 26 and 27 show the same label.
            case 27:
                tvReturn.setText(context.getResources().getString(R.string.rob_consult_success) + "");
                break;
            case 28:
                tvReturn.setText(context.getResources().getString(R.string.rob_order_success) + "");
                break;
            // Types 100 and 101 share the image-text label.
            case 100:
            case 101:
                tvReturn.setText(context.getResources().getString(R.string.img_text) + "");
                break;
            default:
                tvReturn.setText(context.getResources().getString(R.string.other) + "");
        }
    }


    class CustomerChatViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView detail;
        TextView unreadCount;
    }

}
