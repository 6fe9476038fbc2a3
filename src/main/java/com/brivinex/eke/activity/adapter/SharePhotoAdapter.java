/*
 * Binds a list of shared photo posts to a RecyclerView. Each row shows the poster's avatar, name,
 * time and text above either one large picture or a grid of pictures. getItemViewType picks the
 * layout from the post's picture count, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder recomputes that type to call bindSingleImage or bindGridImages, both of which
 * first call bindUserInfo. Sizes derive from the screen width and spacing read once in the
 * constructor. Taps on the share icon and pictures reach the OnSharePhotoListener with the
 * position the row was bound at; avatar taps pass the poster's Sales object instead.
 */
package com.brivinex.eke.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.model.vo.DesignImageInfo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SharePhoto;
import com.brivinex.eke.activity.model.vo.SharePhotoVo;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

public class SharePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SharePhotoAdapter.class.getSimpleName();

    /**
     * View types: 1 for posts with zero or one picture, 2 for exactly two or four, and 3 for every
     * other count, which is shown in three columns.
     */
    private static final int TYPE_SINGLE_IMAGE = 1;
    private static final int TYPE_TWO_IMAGES = 2;
    private static final int TYPE_GRID_IMAGES = 3;

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private List<SharePhotoVo> photoList;
    /**
     * Pixel width of the display when the adapter was built; the single-image size and the grid
     * cell sizes are fractions of it, so a later change in width is not reflected.
     */
    private int screenWidth;
    private int avatarSize;
    private Drawable likeIcon;
    private Drawable likedIcon;
    /**
     * Pixel spacing used as the grid's left padding and added once for each extra grid row when
     * the height is computed.
     */
    private int spacing;

    private OnSharePhotoListener listener;

    public SharePhotoAdapter(Activity context, ImageLoader imageLoader, List<SharePhotoVo> photoList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.photoList = photoList;
        avatarSize = CommonUtils.dimenPixels(this.context, R.dimen.avatar_m_width);
        likeIcon = this.context.getResources().getDrawable(R.drawable.ic_good);
        likedIcon = this.context.getResources().getDrawable(R.drawable.ic_good_selected);
        spacing = CommonUtils.dimenPixels(this.context, R.dimen.medium_large_space_size);
    }

    @Override
    public int getItemViewType(int position) {
        SharePhotoVo photo = photoList.get(position);
        List<DesignImageInfo> imageList = photo.getSharePhoto().getPicArrayList();
        if (imageList == null || imageList.size() == 0) {
            return TYPE_SINGLE_IMAGE;
        } else {
            int imageCount = imageList.size();
            if (imageCount == 2 || imageCount == 4) {
                return TYPE_TWO_IMAGES;
            } else if (imageCount == 1) {
                return TYPE_SINGLE_IMAGE;
            }
        }
        return TYPE_GRID_IMAGES;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 share one grid layout, and their column count is set at bind time. Any
        // other viewType leaves the holder null.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
        case TYPE_SINGLE_IMAGE:
            view = inflater.inflate(R.layout.item_show_design, parent, false);
            viewHolder = new SingleImageViewHolder(view);
            break;
        case TYPE_TWO_IMAGES:
        case TYPE_GRID_IMAGES:
            view = inflater.inflate(R.layout.two_item_show_design, parent, false);
            viewHolder = new GridViewHolder(view);
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2 binds with two columns and type 3 with three.
        int viewType = getItemViewType(position);
        switch (viewType) {
        case TYPE_SINGLE_IMAGE:
            bindSingleImage(holder, position);
            break;
        case TYPE_TWO_IMAGES:
            bindGridImages(holder, position, 2);
            break;
        case TYPE_GRID_IMAGES:
            bindGridImages(holder, position, 3);
            break;
        }
    }

    /**
     * 绑定单张图片
     * @param holder
     * @param position
     */
    private void bindSingleImage(RecyclerView.ViewHolder holder, final int position) {
        SingleImageViewHolder viewHolder = (SingleImageViewHolder) holder;
        SharePhotoVo photo = photoList.get(position);
        List<DesignImageInfo> imageList = photo.getSharePhoto().getPicArrayList();
        bindUserInfo(viewHolder, photo, position);
        final String url;
        if (imageList == null || imageList.size() == 0) {
            // A post without a picture list stores its image as a JSON object in photoUrl. If that
            // parses to null, the row keeps its user info, the image and click listener are cleared,
            // and the size is left as the recycled holder had it.
            DesignImageInfo designImage = JSONObject.parseObject(photo.getSharePhoto().getPhotoUrl(), DesignImageInfo.class);
            if (designImage == null) {
                imageLoader.cancelDisplayTask(viewHolder.imageView);
                viewHolder.imageView.setTag(null);
                viewHolder.imageView.setImageBitmap(null);
                viewHolder.imageView.setOnClickListener(null);
                return;
            }
            url = designImage.getUrl();
        } else {
            url = imageList.get(0).getUrl();
        }

        // The single picture is a square 60% of the screen width: on a 1080-pixel screen it is 648
        // by 648, and the thumbnail URL requests that exact size.
        int itemWidth = (int) (0.6 * screenWidth);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
        lp.height = itemWidth;
        lp.width = itemWidth;

        viewHolder.imageView.setLayoutParams(lp);

        if (url != null) {
            String thumbUrl = ImageThumbnailUtils.buildThumbnailUrl(url, itemWidth, itemWidth, ImageThumbnailUtils.ThumbnailMode.SIZE_FIXED);
            // The tag remembers the thumbnail URL last requested for this recycled ImageView. If
            // it matches, the load is skipped, so the visible bitmap is not cleared and fetched
            // again. A null url skips both the load and the tag update.
            if (viewHolder.imageView.getTag() == null || !viewHolder.imageView.getTag().equals(thumbUrl)) {
                viewHolder.imageView.setTag(thumbUrl);
                viewHolder.imageView.setImageBitmap(null);
                imageLoader.displayImage(thumbUrl, viewHolder.imageView, ImageDisplayOptionEnum.DESIGN_BIG.getImageOption());
            }
        }

        // The listener captures the position at bind time and reports the post, not a particular
        // picture.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(position);
                }
            }
        });
    }

    /**
     * 绑定用户信息
     * @param viewHolder
     * @param photo
     * @param position
     */
    private void bindUserInfo(final SharePhotoViewHolder viewHolder, SharePhotoVo photo, final int position) {
        SharePhoto sharePhoto = photo.getSharePhoto();
        Sales sales = photo.getSales();

        // The Sales object is kept as the avatar's tag so the click handler can pass it to
        // onAvatarClick without a position lookup.
        viewHolder.avatarView.setTag(sales);
        // The avatar URL is passed through toJpgThumbnailUrl with the avatar pixel size before
        // loading.
        final String avatarUrl = CommonUtils.toJpgThumbnailUrl(sales.getAvatar(), avatarSize);
        // Clearing the bitmap first stops a recycled row from showing the previous poster's avatar
        // while the new one loads.
        viewHolder.avatarView.setImageBitmap(null);
        imageLoader.displayImage(avatarUrl, viewHolder.avatarView, ImageDisplayOptionEnum.AVATAR_M.getImageOption());
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(v.getTag());
                }
            }
        });
        viewHolder.nameView.setText(sales.getName());
        String time = DateUtils.formatTime(photo.getSharePhoto().getGmtCreate(), "2", 0);
        viewHolder.timeView.setText(time);
        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(position);
                }
            }
        });
        String content = sharePhoto.getContent();
        // Visibility is set in both branches because holders are reused: a row that hid the text
        // for an empty post must show it again for the next post.
        if (TextUtils.isEmpty(content)) {
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(content);
        }
    }

    /**
     * 按照一定的格式绑定多张图片
     * @param holder
     * @param position
     * @param columnCount
     */
    private void bindGridImages(RecyclerView.ViewHolder holder, final int position, int columnCount) {
        final GridViewHolder viewHolder = (GridViewHolder) holder;
        // The column count is set on every bind because one GridViewHolder can be recycled between
        // type 2 and type 3 rows.
        viewHolder.gridView.setNumColumns(columnCount);
        SharePhotoVo photo = photoList.get(position);
        List<DesignImageInfo> imageList = photo.getSharePhoto().getPicArrayList();
        bindUserInfo(viewHolder, photo, position);
        // A new DesignImageAdapter is made on each bind. imageList is non-null here, since null or
        // empty lists are routed to the single-image type.
        DesignImageAdapter adapter = new DesignImageAdapter(context, imageLoader, imageList, screenWidth);

        int rows;
        int gridHeight;
        int imageSize;
        int paddingRight;

        // Grid height is rows times imageSize, where imageSize is a row height with spacing folded
        // in. On a 1080-pixel screen with 30-pixel spacing, 2 pictures give one row of 360, and 4
        // give two rows of 390 for a height of 780. Likewise, 5 give two rows of 360 + 30 for 780,
        // and 9 give three rows of 360 + 60 for 1260.
        int imageCount = imageList.size();
        if (imageCount == 2 || imageCount == 4) {
            // For two or four pictures the right padding takes a third of the screen, so the two
            // columns share what remains after the left spacing.
            paddingRight = screenWidth / 3;
            rows = imageCount / 2;
            if (imageCount == 4) {
                imageSize = spacing + paddingRight;
            } else {
                imageSize = paddingRight;
            }
        } else {
            imageSize = screenWidth / 3;
            rows = imageCount / 3;
            paddingRight = spacing;
            if (imageCount % 3 != 0) {
                rows += 1;
            }

            if (rows - 1 > 0) {
                imageSize += spacing * (rows - 1);
            }
        }
        gridHeight = rows * imageSize;

        // Only the height is changed; the grid keeps the width its layout gives it.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.gridView.getLayoutParams();
        lp.height = gridHeight;
        viewHolder.gridView.setPadding(spacing, 0, paddingRight, 0);
        viewHolder.gridView.setAdapter(adapter);
        // Any tap in the grid reports the post position; the index of the tapped picture is not
        // passed on.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (listener != null) {
                    listener.onPhotoClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return photoList == null ? 0 : photoList.size();
    }

    public void setListener(OnSharePhotoListener listener) {
        this.listener = listener;
    }

    public interface OnSharePhotoListener {

        void onShareClick(int position);

        void onAvatarClick(Object tag);

        void onPhotoClick(int position);
    }

    /**
     * Sub-views shared by both row layouts; each layout must contain these ids, since bindUserInfo
     * uses every one of them.
     */
    private static class SharePhotoViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView avatarView;
        protected TextView nameView;
        protected TextView timeView;
        protected ImageView shareView;
        protected TextView contentView;

        public SharePhotoViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_circle_image_view);
            nameView = (TextView) itemView.findViewById(R.id.name_text_view);
            timeView = (TextView) itemView.findViewById(R.id.time_text_view);
            shareView = (ImageView) itemView.findViewById(R.id.share_image_view);
            contentView = (TextView) itemView.findViewById(R.id.content_text_view);
        }
    }

    private static class SingleImageViewHolder extends SharePhotoViewHolder {

        protected ImageView imageView;

        public SingleImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.show_design_image_view);
        }
    }

    private static class GridViewHolder extends SharePhotoViewHolder {

        protected GridView gridView;

        public GridViewHolder(View itemView) {
            super(itemView);
            gridView = (GridView) itemView.findViewById(R.id.two_item_grid_view);
        }
    }
}
