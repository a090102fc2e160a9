/*
 * Keeps one pan offset and one scale for the first child and writes them onto that child's view
 * transform. While mCanScroll is set, onInterceptTouchEvent takes every touch from the children
 * and onTouchEvent feeds it to a pinch detector, which rescales about the fingers, and a drag
 * detector, which shifts the offset; both end in applyTransform. Turning scrolling off does not
 * reset the state, so the child keeps its last zoom and pan.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container that pans its child with a drag and zooms it with a pinch, from 1x to 4x. It does so
 * only while scrolling is on; otherwise every touch goes to the child as usual.
 */
public class ZoomView extends FrameLayout {
    private static final float MAX_SCALE = 4.0f;

    private boolean mCanScroll;
    private float mScale = 1.0f;
    private float mTransX;
    private float mTransY;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public ZoomView(Context context) {
        super(context);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous minus the current position, so subtracting them
                // moves the child with the finger; the pan has no bounds.
                mTransX -= distanceX;
                mTransY -= distanceY;
                applyTransform();
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                View child = getChildAt(0);
                if (child == null) {
                    return true;
                }
                // Clamping here keeps mScale within 1..4; e.g. at 3.5x a factor of 1.5 gives 5.25,
                // which is stored as 4.
                float newScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                // Keep the content point under the fingers in place.
                float focusX = detector.getFocusX() - child.getLeft();
                float focusY = detector.getFocusY() - child.getTop();
                // With pivot 0 a content point p is drawn at trans + p * scale, and solving for
                // the new trans keeps the focus fixed. E.g. focus 100, trans 0, scale 1 to 2 gives
                // trans -100, so content point 100 is still drawn at 100.
                mTransX = focusX - (focusX - mTransX) * newScale / mScale;
                mTransY = focusY - (focusY - mTransY) * newScale / mScale;
                mScale = newScale;
                applyTransform();
                return true;
            }
        });
    }

    public void setCanScroll(boolean canScroll) {
        this.mCanScroll = canScroll;
    }

    private void applyTransform() {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // The top-left pivot matches the formula in onScale; the default centre pivot would make
        // the zoom drift away from the fingers.
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(mScale);
        child.setScaleY(mScale);
        child.setTranslationX(mTransX);
        child.setTranslationY(mTransY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mCanScroll || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanScroll) {
            return super.onTouchEvent(event);
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming here.
        return true;
    }
}
