package com.talvaria.pdfscanner.scannergo.docscanner.ui.viewhover;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A window over a page holding one floating view, the hover view, and its control handle. A drag
 * on the hover view moves it; a drag on the visible control turns the hover view about its centre
 * and scales it by how far the finger is from that centre; a tap on the hover view is a click on
 * it. The subclass gives access to its views through a HoverViewUpdater and a
 * ControlViewUpdater, and hears about gestures through a HoverViewListener. Touches anywhere else
 * are handled as on any view, so a click listener on the window gets taps outside.
 * <p>
 * The hover view and the control are children declared in the layout; initViews and bindEvents
 * run once they are inflated.
 */
public abstract class WindowHoverImage extends RelativeLayout {

    public enum State {
        IDLE, TOUCHING, MOVING, CONTROLLING
    }

    public interface HoverViewListener {
        void onPreparingTranslation();

        void onMoving();

        void onClicked();

        void onRelease();
    }

    /**
     * Position, size and scale of the hover view. Positions are in this window's pixels.
     */
    public abstract static class HoverViewUpdater {
        public abstract int getViewWidth();

        public abstract int getViewHeight();

        public abstract void setViewXY(int x, int y);

        public abstract int[] getViewXY();

        public abstract float getViewScale();

        /**
         * Where the hover view's top-left corner is drawn, after scale and rotation.
         */
        public abstract int[] getAbsoluteViewXY();

        public abstract void setScale(float scale);
    }

    /**
     * The control handle and the rotation of the hover view, in degrees about the pivot.
     */
    public abstract static class ControlViewUpdater {
        public abstract View getView();

        public abstract void rotateView(double degrees);

        public abstract float getViewRotation();

        public abstract PointF getPivot();

        public abstract float[] getDeltaToCenterRight();
    }

    public State mState = State.IDLE;
    public int absolutelyWindowLeft;
    public int absolutelyWindowTop;

    private HoverViewListener mHoverViewListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int[] mStartViewXY;
    private double mStartAngle;
    private double mStartDistance;
    private float mStartRotation;
    private float mStartScale;

    public WindowHoverImage(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public WindowHoverImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract HoverViewUpdater getViewHoverUpdater();

    public abstract ControlViewUpdater getControlViewUpdater();

    public void initViews() {
    }

    public void bindEvents() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindEvents();
    }

    public void setHoverViewListener(HoverViewListener hoverViewListener) {
        this.mHoverViewListener = hoverViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The hover view's own children never see the gesture, so it can always be moved.
            return startTouch(event.getX(), event.getY());
        }
        return mState != State.IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mState == State.IDLE) {
            startTouch(x, y);
        }
        if (mState == State.IDLE) {
            return super.onTouchEvent(event);
        }
        HoverViewUpdater hoverUpdater = getViewHoverUpdater();
        ControlViewUpdater controlUpdater = getControlViewUpdater();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mState == State.TOUCHING) {
                    // Below the touch slop it may still be a tap.
                    if (Math.hypot(x - mDownX, y - mDownY) < mTouchSlop) {
                        break;
                    }
                    mState = State.MOVING;
                    if (mHoverViewListener != null) {
                        mHoverViewListener.onPreparingTranslation();
                    }
                }
                if (mState == State.MOVING) {
                    hoverUpdater.setViewXY(mStartViewXY[0] + Math.round(x - mDownX), mStartViewXY[1] + Math.round(y - mDownY));
                } else {
                    PointF pivot = controlUpdater.getPivot();
                    double angle = Math.atan2(y - pivot.y, x - pivot.x);
                    controlUpdater.rotateView(mStartRotation + Math.toDegrees(angle - mStartAngle));
                    if (mStartDistance > 0) {
                        hoverUpdater.setScale((float) (mStartScale * Math.hypot(x - pivot.x, y - pivot.y) / mStartDistance));
                    }
                }
                if (mHoverViewListener != null) {
                    mHoverViewListener.onMoving();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean tapped = mState == State.TOUCHING;
                mState = State.IDLE;
                if (mHoverViewListener != null) {
                    if (!tapped) {
                        mHoverViewListener.onRelease();
                    } else if (action == MotionEvent.ACTION_UP) {
                        mHoverViewListener.onClicked();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts a gesture if (x, y) is on the visible control (turn and scale) or on the hover view
     * (move or tap). Returns whether it did.
     */
    private boolean startTouch(float x, float y) {
        mState = State.IDLE;
        int[] windowXY = new int[2];
        getLocationOnScreen(windowXY);
        absolutelyWindowLeft = windowXY[0];
        absolutelyWindowTop = windowXY[1];

        HoverViewUpdater hoverUpdater = getViewHoverUpdater();
        ControlViewUpdater controlUpdater = getControlViewUpdater();
        float rotation = controlUpdater.getViewRotation();
        float scale = hoverUpdater.getViewScale();

        View controlView = controlUpdater.getView();
        if (controlView.getVisibility() == View.VISIBLE) {
            int[] controlXY = new int[2];
            controlView.getLocationOnScreen(controlXY);
            float controlScale = scale * controlView.getScaleX();
            if (isInside(x, y, controlXY[0] - absolutelyWindowLeft, controlXY[1] - absolutelyWindowTop,
                    controlView.getWidth() * controlScale, controlView.getHeight() * controlScale, rotation)) {
                PointF pivot = controlUpdater.getPivot();
                mStartAngle = Math.atan2(y - pivot.y, x - pivot.x);
                mStartDistance = Math.hypot(x - pivot.x, y - pivot.y);
                mStartRotation = rotation;
                mStartScale = scale;
                mState = State.CONTROLLING;
                if (mHoverViewListener != null) {
                    mHoverViewListener.onPreparingTranslation();
                }
                return true;
            }
        }

        int[] hoverXY = hoverUpdater.getAbsoluteViewXY();
        if (isInside(x, y, hoverXY[0], hoverXY[1], hoverUpdater.getViewWidth() * scale, hoverUpdater.getViewHeight() * scale, rotation)) {
            mDownX = x;
            mDownY = y;
            mStartViewXY = hoverUpdater.getViewXY();
            mState = State.TOUCHING;
            return true;
        }
        return false;
    }

    /**
     * Whether (x, y) falls in a width x height box whose top-left corner is at (left, top) and
     * which is turned by rotation degrees about that corner.
     */
    private static boolean isInside(float x, float y, float left, float top, float width, float height, float rotation) {
        double radians = Math.toRadians(rotation);
        double dx = x - left;
        double dy = y - top;
        // Turn the point back by the rotation into the box's own axes.
        double localX = dx * Math.cos(radians) + dy * Math.sin(radians);
        double localY = -dx * Math.sin(radians) + dy * Math.cos(radians);
        return localX >= 0 && localX <= width && localY >= 0 && localY <= height;
    }
}
