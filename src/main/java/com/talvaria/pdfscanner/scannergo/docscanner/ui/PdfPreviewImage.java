/*
 * Previews a scanned bitmap on a page of a chosen aspect ratio, with an optional author mark or
 * text strip along the bottom edge and an optional watermark stretched over the whole page.
 * Setters store state, then call onConfigChanged so BackgroundDrawer.measureSize rebuilds the page
 * rect, the image region and the author region. onDraw paints white, fits the bitmap into the
 * image region, then draws the mark and the watermark. When the computed page size differs from
 * the view size, the listener is told and the layout params are resized. That resize fires
 * onSizeChanged, which measures again. The mark and text bitmaps are static, so every instance
 * shares them.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;

public class PdfPreviewImage extends View {
    /**
     * Shared by all instances. It is rebuilt only when the requested width changes, so previews of
     * different widths replace each other's copy.
     */
    public static Bitmap mAuthorTextBitmap;
    /**
     * Bitmap actually drawn in mAuthorRegion, chosen by measureSize. It can differ from what
     * mAuthorDisplay asks for, for example TEXT when a mark would be too tall.
     */
    public Bitmap mAuthorBitmapSelected;
    public AuthorDisplay mAuthorDisplay = AuthorDisplay.NONE;
    public AuthorDisplay mAuthorDisplaySelected = AuthorDisplay.NONE;
    private final BackgroundDrawer mBackgroundDrawer = new BackgroundDrawer();
    public Rect mAuthorRegion;
    public Rect mImageRegion;
    public Orientation mOrientation = Orientation.AUTO;
    public OnAuthorMarkClickedListener mOnAuthorMarkClickedListener;
    public OnPdfSizeChangedListener mOnPdfSizeChangedListener;
    public Rect mPdfRect;
    /**
     * Cached view size from the last page-rect build. The -1 values force a rebuild, and the
     * page-size and orientation setters reset the width to -1 for the same purpose.
     */
    public int mViewHeight = -1;
    public int mViewWidth = -1;
    private float density;
    public Bitmap mPdfImage;
    public int mMargin = 0;
    private final PdfDrawer mPdfDrawer = new PdfDrawer();
    public Size mPdfSize = null;
    public Bitmap watermarkBitmap;
    private final WatermarkDrawer mWatermarkDrawer = new WatermarkDrawer();
    private final TouchEventHandler mTouchEventHandler = new TouchEventHandler();
    public static Bitmap mAuthorMark1Bitmap;
    public static Bitmap mAuthorMark2Bitmap;


    public PdfPreviewImage(Context context) {
        super(context);
        init();
    }

    public PdfPreviewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onConfigChanged();
    }

    /**
     * Decodes both mark bitmaps into the static fields on every construction, replacing whatever
     * an earlier instance loaded.
     */
    private void init() {
        density = Resources.getSystem().getDisplayMetrics().density;
        mAuthorMark1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pdf_preview_ic_author);
        mAuthorMark2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pdf_preview_ic_author_not_instruction);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Regions are created only by the first measureSize pass that gets past its guard. Until
        // then, only the background can be drawn.
        if (isReady()) {
            mBackgroundDrawer.draw(canvas);
            if (mImageRegion != null) {
                mPdfDrawer.draw(canvas);
                mWatermarkDrawer.draw(canvas);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEventHandler.handleTouchEvent(event);
    }

    public void setPdfImage(Bitmap bitmap) {
        mPdfImage = bitmap;
        invalidate();
    }

    /**
     * Drawing and touch handling both depend on this check, so a recycled bitmap or a
     * not-yet-laid-out view makes the preview draw nothing and ignore clicks.
     */
    public boolean isReady() {
        return mPdfImage != null && !mPdfImage.isRecycled() && getHeight() > 0 && getWidth() > 0;
    }

    private void onConfigChanged() {
        mBackgroundDrawer.onConfigChanged();
        mPdfDrawer.onConfigChanged();
        mWatermarkDrawer.onConfigChanged();
    }

    public void setPdfSize(Size size) {
        mPdfSize = size;
        mViewWidth = -1;
        onConfigChanged();
        invalidate();
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        mViewWidth = -1;
        onConfigChanged();
        invalidate();
    }

    /**
     * Margin affects only the regions, which are recomputed on every measure pass, so the cached
     * view size is left alone here.
     */
    public void setMargin(int margin) {
        mMargin = margin;
        onConfigChanged();
        invalidate();
    }

    public void setWatermarkBitmap(Bitmap bitmap) {
        watermarkBitmap = bitmap;
        onConfigChanged();
        invalidate();
    }

    public void setAuthorDisplay(AuthorDisplay authorDisplay) {
        mAuthorDisplay = authorDisplay;
        onConfigChanged();
        invalidate();
    }

    public void setOnPdfSizeChangedListener(OnPdfSizeChangedListener listener) {
        mOnPdfSizeChangedListener = listener;
    }

    public void setOnAuthorMarkClickedListener(OnAuthorMarkClickedListener listener) {
        mOnAuthorMarkClickedListener = listener;
    }



    /**
     * Renders the author line right-aligned, 15dp from the right edge, and vertically centred in a
     * strip 6dp taller than the text. The clip bounds of a fresh canvas are the full bitmap, so
     * cWidth and cHeight are the strip size. Subtracting textBound.left and textBound.bottom
     * corrects for the glyph box not starting at the baseline origin.
     */
    public static void createAuthorTextBitmap(Context context, int contentWidth) {
        if (mAuthorTextBitmap == null || (mAuthorTextBitmap.getWidth() != contentWidth)) {
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            float textSize = Utils.convert_DpTo_Pixel_size(10, context);
            paint.setTextSize(textSize);
            Rect textBound = new Rect();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.parseColor("#555555"));
            String text = "Scanned by TalvaRia";
            paint.getTextBounds(text, 0, text.length(), textBound);
            int height = textBound.height() + (int) Utils.convert_DpTo_Pixel_size(6, context);
            mAuthorTextBitmap = Bitmap.createBitmap(contentWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mAuthorTextBitmap);
            canvas.getClipBounds(textBound);
            int cHeight = textBound.height();
            int cWidth = textBound.width();
            paint.getTextBounds(text, 0, text.length(), textBound);

            float x = cWidth - textBound.width() - textBound.left - Utils.convert_DpTo_Pixel_size(15, context);
            float y = cHeight / 2.0f + textBound.height() / 2.0f - textBound.bottom;
            canvas.drawText(text, x, y, paint);
        }
    }

    // Inner classes
    interface Drawer {
        void draw(Canvas canvas);

        void onConfigChanged();
    }

    class BackgroundDrawer implements Drawer {
        @Override
        public void draw(Canvas canvas) {
            // Measuring again on draw catches size changes that happened without a config
            // callback. It only recomputes the page rect when the view size or the page settings
            // changed.
            measureSize();
            canvas.drawColor(Color.WHITE);
        }

        @Override
        public void onConfigChanged() {
            measureSize();
        }

        /**
         * Returns early until the view has a size and both the bitmap and the page size are set.
         * The page rect uses the view width and the page ratio. For example, a 1080px-wide view
         * and a 210x297 page in portrait gives a height of 1080 / 0.707 ≈ 1527. Landscape
         * multiplies by the ratio instead, giving ≈ 763.
         */
        void measureSize() {
            if (getWidth() <= 0 || getHeight() <= 0 || mPdfImage == null || mPdfSize == null) {
                return;
            }

            // The page rect is rebuilt only when the view dimensions differ from the cached ones,
            // which the page-size and orientation setters clear.
            // The initial -1 cache values make sure the first pass that gets past the guard enters
            // this block, so mPdfRect and both regions exist before they are read below.
            if (mViewHeight != getHeight() || mViewWidth != getWidth()) {
                createAuthorTextBitmap(getContext(), getWidth());
                float imgRatio = (mPdfImage.getWidth() * 1.0f) / mPdfImage.getHeight();

                mViewHeight = getHeight();
                mViewWidth = getWidth();
                float pdfRatio = (mPdfSize.width * 1.0f) / mPdfSize.height;

                Orientation orientation = mOrientation;
                if (mOrientation == Orientation.AUTO) {
                    // AUTO follows the bitmap: one wider than tall, such as 4000x3000, selects
                    // landscape, and a square or taller one selects portrait.
                    orientation = imgRatio > 1.0f ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
                }


                int width = -1;
                int height = -1;
                // A non-positive ratio leaves width and height at -1, so the rect set below is
                // empty.
                if (pdfRatio > 0) {
                    if (orientation == Orientation.LANDSCAPE) {
                        width = getWidth();
                        height = (int) (width * pdfRatio);
                    }
                    if (orientation == Orientation.PORTRAIT) {
                        width = getWidth();
                        height = (int) (width / pdfRatio);
                    }
                }

                if (mPdfRect == null) {
                    mPdfRect = new Rect();
                }
                if (mImageRegion == null) {
                    mImageRegion = new Rect();
                }
                if (mAuthorRegion == null) {
                    mAuthorRegion = new Rect();
                }
                mPdfRect.set(0, 0, width, height);
            }



            int pdfWidth = mPdfRect.width();
            int pdfHeight = mPdfRect.height();

            int markWidth = 0;
            int markHeight = 0;
            // horizontal offset of the author mark inside the margin
            int dx = 0;
            // The mark is sized to span the page minus both margins and twice the mark bitmap's
            // height. For example, a page 1080px wide, a margin of 20 and a 400x100 mark give
            // imgWidth 840 and markHeight 210. On a 1527px page that is about 14%, so the mark is
            // kept. Above 20% of the page height, the text bitmap is used, scaled to the same
            // width.
            if (mAuthorDisplay == AuthorDisplay.MARK1_IF_POSSIBLE) {
                dx = (int) Utils.convert_DpTo_Pixel_size(5, getContext());
                float bitmapHeight = mAuthorMark1Bitmap.getHeight();
                float bitmapRatio = (mAuthorMark1Bitmap.getWidth() * 1.0f) / bitmapHeight;
                if (bitmapRatio > 0) {
                    int imgWidth = pdfWidth - mMargin * 2 - (int) bitmapHeight * 2;
                    markWidth = imgWidth;
                    markHeight = (int) (imgWidth / bitmapRatio);

                    if (markHeight * 1.0f / pdfHeight > 0.2f) {
                        // too big, use the text instead
                        markHeight = (int) (imgWidth / (mAuthorTextBitmap.getWidth() * 1.0f / mAuthorTextBitmap.getHeight()));
                        markWidth = imgWidth;
                        mAuthorBitmapSelected = mAuthorTextBitmap;
                        mAuthorDisplaySelected = AuthorDisplay.TEXT;
                    } else {
                        if (mAuthorDisplay == AuthorDisplay.MARK1_IF_POSSIBLE) {
                            markWidth = imgWidth;
                            mAuthorBitmapSelected = mAuthorMark1Bitmap;
                            mAuthorDisplaySelected = AuthorDisplay.MARK1_IF_POSSIBLE;
                        } else {
                            markWidth = (int) (mAuthorMark2Bitmap.getWidth() * 1.0f / mAuthorMark2Bitmap.getHeight() * markHeight);

                            mAuthorDisplaySelected = AuthorDisplay.MARK2_IF_POSSIBLE;
                            mAuthorBitmapSelected = mAuthorMark2Bitmap;

                            dx = imgWidth - markWidth;
                        }
                    }
                }

            } else if (mAuthorDisplay == AuthorDisplay.MARK2_IF_POSSIBLE) {
                // Uses the same 20% height test as above. On fallback, the text bitmap keeps its
                // own pixel size instead of being scaled to imgWidth.
                int markMargin = (int) Utils.convert_DpTo_Pixel_size(5, getContext());
                float bitmapHeight = mAuthorMark1Bitmap.getHeight();
                float bitmapRatio = (mAuthorMark1Bitmap.getWidth() * 1.0f) / bitmapHeight;
                if (bitmapRatio > 0) {
                    int imgWidth = pdfWidth - mMargin * 2 - (int) bitmapHeight * 2;
                    markHeight = (int) (imgWidth / bitmapRatio);

                    if (markHeight * 1.0f / pdfHeight > 0.2f) {
                        // too big, use the text instead
                        markWidth = mAuthorTextBitmap.getWidth();
                        markHeight = mAuthorTextBitmap.getHeight();
                        mAuthorBitmapSelected = mAuthorTextBitmap;
                        mAuthorDisplaySelected = AuthorDisplay.TEXT;
                    } else {
                        if (mAuthorDisplay == AuthorDisplay.MARK1_IF_POSSIBLE) {
                            mAuthorBitmapSelected = mAuthorMark1Bitmap;
                            mAuthorDisplaySelected = AuthorDisplay.MARK1_IF_POSSIBLE;
                        } else {
                            markWidth = (int) (markHeight * 1.0f / mAuthorMark2Bitmap.getHeight() * mAuthorMark2Bitmap.getWidth());
                            mAuthorDisplaySelected = AuthorDisplay.MARK2_IF_POSSIBLE;
                            mAuthorBitmapSelected = mAuthorMark2Bitmap;
                        }
                    }

                } else {
                    markWidth = 0;
                    markHeight = 0;
                }
            } else if (mAuthorDisplay == AuthorDisplay.TEXT) {
                mAuthorDisplaySelected = AuthorDisplay.TEXT;
                markHeight = mAuthorTextBitmap.getHeight();
                markWidth = mAuthorTextBitmap.getWidth();
                mAuthorBitmapSelected = mAuthorTextBitmap;
            } else {
                mAuthorDisplaySelected = AuthorDisplay.NONE;
                mAuthorBitmapSelected = null;
                markWidth = 0;
                markHeight = 0;
            }

            // The author strip sits directly above the bottom margin, and the image region fills
            // the rest of the area inside the margins. With a zero markHeight, the image region
            // reaches the bottom margin.
            mPdfRect.set(0, 0, pdfWidth, pdfHeight);
            mAuthorRegion.set(mMargin + dx, pdfHeight - mMargin - markHeight, mMargin + dx + markWidth, pdfHeight - mMargin);
            mImageRegion.set(mMargin, mMargin, pdfWidth - mMargin, pdfHeight - mMargin - markHeight);

            // The resize is posted instead of applied here because this can run inside onDraw or
            // onSizeChanged. Once the view matches the page size, the next pass recomputes the
            // same height and stops resizing.
            if (pdfWidth != getWidth() || pdfHeight != getHeight()) {
                if (mOnPdfSizeChangedListener != null) {
                    mOnPdfSizeChangedListener.onSizeChanged(mPdfRect.width(), mPdfRect.height());
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        layoutParams.height = mPdfRect.height();
                        layoutParams.width = mPdfRect.width();
                        setLayoutParams(layoutParams);
                    }
                });
            }
        }

    }


    /**
     * Fits the bitmap inside mImageRegion, keeping its aspect ratio, and centres it. For example,
     * a 4000x3000 bitmap in a 1000x1400 region is wider than the region's ratio. It gets width
     * 1000 and height 750, with a top offset of (1400 - 750) / 2 = 325 below the region top.
     */
    class PdfDrawer implements Drawer {
        Rect imgRect = new Rect();

        @Override
        public void draw(Canvas canvas) {
            float bmphRatio = (mPdfImage.getWidth() * 1.0f / mPdfImage.getHeight());
            float ratio = (mImageRegion.width() * 1.0f / mImageRegion.height());
            int width;
            int height;
            if (bmphRatio > ratio) {
                width = mImageRegion.width();
                height = (int) (width / bmphRatio);
            } else {
                height = mImageRegion.height();
                width = (int) (height * bmphRatio);
            }

            int l = (mImageRegion.width() - width) / 2 + mImageRegion.left;
            int t = (mImageRegion.height() - height) / 2 + mImageRegion.top;
            imgRect.set(l, t, width + l, height + t);
            canvas.drawBitmap(mPdfImage, null, imgRect, null);
        }

        @Override
        public void onConfigChanged() {

        }
    }


    class TouchEventHandler {
        /**
         * Largest movement in pixels on either axis that still counts as a tap.
         */
        private int CLICK_ACTION_THRESHOLD = 200;
        private int startX;
        private int startY;

        /**
         * Always returns true, so the view consumes ACTION_DOWN and receives the matching
         * ACTION_UP. A tap reaches the listener only if both the down and up points fall inside
         * the author region.
         */
        public boolean handleTouchEvent(MotionEvent event) {
            if (!isReady()) {
                return true;
            }
            int X = (int) event.getX();
            int Y = (int) event.getY();
            int eventAction = event.getAction();

            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    startX = X;
                    startY = Y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isAClick(startX, X, startY, Y)) {
                        if (mOnAuthorMarkClickedListener != null && mAuthorRegion != null && mAuthorRegion.contains(X, Y) && mAuthorRegion.contains(startX, startY)) {
                            mOnAuthorMarkClickedListener.onWatermarkClicked(mAuthorDisplaySelected);
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * Both axes are checked separately. Down at (10,10) and up at (150,300) moves 290
         * vertically, so it is not a click.
         */
        private boolean isAClick(float startX, float endX, float startY, float endY) {
            float differenceX = Math.abs(startX - endX);
            float differenceY = Math.abs(startY - endY);
            return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
        }

    }

    /**
     * The two IF_POSSIBLE values ask for a mark, which measureSize may replace with TEXT when the
     * mark would be too tall for the page.
     */
    public enum AuthorDisplay {
        NONE, MARK1_IF_POSSIBLE, MARK2_IF_POSSIBLE, TEXT
    }


    public static class Size {
        /**
         * Only the ratio width/height is used. Values whose ratio is zero or negative give an
         * empty page rect.
         */
        float width, height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Orientation {
        AUTO, PORTRAIT, LANDSCAPE
    }

    /**
     * Receives the computed page size in pixels when it differs from the current view size.
     */
    public interface OnPdfSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    public interface OnAuthorMarkClickedListener {
        void onWatermarkClicked(AuthorDisplay authorDisplay);
    }


    /**
     * The author bitmap is stretched into mAuthorRegion, and the watermark is stretched over the
     * whole page rect, so it also covers the margins and the author strip.
     */
    class WatermarkDrawer implements Drawer {
        @Override
        public void draw(Canvas canvas) {
            // The requested mode is checked here, not the selected one, so NONE hides any mark
            // left from an earlier pass.
            if (mAuthorDisplay != AuthorDisplay.NONE && mAuthorBitmapSelected != null) {
                canvas.drawBitmap(mAuthorBitmapSelected, null, mAuthorRegion, null);
            }
            if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
                canvas.drawBitmap(watermarkBitmap, null, mPdfRect, null);
            }
        }

        @Override
        public void onConfigChanged() {

        }
    }
}
