/*
 * Decodes, shrinks and saves images as JPEG files. Decoding usually runs twice: a bounds-only pass
 * fills the Options with the source size, calculateInSampleSize turns that and a target size into
 * a sample factor, and a second pass decodes at that factor; the getSampleSizeBy helpers instead
 * pick a factor from the byte size. compressImage and saveScaledBitmap crop to an exact size with
 * createThumbnail and write through saveBitmapAsJpeg, which picks a quality from the bitmap's
 * memory size. compressToTempFile instead scales by matrix into the temporary picture directory,
 * with a quality chosen from the file size. Input and intermediate bitmaps are recycled along the
 * way, so a bitmap handed to saveScaledBitmap must not be used afterwards.
 */
package com.fennonix.lib.manager.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;

import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.model.vo.BitmapWidthHeigh;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor {

	/**
	 * Longest side allowed by compressToTempFile on a mobile network; MAX_LARGE_SIZE is used
	 * otherwise, and as the long side in getSampleSizeByPath.
	 */
	public static final int MAX_SMALL_SIZE = 540;
	public static final int MAX_LARGE_SIZE = 1280;
	private static final String JPEG_SUFFIX = ".jpg";
	/**
	 * Lowest JPEG quality saveBitmapAsJpeg will use, however large the bitmap.
	 */
	private static final int MIN_QUALITY = 30;
	private static final String TAG = ImageCompressor.class.getSimpleName();

	/**
	 * @param imagePath
	 *            图像的路径
	 * @param desWidth
	 *            最终图像宽度
	 * @param desHeight
	 *            最终图像高度
	 * @return {@link Bitmap} 根据sdcard上的图像的路径和指定的大小进行压缩
	 */
	public static Bitmap decodeFileSampled(String imagePath, int desWidth, int desHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;// 设置为true只是解析图片边沿，获取宽高
		// With inJustDecodeBounds set, this call returns null and only fills outWidth and
		// outHeight, which the sample calculation needs.
		BitmapFactory.decodeFile(imagePath, option);
		int sampleSize = calculateInSampleSize(option, desWidth, desHeight);
		option.inSampleSize = sampleSize;
		option.inJustDecodeBounds = false;// 设置为false，解析图片，得到bitmap对象
		return BitmapFactory.decodeFile(imagePath, option);
	}

	/**
	 * 压缩图片
	 * 
	 * @param sourcePath
	 *            　源文件地址
	 * @param replaceSource
	 *            　为true时覆盖源文件，否则在源文件同目录下生成压缩文件
	 * @return 压缩文件路径，失败时为null
	 */
	public static String compressImage(String sourcePath, final int imageMaxWidth, final int imageMaxHeigth,
                                       boolean replaceSource) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		File file = new File(sourcePath);
		// The sample factor comes from the file's byte length, not its dimensions: a 3 MB file
		// decodes at 1/6 per side.
		options.inSampleSize = ImageCompressor.getSampleSizeByFileSize(file);
		Bitmap sourceBitmap = BitmapFactory.decodeFile(sourcePath, options);

		// createThumbnail passes OPTIONS_RECYCLE_INPUT, so the source may already be recycled,
		// which the check below accounts for.
		Bitmap newSourceBitmap = ImageCompressor.createThumbnail(sourceBitmap, imageMaxWidth, imageMaxHeigth);
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}

		// 输出质量
		String filePath = null;
		if(replaceSource){
			// Overwrites the source path with JPEG data whatever its original format, since
			// saveBitmapAsJpeg deletes the old file first.
			filePath = ImageCompressor.saveBitmapAsJpeg(sourcePath, newSourceBitmap);
		}else{
			File f = new File(sourcePath);
			String parentPath = f.getParent();
	        // The new name is the current time in milliseconds, so two calls in the same
	        // millisecond in one folder write the same file, the later replacing the earlier.
	        String f1 = String.valueOf(System.currentTimeMillis()) + JPEG_SUFFIX;
			filePath = ImageCompressor.saveBitmapAsJpeg(parentPath + File.separator + f1, newSourceBitmap);
		}

		return filePath;
	}

	/**
	 * 按指定大小生成缩略图并保存到filePath，返回缩略图的宽高
	 */
	public static BitmapWidthHeigh saveScaledBitmap(String filePath, Bitmap bitmap, int imageMaxWidth, int imageMaxHeigth) {

		// The caller's bitmap is recycled here.
		Bitmap newSourceBitmap = ImageCompressor.createThumbnail(bitmap, imageMaxWidth, imageMaxHeigth);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		ImageCompressor.saveBitmapAsJpeg(filePath, newSourceBitmap);
		BitmapWidthHeigh photoResultVo = new BitmapWidthHeigh();
		// The returned size is the thumbnail's, which is exactly the requested width and height.
		photoResultVo.setPhotoHeigh(newSourceBitmap.getHeight());
		photoResultVo.setPhotoWidth(newSourceBitmap.getWidth());
		return photoResultVo;
	}

	/**
	 * 获取bitmap占用的字节数
	 */
	@SuppressLint("NewApi")
	public static int getBitmapByteSize(Bitmap data) {
		// getByteCount exists from API 12; earlier versions compute the same figure as bytes per
		// row times rows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getByteCount();
		} else {
			return data.getRowBytes() * data.getHeight();
		}
	}

	/**
	 * 文件输出
	 * 
	 * @param filename
	 * @param bitmap
	 * @return 保存成功时为文件路径，否则为null
	 */
	public static String saveBitmapAsJpeg(String filename, Bitmap bitmap) {
		String result = null;
		int low = MIN_QUALITY;
		int byteSize;
		if (TextUtils.isEmpty(filename) || bitmap == null) {
			return null;
		}
		File file = new File(filename);
		// Deleting first makes the existence check at the end reflect this write; otherwise a
		// failed write would still report an old file as saved.
		if (file.exists()) {
			file.delete();
		}
		byteSize = getBitmapByteSize(bitmap);
		int quality = 0;
		if (byteSize > MAX_BYTES_THRESHOLD) {
			// Quality scales with how far the decoded bitmap exceeds 50 KB, in float arithmetic: a
			// 160x100 ARGB_8888 bitmap is 64000 bytes, giving 51200 * 100 / 64000 = 80; a
			// 1080x1920 one gives about 0.6, which is raised to 30 below.
			quality = Math.round(MAX_BYTES_THRESHOLD * 100 / byteSize);
		} else {
			quality = 100;
		}
		// Clamps quality to the range 30 to 100.
		quality = quality > low ? quality : low;
		quality = quality < 100 ? quality : 100;
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutput);
			fileOutput.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException exx) {
					exx.printStackTrace();
				}
			}
		}
		File nfile = new File(filename);
		// Success is judged only by the file existing; null is returned otherwise.
		if (nfile.exists()) {
			result = filename;
		}
		return result;
	}

	/**
	 * Threshold on decoded bitmap memory, not on file size.
	 */
	private final static float MAX_BYTES_THRESHOLD = 50f * 1024f;
	/**
	 * Short side of the targets used by getSampleSizeByPath.
	 */
	private static final int MAX_MEDIUM_SIZE = 720;

	/**
	 * 获得秩序保存的bitmap
	 * @param sdpath
	 * @param desWidth
	 * @param desHeight
	 * @return
	 */
	public static Bitmap decodeSampledDescriptor(FileDescriptor sdpath, int desWidth, int desHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Same two-pass decode as decodeFileSampled, but from a file descriptor.
		BitmapFactory.decodeFileDescriptor(sdpath, null, options);
		options.inSampleSize = calculateInSampleSize(options, desWidth, desHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(sdpath, null, options);
	}

	/**
	 * 计算图片的压缩比率
	 * 
	 * @param options
	 *            参数
	 * @param reqWidth
	 *            目标的宽度
	 * @param reqHeight
	 *            目标的高度
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 图片原始高度
		final int height = options.outHeight;
		// 图片原始宽度
		final int width = options.outWidth;
		// 初始化压缩比例为1
		int inSampleSize = 1;

		// 当图片宽或高大于目标值时
		if (height > reqHeight || width > reqWidth) {
			// 计算目标值和图片尺寸的比例
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			// Example: 4000x3000 toward 1280x960 gives round(3.125) = 3 for both ratios, so 3.
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// 选用较小的比率作为inSampleSize的值，保证最终的尺寸大于目标值
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// 计算原图的总像素大小，计算目标值的总原始大小，当图片总像素大小大于目标总像素大小时，继续增大压缩比率
			final float totalPixels = width * height;
			// The target area is doubled, so a sample is accepted once the sampled image has at
			// most twice the requested pixel count.
			final float targetTotalPixels = reqWidth * reqHeight * 2;

			// Mainly matters for extreme aspect ratios: 8000x1000 toward 1000x1000 starts at the
			// smaller ratio 1, then 8,000,000 / 1 > 2,000,000 raises it to 2, where 8,000,000 / 4
			// is no longer greater.
			while (totalPixels / (inSampleSize * inSampleSize) > targetTotalPixels) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * @param options
	 * @param size
	 *            保持宽高比
	 * @return
	 */
	public static int[] computeTargetSize(BitmapFactory.Options options, int size) {
		int[] s = new int[] {0, 0};
		float outWidth = options.outWidth;
		float outHeight = options.outHeight;
		// The longer side is fitted to size and the other follows the aspect ratio: 4000x3000 with
		// size 1280 gives ratio 1.333 and 1280x960; a square takes the else branch and becomes
		// size by size. Images already within size keep their dimensions and are never enlarged.
		float ratio = outWidth / outHeight;
		if (outWidth > size || outHeight > size) {
			if (outWidth > outHeight) {
				s[0] = size;
				s[1] = (int) (size / ratio);
			} else {
				s[0] = (int) (size * ratio);
				s[1] = size;
			}
		} else {
			s[0] = (int) outWidth;
			s[1] = (int) outHeight;
		}
		return s;
	}

	/**
	 * 压缩图片到临时图片目录下
	 * @param sourcePath 原图路径
	 * @return 压缩后的文件路径，失败时为null
	 */
	public static String compressToTempFile(Context context, String sourcePath) {
		FileOutputStream outputStream = null;
		Bitmap wholeBitmap = null;
		Bitmap bitmap = null;
		String filePath = null;
		try {
			if (!TextUtils.isEmpty(sourcePath)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inSampleSize = 1;
				// Bounds-only decode: wholeBitmap is null here and only outWidth and outHeight in
				// options are filled.
				wholeBitmap = BitmapFactory.decodeFile(sourcePath, options);
				int[] tsize = null;

				// A mobile network caps the longer side at 540 pixels; any other network type
				// allows 1280.
				if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE) {
					tsize = computeTargetSize(options, MAX_SMALL_SIZE);
				} else {
					tsize = computeTargetSize(options, MAX_LARGE_SIZE);
				}

				int scaleSize = calculateInSampleSize(options, tsize[0], tsize[1]);
				options.inSampleSize = scaleSize;
				options.inJustDecodeBounds = false;
				wholeBitmap = BitmapFactory.decodeFile(sourcePath, options);

				// After the real decode, outWidth and outHeight describe the sampled bitmap, so
				// the matrix scales whatever size the decoder produced exactly to tsize; for
				// example, a 2000x1500 decode scales by 0.64 to 1280x960.
				float ww = options.outWidth;
				float wh = options.outHeight;
				float ww1 = tsize[0];
				float wh1 = tsize[1];
				float scaleWidth = ww1 / ww;
				float scaleHeight = wh1 / wh;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				if (wholeBitmap != null) { //based on matrix get the small size bitmap
					bitmap = Bitmap.createBitmap(wholeBitmap, 0, 0, (int) ww, (int) wh, matrix, false);
				}

				if (bitmap != null) { //save the small size bitmap
					int quality = 30;
					// The name is made unique by its millisecond timestamp and carries no
					// extension.
					String td = "temp_comp_" + String.valueOf(System.currentTimeMillis());
					String compressPath = AppConstants.PICTURE_TEMP_DIR;
					FileUtils.ensureDirectory(compressPath);
					File file = new File(compressPath, td);
					outputStream = new FileOutputStream(file, false);
					//控制图片的计算品质
					double size = FileUtils.getFileSizeKb(sourcePath);
					if (size < 64) {
						//处理小于64K的图片
						quality = 100;
					} else if (size < 512) {
						quality = 60;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
					filePath = file.getPath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both bitmaps are recycled even on failure; only the saved path leaves this method.
			if (wholeBitmap != null) {
				wholeBitmap.recycle();
				wholeBitmap = null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			// The stream is flushed and closed here, after compress has written to it.
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return filePath;
	}

	/**
	 * 直接裁剪那需要的大小
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap createThumbnail(Bitmap bitmap, int width, int height) {
		Bitmap newBitmap = null;
		// Requests within 96 by 96 add flag bit 1 to the options. Both branches pass
		// OPTIONS_RECYCLE_INPUT, so the input may be recycled, and the result is cropped around
		// the centre to exactly width by height.
		if (width <= 96 && height <= 96) {
			newBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT | 1);
		} else {
			newBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return newBitmap;
	}

	/*
	 * 获取inSampleSize
	 * */
	public static int getSampleSizeByStream(InputStream inputStream) {
		int sampleSize = 1;

		if (inputStream != null) {
			try {
				// available() is taken as the image size. Tiers: over 4 MB gives 8, over 2 MB 6,
				// over 1 MB 4, over 512 KB 2, else 1; so 1.5 MB gives 4.
				int imageSize = inputStream.available();
				if (imageSize > 4 * 1024 * 1024) {
					sampleSize = 8;
				} else if (imageSize > 2 * 1024 * 1024) {
					sampleSize = 6;
				} else if (imageSize > 1024 * 1024) {
					sampleSize = 4;
				} else if (imageSize > 512 * 1024) {
					sampleSize = 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sampleSize;
	}

	/*
	 * 获取inSampleSize
	 * */
	public static int getSampleSizeByFileSize(File file) {
		int sampleSize = 1;
		if (file != null) {
			try {
				// Same tiers as the stream version; a missing file has length 0 and gets 1.
				long imageSize = file.length();
				if (imageSize > 4 * 1024 * 1024) {
					sampleSize = 8;
				} else if (imageSize > 2 * 1024 * 1024) {
					sampleSize = 6;
				} else if (imageSize > 1 * 1024 * 1024) {
					sampleSize = 4;
				} else if (imageSize > 512 * 1024) {
					sampleSize = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sampleSize;
	}

	public static int getSampleSizeByPath(String path) {
		int inSampleSize = 1;
		if(path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Portrait images target 720x1280, and all others, squares included, target 1280x720.
			if (options.outHeight > options.outWidth) {
				inSampleSize = calculateInSampleSize(options, MAX_MEDIUM_SIZE, MAX_LARGE_SIZE);
			} else {
				inSampleSize = calculateInSampleSize(options, MAX_LARGE_SIZE, MAX_MEDIUM_SIZE);
			}
			// Any factor below 1 is raised to 1.
			if(inSampleSize <= 1){
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}
}
