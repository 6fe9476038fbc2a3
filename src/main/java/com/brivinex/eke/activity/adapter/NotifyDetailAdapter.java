/*
 * Turns a list of NotifyDetail records into list rows, choosing one of five row builders from each
 * record's numeric type in getView. Each builder inflates its own layout, gathers the sub-views
 * into a view holder, and writes the title, date and content from the record. Clickable sub-views
 * carry the record as their tag. Three shared click listeners read that tag back, find its index
 * in the same list, and pass both to the OnNotifyDetailActionListener set through setListener. The
 * list given to the constructor is held by reference, so the caller's later changes to it are what
 * getCount, getView and the listeners see.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

public class NotifyDetailAdapter extends BaseAdapter {

    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_IMAGE = 1;

    /**
     * The caller's list, held as given; getCount treats null as empty, while getView and the click
     * listeners index into it directly.
     */
    private List<NotifyDetail> details;

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Shared ImageLoader instance from getInstance(), used only by the image and banner rows.
     */
    private ImageLoader imageLoader;

    /**
     * Receiver of row taps; it may stay null, in which case every click listener below does
     * nothing.
     */
    private OnNotifyDetailActionListener listener;

    public NotifyDetailAdapter(Context context, List<NotifyDetail> details) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.details = details;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view draws nothing instead of calling getView.
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position falls through to the boxed 0 below instead of
        // returning a record.
        if (details != null && position >= 0 && position < details.size()) {
            return details.get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (details.get(position).getType()) {
        case 9999:
            view = buildBannerView(position, parent);
            break;
        case 38:
        case 26:
            view = buildImageView(position, parent);
            break;
        case 5:
        case 6:
        case 60:
        case 61:
        case 62:
            view = buildActionView(position, parent);
            break;
        case 58:
            view = buildAssignOrderView(position, parent);
            break;
        default:
            view = buildDefaultView(position, parent);
            break;
        }
        return view;
    }

    /**
     * 默认通知
     */
    private View buildDefaultView(int position, ViewGroup parent) {
        // The holder is local and never attached to the row; it only gathers the sub-views for the
        // assignments below. contentLayout, headerView and footerView are looked up but left as
        // the layout defines them.
        final DefaultViewHolder viewHolder = new DefaultViewHolder();
        View view = inflater.inflate(R.layout.item_template_default, parent, false);
        viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title_text_view);
        viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_image_view);
        viewHolder.dateView = (TextView) view.findViewById(R.id.date_text_view);
        viewHolder.headerView = (TextView) view.findViewById(R.id.header_text_view);
        viewHolder.bodyView = (TextView) view.findViewById(R.id.body_text_view);
        viewHolder.footerView = (TextView) view.findViewById(R.id.footer_text_view);
        viewHolder.detailView = (TextView) view.findViewById(R.id.detail_text_view);

        NotifyDetail detail = details.get(position);
        // The title depends on both the type code and the extra payload, not on the type alone.
        String title = NotifyDetailFactory.getNotifyTitle(detail.getType(), detail.getExtra());
        String date = DateUtils.formatDate(detail.getCreateTime());

        viewHolder.titleView.setText(title);
        // The delete icon carries the record itself as its tag; deleteClickListener reads it back
        // to find the list index.
        viewHolder.deleteImage.setTag(detail);
        viewHolder.deleteImage.setOnClickListener(deleteClickListener);
        viewHolder.dateView.setText(date);
        viewHolder.bodyView.setText(detail.getContent());

        // The detail link is shown and wired only when getIsShowDetail() is not exactly 1, so a
        // null value also shows it. When the value is 1, the link keeps the visibility the layout
        // gives it.
        if (!(detail.getIsShowDetail() != null && detail.getIsShowDetail() == 1)) {
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.detailView.setTag(detail);
            viewHolder.detailView.setOnClickListener(itemClickListener);
        }
        return view;
    }

    /**
     * 图片通知
     */
    private View buildImageView(int position, ViewGroup parent) {
        final ImageViewHolder viewHolder = new ImageViewHolder();
        // Same steps as the default row, except that the body is an ImageView filled from the
        // record's JSON bizInfo, and any text content goes to the footer.
        View view = inflater.inflate(R.layout.item_template_default_image, parent, false);
        viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title_text_view);
        viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_image_view);
        viewHolder.dateView = (TextView) view.findViewById(R.id.date_text_view);
        viewHolder.headerView = (TextView) view.findViewById(R.id.header_text_view);
        viewHolder.bodyImage = (ImageView) view.findViewById(R.id.body_image_view);
        viewHolder.footerView = (TextView) view.findViewById(R.id.footer_text_view);
        viewHolder.detailView = (TextView) view.findViewById(R.id.detail_text_view);

        NotifyDetail detail = details.get(position);
        String title = NotifyDetailFactory.getNotifyTitle(detail.getType(), detail.getExtra());
        String date = DateUtils.formatDate(detail.getCreateTime());

        viewHolder.titleView.setText(title);
        viewHolder.deleteImage.setTag(detail);
        viewHolder.deleteImage.setOnClickListener(deleteClickListener);
        viewHolder.dateView.setText(date);
        // Type 26 nests the picture: bizInfo must hold an integer type of 7 and a content string
        // that is itself JSON carrying PicUrl. For example
        // {"type":7,"content":"{\"PicUrl\":\"u\"}"} loads u, while a type of 3 or a missing
        // content key leaves the image unset.
        if (detail.getType() == 26) {
            JSONObject jsonObject = JSONObject.parseObject(detail.getBizInfo());
            if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("type")) {
                Integer t = jsonObject.getInteger("type");
                if (t != null && t == 7) {
                    if (jsonObject.containsKey("content")) {
                        jsonObject = JSONObject.parseObject(jsonObject.getString("content"));
                        if (jsonObject != null) {
                            // Set the body image
                            String url = jsonObject.getString("PicUrl");
                            imageLoader.displayImage(url, viewHolder.bodyImage);
                        }
                    }
                }
            }
        } else if (detail.getType() == 38) {
            // Type 38 keeps PicUrl at the top level of bizInfo, but the image is requested only
            // when a Title key is also present.
            JSONObject jsonObject = JSONObject.parseObject(detail.getBizInfo());
            if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("Title")) {
                String url = jsonObject.getString("PicUrl");
                imageLoader.displayImage(url, viewHolder.bodyImage);
            }
        } else {
            viewHolder.bodyImage.setVisibility(View.GONE);
        }

        // Empty or null content leaves the footer at its layout visibility. Otherwise the text
        // goes to the footer, because the body slot holds the image.
        if (!TextUtils.isEmpty(detail.getContent())) {
            viewHolder.footerView.setText(detail.getContent());
            viewHolder.footerView.setVisibility(View.VISIBLE);
        }

        // Same isShowDetail rule as the default row.
        if (!(detail.getIsShowDetail() != null && detail.getIsShowDetail() == 1)) {
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.detailView.setTag(detail);
            viewHolder.detailView.setOnClickListener(itemClickListener);
        }

        return view;
    }

    /**
     * 带有操作按钮的通知.
     */
    private View buildActionView(int position, ViewGroup parent) {
        // Unlike the other text rows, this row always wires the detail link, whatever
        // getIsShowDetail() holds, and it adds an action button that forwards to onActionClick.
        View view = inflater.inflate(R.layout.item_template_default_action, parent, false);
        ActionViewHolder viewHolder = new ActionViewHolder();
        viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title_text_view);
        viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_image_view);
        viewHolder.dateView = (TextView) view.findViewById(R.id.date_text_view);
        viewHolder.headerView = (TextView) view.findViewById(R.id.header_text_view);
        viewHolder.bodyView = (TextView) view.findViewById(R.id.body_text_view);
        viewHolder.footerView = (TextView) view.findViewById(R.id.footer_text_view);
        viewHolder.detailView = (TextView) view.findViewById(R.id.detail_text_view);
        viewHolder.actionView = (TextView) view.findViewById(R.id.action_text_view);

        NotifyDetail detail = details.get(position);
        String title = NotifyDetailFactory.getNotifyTitle(detail.getType(), detail.getExtra());
        String date = DateUtils.formatDate(detail.getCreateTime());

        viewHolder.titleView.setText(title);
        viewHolder.deleteImage.setTag(detail);
        viewHolder.deleteImage.setOnClickListener(deleteClickListener);
        viewHolder.dateView.setText(date);
        viewHolder.bodyView.setText(detail.getContent());
        viewHolder.detailView.setTag(detail);
        viewHolder.detailView.setOnClickListener(itemClickListener);
        // The button label is chosen by type, and status 100 selects the completed wording. Type
        // 60 reads confirmed or confirm now, 61 order taken or take order now, 62 consultation
        // taken or take consultation now, and 5 always reads contact customer. Type 6 matches no
        // branch, so its button text stays empty but it still gets the tag and click listener.
        String actionText = "";
        if (detail.getType() == 5) {
            actionText = "联系客户";
        } else if (detail.getType() == 60) {
            if (detail.getStatus() == 100) {
                actionText = "已确认";
            } else {
                actionText = "立即确认";
            }
        } else if (detail.getType() == 61) {
            if (detail.getStatus() == 100) {
                actionText = "已抢单";
            } else {
                actionText = "立即抢单";
            }
        } else if (detail.getType() == 62) {
            if (detail.getStatus() == 100) {
                actionText = "已抢咨询";
            } else {
                actionText = "立即抢咨询";
            }
        }
        viewHolder.actionView.setText(actionText);
        viewHolder.actionView.setTag(detail);
        viewHolder.actionView.setOnClickListener(actionClickListener);
        return view;
    }

    /**
     * 广告条
     */
    private View buildBannerView(int position, ViewGroup parent) {
        // The row is freshly inflated, so bodyImage starts with no tag and the check below passes
        // on every build; the tag then records the URL loaded into it.
        BannerViewHolder viewHolder = new BannerViewHolder();
        View view = inflater.inflate(R.layout.item_template_banner, parent, false);
        viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        viewHolder.bodyImage = (ImageView) view.findViewById(R.id.body_image_view);

        // Set the image view
        NotifyDetail detail = details.get(position);
        // For banners, the record's content field holds the image URL rather than text, and it is
        // shown with the rounded-image display options.
        if (viewHolder.bodyImage.getTag() == null || !viewHolder.bodyImage.getTag().equals(detail.getContent())) {
            viewHolder.bodyImage.setTag(detail.getContent());
            imageLoader.displayImage(detail.getContent(), viewHolder.bodyImage, ImageDisplayOptionEnum.ROUNDED_IMAGE.getImageOption());
        }

        return view;
    }

    /**
     * 分单通知
     */
    private View buildAssignOrderView(int position, ViewGroup parent) {
        // A compact row with no title or detail link. The whole row view carries the record and
        // sends taps to itemClickListener, while the delete icon keeps its own listener.
        AssignOrderViewHolder viewHolder = new AssignOrderViewHolder();
        View view = inflater.inflate(R.layout.item_template_assign_order, parent, false);
        viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_image_view);
        viewHolder.dateView = (TextView) view.findViewById(R.id.date_text_view);
        viewHolder.bodyView = (TextView) view.findViewById(R.id.body_text_view);

        NotifyDetail detail = details.get(position);
        String date = DateUtils.formatDate(detail.getCreateTime());

        viewHolder.deleteImage.setTag(detail);
        viewHolder.deleteImage.setOnClickListener(deleteClickListener);
        viewHolder.bodyView.setText(detail.getContent());
        viewHolder.dateView.setText(date);
        view.setTag(detail);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    /**
     * Shared by the detail links and the assign-order row. indexOf matches by equals and returns
     * the first match, or -1 if the record is no longer in the list, so the reported position can
     * be -1 or point at an equal earlier record.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotifyDetail detail = (NotifyDetail) v.getTag();
            int position = details.indexOf(detail);
            if (detail != null && listener != null) {
                listener.onDetailClick(position, detail);
            }
        }
    };

    /**
     * Same lookup as itemClickListener, but it is attached only to the action buttons and calls
     * onActionClick.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotifyDetail detail = (NotifyDetail) v.getTag();
            int position = details.indexOf(detail);
            if (detail != null && listener != null) {
                listener.onActionClick(position, detail);
            }
        }
    };

    /**
     * Same lookup again, for the delete icons on every row type except the banner; the adapter
     * itself never removes the record.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotifyDetail detail = (NotifyDetail) v.getTag();
            int position = details.indexOf(detail);
            if (detail != null && listener != null) {
                listener.onDeleteClick(position, detail);
            }
        }
    };

    public OnNotifyDetailActionListener getListener() {
        return listener;
    }

    public void setListener(OnNotifyDetailActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row taps. The position comes from indexOf on the adapter's list, so it can be
     * -1 once the record has been removed, and detail is never null because each listener checks
     * it first.
     */
    public interface OnNotifyDetailActionListener {

        /**
         * 点击响应事件
         * @param position
         * @param detail
         */
        void onDetailClick(int position, NotifyDetail detail);

        /**
         * 通知对应的操作点击响应事件
         * @param position
         * @param detail
         */
        void onActionClick(int position, NotifyDetail detail);

        /**
         * 通知删除点击响应事件
         * @param position
         * @param detail
         */
        void onDeleteClick(int position, NotifyDetail detail);
    }

    /**
     * The holders here are plain groups of sub-view references, filled once per build and then
     * dropped; none is stored as a row tag.
     */
    public static class AssignOrderViewHolder {
        private ImageView deleteImage;
        private TextView dateView;
        private TextView bodyView;
    }

    public class BannerViewHolder {

        private LinearLayout contentLayout;
        private ImageView bodyImage;
    }

    /**
     * Default notify view holder.
     */
    public class DefaultViewHolder {

        private LinearLayout contentLayout;
        private TextView titleView;
        private ImageView deleteImage;
        private TextView dateView;
        private TextView headerView;
        private TextView bodyView;
        private TextView footerView;
        private TextView detailView;
    }

    /**
     * 带图片类型的通知
     */
    public static class ImageViewHolder {
        private LinearLayout contentLayout;
        private TextView titleView;
        private ImageView deleteImage;
        private TextView dateView;
        private TextView headerView;
        private ImageView bodyImage;
        private TextView footerView;
        private TextView detailView;
    }

    /**
     * 带操作按钮的通知view holder
     */
    public class ActionViewHolder {
        private LinearLayout contentLayout;
        private TextView titleView;
        private ImageView deleteImage;
        private TextView dateView;
        private TextView headerView;
        private TextView bodyView;
        private TextView footerView;
        private TextView detailView;
        private TextView actionView;
    }
}
