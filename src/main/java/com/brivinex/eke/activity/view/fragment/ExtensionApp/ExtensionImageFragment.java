/*
 * One pager page showing a single download QR image. newInstance stores the URL and position as
 * arguments. onCreate reads them and rewrites the URL into a screen-sized thumbnail, and
 * onCreateView finds the views. onActivityCreated sets the title and starts loading, showing a
 * progress bar that is hidden again on completion or failure.
 */
package com.brivinex.eke.activity.view.fragment.ExtensionApp;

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
import android.widget.TextView;
import android.widget.Toast;

import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.cyvemex.activity.R;

public class ExtensionImageFragment extends Fragment {
    private ImageView imageView;
    private ProgressBar loadingProgress;
    /**
     * Set in onAttach, which the framework calls before onCreate, so onCreate can use it to read
     * the screen size.
     */
    private Context context;
    private String imageUrl;
    private TextView titleText;
    private int position;

    /**
     * Arguments are kept across fragment re-creation, unlike plain fields, so the URL and position
     * travel in the Bundle.
     */
    public static ExtensionImageFragment newInstance(String imageUrl, int position) {
        final ExtensionImageFragment f = new ExtensionImageFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the URL is null and the position is 0.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        position = getArguments() != null ? getArguments().getInt("position") : 0;

        int screenWidth = AndroidUtils.getScreenWidth(context);
        int screenHeight = AndroidUtils.getScreenHeight(context);
        // The request is sized to the screen's width and height, using the WIDTH_INTERLACED mode.
        imageUrl = ImageThumbnailUtils.buildThumbnailUrl(imageUrl, screenWidth, screenHeight, ImageThumbnailUtils.ThumbnailMode.WIDTH_INTERLACED);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.extension_image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        loadingProgress = (ProgressBar) v.findViewById(R.id.loading);
        titleText = (TextView) v.findViewById(R.id.download_app_title);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Position 0 gets the Android title; every other position gets the iOS title.
        if (position == 0) {
            titleText.setText("Android下载码");
        } else {
            titleText.setText("IOS下载码");
        }
        // Loading starts only after onCreateView has found the views, because the listener uses
        // loadingProgress and imageView.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingProgress.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure types not listed below leave the message null.
                String message = null;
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
                    default:
                        break;
                }

                // Falls back to the attached context when getActivity returns null, as happens
                // once the fragment is detached while the image is still loading.
                Toast.makeText(getActivity() == null ? context : getActivity(), message, Toast.LENGTH_SHORT).show();
                loadingProgress.setVisibility(View.GONE);
            }


            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The progress bar is hidden on success here, just as on failure above.
                loadingProgress.setVisibility(View.GONE);
            }

        });

    }


}
