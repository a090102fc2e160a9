package com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView showing a page on which the user draws highlight strokes with a finger. The strokes
 * are kept on their own layer, in the page bitmap's pixels, and shown over the page at the
 * highlight alpha. getSignatureBitmap gives that layer: the strokes on a transparent background,
 * the size of the page. A disabled view takes no strokes.
 */
public class HighlightImageView extends AppCompatImageView {
    private Bitmap mSignatureBitmap;
    private Canvas mSignatureCanvas;
    private final Path mPath = new Path();
    private final Paint mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mPageMatrix = new Matrix();
    private final Matrix mInverseMatrix = new Matrix();
    private final float[] mPoint = new float[2];
    private boolean mDrawing;
    private float mLastX, mLastY;
    private int mMinWidth = 10;

    public HighlightImageView(Context context) {
        super(context);
        init();
    }

    public HighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPenPaint.setColor(Color.BLACK);
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenColor(int color) {
        mPenPaint.setColor(color);
    }

    /**
     * Pen width in view pixels.
     */
    public void setMinWidth(int width) {
        this.mMinWidth = width;
    }

    public void setHighlightAlpha(int alpha) {
        mLayerPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new page starts with an empty layer of its size.
        if (bitmap == null) {
            mSignatureBitmap = null;
            mSignatureCanvas = null;
        } else {
            mSignatureBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mSignatureCanvas = new Canvas(mSignatureBitmap);
        }
        mPath.reset();
        mDrawing = false;
    }

    /**
     * Puts earlier strokes back, stretched to the page. Call it after setImageBitmap.
     */
    public void setSignatureBitmap(Bitmap bitmap) {
        if (mSignatureCanvas == null || bitmap == null) {
            return;
        }
        mSignatureBitmap.eraseColor(Color.TRANSPARENT);
        mSignatureCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, mSignatureBitmap.getWidth(), mSignatureBitmap.getHeight(), true), 0, 0, null);
        invalidate();
    }

    public Bitmap getSignatureBitmap() {
        if (mSignatureBitmap == null) {
            return null;
        }
        commitStroke();
        return mSignatureBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mSignatureCanvas == null) {
            return false;
        }
        // View pixels to page pixels.
        updatePageMatrix();
        mPageMatrix.invert(mInverseMatrix);
        mPoint[0] = event.getX();
        mPoint[1] = event.getY();
        mInverseMatrix.mapPoints(mPoint);
        float x = mPoint[0];
        float y = mPoint[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                commitStroke();
                mPenPaint.setStrokeWidth(mInverseMatrix.mapRadius(mMinWidth));
                mPath.moveTo(x, y);
                // A tap alone leaves a dot.
                mPath.lineTo(x + 0.1f, y);
                mDrawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDrawing) {
                    return false;
                }
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (!mDrawing) {
                    return false;
                }
                mPath.lineTo(x, y);
                commitStroke();
                break;
            case MotionEvent.ACTION_CANCEL:
                commitStroke();
                break;
            default:
                return true;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /**
     * Page pixels to view pixels, whatever the scale type: the page fills the drawable's bounds,
     * which the image matrix then places in the view.
     */
    private void updatePageMatrix() {
        mPageMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mPageMatrix.setRectToRect(new RectF(0, 0, mSignatureBitmap.getWidth(), mSignatureBitmap.getHeight()),
                    new RectF(drawable.getBounds()), Matrix.ScaleToFit.FILL);
        }
        mPageMatrix.postConcat(getImageMatrix());
        mPageMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
    }

    /**
     * The stroke under way is drawn onto the layer as one path, so a translucent pen does not get
     * darker where its segments meet.
     */
    private void commitStroke() {
        if (mDrawing) {
            mSignatureCanvas.drawPath(mPath, mPenPaint);
            mPath.reset();
            mDrawing = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSignatureBitmap == null) {
            return;
        }
        int saveCount = canvas.save();
        updatePageMatrix();
        canvas.concat(mPageMatrix);
        if (mDrawing) {
            // The layer and the open stroke are blended first, then faded together.
            canvas.saveLayerAlpha(0, 0, mSignatureBitmap.getWidth(), mSignatureBitmap.getHeight(), mLayerPaint.getAlpha());
            canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
            canvas.drawPath(mPath, mPenPaint);
        } else {
            canvas.drawBitmap(mSignatureBitmap, 0, 0, mLayerPaint);
        }
        canvas.restoreToCount(saveCount);
    }
}
