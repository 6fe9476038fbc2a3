/*
 * Camera preview surface that hands out its SurfaceHolder and releases the shared CameraManager
 * instance when its surface is destroyed. Only the constructor that takes just attributes
 * registers this view as a callback on its holder. The other constructors store a supplied holder
 * without registering, so they get no release on destroy through this view.
 */
package com.brivinex.eke.activity.common.camera.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivinex.eke.activity.common.camera.CameraManager;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        // Requests a transparent pixel format and a push-buffer surface type before this view is
        // added as the holder's callback.
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

    }

    /**
     * Keeps the given holder in place of the view's own, so getSurfaceHolder returns the supplied
     * one.
     */
    public CameraSurfaceView(Context context, SurfaceHolder surfaceHolder) {
        super(context);
        this.holder = surfaceHolder;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr,
            SurfaceHolder surfaceHolder) {
        super(context, attrs, defStyleAttr);
        this.holder = surfaceHolder;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, SurfaceHolder holder) {
        super(context, attrs);
        this.holder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here stops the camera from holding a surface that no longer exists.
        CameraManager.getInstance().release();
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }
}
