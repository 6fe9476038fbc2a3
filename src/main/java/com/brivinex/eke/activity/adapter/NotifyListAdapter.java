/*
 * Renders a notification list with four card layouts picked from each NotifyDetail's numeric type:
 * action cards, image cards, a banner and a default text card. getItemViewType maps the type to
 * one of four view-type codes, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder looks up the same code again to fill it. Each clickable view carries its
 * NotifyDetail as a tag. Three shared click listeners read that tag, find its position in the
 * details list and pass both to the single NotifyItemListener. The list is kept by reference, so
 * its contents must not change between a call to getItemViewType and the bind that follows without
 * notifying the adapter.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

/**
 * 消息列表adapter
 */
public class NotifyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    protected final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;

    /**
     * The codes are only compared with each other. onCreateViewHolder returns null for any other
     * value, so getItemViewType must return only one of these four.
     */
    private static final short VIEW_TYPE_DEFAULT = 2;
    private static final short VIEW_TYPE_IMAGE = 3;
    private static final short VIEW_TYPE_ACTION = 4;
    private static final short VIEW_TYPE_BANNER = 5;

    private List<NotifyDetail> details;
    private NotifyItemListener listener;

    /**
     * One instance is shared by every row. The position is found with indexOf on the tagged
     * detail, so a detail that is no longer in the list is reported as -1, and equal details
     * resolve to the first match.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NotifyDetail detail = (NotifyDetail)view.getTag();
            int position = details.indexOf(detail);
            if(detail != null && listener != null){
                listener.onDetailClick(position, detail);
            }
        }
    };

    /**
     * Follows the same tag and indexOf pattern as detailClickListener, but is wired only to the
     * action label of action cards.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NotifyDetail detail = (NotifyDetail)view.getTag();
            int position = details.indexOf(detail);
            if(detail != null && listener != null){
                listener.onActionClick(position, detail);
            }
        }
    };

    /**
     * Follows the same tag and indexOf pattern, and is wired to the delete icon on default, action
     * and image cards.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NotifyDetail detail = (NotifyDetail)view.getTag();
            int position = details.indexOf(detail);
            if(detail != null && listener != null){
                listener.onDeleteClick(position, detail);
            }
        }
    };



    public NotifyListAdapter(Context context, List<NotifyDetail> details) {
        this.context = context;
        this.details = details;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Shows stub drawables while loading, for an empty URI and on failure. It clears the view
        // before each load, keeps results in memory, decodes at a power-of-two downscale, and uses
        // RGB_565 at two bytes per pixel.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type not listed below.
        RecyclerView.ViewHolder holder = null;
        if(viewType == VIEW_TYPE_DEFAULT){
            View v = inflater.inflate(R.layout.item_template_default, viewGroup, false);
            holder = new DefaultViewHolder(v);
        }else if(viewType == VIEW_TYPE_IMAGE){
            View v = inflater.inflate(R.layout.item_template_default_image, viewGroup, false);
            holder = new ImageViewHolder(v);
        }else if(viewType == VIEW_TYPE_ACTION){
            View v = inflater.inflate(R.layout.item_template_default_action, viewGroup, false);
            holder = new ActionViewHolder(v);
        }else if(viewType == VIEW_TYPE_BANNER){
            View v = inflater.inflate(R.layout.item_template_banner, viewGroup, false);
            holder = new BannerViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the position, so the cast below matches the holder
        // that onCreateViewHolder built for this code.
        int viewType = getItemViewType(position);
        if(viewType == VIEW_TYPE_DEFAULT){
            DefaultViewHolder holder = (DefaultViewHolder)viewHolder;
            NotifyDetail notifyDetail = details.get(position);
            // The title is derived from both the type and the extra field, not from the stored
            // content.
            String title = NotifyDetailFactory.getNotifyTitle(notifyDetail.getType(), notifyDetail.getExtra());
            String date = DateUtils.formatDateTime(notifyDetail.getCreateTime());
            holder.titleText.setText(title);
            // Tags are reset on every bind so that the shared listeners see the item currently
            // shown by a recycled view.
            holder.deleteImage.setTag(notifyDetail);
            holder.deleteImage.setOnClickListener(deleteClickListener);
            holder.dateText.setText(date);
            holder.bodyText.setText(notifyDetail.getContent());
            holder.detailText.setTag(notifyDetail);
            holder.detailText.setOnClickListener(detailClickListener);
            //isShowDetail不为1时显示去详情
            if(notifyDetail.getIsShowDetail() == null || notifyDetail.getIsShowDetail().intValue() != 1) {
                holder.detailText.setVisibility(View.VISIBLE);
            }
        }else if(viewType == VIEW_TYPE_ACTION){
            ActionViewHolder holder = (ActionViewHolder)viewHolder;
            NotifyDetail notifyDetail = details.get(position);
            String title = NotifyDetailFactory.getNotifyTitle(notifyDetail.getType(), notifyDetail.getExtra());
            String date = DateUtils.formatDateTime(notifyDetail.getCreateTime());
            holder.titleText.setText(title);
            holder.deleteImage.setTag(notifyDetail);
            holder.deleteImage.setOnClickListener(deleteClickListener);
            holder.dateText.setText(date);
            holder.bodyText.setText(notifyDetail.getContent());
            holder.detailText.setTag(notifyDetail);
            holder.detailText.setOnClickListener(detailClickListener);
            // Type 5 always gets the same label. Types 60, 61 and 62 show a "done" label when
            // status is 100 and a prompt label otherwise; for example, type 61 with status 100
            // shows the first of its two texts. getItemViewType sends only these four types here,
            // so the empty default is never shown.
            String action = "";
            if(notifyDetail.getType() == 5){
                action = "联系客户";
            }else if(notifyDetail.getType() == 60 ){
                action = notifyDetail.getStatus()== 100 ? "已确认" : "立即确认";
            }else if(notifyDetail.getType() == 61 ){//抢单
                action = notifyDetail.getStatus() == 100 ? "已抢单" : "立即抢单";
            }else if(notifyDetail.getType() == 62 ){//抢咨询
                action = notifyDetail.getStatus() == 100 ? "已抢咨询" : "立即抢咨询";
            }
            holder.actionText.setText(action);
            holder.actionText.setTag(notifyDetail);
            holder.actionText.setOnClickListener(actionClickListener);
        }else if(viewType == VIEW_TYPE_IMAGE){
            ImageViewHolder holder = (ImageViewHolder)viewHolder;
            NotifyDetail notifyDetail = details.get(position);
            String title = NotifyDetailFactory.getNotifyTitle(notifyDetail.getType(), notifyDetail.getExtra());
            String date = DateUtils.formatDateTime(notifyDetail.getCreateTime());
            holder.titleText.setText(title);
            holder.deleteImage.setTag(notifyDetail);
            holder.deleteImage.setOnClickListener(deleteClickListener);
            holder.dateText.setText(date);

            // Only types 26 and 38 reach this branch, so the final else never runs from here;
            // bodyImage is cleared first and stays empty unless one of these two paths loads a
            // new image.
            imageLoader.cancelDisplayTask(holder.bodyImage);
            // The pending load is cancelled before clearing, so a slow download for the item this
            // view showed before cannot land on it after recycling.
            holder.bodyImage.setImageDrawable(null);
            if (notifyDetail.getType() == 26) {
                // For type 26 the picture URL sits two levels deep: bizInfo must carry "type" 7
                // and a "content" string that is itself JSON holding "PicUrl". Any other shape
                // leaves the image empty.
                JSONObject bizInfoJson = JSONObject.parseObject(notifyDetail.getBizInfo());
                // parseObject gives null for a missing bizInfo, and that case leaves the image
                // empty. The inner content string is parsed a second time because it is JSON
                // nested inside a string.
                if(bizInfoJson != null && !bizInfoJson.isEmpty() && bizInfoJson.containsKey("type")){
                    Integer type = bizInfoJson.getInteger("type");
                    if(type != null && type.intValue() == 7 && bizInfoJson.containsKey("content")){
                        JSONObject contentJson = JSONObject.parseObject(bizInfoJson.getString("content"));
                        if(contentJson != null ){
                            String url = contentJson.getString("PicUrl");
                            imageLoader.displayImage(url, holder.bodyImage);
                        }
                    }
                }
            }else if(notifyDetail.getType() == 38){
                // Type 38 needs a top-level "Title" key before anything loads, but the URL is read
                // from "PicUrl" beside it, as in {"Title":…, "PicUrl":…}.
                JSONObject bizInfoJson = JSONObject.parseObject(notifyDetail.getBizInfo());
                if(bizInfoJson != null && !bizInfoJson.isEmpty() && bizInfoJson.containsKey("Title")){
                    String url = bizInfoJson.getString("PicUrl");
                    imageLoader.displayImage(url, holder.bodyImage);
                }
            }else{
                holder.bodyImage.setVisibility(View.GONE);
            }

            // The footer is shown only for items with content and hidden otherwise.
            if(!TextUtils.isEmpty(notifyDetail.getContent())){
                holder.footerText.setText(notifyDetail.getContent());
                holder.footerText.setVisibility(View.VISIBLE);
            }else{
                holder.footerText.setVisibility(View.GONE);
            }

            // The image card's "detail" link uses the same tag and listener as the default card.
            holder.detailText.setTag(notifyDetail);
            holder.detailText.setOnClickListener(detailClickListener);
            // Same rule as the default card: the link is made visible unless isShowDetail is
            // exactly 1.
            if(notifyDetail.getIsShowDetail() == null || notifyDetail.getIsShowDetail().intValue() != 1) {
                holder.detailText.setVisibility(View.VISIBLE);
            }
        }else if(viewType == VIEW_TYPE_BANNER){
            BannerViewHolder holder = (BannerViewHolder) viewHolder;
            NotifyDetail notifyDetail = details.get(position);
            // The image view's tag remembers the URL it last loaded. Rebinding the same banner
            // does nothing, while a new URL or a freshly inflated view (null tag) starts a load
            // with the rounded-image options.
            if(holder.bodyImage.getTag() == null || !holder.bodyImage.getTag().equals(notifyDetail.getContent())){
                holder.bodyImage.setTag(notifyDetail.getContent());
                imageLoader.displayImage(notifyDetail.getContent(), holder.bodyImage, ImageDisplayOptionEnum.ROUNDED_IMAGE.getImageOption());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The switch reads the numeric type directly: 5, 60, 61 and 62 give action cards, 9999
        // gives the banner, 26 and 38 give image cards, and every other value gives the default
        // card.
        NotifyDetail d = details.get(position);
        switch (d.getType()) {
            case 5:
            case 60:
            case 61:
            case 62:
                viewType = VIEW_TYPE_ACTION;
                break;
            case 9999:
                viewType = VIEW_TYPE_BANNER;
                break;
            case 26:
            case 38:
                viewType = VIEW_TYPE_IMAGE;
                break;
            default:
                viewType = VIEW_TYPE_DEFAULT;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null or empty list gives a count of 0.
        if (null != details && details.size() != 0) {
            count = details.size();
        }
        return count;
    }

    /**
     * This setter and the two below all write the same field, so whichever is called last wins.
     */
    public void setListener(NotifyItemListener listener) {
        this.listener = listener;
    }

    public void setItemListener(NotifyItemListener listener) {
        this.listener = listener;
    }

    public void setNotifyItemListener(NotifyItemListener listener) {
        this.listener = listener;
    }

    /**
     * Holds child views of the default text layout, looked up by id once per inflated row.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private TextView titleText;
        private ImageView deleteImage;
        private TextView dateText;
        private TextView headerText;
        private TextView bodyText;
        private TextView footerText;
        private TextView detailText;

        public DefaultViewHolder(View v){
            super(v);
            contentLayout = (LinearLayout)v.findViewById(R.id.content_layout);
            titleText = (TextView)v.findViewById(R.id.title_text_view);
            deleteImage = (ImageView)v.findViewById(R.id.delete_image_view);
            dateText = (TextView)v.findViewById(R.id.date_text_view);
            headerText = (TextView)v.findViewById(R.id.header_text_view);
            bodyText = (TextView)v.findViewById(R.id.body_text_view);
            footerText = (TextView)v.findViewById(R.id.footer_text_view);
            detailText = (TextView)v.findViewById(R.id.detail_text_view);
        }
    }

    /**
     * Like the default holder, plus actionText for the type-dependent action label.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private TextView titleText;
        private ImageView deleteImage;
        private TextView dateText;
        private TextView headerText;
        private TextView bodyText;
        private TextView footerText;
        private TextView detailText;
        private TextView actionText;

        public ActionViewHolder(View v){
            super(v);
            contentLayout = (LinearLayout)v.findViewById(R.id.content_layout);
            titleText = (TextView)v.findViewById(R.id.title_text_view);
            deleteImage = (ImageView)v.findViewById(R.id.delete_image_view);
            dateText = (TextView)v.findViewById(R.id.date_text_view);
            headerText = (TextView)v.findViewById(R.id.header_text_view);
            bodyText = (TextView)v.findViewById(R.id.body_text_view);
            footerText = (TextView)v.findViewById(R.id.footer_text_view);
            detailText = (TextView)v.findViewById(R.id.detail_text_view);
            actionText = (TextView)v.findViewById(R.id.action_text_view);
        }
    }

    /**
     * Replaces the body text with bodyImage, which onBindViewHolder clears and reloads on every
     * bind.
     */
    public static class ImageViewHolder extends  RecyclerView.ViewHolder{
        private LinearLayout contentLayout;
        private TextView titleText;
        private ImageView deleteImage;
        private TextView dateText;
        private TextView headerText;
        private ImageView bodyImage;
        private TextView footerText;
        private TextView detailText;

        public ImageViewHolder(View v){
            super(v);
            contentLayout = (LinearLayout)v.findViewById(R.id.content_layout);
            titleText = (TextView)v.findViewById(R.id.title_text_view);
            deleteImage = (ImageView)v.findViewById(R.id.delete_image_view);
            dateText = (TextView)v.findViewById(R.id.date_text_view);
            headerText = (TextView)v.findViewById(R.id.header_text_view);
            bodyImage = (ImageView)v.findViewById(R.id.body_image_view);
            footerText = (TextView)v.findViewById(R.id.footer_text_view);
            detailText = (TextView)v.findViewById(R.id.detail_text_view);

        }
    }

    /**
     * Holds only the banner image; the image view's tag stores the last loaded URL.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private ImageView bodyImage;

        public BannerViewHolder(View v){
            super(v);
            contentLayout = (LinearLayout)v.findViewById(R.id.content_layout);
            bodyImage = (ImageView)v.findViewById(R.id.body_image_view);
        }
    }

    /**
     * Positions are the results of indexOf on the details list and can be -1 when the tapped
     * detail is no longer in it.
     */
    public interface NotifyItemListener{
        void onDetailClick(int position, NotifyDetail detail);

        void onActionClick(int position, NotifyDetail detail);

        void onDeleteClick(int position, NotifyDetail detail);
    }
}
