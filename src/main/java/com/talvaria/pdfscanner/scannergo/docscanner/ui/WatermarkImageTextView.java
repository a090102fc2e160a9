/*
 * Shows a bitmap scaled to fit the view, with a text label over it that can be dragged and
 * rotated. The label's frame is cropRect, which calculateTextBound rebuilds from the text's
 * measured bounds and centres on pivotX/pivotY. A touch inside the frame moves the pivot, and a
 * touch on controlRect, a handle square beside the frame's top-right corner, sets rotateAngle.
 * onDraw rotates only the frame and text about the pivot, so hit tests use the unrotated
 * rectangles. Layout needs a non-zero size from onSizeChanged and a bitmap from setImageBitmap,
 * and the later of the two runs initDrawArea.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

public class WatermarkImageTextView extends View {
    private static final String TAG = "CropImageView";
    private int viewDislayWidth;
    private int viewDisplayHeight;
    private int viewBoundLeft;
    private int viewBoundTop;
    private Bitmap bitmap;
    /**
     * On-screen area, in view pixels, where the bitmap is drawn after aspect-fit scaling.
     */
    private Rect imageRect;
    /**
     * Unrotated frame around the watermark text, in view pixels; it is always centred on
     * pivotX/pivotY by calculateTextBound.
     */
    private Rect cropRect;
    /**
     * Square hit area and draw target of the rotate handle; it is never rotated with the frame.
     */
    private Rect controlRect;
    /**
     * Width/height ratio used by the corner resize methods; initDimensions fixes it at 1.
     */
    private float outputAspect;
    private Paint cropRectPaint;
    private Paint cropRectPaint2;
    private Paint uncropAreaPaint;
    private Paint cropRectClearPaint;
    private Paint cropAnchorPaint;
    private Paint cropAnchorPaint2;

    private Bitmap controlBitmap;
    private Paint watermarkPaint;


    private float density;
    private int cropWidth;
    private int cropHeight;

    /**
     * Padding in pixels (8dp times density) used both as the view's margin and as the frame's
     * padding around the text.
     */
    private int cropAnchorRadius;
    private int cropAnchorRadius2;
    private final int cropAnchorSizeDp = 8;
    private final int cropBoundWidthDp = 1;

    private boolean moving;
    private boolean resizing;
    private boolean imageReady = false;

    private float lastX;
    private float lastY;
    /**
     * Rotation in degrees applied about the pivot in onDraw; positive values turn clockwise on
     * screen.
     */
    private float rotateAngle = 0;
    private float textWidth;
    /**
     * Paint text size, in pixels.
     */
    private float textSize = 72f;

    /**
     * Centre of the text frame and pivot of the rotation; it starts at the image centre.
     */
    private int pivotX;
    private int pivotY;
    private int touchAnchor = -1;
    private boolean viewReady = false;
    private int controlRectSize = 48;
    private String watermarkText = " ";

    private void init() {
        controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signature_ic_reset);

        density = Resources.getSystem().getDisplayMetrics().density;
        imageRect = new Rect();
        cropRect = new Rect();
        controlRect = new Rect();

        cropRectPaint = new Paint();
        cropRectPaint.setColor(0xffffffff);
        cropRectPaint.setStyle(Paint.Style.STROKE);
        cropRectPaint.setStrokeWidth(density * cropBoundWidthDp);

        cropRectPaint2 = new Paint();
        cropRectPaint2.setColor(0xffff0000);
        cropRectPaint2.setStyle(Paint.Style.STROKE);
        cropRectPaint2.setStrokeWidth(density * cropBoundWidthDp * 2);

        uncropAreaPaint = new Paint();
        uncropAreaPaint.setColor(0xff000000);
        uncropAreaPaint.setAlpha(150);
        uncropAreaPaint.setStyle(Paint.Style.FILL);

        cropRectClearPaint = new Paint();
        PorterDuffXfermode xmode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        cropRectClearPaint.setXfermode(xmode);

        cropAnchorPaint = new Paint();
        cropAnchorPaint.setColor(0xffffffff);

        cropAnchorPaint2 = new Paint();
        cropAnchorPaint2.setColor(0xffff0000);

        // Example: at density 2 the radius is 16px and cropAnchorRadius2 is 18px.
        cropAnchorRadius = (int) (density * cropAnchorSizeDp);
        cropAnchorRadius2 = (int) (density * (cropAnchorSizeDp + 1));

        watermarkPaint = new Paint();
        watermarkPaint.setTextAlign(Paint.Align.CENTER);


    }

    public WatermarkImageTextView(Context context) {
        super(context);
        init();
    }

    public WatermarkImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // A zero width or height leaves viewReady false, so drawing and touch handling stay off.
        if (w != 0 && h != 0) {
            viewReady = true;
            viewDisplayHeight = h;
            viewDislayWidth = w;
            initDimensions();
        }
    }

    private void initDimensions() {
        // Reserves a cropAnchorRadius margin on every side. Example: w=1080 at density 2 gives
        // 1080-32=1048 and a left bound of 16. Each call starts from the new w and h, so the
        // margin is not subtracted twice.
        viewDislayWidth = viewDislayWidth - cropAnchorRadius * 2;
        viewDisplayHeight = viewDisplayHeight - cropAnchorRadius * 2;
        viewBoundLeft = cropAnchorRadius;
        viewBoundTop = cropAnchorRadius;
        outputAspect = 1;
        if (imageReady) {
            initDrawArea();
        }
    }

    private void initDrawArea() {
        float imageAspect = 1f * bitmap.getWidth() / bitmap.getHeight();
        float viewAspect = 1f * viewDislayWidth / viewDisplayHeight;
        // Fits the bitmap inside the margin area. Example: area 1000x800 (aspect 1.25) and bitmap
        // 2000x1000 (aspect 2): the image is wider, so h=800*(1.25/2)=500 and the rect 1000x500 is
        // shifted down by (800-500)/2=150 to centre it.
        if (imageAspect > viewAspect) {
            int h = (int) (viewDisplayHeight * (viewAspect / imageAspect));
            imageRect.set(0, 0, viewDislayWidth, h);
            imageRect.offset(viewBoundLeft, viewBoundTop + (viewDisplayHeight - h) / 2);
        } else {
            int w = (int) (viewDislayWidth * (imageAspect / viewAspect));
            imageRect.set(0, 0, w, viewDisplayHeight);
            imageRect.offset(viewBoundLeft + (viewDislayWidth - w) / 2, viewBoundTop);
        }

        pivotX = imageRect.centerX();
        pivotY = imageRect.centerY();

        // The frame must be rebuilt around the new pivot before initControlPoint reads its right
        // and top edges.
        calculateTextBound();
        initControlPoint();

        invalidate();
    }

    public Rect crop() {
        // Maps the frame from view pixels to bitmap pixels. Example: imageRect.left 16 and width
        // 500, bitmap width 1000, cropRect.left 116 gives x=(100/500)*1000=200. The unrotated
        // frame is what gets mapped.
        int x = (int) ((1f * cropRect.left - imageRect.left) / imageRect.width() * bitmap.getWidth());
        int y = (int) ((1f * cropRect.top - imageRect.top) / imageRect.height() * bitmap.getHeight());
        int w = (int) (1f * cropRect.width() / imageRect.width() * bitmap.getWidth());
        int h = (int) (1f * cropRect.height() / imageRect.height() * bitmap.getHeight());
        return new Rect(x, y, x + w, y + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewReady && imageReady) {
            int motionAction = event.getAction();
            if (motionAction == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();

                // The handle is tested first, so when the handle and frame overlap the touch
                // rotates rather than moves.
                resizing = isResizing((int) lastX, (int) lastY);
                if (!resizing) {
                    moving = isMoving((int) lastX, (int) lastY);
                }
            } else if (motionAction == MotionEvent.ACTION_UP || motionAction == MotionEvent.ACTION_CANCEL) {
                resizing = false;
                moving = false;
                touchAnchor = -1;
                // Returning false on up or cancel ends the gesture and clears the touch state.
                return false;
            } else if (motionAction == MotionEvent.ACTION_MOVE) {
                // A drag that began outside both rectangles switches to rotation once the finger
                // enters the frame.
                if (!moving && !resizing && cropRect.contains((int) event.getX(), (int) event.getY())) {
                    resizing = true;
                }
                if (moving) {
                    move(event);
                }
                if (resizing) {
                    resize(event);
                }

                // The last position is updated even when move rejected an axis, so the next delta
                // is measured from the finger, not from the frame.
                lastX = event.getX();
                lastY = event.getY();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    private void move(MotionEvent event) {
        // Deltas are truncated to whole pixels.
        int dx = (int) (event.getX() - lastX);
        int dy = (int) (event.getY() - lastY);
        int newX1 = cropRect.left + dx;
        int newX2 = cropRect.right + dx;
        int newY1 = cropRect.top + dy;
        int newY2 = cropRect.bottom + dy;

        // Each axis is checked on its own: if the shifted frame would leave imageRect on that
        // axis, that axis keeps its old position while the other can still move.
        if (newX1 < imageRect.left || newX2 > imageRect.right) {
            newX1 = cropRect.left;
            newX2 = cropRect.right;
        }
        if (newY1 < imageRect.top || newY2 > imageRect.bottom) {
            newY1 = cropRect.top;
            newY2 = cropRect.bottom;
        }

        pivotX = (newX1 + newX2) / 2;
        pivotY = (newY1 + newY2) / 2;
        // Moves the handle by the same accepted delta so it stays at the frame's corner.
        controlRect.offset(newX1 - cropRect.left, newY1 - cropRect.top);

        // The frame itself moves here, because calculateTextBound recentres cropRect on the new
        // pivot.
        calculateTextBound();

        invalidate();
    }


    private void resize(MotionEvent event) {

        float distance = calculateDistance(pivotX, pivotY, event.getX(), event.getY());
        float distance2 = calculateDistance(pivotX, pivotY, controlRect.centerX(), controlRect.centerY());

        // The angle runs from the pivot to the finger, so the frame's x-axis points at the finger.
        rotateAngle = ((float) calculateAngle(pivotX, pivotY, event.getX(), event.getY()));

        // The handle follows the finger by the truncated delta and is not rotated with the frame.
        controlRect.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));

        calculateTextBound();
    }

    private void resizeTopLeft(int dx, int dy, boolean horizontal) {
        // Corner resize keeping outputAspect: horizontal picks dy as the driving delta, otherwise
        // dx. An edge that would leave imageRect, or a frame narrower than two anchor radii,
        // clears resizing and ends the gesture instead of clamping.
        int y = cropRect.top + (horizontal ? dy : (int) (dx / outputAspect));
        int w = cropRect.left + (horizontal ? (int) (dy * outputAspect) : dx);

        if (w < imageRect.left || y < imageRect.top || w > cropRect.right - cropAnchorRadius * 2 || y > cropRect.bottom - cropAnchorRadius * 2) {
            resizing = false;
        } else {
            cropRect.set(w, y, cropRect.right, cropRect.bottom);
        }
    }

    private void resizeTopRight(int dx, int dy, boolean horizontal) {
        int y = cropRect.top + (horizontal ? dy : -(int) (dx / outputAspect));
        int w = horizontal ? cropRect.right - (int) (dy * outputAspect) : dx + cropRect.right;

        if (w > imageRect.right || y < imageRect.top || cropRect.right < cropRect.left + cropAnchorRadius * 2 || w < cropRect.left + cropAnchorRadius * 2) {
            resizing = false;
        } else {
            cropRect.set(cropRect.left, y, w, cropRect.bottom);
        }
    }

    private void resizeBottomRight(int dx, int dy, boolean horizontal) {
        int y = cropRect.bottom + (horizontal ? dy : (int) (dx / outputAspect));
        int w = cropRect.right + (horizontal ? (int) (dy * outputAspect) : dx);

        if (w > imageRect.right || y > imageRect.bottom || w < cropRect.left + cropAnchorRadius * 2 || y < cropRect.top + cropAnchorRadius * 2) {
            resizing = false;
        } else {
            cropRect.set(cropRect.left, cropRect.top, w, y);
        }
    }

    private void resizeBottomLeft(int dx, int dy, boolean horizontal) {
        int y = cropRect.bottom + (horizontal ? dy : -(int) (dx / outputAspect));
        int w = cropRect.left + (horizontal ? -(int) (dy * outputAspect) : dx);

        if (w < imageRect.left || y > imageRect.bottom || w > cropRect.right - cropAnchorRadius * 2 || y < cropRect.top + cropAnchorRadius * 2) {
            resizing = false;
        } else {
            cropRect.set(w, cropRect.top, cropRect.right, y);
        }
    }

    private boolean isResizing(int x, int y) {
        return controlRect.contains(x, y);
    }

    private boolean isMoving(int x, int y) {
        return cropRect.contains(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Black background fills any area outside imageRect.
        canvas.drawColor(Color.BLACK);
        if (viewReady && imageReady) {
            drawImage(canvas);

            // Only the frame and text are drawn inside the rotated canvas; restore keeps the
            // handle and later drawing upright.
            canvas.save();
            canvas.rotate(rotateAngle, pivotX, pivotY);

            drawCropRect(canvas);
            drawWatermarkText(canvas);

            canvas.restore();
        }
        // controlRect starts as an empty Rect, so the handle shows nothing until initControlPoint
        // sizes it.
        drawControlRect(canvas);
    }

    private void drawImage(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, imageRect, null);
    }

    private void drawCropRect(Canvas canvas) {
        // The 2dp red stroke goes down first and the 1dp white stroke on top, leaving a white line
        // with thin red edges.
        canvas.drawRect(cropRect, cropRectPaint2);
        canvas.drawRect(cropRect, cropRectPaint);
    }

    private void drawWatermarkText(Canvas canvas) {
        // With centre alignment, x is centred on the frame and y is the text baseline.
        canvas.drawText(watermarkText, cropRect.centerX(), cropRect.centerY(), watermarkPaint);
    }

    private void drawControlRect(Canvas canvas) {
        canvas.drawBitmap(controlBitmap, null, controlRect, null);
    }

    private void drawUncropArea(Canvas canvas) {
        canvas.save();
        // Dims everything outside the frame by clipping the frame out and filling the rest with
        // translucent black.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawPaint(uncropAreaPaint);
        canvas.restore();
    }

    /**
     * set image bitmap
     *
     * @param bitmap bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A null bitmap is ignored and keeps any earlier image.
            this.bitmap = bitmap;
            if (viewReady) {
                initDrawArea();
            }
            // Set after initDrawArea, so a bitmap with zero width or height keeps drawing and
            // touch handling off.
            imageReady = bitmap.getHeight() > 0 && bitmap.getWidth() > 0;
        }
    }

    public void setWatermarkText(String text) {
        // Text must be non-null because calculateTextBound reads its length. Before layout the
        // pivot is 0,0; initDrawArea later recentres the frame on the image.
        this.watermarkText = text;
        calculateTextBound();
    }

    public void setWatermarkTextColor(int color) {
        watermarkPaint.setColor(color);
        invalidate();
    }

    private float calculateDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float calculateAngle(float x1, float y1, float x2, float y2) {
        // atan of the slope gives -90..90 degrees, and y grows downward. Example: pivot (100,100),
        // finger (100,50) gives -50/0 = -Infinity, so -90 degrees (straight up).
        float deg = (float) Math.toDegrees(Math.atan((y2 - y1)/(x2 - x1)));
        Log.d(TAG, "calculateAngle: RAD "+Math.atan((y2 - y1)/(x2 - x1)));

        // Left-half points need 180 more. Example: finger (50,100) gives atan(-0) = -0, then -180,
        // pointing left.
        if (x2 < x1) {
            deg -= 180;
        }

        return deg;
    }

    private void updateWatermark() {
        calculateTextBound();
    }

    private void calculateTextBound() {
        watermarkPaint.setTextSize(textSize);
        // getTextBounds overwrites cropRect with the text's bounds relative to its baseline
        // origin, so the old frame position is lost here.
        watermarkPaint.getTextBounds(watermarkText, 0, watermarkText.length(), cropRect);

        textWidth = cropRect.width() / 2;

        // Pads the text bounds by cropAnchorRadius on every side. Example: 200x50 text with radius
        // 16 becomes 232x82.
        cropRect.set(
                cropRect.left - cropAnchorRadius,
                cropRect.top - cropAnchorRadius,
                cropRect.right + cropAnchorRadius,
                cropRect.bottom + cropAnchorRadius
        );

        // Recentres on the pivot using half-sizes: 232x82 spans pivotX-116..pivotX+116 and
        // pivotY-41..pivotY+41. Integer halving drops a pixel from odd sizes.
        cropRect.set(
                pivotX - (int) cropRect.width() / 2,
                pivotY - (int) cropRect.height() / 2,
                pivotX + (int) cropRect.width() / 2,
                pivotY + (int) cropRect.height() / 2
        );

        invalidate();
    }

    private void initControlPoint() {
        // A square four radii wide (64px at radius 16), whose left edge is the frame's right edge
        // and whose bottom edge is the frame's top edge.
        controlRect.set(0, 0, cropAnchorRadius * 4, cropAnchorRadius * 4);
        controlRect.offset(cropRect.right, cropRect.top - controlRect.height());
    }
}
