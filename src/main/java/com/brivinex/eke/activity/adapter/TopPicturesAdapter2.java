/*
 * Shows product pictures, each row with a main picture and a small icon that report their position
 * through OnPictureActionListener. Rows are reused through a PictureHolder stored as the view tag,
 * and both click handlers are replaced on every getView. A pack whose stock exists with an id
 * other than -1 shows its picture, resized to avatar_xl_width with the GOODS_THUMBNAIL options,
 * and reveals the icon. Any other pack shows a fixed drawable URI with the loader's default
 * options and keeps the icon hidden.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class TopPicturesAdapter2 extends BaseAdapter {

    private Context context;
    private List<ProductSkuListPack> packs;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private OnPictureActionListener listener;
    private int imageSize;

    public TopPicturesAdapter2(Context context, ImageLoader imageLoader, List<ProductSkuListPack> packs) {
        this.context = context;
        this.packs = packs;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_xl_width);
    }

    @Override public int getCount() {
        return packs != null ? packs.size() : 0;
    }

    public ProductSkuListPack getPack(int position) {
        return (packs != null && position >= 0 && position < packs.size()) ? packs.get(position) : null;
    }

    @Override public Object getItem(int position) {
        return getPack(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        PictureHolder viewHolder;
        // A recycled view without a tag is inflated anew rather than cast.
        if(convertView != null && convertView.getTag() != null) {
            viewHolder = (PictureHolder) convertView.getTag();
        } else {
            viewHolder = new PictureHolder();
            convertView = inflater.inflate(R.layout.item_top_pictures_recycler_view, parent, false);
            viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.picture_image_view);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon_image_view);
            convertView.setTag(viewHolder);
        }

        // The position belongs to this call, and the handler is set again on each reuse, so clicks
        // match the row's current item.
        viewHolder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.onPictureClicked(position);
                }
            }

        });

        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.onIconClicked(position);
                }
            }

        });

        // Hidden first so a recycled row that showed the icon is reset before the stock check.
        viewHolder.iconView.setVisibility(View.GONE);

        // Read without the checks getPack does, so a null list or a bad position throws here.
        ProductSkuListPack pack = packs.get(position);
        // A stock id of -1 is treated like missing stock, so the row shows the placeholder.
        if(pack.getStock() != null && pack.getStock().getId() != -1) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            String imageUrl = CommonUtils.toImageUrl(pack.getStock().getProductPicUrl(), imageSize);
            imageLoader.displayImage(imageUrl, viewHolder.pictureView, ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());
        } else if(viewHolder.pictureView != null) {
            imageLoader.displayImage("drawable://2130838340", viewHolder.pictureView);
        }
        return convertView;
    }

    public void setOnPictureActionListener(OnPictureActionListener l) {
        this.listener = l;
    }

    public interface OnPictureActionListener {

        void onPictureClicked(int position);

        void onIconClicked(int position);

    }

    class PictureHolder {

        private ImageView pictureView;
        private ImageView iconView;

    }

}
