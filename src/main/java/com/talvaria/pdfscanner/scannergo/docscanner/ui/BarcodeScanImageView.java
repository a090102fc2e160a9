/*
 * Draws a scanning frame: four corner bitmaps at the view's corners, a half-transparent grey
 * rectangle, and an orange horizontal line that sweeps up and down inside margins taken from the
 * corner bitmap sizes. A ValueAnimator moves mAnimatedOverlayValue between 1 and 0 and invalidates
 * the view on each step. Each onDraw then derives the line's y position from that fraction, and
 * the grey rectangle covers the space from the line down to the bottom margin. The animator and
 * the two paths are created in onSizeChanged once a non-zero size arrives, so onDraw expects that
 * to have happened first. Detaching cancels the animator and attaching starts it again.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;

public class BarcodeScanImageView extends View {

    /**
     * ARGB string with alpha 0x80 of 0xFF, so the overlay is drawn at about half opacity over what
     * lies behind the view.
     */
    private final static int COLOR_OVERLAY = Color.parseColor("#80696969");
    private final static int COLOR_SCAN_LINE = Color.parseColor("#FF6B03");
    /**
     * Fraction between 0 and 1 written by the animator: at 1 the line sits on the bottom margin
     * and at 0 on the top margin.
     */
    public float mAnimatedOverlayValue = 0;
    private Bitmap mTopLeftCornerBitmap, mTopRightCornerBitmap, mBottomRightCornerBitmap, mBottomLeftCornerBitmap;
    private Paint mOverlayPaint, mScanLinePaint;
    private Path overlayScanPath, mScanLine;
    /**
     * Stroke width of the scan line: 3 dp converted to pixels once per instance.
     */
    private final float mScanLineHeight;
    private ValueAnimator mScanAnimator;

    public BarcodeScanImageView(Context context) {
        super(context);
        // Must be assigned before init(), because createPaints reads it as the stroke width.
        mScanLineHeight = Utils.convert_DpTo_Pixel_size(3, context);
        init();
    }

    public BarcodeScanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanLineHeight = Utils.convert_DpTo_Pixel_size(3, context);
        init();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so nothing animates before layout. Each later non-zero size
        // builds new paths and a new animator.
        if (w != 0 && h != 0) {
            initComponents(w, h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an animator made by an earlier size change is restarted, and one that is already
        // running is left alone.
        if (mScanAnimator != null && !mScanAnimator.isStarted()) {
            mScanAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops update callbacks from invalidating a detached view. The animator object
        // is kept so onAttachedToWindow can start it again.
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void init() {
        createPaints();
        initData();
    }

    /**
     * Decoded once per instance. 40% of these bitmaps' widths and heights sets the margins used by
     * drawOverlay and drawScanLine.
     */
    private void initData() {
        mTopLeftCornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_bottom_top_left);
        mTopRightCornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_bottom_top_right);
        mBottomRightCornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_bottom_right);
        mBottomLeftCornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_bottom_left);
    }

    private void createPaints() {
        mScanLinePaint = new Paint();
        mScanLinePaint.setColor(COLOR_SCAN_LINE);
        mScanLinePaint.setStrokeWidth(mScanLineHeight);
        mScanLinePaint.setStyle(Paint.Style.STROKE);

        mOverlayPaint = new Paint();
        mOverlayPaint.setColor(COLOR_OVERLAY);
    }

    private void initComponents(int w, int h) {
        overlayScanPath = new Path();
        mScanLine = new Path();
        startScanAnimator();
    }

    private void drawOverlay(Canvas canvas) {
        overlayScanPath.reset();

        // Example: corner bitmaps 50 px tall in a 500 px tall view give a margin of 20 and an
        // available height of (500 - 20) - 20 = 460. At a value of 0.5 the top edge is 20 + 230 =
        // 250.
        final float commonMargin = mTopLeftCornerBitmap.getHeight() * .4f;
        final float availableSpaceHeight = (getHeight() - mBottomLeftCornerBitmap.getHeight() * .4f)
                - (mTopLeftCornerBitmap.getHeight() * .4f);
        // The rectangle runs from the scan line down to the bottom margin, so the grey covers only
        // the part below the line. It fills the whole framed area when the value reaches 0.
        overlayScanPath.addRect(new RectF((mTopLeftCornerBitmap.getWidth() * .4f),
                (commonMargin + (mAnimatedOverlayValue * availableSpaceHeight)),
                ((getWidth() - mBottomLeftCornerBitmap.getWidth() * .4f)),
                (getHeight() - mBottomLeftCornerBitmap.getHeight() * .4f)), Path.Direction.CW);


        canvas.drawPath(overlayScanPath, mOverlayPaint);
    }

    private void drawScanLine(Canvas canvas) {

        final float commonMargin = mTopLeftCornerBitmap.getHeight() * .4f;
        final float availableSpaceHeight = (getHeight() - mBottomLeftCornerBitmap.getHeight() * .4f)
                - (mTopLeftCornerBitmap.getHeight() * .4f);

        // Same formula as the overlay's top edge, so the line lies exactly on that edge. Both must
        // change together.
        final float scanLineYOffset = commonMargin + (mAnimatedOverlayValue * availableSpaceHeight);

        // One Path is reset and reused for every frame instead of allocating a new one.
        mScanLine.reset();
        mScanLine.moveTo((mTopLeftCornerBitmap.getWidth() * .4f), scanLineYOffset);
        mScanLine.lineTo((getWidth() - (mBottomLeftCornerBitmap.getWidth() * .4f)), scanLineYOffset);
        canvas.drawPath(mScanLine, mScanLinePaint);
    }

    private void drawCorners(Canvas canvas) {
        final int screenWidth = getWidth();
        final int screenHeight = getHeight();

        // Right and bottom bitmaps are placed by subtracting bitmap size from view size, which
        // only makes sense once the view has been measured.
        if (screenWidth > 0 && screenHeight > 0) {
            canvas.drawBitmap(mTopLeftCornerBitmap, 0, 0, null);
            canvas.drawBitmap(mTopRightCornerBitmap, screenWidth - mTopRightCornerBitmap.getWidth(), 0, null);
            canvas.drawBitmap(mBottomRightCornerBitmap, screenWidth - mTopRightCornerBitmap.getWidth(),
                    screenHeight - mTopRightCornerBitmap.getHeight(), null);
            canvas.drawBitmap(mBottomLeftCornerBitmap, 0, screenHeight - mBottomLeftCornerBitmap.getHeight(), null);
        }
    }

    private void startScanAnimator() {
        // Removing listeners and cancelling the old animator on a repeat size change leaves a
        // single animator driving invalidation.
        if (mScanAnimator != null) {
            mScanAnimator.removeAllUpdateListeners();
            mScanAnimator.cancel();
        }

        // Runs from 1 to 0, so the line starts at the bottom and moves up. REVERSE with INFINITE
        // repeats bounces it back and forth, 2000 ms per leg, easing at both ends.
        mScanAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        mScanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatedOverlayValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mScanAnimator.setDuration(2000);
        mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mScanAnimator.start();

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order matters: the line is drawn last so the grey overlay does not tint it.
        drawCorners(canvas);
        drawOverlay(canvas);
        drawScanLine(canvas);
    }
}
