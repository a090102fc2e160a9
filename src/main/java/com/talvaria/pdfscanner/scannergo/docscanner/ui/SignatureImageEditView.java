/*
 * Shows a page image fitted inside the view, with a second bitmap stretched over a movable,
 * resizable box, and maps that box back to page-bitmap pixels. Size changes and setImageBitmap
 * both lead to initDrawArea, which fits the page into imageRect and centres cropRect with the
 * signature's width-to-height ratio (outputAspect). Touches drag the box or pull its top-left or
 * bottom-right anchor, keeping that ratio and staying inside imageRect; each change triggers
 * onDraw, which also refreshes the anchor hit areas. outputAspect is read during layout, so
 * setSignatureBitmap must run before the page is laid out for the box to get a nonzero size.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureImageEditView extends View {

    private static final String TAG = "CropImageView";

    /**
     * 裁剪框离边框的大小，用于计算裁剪锚点的位置
     */
    private final int cropAnchorSizeDp = 8;

    /**
     * Pixels per dp from the system display metrics, used to convert the dp constants.
     */
    private float density;

    /**
     * 原图像
     */
    private Bitmap bitmap;
    /**
     * Overlay drawn stretched into cropRect; its width-to-height ratio sets outputAspect.
     */
    private Bitmap signatureBitmap;

    /**
     * 原图像绘制区域的大小
     */
    private Rect imageRect;
    /**
     * Box in view coordinates, kept inside imageRect by move and resize and mapped to bitmap
     * pixels by crop().
     */
    private Rect cropRect;

    /**
     * Top-left of the usable area, equal to the anchor radius after layout.
     */
    private int viewBoundLeft, viewBoundTop;
    /**
     * 笔刷
     */
    private Paint cropRectPaint, uncropAreaPaint, blankPaint, cropRectClearPaint, cropAnchorPaint, cropAnchorPaint2;
    /**
     * 边界的帧宽
     */
    private final int cropBoundWidthDp = 1;
    /**
     * 裁剪锚点的半径
     */
    private int cropAnchorRadius, cropAnchorRadius2;

    /**
     * 限制裁剪宽高
     */
    private int cropHeight, cropWidth;

    private boolean imageReady = false;
    private boolean showCropArea = true;
    /**
     * Signature width divided by height; 0 until setSignatureBitmap runs.
     */
    private float outputAspect;
    /**
     * Usable size after layout: view size minus one anchor diameter in each direction.
     */
    private int viewDislayWidth, viewDisplayHeight;
    private boolean resizing, moving;
    // 代表resize哪个角
    private int touchAnchor = -1;
    /**
     * Pointer position from the previous event; move and resize work on the difference from it.
     */
    private float lastX, lastY;
    /**
     * Touch areas of the two anchors, index 0 top-left and 1 bottom-right, recomputed on every
     * draw.
     */
    private Rect[] anchorRects;
    /**
     * Set on the first nonzero size; touch handling and drawing wait for it.
     */
    private boolean viewReady = false;

    public SignatureImageEditView(Context context) {
        super(context);
        init();
    }

    public SignatureImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureImageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored, so layout and touch handling stay off until the view has real
        // dimensions.
        if (w == 0 || h == 0) {
            return;
        }
        viewReady = true;
        viewDisplayHeight = h;
        viewDislayWidth = w;
        initDimensions();
    }


    private void init() {
        anchorRects = new Rect[2];
        density = Resources.getSystem().getDisplayMetrics().density;
        imageRect = new Rect();
        cropRect = new Rect();

        cropRectPaint = new Paint();
        cropRectPaint.setColor(Color.parseColor("#BDBDBD"));

        cropRectPaint.setStyle(Paint.Style.STROKE);
        cropRectPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);

        cropRectPaint.setStrokeWidth(1f * density);
        cropRectPaint.setPathEffect(new DashPathEffect(new float[]{20f, 20f}, 0));


        uncropAreaPaint = new Paint();
        uncropAreaPaint.setColor(Color.BLACK);
        uncropAreaPaint.setAlpha(150);
        uncropAreaPaint.setStyle(Paint.Style.FILL);

        blankPaint = new Paint();
        blankPaint.setColor(Color.WHITE);

        cropRectClearPaint = new Paint();
        cropRectClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cropAnchorPaint = new Paint();
        cropAnchorPaint.setColor(Color.parseColor("#2F80ED"));
        cropAnchorPaint2 = new Paint();
        cropAnchorPaint2.setColor(Color.WHITE);
        // The white circle is one dp wider than the blue one drawn over it, so it shows as a ring;
        // at density 2 the radii are 16 and 18 px.
        cropAnchorRadius = (int) (cropAnchorSizeDp * density);
        cropAnchorRadius2 = (int) ((cropAnchorSizeDp + 1) * density);
        for (int i = 0; i < anchorRects.length; i++) {
            anchorRects[i] = new Rect();
        }
    }

    private void initDimensions() {
        // Example: a 1080x600 view with radius 16 leaves a 1048x568 area starting at (16,16).
        viewDislayWidth = viewDislayWidth - cropAnchorRadius * 2;
        viewDisplayHeight = viewDisplayHeight - cropAnchorRadius * 2;
        viewBoundLeft = cropAnchorRadius;
        viewBoundTop = cropAnchorRadius;
        // If the image arrived before the view had a size, it is laid out here.
        if (imageReady) {
            initDrawArea();
        }
    }

    private void initDrawArea() {
        float imageAspect = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        // Wider than the area: fill the width and centre vertically. Example: area 1000x800 and
        // bitmap 2000x1000 (aspect 2 > 1.25) give a 1000x500 rect moved down by 150.
        if (imageAspect > viewDislayWidth * 1.0f / viewDisplayHeight) {
            int imageHeight = (int) (viewDislayWidth / imageAspect);
            imageRect.set(0, 0, viewDislayWidth, imageHeight);
            imageRect.offset(viewBoundLeft, viewBoundTop + (viewDisplayHeight - imageHeight) / 2);
        } else {
            int imageWidth = (int) (viewDisplayHeight * imageAspect);
            imageRect.set(0, 0, imageWidth, viewDisplayHeight);
            imageRect.offset(viewBoundLeft + (viewDislayWidth - imageWidth) / 2, viewBoundTop);
        }

        // Fits the largest box with ratio outputAspect into imageRect. In the example with
        // outputAspect 4, 2 < 4, so the box spans the full 1000 width with height 500*(2/4)=250,
        // centred 125 below imageRect.top.
        if (imageAspect > outputAspect) {
            cropHeight = imageRect.height();
            cropWidth = (int) (imageRect.width() * (outputAspect / imageAspect));
            cropRect.set(0, 0, cropWidth, cropHeight);
            cropRect.offset(imageRect.left + (imageRect.width() - cropWidth) / 2, imageRect.top);
        } else {
            cropWidth = imageRect.width();
            cropHeight = (int) (imageRect.height() * (imageAspect / outputAspect));
            cropRect.set(0, 0, cropWidth, cropHeight);
            cropRect.offset(imageRect.left, imageRect.top + (imageRect.height() - cropHeight) / 2);
        }

        invalidate();
    }

    /**
     * @return 返回图像修剪的实际边界。
     */
    public Rect crop() {
        // Scales view offsets by bitmap size over drawn size. Example: imageRect.left 16, width
        // 1000, bitmap width 2000 and cropRect.left 116 give left 200; right and bottom add a
        // separately truncated scaled size.
        int left = (int) ((cropRect.left * 1.0f - imageRect.left) / imageRect.width() * bitmap.getWidth());
        int top = (int) ((cropRect.top * 1.0f - imageRect.top) / imageRect.height() * bitmap.getHeight());
        int right = (int) (cropRect.width() * 1.0f / imageRect.width() * bitmap.getWidth()) + left;
        int bottom = (int) (cropRect.height() * 1.0f / imageRect.height() * bitmap.getHeight()) + top;
        return new Rect(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here declines the whole gesture, so its later events are not delivered.
        if (!viewReady || !imageReady) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            // Anchors are tested first, so a press on a corner resizes even though that point is
            // also inside the box.
            resizing = isResizing((int) lastX, (int) lastY);
            if (!resizing)
                moving = isMoving((int) lastX, (int) lastY);
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resizing = false;
            moving = false;
            touchAnchor = -1;
        } else if (action == MotionEvent.ACTION_MOVE) {

            // No moving and resizing are detected tha find if the user wants to resize
            if (!moving && !resizing && cropRect.contains((int) event.getX(), (int) event.getY())) {
                // A drag that did not start on the box sets resizing once it enters it; resize
                // then changes the box only if touchAnchor still holds a corner from the down
                // event.
                resizing = true;
            }

            if (moving) {
                move(event);
            }
            if (resizing) {
                resize(event);
            }
            // Updating the last position on every move makes offsets per-event deltas; each is
            // truncated to int.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        return false;
    }

    private void move(MotionEvent event) {
        int offsetX = (int) (event.getX() - lastX);
        int offsetY = (int) (event.getY() - lastY);
        int resultLeft = cropRect.left + offsetX;
        int resultRight = cropRect.right + offsetX;
        int resultTop = cropRect.top + offsetY;
        int resultBottom = cropRect.bottom + offsetY;
        // Axes are checked separately: a drag past the left or right edge freezes horizontal
        // motion but still lets the box slide vertically.
        if (resultLeft < imageRect.left || resultRight > imageRect.right) {
            resultLeft = cropRect.left;
            resultRight = cropRect.right;
        }
        if (resultTop < imageRect.top || resultBottom > imageRect.bottom) {
            resultTop = cropRect.top;
            resultBottom = cropRect.bottom;
        }
        cropRect.set(resultLeft, resultTop, resultRight, resultBottom);
        invalidate();
    }

    private void resize(MotionEvent event) {
        int offsetX = (int) (event.getX() - lastX);
        int offsetY = (int) (event.getY() - lastY);
        boolean shouldMoveY;
        // The larger delta drives the change and the other side is derived through outputAspect so
        // the box keeps its ratio; ties go to the vertical axis.
        shouldMoveY = Math.abs(offsetY) >= Math.abs(offsetX);
        if (touchAnchor == 0) {
            resizeTopLeft(offsetX, offsetY, shouldMoveY);
        } else if (touchAnchor == 1) {
            resizeBottomRight(offsetX, offsetY, shouldMoveY);
        }

        invalidate();
    }

    private void resizeTopLeft(int offsetX, int offsetY, boolean shouldMoveY) {
        // Example with outputAspect 4: offsets (3,10) move top by 10 and left by 40; offsets
        // (20,2) move left by 20 and top by 5.
        int top = cropRect.top + (shouldMoveY ? offsetY : (int) (offsetX / outputAspect));
        int left = cropRect.left + (shouldMoveY ? (int) (offsetY * outputAspect) : offsetX);
        // The step is refused if the corner would leave imageRect or make the box narrower or
        // shorter than one anchor diameter; clearing resizing skips later moves until the move
        // branch sets it again.
        if (left < imageRect.left || top < imageRect.top ||

                (left > cropRect.right - cropAnchorRadius * 2) ||
                (top > cropRect.bottom - cropAnchorRadius * 2)) {
            resizing = false;
            return;
        }
        cropRect.set(left, top, cropRect.right, cropRect.bottom);
    }

    private void resizeBottomRight(int offsetX, int offsetY, boolean shouldMoveY) {
        // Mirrors resizeTopLeft for the opposite corner, with the same ratio rule and the same
        // minimum size.
        int bottom = cropRect.bottom + (shouldMoveY ? offsetY : (int) (offsetX / outputAspect));
        int right = cropRect.right + (shouldMoveY ? (int) (offsetY * outputAspect) : offsetX);

        if (right > imageRect.right || bottom > imageRect.bottom ||
                (right < cropRect.left + cropAnchorRadius * 2) ||
                (bottom < cropRect.top + cropAnchorRadius * 2)) {
            resizing = false;
            return;
        }
        cropRect.set(cropRect.left, cropRect.top, right, bottom);
    }

    private boolean isResizing(int x, int y) {
        // Anchor rects hold the positions from the last draw, so hit testing matches what is on
        // screen.
        for (int i = 0; i < anchorRects.length; i++) {
            Rect anchor = anchorRects[i];
            if (anchor.contains(x, y)) {
                touchAnchor = i;
                return true;
            }
        }
        return false;
    }

    private boolean isMoving(int x, int y) {
        if (cropRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (!viewReady) {
            return;
        }
        if (imageReady) {
            drawImage(canvas);
            // Drawing order sets stacking: page, then the signature, then the dashed outline and
            // the anchors on top.
            drawSignatureImage(canvas);
            //绘制裁剪框
            drawCropRect(canvas);
            //绘制裁剪锚点
            drawCropAnchor(canvas);
        }

    }

    private void drawImage(Canvas canvas) {
        if (bitmap != null) {
            // A null source rect scales the whole bitmap into imageRect.
            canvas.drawBitmap(bitmap, null, imageRect, null);
        } else {
            canvas.drawRect(imageRect, blankPaint);
        }
    }

    private void drawSignatureImage(Canvas canvas) {
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, null, cropRect, null);
        } else {
            canvas.drawRect(cropRect, blankPaint);
        }
    }

    /**
     * 绘制裁剪框
     *
     * @param canvas
     */
    private void drawCropRect(Canvas canvas) {
        canvas.drawRect(cropRect, cropRectPaint);
    }

    /**
     * 绘制裁剪的锚点
     *
     * @param canvas
     */
    private void drawCropAnchor(Canvas canvas) {
        //左上角的锚点
        Rect cropLeftTopAnchor = anchorRects[0];
        // Each anchor is a square two radii wide centred on a box corner; the same rect places the
        // circles and serves as the touch area.
        cropLeftTopAnchor.set(cropRect.left - cropAnchorRadius, cropRect.top - cropAnchorRadius, cropRect.left + cropAnchorRadius, cropRect.top + cropAnchorRadius);
        //右下角的锚点
        Rect cropRightBottomAnchor = anchorRects[1];
        cropRightBottomAnchor.set(cropRect.right - cropAnchorRadius, cropRect.bottom - cropAnchorRadius, cropRect.right + cropAnchorRadius, cropRect.bottom + cropAnchorRadius);
        for (Rect r : anchorRects) {
            canvas.drawCircle(r.left + cropAnchorRadius, r.top + cropAnchorRadius, cropAnchorRadius2, cropAnchorPaint2);
            canvas.drawCircle(r.left + cropAnchorRadius, r.top + cropAnchorRadius, cropAnchorRadius, cropAnchorPaint);
        }
    }

    /**
     * 绘制图片裁剪区域不要的那部分，使该部分变暗
     */
    private void drawUncropArea(Canvas canvas) {
        canvas.save();
        // The DIFFERENCE clip leaves everything except the box, so the translucent black darkens
        // only the outside; restore removes the clip afterwards.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawPaint(uncropAreaPaint);
        canvas.restore();
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the previous image stays.
        if (bitmap != null) {
            this.bitmap = bitmap;
            this.showCropArea = true;
            // Without a size yet, layout waits for onSizeChanged.
            if (viewReady) {
                initDrawArea();
            }
            imageReady = true;
            // A bitmap with no pixels leaves imageReady false, so touches and image drawing are
            // skipped.
            if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
                imageReady = false;
            }
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
        // Only the ratio is updated; the box keeps its current shape until the next layout from
        // setImageBitmap or a size change.
        outputAspect = signatureBitmap.getWidth() * 1.0f / signatureBitmap.getHeight();
        invalidate();
    }
}
