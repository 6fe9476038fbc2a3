/*
 * Chooses camera preview and picture sizes: each finder sorts the supported-size list in place
 * with SizeComparator, then takes the first entry within its width bounds whose aspect ratio is
 * within 0.03 of the target, or else the first sorted entry.
 */
package com.brivinex.eke.activity.common.util;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParamUtil {
	private static CameraParamUtil instance = null;
	private SizeComparator sizeComparator =  new SizeComparator();
	
	private CameraParamUtil() {
	}

	public static CameraParamUtil getInstance() {
		if (instance == null) {
			instance = new CameraParamUtil();
			return instance;
		} else {
			return instance;
		}
	}

	private static final String TAG = "CamParaUtil";
	
	/**
	 * The sort puts the widest size first, so the result is the widest fitting size. For example,
	 * 640x480, 1920x1080 and 1280x720 with target 1920x1080 and floor 1000 yield 1920x1080. An
	 * empty list throws at get(0).
	 */
	public Size findPreviewSize(List<Size> sizes, int previewWidth, int previewHeight, int reqPreviewWidth) {
		// sort Sizes according to their width value
		Collections.sort(sizes, sizeComparator);

		// select the sizes that has width >= reqPreviewWidth
		int i = 0;
		for (Size size : sizes) {
			if (size.width >= reqPreviewWidth && isAspectRatioMatch(size, previewWidth, previewHeight)) {
				break;
			}
			i++;
		}
		if (i == sizes.size()) {
			i = 0;// case for cannot find
		}
		return sizes.get(i);
	}
	
	public Size findPictureSize(List<Size> sizes, int previewWidth, int previewHeight, int reqPictureWidth) {
		// sort Sizes according to their width value
		Collections.sort(sizes, sizeComparator);

		// select the sizes that has width >= reqPictureWidth and width <= previewWidth
		int i = 0;
		for (Size size : sizes) {
			// With previewWidth 1280, a 1920-wide size is skipped even when its ratio fits.
			if (size.width >= reqPictureWidth && size.width <= previewWidth && isAspectRatioMatch(size, previewWidth, previewHeight)) {
				break;
			}
			i++;
		}
		if (i == sizes.size()) {
			i = 0;// case for cannot find
		}
		return sizes.get(i);
	}
	
	public boolean isAspectRatioMatch(Size size, int width, int height) {
		// For example, 1280x720 against 1920x1080 differs by 0 and matches, while 800x480 (about
		// 1.667) differs by about 0.11 and fails.
		return (Math.abs((float) size.width / size.height - (float) width / height) <= 0.03);
	}

	public void logPreviewSizes(Camera.Parameters params) {
		List<Size> sizes = params.getSupportedPreviewSizes();
		for (int i = 0; i < sizes.size(); i++) {
			Size size = sizes.get(i);
		}
	}

	public void logPictureSizes(Camera.Parameters params) {
		List<Size> sizes = params.getSupportedPictureSizes();
		for (int i = 0; i < sizes.size(); i++) {
			Size size = sizes.get(i);
		}
	}

	public void logFocusModes(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		for (String mode : modes) {
		}
	}

	public class SizeComparator implements Comparator {

		@Override
		public int compare(Object sz1, Object sz2) {
			return compareSizes((Size) sz1, (Size) sz2);
		}

		public int compareSizes(Size sz1, Size sz2) {
			// Yields -1 when sz1 is wider, or just as wide and taller, so sorting gives descending
			// width, then descending height.
			int ret = -1;
			if (sz1.width == sz2.width) {
				if (sz1.height == sz2.height)
					ret = 0;
				else if (sz1.height <= sz2.height)
					ret = 1;
			} else if (sz1.width <= sz2.width)
				ret = 1;
			return ret;
		}
	};
}
