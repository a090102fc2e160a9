/*
 * Touch events build one Path per stroke and append it, with the pen colour at that moment, to two
 * parallel lists. onDraw and getTransparentSignatureBitmap both paint through drawStrokes, so the
 * exported bitmap matches what is on screen, in view pixels. mCurrentPath is the stroke under way
 * and is null between gestures.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule.singnaturepad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pad the user signs on with a finger. Every stroke is kept with the pen colour it was drawn in,
 * so a colour change affects only the strokes that follow.
 */
public class SignaturePadImage extends View {
    /**
     * Scaled by screen density in init; at density 2.0 the stroke is 6 px wide.
     */
    private static final float PEN_WIDTH_DP = 3.0f;

    /**
     * Same index pairs a path with its colour; both lists are added to and cleared together.
     */
    private final List<Path> mPaths = new ArrayList<>();
    private final List<Integer> mColors = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mCurrentPath;
    private int mPenColor = Color.BLACK;
    private float mLastX, mLastY;

    public SignaturePadImage(Context context) {
        super(context);
        init();
    }

    public SignaturePadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(PEN_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setPenColor(int color) {
        this.mPenColor = color;
    }

    public boolean isEmpty() {
        // A single tap already counts as ink, since ACTION_DOWN adds its path.
        return mPaths.isEmpty();
    }

    public void clear() {
        mPaths.clear();
        mColors.clear();
        mCurrentPath = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                // A tap alone leaves a dot.
                mCurrentPath.lineTo(x + 0.1f, y);
                // Added at touch-down so the stroke shows while it is still being drawn.
                mPaths.add(mCurrentPath);
                mColors.add(mPenColor);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath == null) {
                    return false;
                }
                // Smooths the line: the previous point is the control point and the curve ends at
                // the midpoint, e.g. last (10,10), now (20,30) curves to (15,20).
                mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentPath == null) {
                    return false;
                }
                mCurrentPath.lineTo(x, y);
                mCurrentPath = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // The partial stroke stays in the list; only further moves are refused.
                mCurrentPath = null;
                break;
            default:
                // Other actions are consumed without redrawing and leave the last point unchanged.
                return true;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        // List order is drawing order, so later strokes cover earlier ones.
        for (int i = 0; i < mPaths.size(); i++) {
            mPaint.setColor(mColors.get(i));
            canvas.drawPath(mPaths.get(i), mPaint);
        }
    }

    /**
     * The strokes on a transparent background, the size of the pad. With trimBlankSpace the
     * bitmap is cut down to the box around the ink, so a saved signature carries no empty margin.
     * Null while the pad has no size.
     */
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        if (!trimBlankSpace) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Bounds start inverted so the first inked pixel sets all four.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Without ink there is nothing to trim to.
        if (right < 0) {
            return bitmap;
        }
        // Bounds are inclusive, hence +1: left 5 and right 14 give a width of 10.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
