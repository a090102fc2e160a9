/*
 * Starting needs two things that can arrive in either order: start() supplies the CameraSource and
 * sets mStartRequested, and the surface callback sets mSurfaceAvailable. Whichever comes second
 * reaches startIfReady, which opens the camera once and then requests a layout. onLayout sizes the
 * SurfaceView from the shown preview size so that it covers the view. On a tap the point is made
 * relative to the SurfaceView and handed to the source's autoFocus, and the listener is told
 * before and after. stop closes the camera but keeps the source; release also drops it.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the preview of a CameraSource on a SurfaceView that fills this view (cropped to keep the
 * preview's aspect). The camera starts once start() was called and the surface exists. A tap
 * focuses the camera on the tapped point.
 */
public class CameraSourcePreview extends ViewGroup {

    public interface OnFocusChangedListener {
        void onStartFocusing(float x, float y);

        void onFocusChanged();
    }

    private SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    private boolean mStartRequested = false;
    private boolean mSurfaceAvailable = false;
    private OnFocusChangedListener mOnFocusChangedListener;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A surface callback cannot throw the IOException, so failures here are only
                // logged, whereas start() passes them to its caller.
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException | RuntimeException e) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera is not stopped here. A new surface alone does not restart it, because
                // mStartRequested was already cleared.
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        mCameraSource = cameraSource;
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        stop();
        mCameraSource = null;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        mOnFocusChangedListener = listener;
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            // The flag is cleared before the camera starts, so a later surfaceCreated does not
            // open it again; if start throws, another start() call is needed to retry.
            mStartRequested = false;
            mCameraSource.start(mSurfaceView.getHolder());
            // The preview size is known only once the camera is open, so the SurfaceView must be
            // laid out again.
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] previewSize = mCameraSource == null ? null : mCameraSource.getShownPreviewSize();
        if (previewSize == null) {
            // Until the camera is open the surface simply fills the view.
            mSurfaceView.layout(0, 0, width, height);
            return;
        }
        // The preview is scaled to cover the whole view and centered; what overflows is cut off.
        float scale = Math.max(width * 1f / previewSize[0], height * 1f / previewSize[1]);
        int childWidth = Math.round(previewSize[0] * scale);
        int childHeight = Math.round(previewSize[1] * scale);
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        mSurfaceView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    /**
     * Touches also come from the tab fragments laid over this view, with the same coordinates.
     * A finished tap tells the listener where focusing starts, and when the camera has focused.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the final up of a gesture starts focusing, and only while the camera is open.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && mCameraSource != null && mCameraSource.isOpened()) {
            final float x = event.getX();
            final float y = event.getY();
            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onStartFocusing(x, y);
            }
            // The point is shifted into SurfaceView coordinates, because the crop in onLayout can
            // offset the surface, and the surface size is what autoFocus maps onto the camera's
            // -1000..1000 area space.
            mCameraSource.autoFocus(x - mSurfaceView.getLeft(), y - mSurfaceView.getTop(),
                    mSurfaceView.getWidth(), mSurfaceView.getHeight(), new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (mOnFocusChangedListener != null) {
                                mOnFocusChangedListener.onFocusChanged();
                            }
                        }
                    });
        }
        // Consuming every event, including down, keeps the rest of the gesture, and so the up,
        // coming to this view.
        return true;
    }
}
