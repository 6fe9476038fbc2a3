/*
 * Animates a bitmap copy of a source view moving across the window to the centre of a target view.
 * Either constructor records the source and target window positions. It then adds a transparent
 * layout to the activity's decor view, holding an ImageView copy of the source at the source
 * position. startFly runs a TranslateScaleAnimation on that copy. When the animation ends, the
 * copy is hidden, the overlay is removed, and the optional callback gets onEnd with the tag from
 * setAnimationCallback, so that setter must be called before startFly.
 */
package com.brivinex.eke.activity.common.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivinex.eke.activity.common.util.DisplayUtils;

public class FlyToCartHelper {

	public static final int animationDuration = 1000;
	private Activity activity = null;
	private ViewGroup container = null;
	private View flyImageView = null;
	private View sourceView, targetView;
	/**
	 * Pixel positions: the target always comes from getLocationInWindow, the source either as
	 * given or from getLocationInWindow; sourceX and sourceY also become the copy's margins.
	 */
	private int sourceX, sourceY, targetX, targetY;
	private int screenHeight;
	
	private AnimationCallback animationCallback = null;
	private Object callbackTag = null;
	
	/**
	 * sourceX and sourceY are used as given, so they should be in the window coordinates
	 * getLocationInWindow returns for the target, or the flight ends off target. The overlay and
	 * copy are visible as soon as this returns.
	 */
	public FlyToCartHelper(Activity activity, View sourceView, int sourceX, int sourceY, View targetView) {
		this.activity = activity;
		this.sourceView = sourceView;
		this.targetView = targetView;
	
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		
		int[] xy = new int[2];
		this.targetView.getLocationInWindow(xy);
		this.targetX = xy[0];
		this.targetY = xy[1];
		
		screenHeight = DisplayUtils.getScreenHeight(this.activity);
		attachOverlay();
	}
	
	
	/**
	 * Both views must already be laid out: before layout the source has zero size, and
	 * createBitmap in captureViewBitmap throws.
	 */
	public FlyToCartHelper(Activity activity, View sourceView, View targetView) {
		this.activity = activity;
		this.sourceView = sourceView;
		this.targetView = targetView;
		
		int[] xy = new int[2];
		this.sourceView.getLocationInWindow(xy);
		this.sourceX = xy[0];
		this.sourceY = xy[1];
		
		xy = new int[2];
		this.targetView.getLocationInWindow(xy);
		this.targetX = xy[0];
		this.targetY = xy[1];
				
		screenHeight = DisplayUtils.getScreenHeight(this.activity); 
		attachOverlay();
	}
	
	public void setAnimationCallback(AnimationCallback animationCallback, Object tag) {
		this.animationCallback = animationCallback;
		this.callbackTag = tag;
	}
	
	/**
	 * Does nothing if no copy exists; otherwise the copy already on screen since construction
	 * starts moving.
	 */
	public void startFly(long animationDurationMillis) {
		if (flyImageView != null) {
			flyView(flyImageView, animationDurationMillis);
		}
	}
	
	/**
	 * Must run after the source coordinates are set, because createFlyImage uses them as the
	 * copy's margins.
	 */
	private void attachOverlay() {
		container = createOverlayLayout();
			
		flyImageView = createFlyImage(container, sourceView);
		container.addView(flyImageView);
	}
	
	private void flyView(final View view, long animationDurationMillis) {
		float startX = 0, startY = 0;
		// The end offsets are relative to the copy's laid-out place, which is why startX and
		// startY stay zero.
		float endX = targetX - sourceX;
		float endY = targetY - sourceY;
		// Shifts the end by half the width difference so the centres line up; both branches equal
		// endX + (targetWidth - sourceWidth) / 2. Example: source 200 wide, target 100 wide, endX
		// 300 becomes 300 - 50 = 250.
		if(sourceView.getWidth() > targetView.getWidth()) {
			endX = endX - (sourceView.getWidth() - targetView.getWidth()) / 2.0f;
		} else {
			endX = endX + (targetView.getWidth() - sourceView.getWidth()) / 2.0f;
		}
		
		if(sourceView.getHeight() > targetView.getHeight()) {
			endY = endY - (sourceView.getHeight() - targetView.getHeight()) / 2.0f;
		} else {
			endY = endY + (targetView.getHeight() - sourceView.getHeight()) / 2.0f;
		}
		
		// Fraction of the horizontal distance depends on where the source sits on screen
		final float animationScale;
		// The first test wins whatever the height: a source right of the screen middle always gets
		// a third. Otherwise sourceY picks a band by integer division. With a screen height of
		// 1920 the bounds are 384, 480, 640, 960 and 1440, so sourceY 700 and endX 500 give 9 *
		// 500 / 25 = 180. The two lowest bands both give a quarter.
		if (sourceX > DisplayUtils.getScreenWidth(activity) / 2) {
			animationScale = endX / 3.0f;
		} else if (sourceY <= screenHeight / 5) {
			animationScale = endX / 4.0f;
		} else if (sourceY > screenHeight / 5 && sourceY <= screenHeight / 4) {
			animationScale = endX / 4.0f;
		} else if (sourceY > screenHeight / 4 && sourceY <= screenHeight * 1 / 3) {
			animationScale = endX / 3.0f;
		} else if (sourceY > screenHeight / 3 && sourceY <= screenHeight * 1 / 2) {
			animationScale = 9.0f * endX / 25.0f;
		} else if (sourceY > screenHeight / 2 && sourceY <= screenHeight * 3 / 4) {
			animationScale = 3.0f * endX / 7.0f;
		} else {
			animationScale = 4.0f * endX / 9.0f;
		}
		
		TranslateScaleAnimation translateScaleAnimation = new TranslateScaleAnimation(startX, endX, startY, endY, animationScale);
		translateScaleAnimation.setDuration(animationDurationMillis);
		// Keeps the copy drawn at its end position until onAnimationEnd clears the animation.
		translateScaleAnimation.setFillAfter(true);
		translateScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		translateScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

        	@Override
        	public void onAnimationStart(Animation animation) {
        		// The callback and tag are read when the event fires, not when the listener is
        		// built.
        		if (animationCallback != null) {
        			animationCallback.onStart(callbackTag);
        		}
        	}
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            	// Hides the image, then removes the overlay layout from the decor view after this
            	// draw pass, letting go of the image and its bitmap copy.
            	flyImageView.clearAnimation();
            	flyImageView.setVisibility(View.GONE);
            	final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            	// rootView is the decor view the overlay was added to in createOverlayLayout, so
            	// this undoes that addView.
            	rootView.post(new Runnable() {
            		@Override
            		public void run() {
            			rootView.removeView(container);
            		}
            	});
            	// onEnd runs at once, before the posted removal has happened.
            	if (animationCallback != null) {
            		animationCallback.onEnd(callbackTag);
            	}
            }
        });

		view.startAnimation(translateScaleAnimation);
	}

	
	/**
	 * The layout fills the decor view and is added after its existing children, so the copy draws
	 * over the activity content.
	 */
	private ViewGroup createOverlayLayout() {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		
		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundResource(android.R.color.transparent);
		
		rootView.addView(rootLayout);
		
		return rootLayout;
	}
	
	/**
	 * Returns null for a null view. RGB_565 keeps no alpha, so transparent parts of the view come
	 * out black. Translating by the negative scroll offset puts the visible scrolled content at
	 * the bitmap origin.
	 */
	public static Bitmap captureViewBitmap(View view) {
        if (null == view) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
	}
	
	private View createFlyImage(ViewGroup rootLayout, View sourceView) {
		ImageView imageView = new ImageView(activity);

		Bitmap bitmap = captureViewBitmap(sourceView);
		
		imageView.setImageBitmap(bitmap);

		// The copy gets the source's size and sits at the source position through its top-left
		// margins.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sourceView.getWidth(), sourceView.getHeight());
		layoutParams.leftMargin = sourceX;
		layoutParams.topMargin = sourceY;

		imageView.setLayoutParams(layoutParams);
		
		return imageView;
	}
	
	
	public interface AnimationCallback {
		public void onStart(Object tag);
		public void onEnd(Object tag);
	}
}
