/*
 * Shows one product image sized to the screen: the fragment is built from a URL, rewrites it into
 * a thumbnail request matching the screen size, then loads it into an ImageView while a progress
 * spinner runs. The lifecycle order matters: onAttach stores the context, onCreate uses it to
 * build the sized URL, onCreateView finds the views, and onActivityCreated starts the load, which
 * needs both the URL and the views. A failed load becomes a short toast naming the kind of
 * failure.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.cyvemex.activity.R;

/**
 * 图片展示列表对应的单张图片
 *
 */
public class ProductImageFragment extends Fragment {
    /**
     * Holds the URL from the arguments until onCreate replaces it with the screen-sized thumbnail
     * URL.
     */
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Set in onAttach, so onCreate and the failure toast have a context even when getActivity()
     * returns null.
     */
    private Context context;

    /**
     * The URL goes into the arguments bundle under "url" rather than a field, so a fragment the
     * framework re-creates still finds it in onCreate.
     */
    public static ProductImageFragment newInstance(String imageUrl) {
        final ProductImageFragment f = new ProductImageFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url")
                : null;
        // Reads the context stored by onAttach, which the fragment lifecycle runs before onCreate.
        int screenWidth = AndroidUtils.getScreenWidth(context);
        int screenHeight = AndroidUtils.getScreenHeight(context);
        // The screen's width and height become the requested size, so the fetched image matches
        // the display's dimensions.
        imageUrl = ImageThumbnailUtils.buildThumbnailUrl(imageUrl, screenWidth, screenHeight, ImageThumbnailUtils.ThumbnailMode.WIDTH_INTERLACED);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment,
                container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner is shown when loading starts and hidden on both completion and failure, so
        // it is hidden whichever way the load ends.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                     Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                       FailReason failReason) {
                String message = null;
                // Maps the failure kind to a user-facing message; a kind not listed here leaves
                // message null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }

                // Falls back to the context kept from onAttach when the fragment is no longer
                // attached to its activity.
                Toast.makeText(
                        getActivity() == null ? context : getActivity(),
                        message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
