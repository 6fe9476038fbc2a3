/*
 * Backs an image-picking grid whose first cell is a camera entry and whose other cells show local
 * thumbnails. Selection is tracked in two places: each ImageItem's status field (1 chosen, 0 not)
 * drives its check icon, and selectedItems collects the chosen items. Tapping a check icon updates
 * both, applies the limit and notifies the ChooserListener. In selectionMode 0 the check icons are
 * shown and tapping a picture opens a preview; any other mode hides them and reports picture taps
 * to the listener instead. Thumbnails load from file paths through the ImageLoader passed in, with
 * display options built once in the constructor.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for image chooser
 */
@SuppressLint("InflateParams")
public class ImageChooserAdapter extends BaseAdapter {

    // The context
    private Context context;
    // List of images
    private List<ImageItem> items;
    // Layout inflater from cache
    private LayoutInflater inflater;
    // Mode of the chooser
    private int selectionMode;
    // The limitation of the images which could be chosen
    private int selectionLimit = -1;
    // Selected items; stored for maintenance of the selection state
    private List<ImageItem> selectedItems;
    // Image loader
    private ImageLoader imageLoader;
    // Listener
    private ChooserListener listener;

    /**
     * The camera cell is inflated once in the constructor and returned for position 0 on every
     * call instead of being recycled.
     */
    private View cameraView;
    private ImageView cameraIcon;

    /**
     * Shared by all thumbnails: a placeholder drawable while loading, for an empty URI and on
     * failure; in-memory caching; RGB_565 bitmaps; and scaling to the target view size.
     */
    private DisplayImageOptions displayOptions;

    public ImageChooserAdapter(Context context, List<ImageItem> items, int selectionMode, ImageLoader imageLoader) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.selectionMode = selectionMode;
        this.selectedItems = new ArrayList<>();
        this.imageLoader = imageLoader;

        cameraView = inflater.inflate(R.layout.image_chooser_grid_view_take_photo_item, null);
        cameraIcon = (ImageView) cameraView.findViewById(R.id.icon_image_view);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public int getCount() {
        // The camera cell counts as position 0, so the count equals items.size() and the entry at
        // items index 0 is never drawn as a thumbnail.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ImageItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws the grid so that check icons appear or disappear to match the new mode.
     */
    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
        notifyDataSetChanged();
    }

    public int getSelectionMode() {
        return this.selectionMode;
    }

    public void setListener(ChooserListener listener) {
        this.listener = listener;
    }

    /**
     * The default of -1 is treated as a limit of one when a check icon is tapped; no redraw is
     * needed because the value is read at click time.
     */
    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The first cell is the camera entry
        if (position == 0) {
            // This holder only carries the icon for setting the click listener; it is not stored
            // on the view.
            ChooserViewHolder holder = new ChooserViewHolder();
            convertView = cameraView;
            holder.image = cameraIcon;

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPictureClicked(null, position);
                    }
                }
            });
            // A null tag marks the camera view, so if the grid later passes it back as convertView
            // for another position, the else branch inflates a new cell instead of casting the
            // tag.
            convertView.setTag(null);
        } else {
            ChooserViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ChooserViewHolder();
                convertView = inflater.inflate(R.layout.image_chooser_grid_view_item, null);

                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_image_view);
                holder.image = (ImageView) convertView.findViewById(R.id.image_view);

                convertView.setTag(holder);
            } else {
                holder = (ChooserViewHolder) convertView.getTag();
            }

            final ImageItem item = items.get(position);

            // According to selection mode to display the check box
            if (selectionMode == 0) {
                holder.checkIcon.setVisibility(View.VISIBLE);

                updateCheckIcon(item, holder.checkIcon);

                holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // status 1: chosen, status 0: not chosen
                        if (item.status == 1) {
                            item.status = 0;
                            // Remove the item from the array
                            ArrayList<ImageItem> chooseItems = findSelectedById(item.id);
                            if (null != chooseItems && chooseItems.size() > 0) {
                                selectedItems.removeAll(chooseItems);
                            }
                        } else if (item.status == 0) {
                            if (listener != null) {
                                // Example: the limit is left at -1 and one item is already chosen;
                                // 1 ≥ 1, so the tap is refused and onLimitReached fires. With a
                                // limit of 3 and two items chosen, 2 < 3 and the item is added.
                                int selectLimit = (selectionLimit == -1 ? 1 : selectionLimit);
                                if (selectedItems.size() >= selectLimit) {
                                    listener.onLimitReached();
                                } else {
                                    item.status = 1;
                                    selectedItems.add(item);
                                }
                            } else {
                                // Without a listener, the item is selected with no limit check.
                                item.status = 1;
                                selectedItems.add(item);
                            }
                        }
                        // Redraws only the tapped icon rather than notifying the whole adapter.
                        updateCheckIcon(item, (ImageView) view);

                        // Fires after every tap, including one that was refused at the limit.
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                });
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectionMode is read at click time, so a mode change takes effect before
                    // the row is bound again.
                    if (selectionMode == 0) {
                        // The preview receives a list holding only this item's url, together with
                        // the grid position.
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(item.url);
                        openPreview(position, urls);
                    } else {
                        if (listener != null) {
                            listener.onPictureClicked(item.url, position);
                        }
                    }
                }
            });

            // Load the image using universal image loader
            String imgUrl = ImageDownloader.Scheme.FILE.wrap(item.thumbnailPath);
            // The flag is ued to reduce the reloading of the pic for the holder
            if (holder.image.getTag() == null || !(holder.image.getTag().equals(imgUrl))) {
                imageLoader.displayImage(imgUrl, holder.image, displayOptions);
                holder.image.setTag(imgUrl);
            }
        }

        return convertView;
    }

    /**
     * Starts ImagePagerActivity with the url list under "image_urls" and the index under
     * "image_index".
     */
    protected void openPreview(int index, ArrayList<String> urls) {
        Intent i = new Intent(context, ImagePagerActivity.class);
        i.putExtra("image_urls", urls);
        i.putExtra("image_index", index);
        context.startActivity(i);
    }

    // Get the item from array by id, for removing
    private ArrayList<ImageItem> findSelectedById(String id) {
        // Linear scan over the current selection; the result is empty when nothing matches.
        ArrayList<ImageItem> findItems = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            ImageItem item = selectedItems.get(i);
            if (item.id.equals(id)) {
                findItems.add(item);
            }
        }
        return findItems;
    }

    // Update the check icon's state
    private void updateCheckIcon(ImageItem item, ImageView icon) {
        // Any status other than 1 shows the unchecked icon.
        if (item.status == 1) {
            icon.setImageResource(R.drawable.image_choose_checked);
        } else {
            icon.setImageResource(R.drawable.image_choose_unchecked);
        }
    }

    /**
     * Set the selected images
     *
     * @param items Selected items
     */
    public void setSelectedItems(List<ImageItem> items) {
        // A null or empty list leaves the current selection unchanged, so this method cannot clear
        // it. Otherwise the contents of the existing list are replaced; item status fields are not
        // touched, and check icons follow status, not this list.
        if (items != null && items.size() > 0) {
            this.selectedItems.clear();
            this.selectedItems.addAll(items);
        }
    }

    /**
     * Get the selected images
     *
     * @return Selected items
     */
    public List<ImageItem> getSelectedItems() {
        // Returns the adapter's own list, so changes made by the caller change the adapter's
        // selection.
        return this.selectedItems;
    }

    public void setSelectedImages(List<ImageItem> items) {
        setSelectedItems(items);
    }

    public List<ImageItem> getSelectedImages() {
        return getSelectedItems();
    }

    /**
     * Set the items included in the grid view
     *
     * @param items The new items added to the grid
     */
    public void setItems(List<ImageItem> items) {
        // Null or empty input is ignored, and the old items stay on screen.
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Holder used for caching
     */
    static class ChooserViewHolder {
        ImageView image;
        ImageView checkIcon;
    }

    /**
     * Callback used to notify the host
     */
    public interface ChooserListener {
        void onLimitReached();

        void onPictureClicked(String url, int position);

        void onSelectionChanged();
    }
}
