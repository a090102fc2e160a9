/*
 * Shows a bitmap fitted inside the view, with a margin of one anchor radius, and lets the user
 * drag a four-corner crop quadrilateral over it. The size arrives through onSizeChanged, the image
 * through setImageBitmap and optional corners through setCropPoint. loadBitmap waits for viewReady
 * and loadCropPoints waits for imageReady, so these may arrive in any order and initDrawArea
 * replays whatever was stored. Touches hit-test the corner anchors and edge midpoints and move
 * them in view pixels; on release the corners are re-sorted, the shape is checked with
 * PageDetector and the overlay is recoloured. Callers read the result in bitmap pixels through
 * crop or getCropPoints.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.garterix.lib.page.detection.PageDetector;

public class CropImageView extends View
{

	/**
	 * Half the side of each square touch target, in dp; init scales it by density into
	 * cropAnchorRadius.
	 */
	private final int cropAnchorSizeDp = 16;
	private final int cropBoundWidthDp = 1;

	private Paint cropRectPaint;
	private Paint cropRectPaint2;
	private Paint uncropAreaPaint;
	private Paint magnifierPaint;
	private Paint cropRectClearPaint;

	private Paint cropAnchorPaint;
	private Paint cropAnchorPaint2;

	/**
	 * Corner touch squares in view pixels, centred on the crop corners; after validateAnchors the
	 * order is top-left, top-right, bottom-right, bottom-left.
	 */
	private Rect[] anchorRects;
	/**
	 * Edge handle squares; entry i sits midway between corner i and corner (i+1)%4, so it must be
	 * rebuilt by validateEdgeAnchors after any corner changes.
	 */
	private Rect[] edgeAnchorRects;
	/**
	 * Where the bitmap is drawn, in view pixels; all view-to-bitmap conversions divide by its
	 * size.
	 */
	private Rect imageRect;
	private RectF cropRect;

	/**
	 * magnifierRect is the on-screen circle's square; magnifierPoint is the sampled region in
	 * bitmap pixels around the dragged corner.
	 */
	private Rect magnifierRect;
	private Rect magnifierPoint;

	private Path cropPath;
	private Path magnifierPath;

	private Bitmap magnifierPreview;

	private int cropAnchorRadius;
	private int cropAnchorRadius2;

	/**
	 * Pointer position from the previous event; moveAnchor shifts by the difference to the current
	 * event.
	 */
	private float lastX, lastY;

	private CropPointListener mCropPointListener;

	/**
	 * Scratch rectangle reused by the crossing check so no object is allocated per release.
	 */
	private RectF bound = new RectF();

	private float density;
	private int magnifierSize;
	private int magnifierBoundWidth;
	private int magnifierCenterPointSize;
	private int viewDislayWidth;
	private int viewDisplayHeight;

	private int viewBoundTop;
	private int viewBoundLeft;
	private int viewWidth;
	private int viewHeight;

	/**
	 * Fraction of the bitmap width (or height) sampled on each side of the dragged point; 0.1 on a
	 * 2000x1000 bitmap gives 200 and 100.
	 */
	private static final float MAGNIFIER_RADIUS = 0.1f;

	private boolean resizing;
	private boolean moving;
	private boolean edgeResizing;
	private boolean invalidShape;
	/**
	 * Index of the grabbed corner or edge, or -1 when none; only a grabbed corner shows the
	 * magnifier.
	 */
	private int touchAnchor;
	private int touchEdge;

	private CropViewPoint[] cropPoints;
	private CropViewMode cropViewMode;
	private float outputAspect;
	private int cropHeight;
	private int cropWidth;
	private Bitmap bitmap;

	private boolean imageReady;

	/**
	 * NOTHING draws only the image, NOCROP also draws the shaded outline without handles, and CROP
	 * adds handles, the magnifier and touch editing.
	 */
	public enum CropViewMode
	{
		NOTHING, NOCROP, CROP
	}

	private double validPortion = 0.5;

	/**
	 * The three constructors set the same defaults; touchAnchor and touchEdge start at -1 so no
	 * handle counts as grabbed.
	 */
	public CropImageView(Context context)
	{
		super(context);
		cropPoints = null;
		cropViewMode = CropViewMode.CROP;
		imageReady = false;
		invalidShape = false;
		touchAnchor = -1;
		touchEdge = -1;
		validPortion = 0.5;
		viewReady = false;
		init();
	}

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		cropPoints = null;
		cropViewMode = CropViewMode.CROP;
		imageReady = false;
		invalidShape = false;
		touchAnchor = -1;
		touchEdge = -1;
		validPortion = 0.5;
		viewReady = false;
		init();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		cropPoints = null;
		cropViewMode = CropViewMode.CROP;
		imageReady = false;
		invalidShape = false;
		touchAnchor = -1;
		touchEdge = -1;
		validPortion = 0.5;
		viewReady = false;
		init();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// A zero size is ignored and viewReady stays false, so nothing is laid out for a view that
		// has not been measured.
		if (w == 0 || h == 0)
		{
			return;
		}

		viewReady = true;
		// The display sizes are reset to the full size before initDimensions subtracts the
		// margins, so repeated size changes do not shrink them cumulatively.
		viewDisplayHeight = viewHeight = h;
		viewDislayWidth = viewWidth = w;

		initDimensions();

		// A bitmap set before the first layout was stored but not laid out; it is laid out now.
		if (bitmap != null)
		{
			loadBitmap();
		}
	}

	private void init()
	{

		this.anchorRects = new Rect[4];
		this.edgeAnchorRects = new Rect[4];
		this.density = Resources.getSystem().getDisplayMetrics().density;
		this.imageRect = new Rect();
		this.cropRect = new RectF();
		this.magnifierRect = new Rect();
		this.magnifierPoint = new Rect();
		this.cropPath = new Path();
		this.magnifierPath = new Path();

		this.cropRectPaint = new Paint();
		this.cropRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.cropRectPaint.setColor(Color.WHITE);
		this.cropRectPaint.setStyle(Paint.Style.STROKE);
		this.cropRectPaint.setStrokeWidth(density * cropBoundWidthDp);

		this.cropRectPaint2 = new Paint();
		this.cropRectPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.cropRectPaint2.setColor(Color.RED);
		this.cropRectPaint2.setStyle(Paint.Style.STROKE);
		this.cropRectPaint2.setStrokeWidth(density * cropBoundWidthDp * 2);

		this.uncropAreaPaint = new Paint();
		this.uncropAreaPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.uncropAreaPaint.setColor(Color.BLACK);
		this.uncropAreaPaint.setAlpha(150);
		this.uncropAreaPaint.setStyle(Paint.Style.FILL);

		this.magnifierPaint = new Paint();
		this.magnifierPaint.setColor(Color.GREEN);
		this.magnifierPaint.setStyle(Paint.Style.STROKE);

		this.cropRectClearPaint = new Paint();
		this.cropRectClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		this.cropAnchorPaint = new Paint();
		this.cropAnchorPaint.setColor(Color.WHITE);

		this.cropAnchorPaint2 = new Paint();
		this.cropAnchorPaint2.setColor(Color.RED);

		// At density 3 the 16 dp radius is 48 px and the outer ring radius is 48 + 6 = 54 px.
		this.cropAnchorRadius = (int) (density * cropAnchorSizeDp);
		this.cropAnchorRadius2 = cropAnchorRadius + (int) (density * 2);

		for (int i = 0; i < anchorRects.length; i++)
		{
			anchorRects[i] = new Rect();
		}

		for (int i = 0; i < edgeAnchorRects.length; i++)
		{
			edgeAnchorRects[i] = new Rect();
		}

	}

	private void initDimensions()
	{

		// A margin of one anchor radius on every side keeps the corner handles fully visible when
		// they sit on the image border.
		this.viewBoundLeft = this.cropAnchorRadius;
		this.viewBoundTop = this.cropAnchorRadius;

		this.viewDislayWidth -= this.cropAnchorRadius * 2;
		this.viewDisplayHeight -= this.cropAnchorRadius * 2;

		// outputAspect is always the short screen side over the long one, e.g. 1080/1920 = 0.5625
		// whether the screen is held upright or sideways.
		float tempRatio = Resources.getSystem().getDisplayMetrics().widthPixels * 1.0f / Resources.getSystem().getDisplayMetrics().heightPixels;
		outputAspect = tempRatio;
		if (outputAspect > 1f)
		{
			outputAspect = 1f / outputAspect;
		}

		// The magnifier is one third of the shorter display side, e.g. 984/3 = 328 px for a
		// 984x1824 area.
		if (this.viewDislayWidth > this.viewDisplayHeight)
		{
			this.magnifierSize = this.viewDisplayHeight / 3;
		}
		else
		{
			this.magnifierSize = this.viewDislayWidth / 3;
		}
		this.magnifierBoundWidth = (int) (1 * getResources().getDisplayMetrics().density);
		this.magnifierCenterPointSize = (int) (8 * getResources().getDisplayMetrics().density);

		this.magnifierPaint.setStrokeWidth(this.magnifierBoundWidth);
	}

	/**
	 * Fits the bitmap into the display area keeping its aspect ratio, centred on the free axis,
	 * then puts the corners on the image corners. Example: a 2000x1000 bitmap in a 1080x1920 view
	 * with a 48 px margin has a display area of 984x1824; its ratio 2 exceeds 984/1824, so the
	 * height is 984/2 = 492 and imageRect becomes (48, 714, 1032, 1206).
	 */
	private void initDrawArea()
	{

		float tempRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();

		if (tempRatio > 1f * viewDislayWidth / viewDisplayHeight)
		{

			int tempHeight = (int) (viewDislayWidth / tempRatio);
			imageRect.set(0, 0, viewDislayWidth, tempHeight);
			imageRect.offset(viewBoundLeft, (viewHeight - tempHeight) / 2);

		}
		else
		{

			int tempWidth = (int) (viewDisplayHeight * tempRatio);
			imageRect.set(0, 0, tempWidth, viewDisplayHeight);
			imageRect.offset((viewWidth - tempWidth) / 2, viewBoundTop);

		}

		anchorRects[0].set(imageRect.left - cropAnchorRadius, imageRect.top - cropAnchorRadius, imageRect.left + cropAnchorRadius, imageRect.top + cropAnchorRadius);
		anchorRects[1].set(imageRect.right - cropAnchorRadius, imageRect.top - cropAnchorRadius, imageRect.right + cropAnchorRadius, imageRect.top + cropAnchorRadius);
		anchorRects[2].set(imageRect.right - cropAnchorRadius, imageRect.bottom - cropAnchorRadius, imageRect.right + cropAnchorRadius, imageRect.bottom + cropAnchorRadius);
		anchorRects[3].set(imageRect.left - cropAnchorRadius, imageRect.bottom - cropAnchorRadius, imageRect.left + cropAnchorRadius, imageRect.bottom + cropAnchorRadius);

		validateEdgeAnchors();

		// Corners set through setCropPoint before the image was ready replace the default
		// full-image corners here.
		if (this.cropPoints != null)
		{
			loadCropPoints();
		}

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Events are consumed but ignored in the NOTHING and NOCROP modes.
		if (cropViewMode != CropViewMode.CROP)
		{
			return true;
		}

		if (!viewReady || !imageReady)
			return false;

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN)
		{
			touchAnchor = -1;
			touchEdge = -1;
			lastX = event.getX();
			lastY = event.getY();
			// Both hit tests run; a point inside both a corner square and an edge square sets both
			// flags, and ACTION_MOVE then moves both.
			resizing = isResizing((int) lastX, (int) lastY);
			edgeResizing = isEdgeResizing((int) lastX, (int) lastY);
			return true;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// validateAnchors runs before touchAnchor is cleared, because its crossing swap
			// depends on which corner was dragged.
			validateAnchors();
			resizing = false;
			edgeResizing = false;
			moving = false;
			touchAnchor = -1;
			touchEdge = -1;
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{

			if (resizing && touchAnchor > -1)
			{
				// Only the grabbed corner moves here, so the corners can fall out of order until
				// release re-sorts them.
				moveAnchor(event, anchorRects[touchAnchor], false);
			}

			if (edgeResizing && touchEdge > -1)
			{
				moveEdge(event, edgeAnchorRects[touchEdge]);
			}

			// The last position is updated even when moveAnchor rejected the move, so motion that
			// was blocked at the image border is dropped rather than stored up.
			lastX = event.getX();
			lastY = event.getY();

			return true;
		}

		return false;
	}

	/**
	 * Restores the corner order top-left, top-right, bottom-right, bottom-left: a bubble sort by
	 * centre x splits the corners into a left pair and a right pair, and within each pair the
	 * smaller y goes on top. Example: centres (10,10), (90,15), (85,95), (5,90) sort by x to
	 * (5,90), (10,10), (85,95), (90,15), which gives 0 = (10,10), 3 = (5,90), 1 = (90,15) and 2 =
	 * (85,95).
	 */
	private void validateAnchors()
	{

		// Sort Anchors
		Rect[] tempRects = anchorRects.clone();
		int n = tempRects.length;
		for (int i = 0; i < n - 1; i++)
			for (int j = 0; j < n - i - 1; j++)
			{
				if (anchorRects[j].centerX() > anchorRects[j + 1].centerX())
				{
					Rect temp = anchorRects[j];
					anchorRects[j] = anchorRects[j + 1];
					anchorRects[j + 1] = temp;
				}
			}

		// Re arrange Anchors
		tempRects = anchorRects.clone();
		anchorRects = new Rect[4];
		if (tempRects[0].centerY() < tempRects[1].centerY())
		{
			anchorRects[0] = tempRects[0];
			anchorRects[3] = tempRects[1];
		}
		else
		{
			anchorRects[0] = tempRects[1];
			anchorRects[3] = tempRects[0];
		}

		if (tempRects[2].centerY() < tempRects[3].centerY())
		{
			anchorRects[1] = tempRects[2];
			anchorRects[2] = tempRects[3];
		}
		else
		{
			anchorRects[1] = tempRects[3];
			anchorRects[2] = tempRects[2];
		}

		// crossing check
		float[] cord = getIntersectCord(true);
		cropPath.computeBounds(this.bound, true);
		if (this.bound.contains(cord[0], cord[1]))
		{
			if (touchAnchor == 3 || touchAnchor == 0)
			{
				Rect temp = anchorRects[3];
				anchorRects[3] = anchorRects[0];
				anchorRects[0] = temp;
			}
			if (touchAnchor == 1 || touchAnchor == 2)
			{
				Rect temp = anchorRects[1];
				anchorRects[1] = anchorRects[2];
				anchorRects[2] = temp;
			}
		}

		// The shape check uses the re-sorted corners and decides the red or green colouring in the
		// next draw.
		invalidShape = checkInvalidShape();
		validateEdgeAnchors();

		invalidate();

	}

	/**
	 * Moves one corner square by the pointer delta only if its centre stays inside imageRect;
	 * otherwise the whole step is dropped. It then places the magnifier in the top corner away
	 * from the dragged point and notifies the listener once per call.
	 */
	private void moveAnchor(MotionEvent event, Rect rect, boolean edgeMove)
	{

		int xShift = (int) (event.getX() - lastX);
		int yShift = (int) (event.getY() - lastY);

		int left, top, right, bottom;
		left = rect.left + xShift;
		right = rect.right + xShift;
		top = rect.top + yShift;
		bottom = rect.bottom + yShift;

		// Keep the anchor center inside the image area
		if (rect.centerX() + xShift < this.imageRect.left || rect.centerX() + xShift > this.imageRect.right || rect.centerY() + yShift < this.imageRect.top || rect.centerY() + yShift > this.imageRect.bottom)
		{
			return;
		}

		rect.set(left, top, right, bottom);
		int pX = (int) ((rect.centerX() * 1.0f - this.imageRect.left) / this.imageRect.width() * bitmap.getWidth());
		int pY = (int) ((rect.centerY() * 1.0f - this.imageRect.top) / this.imageRect.width() * bitmap.getWidth());

		// The sample square is the radius in bitmap pixels plus cropAnchorRadius on each side; a
		// 2000x1000 bitmap at 48 px gives 496 by 296.
		int radiusX = (int) (MAGNIFIER_RADIUS * bitmap.getWidth());
		int radiusY = (int) (MAGNIFIER_RADIUS * bitmap.getHeight());
		this.magnifierPoint.set(pX - radiusX - cropAnchorRadius, pY - radiusY - cropAnchorRadius, pX + radiusX + cropAnchorRadius, pY + radiusY + cropAnchorRadius);

		// A point in the right half puts the magnifier at the top left, and the other way round,
		// so the finger does not cover it.
		if (rect.centerX() > viewWidth / 2)
		{
			this.magnifierRect.set(0, 0, this.magnifierSize, this.magnifierSize);
		}
		else
		{
			this.magnifierRect.set(viewWidth - this.magnifierSize, 0, viewWidth, this.magnifierSize);
		}

		validateEdgeAnchors();
		invalidate();

		if (mCropPointListener != null)
		{
			mCropPointListener.onCropPointMoved();
		}

	}

	/**
	 * Moves both corners of the grabbed edge by the same delta; each is clamped on its own, so at
	 * the border one may move while the other stays put.
	 */
	private void moveEdge(MotionEvent event, Rect rect)
	{

		if (touchEdge == 0)
		{
			moveAnchor(event, anchorRects[0], true);
			moveAnchor(event, anchorRects[1], true);
		}
		else if (touchEdge == 1)
		{
			moveAnchor(event, anchorRects[1], true);
			moveAnchor(event, anchorRects[2], true);
		}
		else if (touchEdge == 2)
		{
			moveAnchor(event, anchorRects[2], true);
			moveAnchor(event, anchorRects[3], true);
		}
		else if (touchEdge == 3)
		{
			moveAnchor(event, anchorRects[3], true);
			moveAnchor(event, anchorRects[0], true);
		}

		validateEdgeAnchors();
		invalidate();

	}

	private void validateEdgeAnchors()
	{

		edgeAnchorRects[0].set((anchorRects[0].left + anchorRects[1].left) / 2, (anchorRects[0].top + anchorRects[1].top) / 2, (anchorRects[0].right + anchorRects[1].right) / 2, (anchorRects[0].bottom + anchorRects[1].bottom) / 2);
		edgeAnchorRects[1].set((anchorRects[1].left + anchorRects[2].left) / 2, (anchorRects[1].top + anchorRects[2].top) / 2, (anchorRects[1].right + anchorRects[2].right) / 2, (anchorRects[1].bottom + anchorRects[2].bottom) / 2);
		edgeAnchorRects[2].set((anchorRects[2].left + anchorRects[3].left) / 2, (anchorRects[2].top + anchorRects[3].top) / 2, (anchorRects[2].right + anchorRects[3].right) / 2, (anchorRects[2].bottom + anchorRects[3].bottom) / 2);
		edgeAnchorRects[3].set((anchorRects[3].left + anchorRects[0].left) / 2, (anchorRects[3].top + anchorRects[0].top) / 2, (anchorRects[3].right + anchorRects[0].right) / 2, (anchorRects[3].bottom + anchorRects[0].bottom) / 2);

	}

	/**
	 * Returns the first corner whose square holds the point and records its index in touchAnchor;
	 * overlapping squares favour the lower index.
	 */
	private boolean isResizing(int x, int y)
	{

		for (int i = 0; i < anchorRects.length; i++)
		{

			if (anchorRects[i].contains(x, y))
			{
				touchAnchor = i;
				return true;
			}

		}

		return false;

	}

	private boolean isEdgeResizing(int x, int y)
	{

		for (int i = 0; i < edgeAnchorRects.length; i++)
		{

			if (edgeAnchorRects[i].contains(x, y))
			{
				touchEdge = i;
				return true;
			}

		}

		return false;

	}

	@SuppressWarnings("unused")
	private boolean isNotComingOutOfBound(MotionEvent event)
	{
		int xShift = (int) (event.getX() - lastX);
		int yShift = (int) (event.getY() - lastY);
		return anchorRects[0].centerX() + xShift > imageRect.left && anchorRects[0].centerY() + yShift > imageRect.top && anchorRects[1].centerX() + xShift < imageRect.right && anchorRects[1].centerY() + xShift > imageRect.top && anchorRects[2].centerX() + xShift < imageRect.right && anchorRects[2].centerY() + xShift < imageRect.bottom && anchorRects[3].centerX() + xShift > imageRect.left && anchorRects[3].centerY() + xShift < imageRect.bottom;
	}

	/**
	 * getCropPoints also overwrites the stored cropPoints with the current corners as a side
	 * effect of this check.
	 */
	private boolean checkInvalidShape()
	{
		CropViewPoint[] tempPoints = getCropPoints();
		return !PageDetector.isValidQuad(new Point(tempPoints[0].x, tempPoints[0].y), new Point(tempPoints[1].x, tempPoints[1].y), new Point(tempPoints[2].x, tempPoints[2].y), new Point(tempPoints[3].x, tempPoints[3].y));
	}

	private float[] getIntersectCord(boolean whichOne)
	{

		float x1 = anchorRects[0].centerX();
		float x2 = anchorRects[1].centerX();
		float x3 = anchorRects[2].centerX();
		float x4 = anchorRects[3].centerX();

		float y1 = anchorRects[0].centerY();
		float y2 = anchorRects[1].centerY();
		float y3 = anchorRects[2].centerY();
		float y4 = anchorRects[3].centerY();

		float[] equation1 = whichOne ? getEquation(x1, y1, x2, y2) : getEquation(x1, y1, x3, y3);
		float[] equation2 = whichOne ? getEquation(x3, y3, x4, y4) : getEquation(x2, y2, x4, y4);

		float a1 = equation1[0];
		float a2 = equation2[0];

		float b1 = equation1[1];
		float b2 = equation2[1];

		float c1 = equation1[2];
		float c2 = equation2[2];

		float d = a1 * b2 - a2 * b1;

		if (d == 0)
		{
			return new float[] { -1, -1 };
		}
		else
		{
			float x = (b2 * c1 - b1 * c2) / d;
			float y = (a1 * c2 - a2 * c1) / d;
			return new float[] { x, y };
		}
	}

	@SuppressWarnings("unused")
	private double calculateDistance(float x1, float y1, float x2, float y2)
	{
		float xDiff = x2 - x1;
		float yDiff = y2 - y1;
		return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}

	@SuppressWarnings("unused")
	private boolean isMoving(int x, int y)
	{
		cropPath.computeBounds(this.cropRect, true);
		return this.cropRect.contains(x, y);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The background is filled before the readiness check, so an unready view still shows the
		// solid colour.
		canvas.drawColor(getResources().getColor(R.color.blue));
		if (!viewReady || !imageReady)
			return;

		drawImage(canvas);

		if (cropViewMode == CropViewMode.NOCROP || cropViewMode == CropViewMode.CROP)
		{
			// drawUncropArea rebuilds cropPath from the current corners, so it must run before
			// drawCropArea, which strokes that path.
			drawUncropArea(canvas);
			drawCropArea(canvas);

			if (cropViewMode == CropViewMode.CROP)
			{
				drawCropAnchor(canvas);
				drawEdgeAnchor(canvas);
				drawPointMagnifier(canvas);
			}
		}

	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

	}

	private void drawImage(Canvas canvas)
	{

		canvas.drawBitmap(this.bitmap, null, imageRect, null);

	}

	private void drawCropArea(Canvas canvas)
	{
		// The wider stroke goes down first and the thin one on top, giving the outline a coloured
		// rim.
		canvas.drawPath(cropPath, cropRectPaint2);
		canvas.drawPath(cropPath, cropRectPaint);
	}

	private void drawCropAnchor(Canvas canvas)
	{

		for (Rect boundRect : anchorRects)
		{
			// Circles are drawn at half the stored radius, e.g. 27 and 24 px at density 3, inside
			// a 96 px touch square; the outer ring is drawn first so the inner dot stays visible.
			canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), cropAnchorRadius2 / 2, cropAnchorPaint2);
			canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), cropAnchorRadius / 2, cropAnchorPaint);
		}

	}

	private void drawEdgeAnchor(Canvas canvas)
	{

		for (Rect boundRect : edgeAnchorRects)
		{
			canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), cropAnchorRadius2 / 2, cropAnchorPaint2);
			canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), cropAnchorRadius / 2, cropAnchorPaint);
		}

	}

	private void drawUncropArea(Canvas canvas)
	{

		cropPath.reset();
		cropPath.moveTo(anchorRects[0].centerX(), anchorRects[0].centerY());
		cropPath.lineTo(anchorRects[1].centerX(), anchorRects[1].centerY());
		cropPath.lineTo(anchorRects[2].centerX(), anchorRects[2].centerY());
		cropPath.lineTo(anchorRects[3].centerX(), anchorRects[3].centerY());
		cropPath.close();

		// Colours are set on every draw from invalidShape, which overrides the colours chosen in
		// init.
		if (invalidShape)
		{
			this.cropAnchorPaint.setColor(Color.RED);
			this.cropAnchorPaint2.setColor(Color.RED);
			this.cropRectPaint2.setColor(Color.RED);
			this.cropRectPaint.setColor(Color.RED);
		}
		else
		{
			this.cropAnchorPaint.setColor(Color.WHITE);
			this.cropAnchorPaint2.setColor(Color.GREEN);
			this.cropRectPaint2.setColor(Color.GREEN);
			this.cropRectPaint.setColor(Color.WHITE);
		}

		canvas.save();

		// Clipping out the quadrilateral darkens only what lies outside it.
		canvas.clipPath(cropPath, Region.Op.DIFFERENCE);
		canvas.drawPaint(uncropAreaPaint);
		canvas.restore();

	}

	private void drawPointMagnifier(Canvas canvas)
	{
		if (touchAnchor > -1)
		{
			magnifierPath.reset();
			magnifierPath.addCircle(magnifierRect.centerX(), magnifierRect.centerY(), magnifierSize / 2, Path.Direction.CW);

			canvas.save();
			canvas.clipPath(magnifierPath);

			// The preview bitmap is reallocated only when the sample size changes; otherwise the
			// same buffer is reused on every frame of a drag.
			if (magnifierPreview == null || magnifierPoint.width() != magnifierPreview.getWidth() || magnifierPoint.height() != magnifierPreview.getHeight())
			{
				magnifierPreview = Bitmap.createBitmap(magnifierPoint.width(), magnifierPoint.height(), bitmap.getConfig());
			}

			// The source bitmap, the reused preview and the centre of magnifierPoint are passed to
			// Utils.crop_doc_Bm, and the preview is then scaled into the clipped magnifier circle.
			Utils.crop_doc_Bm(bitmap, magnifierPreview, new Point(magnifierPoint.centerX(), magnifierPoint.centerY()));
			canvas.drawBitmap(magnifierPreview, null, magnifierRect, null);

			canvas.restore();

			// The ring and crosshair are drawn after restore so they are not clipped by the
			// circle.
			canvas.drawCircle(magnifierRect.centerX(), magnifierRect.centerY(), magnifierSize / 2 - magnifierBoundWidth, magnifierPaint);

			canvas.drawLine(magnifierRect.centerX() - magnifierCenterPointSize, magnifierRect.centerY(), magnifierRect.centerX() + magnifierCenterPointSize, magnifierRect.centerY(), magnifierPaint);
			canvas.drawLine(magnifierRect.centerX(), magnifierRect.centerY() - magnifierCenterPointSize, magnifierRect.centerX(), magnifierRect.centerY() + magnifierCenterPointSize, magnifierPaint);
		}
	}

	private boolean viewReady;

	public void setImageBitmap(Bitmap bitmap)
	{
		// A null bitmap is ignored and the previous image stays.
		if (bitmap != null)
		{
			this.bitmap = bitmap;
			loadBitmap();
		}
	}

	private void loadBitmap()
	{
		if (!viewReady)
		{
			return;
		}

		// imageReady is false for an empty bitmap, which leaves touch, drawing and crop points
		// disabled.
		this.imageReady = bitmap.getHeight() > 0 && bitmap.getWidth() > 0;

		initDrawArea();

	}

	/**
	 * The array is kept even when the image is not ready, so initDrawArea can apply it later.
	 */
	public void setCropPoint(CropViewPoint[] cropPoints)
	{
		this.cropPoints = cropPoints;
		loadCropPoints();
	}

	/**
	 * Maps each bitmap point to view pixels and centres the square of its index on it. Example:
	 * (1000, 500) on a 2000x1000 bitmap shown at (48, 714, 1032, 1206) lands at (540, 960). A
	 * repeated index overwrites the earlier one, and corners missing from the array keep their old
	 * place.
	 */
	private void loadCropPoints()
	{
		if (!this.imageReady)
			return;
		for (CropViewPoint cropPoint : this.cropPoints)
		{
			int x = (int) ((cropPoint.x * 1.0f / this.bitmap.getWidth()) * 1.0f * this.imageRect.width() + this.imageRect.left);
			int y = (int) ((cropPoint.y * 1.0f / this.bitmap.getHeight()) * 1.0f * this.imageRect.height() + this.imageRect.top);
			int radius = cropAnchorRadius;
			anchorRects[cropPoint.cropPoint].set(x - radius, y - radius, x + radius, y + radius);
		}
		checkInvalidShape();
		// Re-sorting lets the caller pass corners in any order.
		validateAnchors();
		invalidate();
	}

	public void setCropViewMode(CropViewMode mode)
	{
		cropViewMode = mode;
		invalidate();
	}

	/**
	 * Returns the axis-aligned bounding box of the four corners in bitmap pixels, not the
	 * quadrilateral itself. Example: a box from (294, 837) of size 492x246 over imageRect (48,
	 * 714, 1032, 1206) and a 2000x1000 bitmap gives (500, 250, 1500, 750).
	 */
	public Rect crop()
	{
		cropRect.set(anchorRects[0].centerX(), anchorRects[0].centerY(), anchorRects[0].centerX(), anchorRects[0].centerY());
		for (Rect anchor : anchorRects)
		{
			cropRect.union(anchor.centerX(), anchor.centerY());
		}

		int left = (int) ((cropRect.left * 1.0f - imageRect.left) / imageRect.width() * bitmap.getWidth());
		int top = (int) ((cropRect.top * 1.0f - imageRect.top) / imageRect.height() * bitmap.getHeight());
		int right = left + (int) (cropRect.width() * 1.0f / imageRect.width() * bitmap.getWidth());
		int bottom = top + (int) (cropRect.height() * 1.0f / imageRect.height() * bitmap.getHeight());

		return new Rect(left, top, right, bottom);

	}

	/**
	 * Before an image is ready this returns four points at (0,0) and leaves cropPoints unchanged;
	 * otherwise the corners are converted to bitmap pixels and also stored as cropPoints.
	 */
	public CropViewPoint[] getCropPoints()
	{
		CropViewPoint[] tempPoints = new CropViewPoint[4];
		if (this.imageReady)
		{
			for (int i = 0; i < tempPoints.length; i++)
				tempPoints[i] = new CropViewPoint(i, (int) ((anchorRects[i].centerX() * 1.0f - imageRect.left) / imageRect.width() * bitmap.getWidth()), (int) ((anchorRects[i].centerY() * 1.0f - imageRect.top) / imageRect.width() * bitmap.getWidth()));
			this.cropPoints = tempPoints;
		}
		else
		{
			for (int i = 0; i < tempPoints.length; i++)
			{
				tempPoints[i] = new CropViewPoint(i, 0, 0);
			}
		}
		return tempPoints;
	}

	public boolean isInvalidShape()
	{
		return this.invalidShape;
	}

	public boolean isValidShape()
	{
		return !this.invalidShape;
	}

	public void setValidPortion(double d)
	{
		this.validPortion = d;
	}

	public void setCropPointListener(CropPointListener cropPointListener)
	{
		this.mCropPointListener = cropPointListener;
	}

	/**
	 * Returns A, B and C for the line Ax + By = C through both points; for (0,0) and (10,0) that
	 * is 0, -10 and 0.
	 */
	private float[] getEquation(float x1, float y1, float x2, float y2)
	{

		float A = y2 - y1;
		float B = x1 - x2;
		float C = A * x1 + B * y1;

		return new float[] { A, B, C };

	}

	/**
	 * Called from moveAnchor on every accepted step of a drag, twice per step when an edge is
	 * dragged.
	 */
	public interface CropPointListener
	{

		void onCropPointMoved();

	}
}
