/*
 * Shows a list of image URLs in a pager, with one full-screen ImageView per page. instantiateItem
 * hands off to createPageView. That method turns each URL into a thumbnail URL sized to the
 * screen, loads it through the shared image loader and attaches the view to the container.
 * destroyItem later removes that same view. Page clicks go, with their position, to an optional
 * listener that can be set at any time.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.common.utils.AndroidUtils;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageUrls;
    private OnImageClickListener listener;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls= imageUrls;
    }

    @Override
    public int getCount() {
        // imageUrls must be non-null; the page count follows its size directly.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    public View createPageView(ViewGroup container, final int position) {
    	// The thumbnail is requested at the device's screen width and height in the
    	// width-interlaced mode.
    	String imageUrl = ImageThumbnailUtils.buildThumbnailUrl(
        		imageUrls.get(position), 
        		AndroidUtils.getScreenWidth(context),
        		AndroidUtils.getScreenHeight(context), ImageThumbnailUtils.ThumbnailMode.WIDTH_INTERLACED);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The listener field is read at click time, so a listener set after the page was built
        // still gets the click; with none set, the click is ignored.
        imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onImageClick(position);
				}
			}
        	
        });

        ImageLoader.getInstance().displayImage(
                imageUrl,
                imageView, 
                ImageDisplayOptionEnum.DESIGN_BIG.getImageOption());

        // PagerAdapter expects instantiateItem to attach the page itself. The returned view is
        // also the key that isViewFromObject compares and that destroyItem removes.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    public void setListener(OnImageClickListener listener) {
		this.listener = listener;
	}

    /**
     * Alias of setListener; both write the same field.
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        setListener(listener);
    }



	public interface OnImageClickListener {
    	void onImageClick(int position);
    }

}
