/*
 * Shows one image full screen inside ImagePagerActivity, with pinch zoom and tap to close.
 * newInstance stores the original URL, and onCreate turns it into a thumbnail URL sized to the
 * screen, using the activity saved in onAttach. onCreateView wraps the ImageView in a
 * PhotoViewAttacher, and onActivityCreated loads the image with Universal Image Loader using the
 * host's display options. The progress bar is shown while loading, and a Toast reports a failure.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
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
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.cyvemex.activity.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	/**
	 * Starts as the original URL from the arguments and is replaced in onCreate by the
	 * screen-sized thumbnail URL that is actually loaded.
	 */
	private String imageUrl;
	private ImageView imageView;
	private PhotoViewAttacher photoAttacher;
	private ProgressBar loadingBar;
	/**
	 * Stays null when the host is not an ImagePagerActivity; onActivityCreated reads the display
	 * options from it, so the host must be one.
	 */
	private ImagePagerActivity pagerActivity;
	/**
	 * Kept from onAttach for use in onCreate and as a fallback whenever getActivity() returns
	 * null.
	 */
	private Activity activity;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			this.pagerActivity = (ImagePagerActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString("url") : null; // 原图Url地址

		// The screen size sets the thumbnail request; a 1080x1920 screen, for example, asks for a
		// 1080x1920 fill-interlaced image.
		int width = AndroidUtils.getScreenWidth(activity);
		int height = AndroidUtils.getScreenHeight(activity);

        imageUrl = ImageThumbnailUtils.buildThumbnailUrl(imageUrl, width, height, ImageThumbnailUtils.ThumbnailMode.SIZE_FILL_INTERLACED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		// The attacher takes over touch and scaling of the ImageView, which is how pinch zoom and
		// taps work.
		photoAttacher = new PhotoViewAttacher(imageView);
		photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			// Any tap on the photo closes the host activity.
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				(getActivity() == null ? activity : getActivity()).finish();
			}

			// not an override: the served PhotoView 1.2.4 OnPhotoTapListener has no onOutsidePhotoTap
			public void onOutsidePhotoTap() {
			}
		});
		loadingBar = (ProgressBar) v.findViewById(R.id.loading);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading listener shows the progress bar on start and hides it again on both failure
		// and completion.
		DisplayImageOptions options = pagerActivity.getDisplayImageOptions();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Failure types not listed below leave the message empty, so an empty toast is
				// shown.
				String message = "";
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
				Toast.makeText(getActivity() == null ? activity : getActivity(), message, Toast.LENGTH_SHORT).show();

				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmap) {
				loadingBar.setVisibility(View.GONE);
				// The attacher is told the drawable changed so it recomputes its scaling for the
				// loaded bitmap.
				photoAttacher.update();
			}
		});
	}
}
