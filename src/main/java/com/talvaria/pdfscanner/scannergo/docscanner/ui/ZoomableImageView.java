/*
 * Everything rests on one Matrix that maps bitmap pixels to view pixels and is handed to the
 * ImageView in MATRIX scale mode. fitImage resets it to a centred fit whenever a bitmap is set or
 * the view is resized, and records that scale as the lowest zoom. Pinch and drag then post scales
 * and translations onto the same matrix. getScaleXY and getTransXY read that matrix, so callers
 * see the current zoom and pan.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its bitmap fitted and centred, then lets a pinch zoom it (up to 4x the fit)
 * and a drag move it. A tap counts as a click. getTransXY and getScaleXY give where the bitmap is
 * drawn: its top-left corner in view pixels and view pixels per bitmap pixel.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4.0f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array shared by the two getters; each of them returns a new array, so callers may
     * keep the result.
     */
    private final float[] mValues = new float[9];
    private Bitmap mBitmap;
    private float mFitScale = 1.0f;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX mode is what makes setImageMatrix take effect; fitImage supplies the first
        // matrix.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous minus the current position, so negating them
                // moves the image with the finger; the pan has no bounds.
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The matrix only ever holds scale and translation, so MSCALE_X is the current
                // zoom. E.g. fit 0.5, zoom 1.8 and factor 1.5 give 2.7, clamped to 2.0, so the
                // matrix is scaled by 2.0 / 1.8 about the focus.
                float scale = getScaleXY()[0];
                float newScale = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                mMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the size is 0 and nothing happens; onSizeChanged calls this again once the
        // view has a size.
        if (mBitmap == null || width <= 0 || height <= 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
        // A CENTER fit scales both axes equally, so the X value is the whole fit scale.
        mFitScale = getScaleXY()[0];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event is consumed so that the rest of the gesture keeps arriving here.
        return true;
    }

    public float[] getTransXY() {
        mMatrix.getValues(mValues);
        return new float[]{mValues[Matrix.MTRANS_X], mValues[Matrix.MTRANS_Y]};
    }

    public float[] getScaleXY() {
        mMatrix.getValues(mValues);
        return new float[]{mValues[Matrix.MSCALE_X], mValues[Matrix.MSCALE_Y]};
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
