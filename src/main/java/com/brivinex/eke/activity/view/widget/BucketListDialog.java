/*
 * Shows image folders as a bottom-anchored list dialog and reports which one the user picks.
 * setBuckets turns the map into a list, marks the bucket under key "0" as checked, and hands that
 * same list to the inner adapter, which draws each row with a cover thumbnail, name and image
 * count. A row click notifies the registered listener, then moves the checked flag to the clicked
 * bucket and dismisses. setBuckets has to run before the list can be clicked, because the click
 * handler reads the buckets field.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ImageBucket;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 相册集列表弹出框
 * 
 * 
 */
public class BucketListDialog extends Dialog {

  private Context context;
  private ListView listView;
  private View contentView;
  private LayoutInflater inflater;
  /**
   * Row the adapter highlights; only setSelectedIndex changes it, a click does not.
   */
  private int selectedIndex = 0;
  /**
   * Same list instance the adapter reads, so status changes made on click are seen by the adapter
   * too.
   */
  private List<ImageBucket> buckets;
  private BucketSelectedListener listener;
  private BucketAdapter adapter;

  public BucketListDialog(Context context) {
    // The content view is inflated here rather than in onCreate, so setBuckets can fill the list
    // before the dialog is first shown.
    super(context, R.style.my_popup_dialog);
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    contentView = inflater.inflate(R.layout.custom_popup_list_view_dialog, null);
    listView = (ListView) contentView.findViewById(R.id.content_list_view);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The listener runs before the flags change, so inside the callback the previously checked
        // bucket still has status 1.
        if (listener != null) {
          listener.onBucketSelected(buckets.get(position), position);
        }
        // Clears only the first checked bucket found; setBuckets leaves at most one checked, so
        // one stays checked after the click.
        for (ImageBucket bucket : buckets) {
          if (bucket.status == 1) {
            bucket.status = 0;
            break;
          }
        }
        buckets.get(position).status = 1;
        dismiss();
      }
    });
  }

  protected BucketListDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(contentView);
    Window win = this.getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    // Full screen width and 70% of its height: on a 1920-pixel-tall display the window is
    // (int)(1920 * 0.7) = 1344 pixels. With BOTTOM gravity, y is an offset up from the bottom
    // edge.
    DisplayMetrics dmMetrics = context.getResources().getDisplayMetrics();
    lp.x = 0;
    lp.y = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    lp.width = dmMetrics.widthPixels;
    lp.height = (int) (dmMetrics.heightPixels * 0.7);
    lp.gravity = Gravity.BOTTOM;
    win.setAttributes(lp);
    setCanceledOnTouchOutside(true);
  }

  /**
   * Read by the adapter each time a row is drawn; rows already on screen keep their old background
   * until the list redraws.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public void setBuckets(LinkedHashMap<String, ImageBucket> map) {
    // A null or empty map leaves the previous list and adapter in place.
    if (map != null && map.size() > 0) {
      List<ImageBucket> buckets = new ArrayList<ImageBucket>();
      // LinkedHashMap keeps insertion order, so list positions, and the positions passed to the
      // listener, follow the map's order.
      Iterator<String> it = map.keySet().iterator();
      while (it.hasNext()) {
        String dirName = it.next();
        ImageBucket bucket = map.get(dirName);
        if (dirName.equals("0")) {
          bucket.status = 1;
        } else {
          bucket.status = 0;
        }
        buckets.add(bucket);
      }
      this.buckets = buckets;
      adapter = new BucketAdapter(context, buckets, ImageLoader.getInstance());
      listView.setAdapter(adapter);
    }

  }

  public void setOnBucketSelectedListener(BucketSelectedListener listener) {
    this.listener = listener;
  }

  class BucketAdapter extends BaseAdapter {

    private Context context;
    private List<ImageBucket> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public BucketAdapter(Context context, List<ImageBucket> items, ImageLoader imageLoader) {
      this.context = context;
      this.items = items;
      this.imageLoader = imageLoader;
      // Memory cache off, disk cache on, two bytes per pixel with RGB_565; one placeholder covers
      // loading, a missing URI and failure.
      displayOptions =
          new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
              .showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheInMemory(false).cacheOnDisc(true)
              .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    @Override
    public int getCount() {
      return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      // Returns the position, not the bucket.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // A row is inflated and its child views cached in a ViewHolder tag only when the list offers
      // no recycled view.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView =
            LayoutInflater.from(context).inflate(R.layout.custom_popup_list_view_dialog_item, null);
        holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image_view);
        holder.nameText = (TextView) convertView.findViewById(R.id.name_text_view);
        holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image_view);
        holder.countText = (TextView) convertView.findViewById(R.id.count_text_view);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      ImageBucket bucket = items.get(position);
      if (selectedIndex == position) {
        convertView.setBackgroundColor(context.getResources().getColor(R.color.color_g));
      } else {
        convertView.setBackgroundColor(Color.TRANSPARENT);
      }
      holder.nameText.setText(bucket.bucketName);

      // A zero count hides the label rather than showing zero.
      if (bucket.count == 0) {
        holder.countText.setVisibility(View.GONE);
      } else {
        holder.countText.setVisibility(View.VISIBLE);
        holder.countText.setText(String.format(Locale.getDefault(), "%d张", bucket.count));
      }
      // The first image's url is the cover; if it is empty and a second image exists, that one is
      // used. The url is wrapped in the file scheme, so it is loaded as a local path.
      if (bucket.imageList != null && bucket.imageList.size() > 0) {
        String imgUrl = bucket.imageList.get(0).url;
        if (TextUtils.isEmpty(imgUrl) && bucket.imageList.size() > 1) {
          imgUrl = bucket.imageList.get(1).url;
        }
        imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(imgUrl), holder.coverImage,
            displayOptions);
      }
      return convertView;
    }

    class ViewHolder {

      ImageView coverImage;
      TextView nameText;
      ImageView checkImage;
      TextView countText;
    }
  }

  /**
   * Called from the row click with the chosen bucket and its list position.
   */
  public interface BucketSelectedListener {

    void onBucketSelected(ImageBucket bucket, int position);
  }
}
