/*
 * Manages one shared Camera that takes a photo, draws an overlay bitmap over it and saves the
 * result. Callers get the instance from getInstance, then open a camera, preferring the front one
 * and falling back to the back one. startPreview then gets a surface holder and size, which set
 * the picture and preview sizes and start the preview. takePicture stores the overlay and callback
 * and captures; pictureCallback decodes, rotates and composites the JPEG, saves it and reports the
 * path. release frees the camera and, through reset, clears the shared instance so the next
 * getInstance builds a new manager.
 */
package com.brivinex.eke.activity.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.brivinex.eke.activity.common.util.CameraParamUtil;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ExifUtils;
import com.fennonix.lib.manager.common.utils.FileUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;

import java.util.List;

 public final class CameraManager {

    private static final String logTag = "CameraActivity";
    private Camera camera;
    private Camera.Parameters cameraParams;
    private static CameraManager instance;
    /**
     * Set by configureParameters and by a preview restart, cleared when the preview stops;
     * takePicture only captures while it is true.
     */
    private boolean previewing = false;
    
    private int offsetX = 0;
    private int offsetY = 0;
    
    private PhotoCallback photoCallback = null;
    private Bitmap overlayBitmap = null;
    
    /**
     * -1 means no camera was chosen; switchCamera then does nothing.
     */
    private int cameraId = -1;

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}
    };
    
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			Bitmap bmp = null;
			// The preview stops whenever data arrives, before it is known whether the data
			// decodes.
			if (null != data) {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				CameraManager.this.camera.stopPreview();
				CameraManager.this.previewing = false;
			}
			
			if (null != bmp) {
				Bitmap bitmap = null;
				// Front-camera images are rotated back by an angle chosen by comparing the device
				// model string with two fixed model names, one of which reads the angle from the
				// JPEG's EXIF data; rear images are rotated by 90.
				if (isFrontCamera()) {
					String model = AndroidUtils.getModel();
					if ("M040".endsWith(model)) {
						bitmap = ImageThumbnailUtils.rotateBitmap(bmp, -ExifUtils.readPictureDegree(data), 0);
					} else if ("Nexus 6".endsWith(model)) {
						bitmap = ImageThumbnailUtils.rotateBitmap(bmp, -270, 0);
					} else {
						bitmap = ImageThumbnailUtils.rotateBitmap(bmp, -90, 0);
					}
				} else {
					bitmap = ImageThumbnailUtils.rotateBitmap(bmp, 90, -1);
				}
				
				// The output takes the overlay's size, so overlayBitmap must be non-null. The
				// rotated photo is drawn at the origin, cropped or left black where the sizes
				// differ, and the overlay is drawn over it.
				Bitmap outBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(outBitmap);
				
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.drawBitmap(overlayBitmap, 0, 0, null);
				
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				
				String pathName = FileUtils.saveBitmap(outBitmap);
				// The three bitmaps made here are recycled after saving; the caller's
				// overlayBitmap is left as is.
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
				
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				
				if (!outBitmap.isRecycled()) {
					outBitmap.recycle();
				}
				
				if (photoCallback != null) {
					photoCallback.onPhotoSaved(pathName);
				}
			} else {
				// With no data or an undecodable JPEG the preview restarts and no callback fires.
				CameraManager.this.camera.startPreview();
				CameraManager.this.previewing = true;
				return;
			}
         }
     };
     
    private CameraManager() {

	}

	/**
	 * Returns the index of the first front-facing camera, or -1 when there is none.
	 */
	private int findFrontCameraId() {
		int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        	  cameraId = i;
              break;
          }
        }
        
        return cameraId;
	}
	
	/**
	 * Same search as findFrontCameraId, for the first back-facing camera.
	 */
	private int findBackCameraId() {
		int cameraId = -1;
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        	  cameraId = i;
              break;
          }
        }
        
        return cameraId;
	}
	
    /**
     * Synchronized so that concurrent first calls create one instance; reset sets the field back
     * to null.
     */
    public static synchronized CameraManager getInstance() {
		if (null == instance) {
			instance = new CameraManager();
		}
		
		return instance;
	}
    
    public boolean isPreviewing() {
    	boolean previewing = false;
    	if (null != camera) {
    		if (this.previewing) {
    			previewing = true;
    		}
    	}

		return previewing;
	}

    /**
     * If neither facing is found, openCamera returns at once and callback is never called.
     */
    public void open(CameraOpenCallback callback) {
    	int cameraId = -1;
    	cameraId = findFrontCameraId();
		if (cameraId == -1) {
			cameraId = findBackCameraId();
		}
		
		openCamera(callback, cameraId);
    }
    
	/**
	 * onOpened runs only after Camera.open succeeds; on any exception camera stays null and the
	 * callback is skipped. cameraId is stored before opening, so it holds the requested id even
	 * when opening fails.
	 */
	private void openCamera(CameraOpenCallback callback, int cameraId) {
		if (cameraId == -1) {
			return;
		}

		try {
			this.cameraId = cameraId;
			camera = Camera.open(cameraId);
			callback.onOpened();
		} catch (Exception e) {
			camera = null;
			e.printStackTrace();
		}
	}
	
    public void switchCamera(CameraOpenCallback callback) {
    	if (cameraId == -1) {
			return;
		}
    	
    	// With back id 0 and front id 1: from 0 the front camera 1 opens, and from 1 the back
    	// camera 0 opens. Nothing changes if the other camera is missing.
    	int newCameraId = 0;
    	int backCameraId = findBackCameraId();
    	if (backCameraId == cameraId) {
    		newCameraId = findFrontCameraId();
    		if (newCameraId != -1) {
    			release();
    			// release calls reset, which clears the shared instance; restoring it keeps
    			// getInstance returning this manager.
    			instance = this;
    			openCamera(callback, newCameraId);
    		}
    	} else if (backCameraId != -1) {
    		newCameraId = backCameraId;
    		release();
    		instance = this;
    		openCamera(callback, newCameraId);
    	}
    }

    /**
     * The first call sets the holder and parameters, which also start the preview. A later call
     * while previewing stops it and sets the parameters again, which restart it.
     */
    public void startPreview(SurfaceHolder holder, int width, int height) {
    	if (camera == null) {
    		return;
    	}
    	
    	if (previewing) {
    		camera.stopPreview();
    		configureParameters(width, height);
    	} else {
	    	try {
	    		camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				// If the holder cannot be attached the camera is released here, and
				// configureParameters then does nothing because camera is null.
				camera.release();
				camera = null;
				e.printStackTrace();
			}
	    	
			configureParameters(width, height);
    	}
    }
    
    public void release() {
    	try {
    		if (camera != null) {
    			camera.setPreviewCallback(null);
    			camera.stopPreview();
    			previewing = false;
    			camera.release();
    			camera = null;
    		}
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    	
    	// reset runs even when there was no camera, clearing the photo callback and the shared
    	// instance.
    	reset();
    }
    
    public void takePicture(Bitmap overlayBitmap, int offsetX, int offsetY, PhotoCallback callback) {
    	this.offsetX = offsetX;
    	this.offsetY = offsetY;
    	photoCallback = callback;
    	this.overlayBitmap = overlayBitmap;
    	// When not previewing, the overlay and callback are stored but nothing is captured and the
    	// callback never fires.
    	if (previewing && camera != null) {
    		camera.takePicture(shutterCallback, null, pictureCallback);
    	}
    }

    public Point getPictureSize() {
    	Point size = null;
    	// Returns null until configureParameters has run; the size itself is read fresh from the
    	// camera.
    	if (null != cameraParams) {
			Camera.Size s = camera.getParameters().getPictureSize();
			size = new Point(s.width, s.height);
		} 

		return size;
	}
    
    public int getSavedWidth(Context context) {
    	int width;
    	// Before parameters exist, this returns the width saved by an earlier call; once they
    	// exist, a positive picture width is stored and returned.
    	if (null == cameraParams) {
    		width = PreferenceUtils.getInt(context.getApplicationContext(), "camera_screen_width");
		} else {
			width = cameraParams.getPictureSize().width;
			if (width > 0) {
				PreferenceUtils.putInt(context.getApplicationContext(), "camera_screen_width", width);
			}
		}
    	
    	return width;
    }

    public int getSavedHeight(Context context) {
    	int height;
    	// Same as getSavedWidth, for the picture height under its own key.
    	if (null == cameraParams) {
    		height = PreferenceUtils.getInt(context.getApplicationContext(), "camera_screen_height");
		} else {
			height = cameraParams.getPictureSize().height;
			if (height > 0) {
				PreferenceUtils.putInt(context.getApplicationContext(), "camera_screen_height", height);
			}
		}
    	
    	return height;
    }
    
    private void configureParameters(int width, int height) {
    	// Swaps so that width is the shorter side, e.g. 1920 x 1080 becomes width 1080, height
    	// 1920; the size finders below then get the longer side first.
    	if (width >= height) {
    		int tempWidth = width;
    		width = height;
    		height = tempWidth;
    	}
		   		
		if (null != camera) {
			// Display orientation depends on a model-name match, as in pictureCallback.
			if (AndroidUtils.getModel().contains("Nexus 6")) {
				camera.setDisplayOrientation(270);
			} else {
				camera.setDisplayOrientation(90);
			}
			
			cameraParams = camera.getParameters();
			
			Camera.Size pictureSize = CameraParamUtil.getInstance().findPictureSize(cameraParams.getSupportedPictureSizes(), height, width, 640);
			cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
			
			Camera.Size previewSize = CameraParamUtil.getInstance().findPreviewSize(cameraParams.getSupportedPreviewSizes(), height, width, 640);
			cameraParams.setPreviewSize(previewSize.width, previewSize.height);
			
			cameraParams.setPictureFormat(ImageFormat.JPEG);
			
			List<String> focusModes = cameraParams.getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			
			camera.setParameters(cameraParams);
			camera.startPreview();
			previewing = true;
			// Read back after setParameters so that cameraParams holds the values the camera
			// applied, which getSavedWidth and getSavedHeight report.
			cameraParams = camera.getParameters();
		}
    }
    
	private boolean isFrontCamera() {
		// Decides by index alone: id 1 counts as front, any other id as back.
		return cameraId == 1;
	}
	
	/**
	 * Clears the photo callback and the shared instance but leaves the camera fields unchanged.
	 */
	public void reset() {
		photoCallback = null;
		instance = null;
	}
	
	public interface CameraOpenCallback {
		public void onOpened();
	}
	
	public interface PhotoCallback {
		public void onPhotoSaved(String pathname);
		public void onPhotoFailed(String message);
	}
}
