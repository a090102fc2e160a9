/*
 * Shows a bitmap fitted inside the view with a margin and lets the user drag the ends of line
 * segments drawn over it, keeping each end in bitmap pixel coordinates. Once a bitmap is set and
 * the view is laid out, onDraw fits the bitmap into mBackgroundRegion and then runs the drawers in
 * order: LineSegmentDrawer paints every segment, red when it crosses another, and MagnifierDrawer
 * paints a zoomed circle while a handle is dragged. Touch events go to LineSegmentDrager, which
 * picks a handle on down, turns each move from view pixels into bitmap pixels through the segment,
 * and invalidates. mValidShape is written during drawing, so it reflects the last drawn frame.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LineSegmentdocView extends View {
    /**
     * Handle radius in pixels, taken from Utils.convert_DpTo_Pixel_size for 8 dp; the same value
     * is the margin kept around the fitted bitmap.
     */
    public final int POINT_RADIUS_DP;
    private final int VIEW_BOUND_LEFT;
    private final int VIEW_BOUND_TOP;
    /**
     * Shared by onTouchEvent and MagnifierDrawer, which reads its drag state, touch point and
     * selected handle.
     */
    public final LineSegmentDrager mLineSegmentDrager;
    /**
     * Drawn in insertion order, so a later drawer paints on top of an earlier one.
     */
    private final List<Drawer> mDrawerList;
    /**
     * Orders segments by the x of their integer midpoint, larger x first, with equal x comparing
     * as 0. For (0,0)-(10,0) and (20,0)-(30,0) the midpoints are 5 and 25, so the second sorts
     * first.
     */
    private final Comparator<LineSegment> mLineSegmentComparator;
    /**
     * Ends are stored in bitmap pixels; ids come from mMaxLineSegmentId.
     */
    public final List<LineSegment> mLineSegments;
    /**
     * Where the bitmap is drawn, in view pixels; null until computeBackgroundRegion first runs
     * from onDraw.
     */
    public Rect mBackgroundRegion;
    public Bitmap mBackgroundBitmap;
    /**
     * Last id handed out; clearAll leaves it as is, so ids keep rising and are not reused.
     */
    private int mMaxLineSegmentId;
    public LineSegmentdocView.Mode mMode;
    /**
     * Set by LineSegmentDrawer on each draw: false when any segment overlapped another in that
     * frame.
     */
    public boolean mValidShape;
    /**
     * Start at -1 so the first ready onDraw sees a size change and computes the region and drawer
     * sizes.
     */
    public int mViewHeight;
    public int mViewWidth;

    public LineSegmentdocView(Context context) {
        super(context);
        this.mDrawerList = new ArrayList();
        this.mLineSegmentComparator = new Comparator<LineSegment>() {
            @Override
            public int compare(LineSegment l1, LineSegment l2) {
                Point p1 = new Point((l1.mStartPoint.x + l1.mEndPoint.x) / 2, (l1.mStartPoint.y + l1.mEndPoint.y) / 2);
                Point p2 = new Point((l2.mStartPoint.x + l2.mEndPoint.x) / 2, (l2.mStartPoint.y + l2.mEndPoint.y) / 2);
                if (p1.x == p2.x) {
                    return 0;
                } else {
                    return p1.x < p2.x ? 1 : -1;
                }
            }
        };
        this.mLineSegments = new ArrayList();
        this.mMaxLineSegmentId = 0;
        this.mMode = LineSegmentdocView.Mode.NOCROP;
        this.mValidShape = true;
        this.mViewHeight = -1;
        this.mViewWidth = -1;
        this.POINT_RADIUS_DP = (int)Utils.convert_DpTo_Pixel_size(8.0F, context);
        this.VIEW_BOUND_LEFT = this.POINT_RADIUS_DP;
        this.VIEW_BOUND_TOP = this.VIEW_BOUND_LEFT;
        this.mLineSegmentDrager = new LineSegmentDrager();
        // init registers the drawers, segment drawer first, so the magnifier paints over the
        // lines.
        this.init();
    }

    /**
     * Same setup as the single-argument constructor; this is the form Android uses when the view
     * is inflated from XML.
     */
    public LineSegmentdocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDrawerList = new ArrayList();
        this.mLineSegmentComparator = new Comparator<LineSegment>() {
            @Override
            public int compare(LineSegment l1, LineSegment l2) {
                Point p1 = new Point((l1.mStartPoint.x + l1.mEndPoint.x) / 2, (l1.mStartPoint.y + l1.mEndPoint.y) / 2);
                Point p2 = new Point((l2.mStartPoint.x + l2.mEndPoint.x) / 2, (l2.mStartPoint.y + l2.mEndPoint.y) / 2);
                if (p1.x == p2.x) {
                    return 0;
                } else {
                    return p1.x < p2.x ? 1 : -1;
                }
            }
        };
        this.mLineSegments = new ArrayList();
        this.mMaxLineSegmentId = 0;
        this.mMode = LineSegmentdocView.Mode.NOCROP;
        this.mValidShape = true;
        this.mViewHeight = -1;
        this.mViewWidth = -1;
        this.POINT_RADIUS_DP = (int)Utils.convert_DpTo_Pixel_size(8.0F, context);
        this.VIEW_BOUND_LEFT = this.POINT_RADIUS_DP;
        this.VIEW_BOUND_TOP = this.VIEW_BOUND_LEFT;
        this.mLineSegmentDrager = new LineSegmentDrager();
        this.init();
    }

    private void init() {
        this.mDrawerList.add(new LineSegmentDrawer());
        this.mDrawerList.add(new MagnifierDrawer());
    }

    /**
     * Copies both points, so later drags don't change the caller's objects. Returns the new id,
     * which starts at 1.
     */
    public int addLineSegment(Point startPoint, Point endPoint) {
        LineSegment ls = new LineSegment(++this.mMaxLineSegmentId);
        ls.update(new Point(startPoint), new Point(endPoint));
        this.mLineSegments.add(ls);
        this.invalidate();
        return this.mMaxLineSegmentId;
    }

    /**
     * Pairs startPointArray[i] with endPointArray[i], so endPointArray must be at least as long.
     * Returns the id of the last segment added, or the unchanged last id for empty arrays; one
     * invalidate covers the whole batch.
     */
    public int addLineSegments(Point[] startPointArray, Point[] endPointArray) {
        for(int i = 0; i < startPointArray.length; ++i) {
            LineSegment ls = new LineSegment(++this.mMaxLineSegmentId);
            ls.update(new Point(startPointArray[i]), new Point(endPointArray[i]));
            this.mLineSegments.add(ls);
        }

        this.invalidate();
        return this.mMaxLineSegmentId;
    }

    /**
     * Removes every segment but keeps the id counter.
     */
    public void clearAll() {
        this.mLineSegments.clear();
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap or a laid-out size nothing of this view's own content is drawn.
        if (this.isReady()) {
            // The region and the drawers' sizes are recomputed when the view size changes, and the
            // region also when a new bitmap is set.
            // The drawers are told after the region is set, because they read the new view size.
            if (this.mViewHeight != this.getHeight() || this.mViewWidth != this.getWidth()) {
                this.mViewHeight = this.getHeight();
                this.mViewWidth = this.getWidth();
                this.computeBackgroundRegion();

                for (Drawer drawer : mDrawerList) {
                    drawer.onViewSizeChanged();
                }
            }
            // A null source rect draws the whole bitmap scaled into the region.
            canvas.drawBitmap(this.mBackgroundBitmap, null, this.mBackgroundRegion, null);

            for (Drawer drawer : mDrawerList) {
                drawer.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the drager; what it returns for ACTION_DOWN decides whether this
        // view receives the rest of the gesture.
        return this.mLineSegmentDrager.handleTouchEvent(event);
    }

    /**
     * Region and scale math divide by the bitmap and view sizes, so both are required here.
     */
    public boolean isReady() {
        return this.mBackgroundBitmap != null && this.getHeight() > 0 && this.getWidth() > 0;
    }

    /**
     * Before the first ready draw the region is null and onDraw computes it; after that it is
     * recomputed here for the new bitmap's aspect ratio. A null bitmap makes isReady false, so
     * later draws and touches do nothing.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.mBackgroundBitmap = bitmap;
        if (bitmap != null) {
            if (this.mBackgroundRegion != null) {
                this.computeBackgroundRegion();
            }
            this.invalidate();
        }
    }

    /**
     * Fits the bitmap by aspect ratio inside the view less a margin. With a 2000x1000 bitmap, a
     * 1080x1920 view and a 24 px margin: bra = 2.0 > vra = 0.5625, so w = 1080 - 48 = 1032, h =
     * 516, and the region is offset to (24, 702), giving (24,702)-(1056,1218).
     */
    private void computeBackgroundRegion() {
        int bw = this.mBackgroundBitmap.getWidth();
        int bh = this.mBackgroundBitmap.getHeight();

        if (this.mBackgroundRegion == null) {
            this.mBackgroundRegion = new Rect();
        }

        // bra and vra are width-to-height ratios; the bitmap is fitted along the side where it is
        // relatively longer.
        float bra = bw * 1.0F / bh;
        float vra = this.mViewWidth * 1.0F / this.mViewHeight;
        int w;
        int h;
        // Relatively wider than the view: fill the width less both margins and centre vertically.
        if (bra > vra) {
            w = this.mViewWidth - this.VIEW_BOUND_LEFT * 2;
            h = (int)((float) w / bra);
            this.mBackgroundRegion.set(0, 0, w, h);
            this.mBackgroundRegion.offset(this.VIEW_BOUND_LEFT, (this.mViewHeight - h) / 2);
        } else {
            h = this.mViewHeight - this.VIEW_BOUND_TOP * 2;
            w = (int)((float) h * bra);
            this.mBackgroundRegion.set(0, 0, w, h);
            this.mBackgroundRegion.offset((this.mViewWidth - w) / 2, this.VIEW_BOUND_TOP);
        }
    }

    /**
     * Removes the first segment with this id; the break stops the for-each right after the
     * removal, so its iterator never steps over the changed list.
     */
    private void removeLineSegment(int id) {
        for (LineSegment s : this.mLineSegments) {
            if (s.mId == id) {
                this.mLineSegments.remove(s);
                this.invalidate();
                break;
            }
        }
    }

    public void setMode(LineSegmentdocView.Mode mode) {
        this.mMode = mode;
        this.invalidate();
    }

    public boolean isValidShape() {
        return this.mValidShape;
    }

    /**
     * Returns the live list, so the caller's changes show on the next draw.
     */
    public List<LineSegment> getLineSegments() {
        return this.mLineSegments;
    }

    /**
     * Inner class so it can read the view's bitmap and region for conversions. mStartPoint and
     * mEndPoint are bitmap pixels; the scaled points are view pixels derived from them.
     */
    public class LineSegment {
        public final Point mScaledEndPoint;
        public final Point mScaledStartPoint;
        public int mId;
        public Point mStartPoint;
        public Point mEndPoint;

        public LineSegment(int id) {
            this.mScaledEndPoint = new Point();
            this.mScaledStartPoint = new Point();
            this.mId = id;
        }

        /**
         * Stores the given objects, not copies; drag updates later write into them.
         */
        public void update(Point startPoint, Point endPoint) {
            this.mStartPoint = startPoint;
            this.mEndPoint = endPoint;
        }

        /**
         * Clamps into the bitmap: for a 2000-wide bitmap, x = -5 becomes 0 and x = 2100 becomes
         * 1999.
         */
        private void validPoint(Point point) {
            if (point.x < 0) {
                point.x = 0;
            }

            if (point.y < 0) {
                point.y = 0;
            }

            if (point.x >= LineSegmentdocView.this.mBackgroundBitmap.getWidth() - 1) {
                point.x = LineSegmentdocView.this.mBackgroundBitmap.getWidth() - 1;
            }

            if (point.y >= LineSegmentdocView.this.mBackgroundBitmap.getHeight() - 1) {
                point.y = LineSegmentdocView.this.mBackgroundBitmap.getHeight() - 1;
            }
        }

        /**
         * Same clamp against the view size, so handles stay on screen.
         */
        private void validScaledPoint(Point point) {
            if (point.x < 0) {
                point.x = 0;
            }

            if (point.y < 0) {
                point.y = 0;
            }

            if (point.x >= LineSegmentdocView.this.mViewWidth - 1) {
                point.x = LineSegmentdocView.this.mViewWidth - 1;
            }

            if (point.y >= LineSegmentdocView.this.mViewHeight - 1) {
                point.y = LineSegmentdocView.this.mViewHeight - 1;
            }
        }

        /**
         * Inverse of calculateScaledPoints: subtract the region corner, then divide by the scale.
         * With region (24,702)-(1056,1218) over a 2000x1000 bitmap both scales are 0.516, so a
         * touch at (540,960) gives (1000,500), which is then clamped to the bitmap.
         */
        public void updateScaledStartPoint(int x, int y) {
            this.mScaledStartPoint.set(x, y);
            float scaleX = LineSegmentdocView.this.mBackgroundRegion.width() * 1.0F / (float) LineSegmentdocView.this.mBackgroundBitmap.getWidth();
            float scaleY = LineSegmentdocView.this.mBackgroundRegion.height() * 1.0F / (float) LineSegmentdocView.this.mBackgroundBitmap.getHeight();
            this.mStartPoint.x = (int)((float) (this.mScaledStartPoint.x - LineSegmentdocView.this.mBackgroundRegion.left) / scaleX);
            this.mStartPoint.y = (int)((float) (this.mScaledStartPoint.y - LineSegmentdocView.this.mBackgroundRegion.top) / scaleY);
            this.validPoint(this.mStartPoint);
        }

        /**
         * Same conversion as updateScaledStartPoint, applied to the end point.
         */
        public void updateScaledEndPoint(int x, int y) {
            this.mScaledEndPoint.set(x, y);
            float scaleX = LineSegmentdocView.this.mBackgroundRegion.width() * 1.0F / (float) LineSegmentdocView.this.mBackgroundBitmap.getWidth();
            float scaleY = LineSegmentdocView.this.mBackgroundRegion.height() * 1.0F / (float) LineSegmentdocView.this.mBackgroundBitmap.getHeight();
            this.mEndPoint.x = (int)((float) (this.mScaledEndPoint.x - LineSegmentdocView.this.mBackgroundRegion.left) / scaleX);
            this.mEndPoint.y = (int)((float) (this.mScaledEndPoint.y - LineSegmentdocView.this.mBackgroundRegion.top) / scaleY);
            this.validPoint(this.mEndPoint);
        }

        /**
         * Maps bitmap points to view pixels: point times scale, truncated, plus the region corner;
         * (1000,500) maps back to (540,960) with the region above. Needs the region to exist;
         * drawing and hit testing call it before reading the scaled points.
         */
        public void calculateScaledPoints() {
            float scaleX = LineSegmentdocView.this.mBackgroundRegion.width() * 1.0F / (float) LineSegmentdocView.this.mBackgroundBitmap.getWidth();
            float scaleY = LineSegmentdocView.this.mBackgroundRegion.height() * 1.0F / (float) LineSegmentdocView.this.mBackgroundBitmap.getHeight();
            this.mScaledStartPoint.x = (int)((float) this.mStartPoint.x * scaleX) + LineSegmentdocView.this.mBackgroundRegion.left;
            this.mScaledStartPoint.y = (int)((float) this.mStartPoint.y * scaleY) + LineSegmentdocView.this.mBackgroundRegion.top;
            this.mScaledEndPoint.x = (int)(scaleX * (float) this.mEndPoint.x) + LineSegmentdocView.this.mBackgroundRegion.left;
            this.mScaledEndPoint.y = (int)(scaleY * (float) this.mEndPoint.y) + LineSegmentdocView.this.mBackgroundRegion.top;
            this.validScaledPoint(this.mScaledStartPoint);
            this.validScaledPoint(this.mScaledEndPoint);
        }

        /**
         * Two segments count as overlapping when their lines cross at a point lying on both. For
         * parallel lines the normalized coefficients are compared, so collinear segments count as
         * overlapping wherever they sit along the line.
         */
        public boolean isOverlapped(LineSegmentdocView.LineSegment ls) {
            // Each line is in the form a*x + b*y = c. When delta is not 0 the lines meet at one
            // point, found by Cramer's rule.
            float[] equation1 = this.getEquation();
            float a1 = equation1[0];
            float b1 = equation1[1];
            float c1 = equation1[2];
            float[] equation2 = ls.getEquation();
            float a2 = equation2[0];
            float b2 = equation2[1];
            float c2 = equation2[2];
            // For (0,0)-(10,10) as (10,-10,0) and (0,10)-(10,0) as (-10,-10,-100), delta = -200,
            // ix = -1000 / -200 = 5 and iy = -1000 / -200 = 5. Both segments are about 14.142 long
            // and (5,5) is about 7.071 from each end, so both differences are 0 and the result is
            // true.
            float delta = a1 * b2 - a2 * b1;
            if (delta != 0.0F) {
                double ix = ((double) b2 * c1 - (double) b1 * c2) / delta;
                double iy = ((double) a1 * c2 - (double) a2 * c1) / delta;
                // A point lies on a segment when its distances to both ends add up to the segment
                // length. The 0.01 tolerance absorbs floating error.
                double part1LengthDiff = this.distance(this.mStartPoint, this.mEndPoint) - (this.distance(this.mStartPoint, ix, iy) + this.distance(this.mEndPoint, ix, iy));
                double part2LengthDiff = this.distance(ls.mStartPoint, ls.mEndPoint) - (this.distance(ls.mStartPoint, ix, iy) + this.distance(ls.mEndPoint, ix, iy));
                return !(Math.abs(part1LengthDiff) >= 0.01D) && !(Math.abs(part2LengthDiff) >= 0.01D);
            } else {
                // delta is 0, so the lines are parallel. A vertical line has b = 0, so both must
                // be vertical and c/a is compared instead of c/b.
                if (b1 == 0.0F || b2 == 0.0F) {
                    return b1 == b2 && c1 / a1 == c2 / a2;
                } else {
                    return c1 / b1 == c2 / b2;
                }
            }
        }

        private double distance(Point p1, Point p2) {
            return Math.sqrt(Math.pow(p2.x -p1.x, 2.0D) + Math.pow(p2.y -p1.y, 2.0D));
        }

        private double distance(Point p, double x, double y) {
            return Math.sqrt(Math.pow(x - p.x, 2.0D) + Math.pow(y - p.y, 2.0D));
        }

        /**
         * Coefficients of the line through both ends: a = dy, b = -dx, c = a*x0 + b*y0. For
         * (0,0)-(10,10) this gives a = 10, b = -10, c = 0.
         */
        private float[] getEquation() {
            float a = this.mEndPoint.y - this.mStartPoint.y;
            float b = this.mStartPoint.x - this.mEndPoint.x;
            float c = a * (float)this.mStartPoint.x + b * (float)this.mStartPoint.y;
            return new float[]{a, b, c};
        }

        /**
         * Equality is by id alone, so segments with the same id match even when their points
         * differ; other objects fall back to Object.equals.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof LineSegmentdocView.LineSegment)) {
                return super.equals(o);
            } else {
                LineSegmentdocView.LineSegment ls = (LineSegmentdocView.LineSegment)o;
                return ls.mId == this.mId;
            }
        }

        public Point getStartPoint() {
            return this.mStartPoint;
        }

        public Point getEndPoint() {
            return this.mEndPoint;
        }
    }

    /**
     * Both drawers implement this; onViewSizeChanged runs after mViewWidth, mViewHeight and the
     * region have been updated.
     */
    interface Drawer {
        void draw(Canvas canvas);

        void onViewSizeChanged();
    }

    /**
     * Paints a circular zoom of the bitmap around the dragged handle, only while the drager is in
     * MOVED.
     */
    class MagnifierDrawer implements LineSegmentdocView.Drawer {
        private static final float MAGNIFIER_RADIUS = 0.1F;
        private final Path mMagnifierPath;
        private final Rect mMagnifierRectDst;
        private final Paint mPaint;
        /**
         * Reused across frames and recreated only when its target size changes.
         */
        private Bitmap mPreview;
        private int mMagnifierSize;
        private int mMagnifierBoundWidth;
        private int mMagnifierCenterPointSize;

        MagnifierDrawer() {
            this.mMagnifierPath = new Path();
            this.mMagnifierRectDst = new Rect();
            this.mPaint = new Paint();
            this.mPaint.setColor(Color.GREEN);
            this.mPaint.setStyle(Paint.Style.STROKE);
            this.mMagnifierCenterPointSize = (int) Utils.convert_DpTo_Pixel_size(8.0F, LineSegmentdocView.this.getContext());
        }

        /**
         * Diameter is a third of the shorter view side, e.g. 360 px for a 1080x1920 view.
         */
        public void onViewSizeChanged() {
            if (LineSegmentdocView.this.mViewWidth > LineSegmentdocView.this.mViewHeight) {
                this.mMagnifierSize = LineSegmentdocView.this.mViewHeight / 3;
            } else {
                this.mMagnifierSize = LineSegmentdocView.this.mViewWidth / 3;
            }

            this.mMagnifierBoundWidth = (int) Utils.convert_DpTo_Pixel_size(2.0F, LineSegmentdocView.this.getContext());
            this.mPaint.setStrokeWidth((float)this.mMagnifierBoundWidth);
        }

        public void draw(Canvas canvas) {
            if (LineSegmentdocView.this.isReady()) {
                // The preview is 20% of the bitmap on each side, e.g. 400x200 for a 2000x1000
                // bitmap.
                int pw = (int)((float)LineSegmentdocView.this.mBackgroundBitmap.getWidth() * 0.2F);
                int ph = (int)((float)LineSegmentdocView.this.mBackgroundBitmap.getHeight() * 0.2F);
                if (this.mPreview == null || pw != this.mPreview.getWidth() || ph != this.mPreview.getHeight()) {
                    this.mPreview = Bitmap.createBitmap(pw, ph, LineSegmentdocView.this.mBackgroundBitmap.getConfig());
                }

                if (LineSegmentdocView.this.mLineSegmentDrager.isMoving()) {
                    // Placed on the side away from the finger: top-left when the touch is on the
                    // right half, top-right otherwise.
                    if (LineSegmentdocView.this.mLineSegmentDrager.getCurrentTouchPoint().x > LineSegmentdocView.this.mViewWidth / 2) {
                        this.mMagnifierRectDst.set(this.mMagnifierBoundWidth, this.mMagnifierBoundWidth, this.mMagnifierSize, this.mMagnifierSize);
                    } else {
                        this.mMagnifierRectDst.set(LineSegmentdocView.this.mViewWidth - this.mMagnifierSize - this.mMagnifierBoundWidth, this.mMagnifierBoundWidth, LineSegmentdocView.this.mViewWidth, this.mMagnifierSize);
                    }

                    this.mMagnifierPath.reset();
                    this.mMagnifierPath.addCircle((float)this.mMagnifierRectDst.centerX(), (float)this.mMagnifierRectDst.centerY(), (float)(this.mMagnifierSize / 2), Path.Direction.CW);
                    LineSegmentdocView.LineSegment selectedLineSegment = LineSegmentdocView.this.mLineSegmentDrager.getSelectedLineSegment();
                    // The handle in bitmap pixels; Utils.crop_doc_Bm gets it with the bitmap and
                    // the preview before the preview is drawn.
                    Point selectedPoint = LineSegmentdocView.this.mLineSegmentDrager.isTouchOnStartPoint() ? selectedLineSegment.mStartPoint : selectedLineSegment.mEndPoint;
                    // The clip makes the square preview show as a disc; restore comes before the
                    // ring and crosshair so they are drawn unclipped.
                    canvas.save();
                    canvas.clipPath(this.mMagnifierPath);
                    Utils.crop_doc_Bm(LineSegmentdocView.this.mBackgroundBitmap, this.mPreview, selectedPoint);
                    canvas.drawBitmap(this.mPreview, (Rect)null, this.mMagnifierRectDst, (Paint)null);
                    canvas.restore();
                    canvas.drawCircle((float)this.mMagnifierRectDst.centerX(), (float)this.mMagnifierRectDst.centerY(), (float)(this.mMagnifierSize / 2), this.mPaint);
                    // Crosshair arms reach mMagnifierCenterPointSize on each side of the centre.
                    canvas.drawLine((float)(this.mMagnifierRectDst.centerX() - this.mMagnifierCenterPointSize), (float)this.mMagnifierRectDst.centerY(), (float)(this.mMagnifierRectDst.centerX() + this.mMagnifierCenterPointSize), (float)this.mMagnifierRectDst.centerY(), this.mPaint);
                    canvas.drawLine((float)this.mMagnifierRectDst.centerX(), (float)(this.mMagnifierRectDst.centerY() - this.mMagnifierCenterPointSize), (float)this.mMagnifierRectDst.centerX(), (float)(this.mMagnifierRectDst.centerY() + this.mMagnifierCenterPointSize), this.mPaint);
                }
            }
        }
    }

    /**
     * Draws each segment and, in CROP mode, its two handles; segments that overlap another are
     * painted red.
     */
    class LineSegmentDrawer implements Drawer {
        private final Rect mEndPointGraph;
        private final Paint mInvalidLinePaint;
        private final Paint mInvalidPointPaint;
        private final Path mLinePath;
        private final Rect mStartPointGraph;
        private final Paint mValidLineBorderPaint;
        private final Paint mValidLinePaint;
        private final Paint mValidPointBorderPaint;
        private final Paint mValidPointPaint;

        public LineSegmentDrawer() {
            this.mLinePath = new Path();
            this.mStartPointGraph = new Rect();
            this.mEndPointGraph = new Rect();
            this.mValidLinePaint = new Paint();
            this.mValidLineBorderPaint = new Paint();
            this.mInvalidLinePaint = new Paint();
            this.mInvalidPointPaint = new Paint();
            this.mValidPointPaint = new Paint();
            this.mValidPointBorderPaint = new Paint();
            this.mValidLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            this.mValidLineBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            this.mInvalidLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            this.mValidPointPaint.setColor(Color.WHITE);
            this.mValidPointBorderPaint.setColor(Color.GREEN);
            this.mValidPointBorderPaint.setStyle(Paint.Style.STROKE);
            this.mValidPointBorderPaint.setStrokeWidth(Utils.convert_DpTo_Pixel_size(1.0F, LineSegmentdocView.this.getContext()));
            this.mValidLinePaint.setStyle(Paint.Style.STROKE);
            this.mValidLinePaint.setColor(Color.WHITE);
            this.mValidLineBorderPaint.setColor(Color.GREEN);
            this.mValidLineBorderPaint.setStrokeWidth(Utils.convert_DpTo_Pixel_size(3.0F, LineSegmentdocView.this.getContext()));
            this.mValidLineBorderPaint.setStyle(Paint.Style.STROKE);
            this.mValidLinePaint.setStrokeWidth(Utils.convert_DpTo_Pixel_size(2.0F, LineSegmentdocView.this.getContext()));
            this.mInvalidPointPaint.setColor(Color.RED);
            this.mInvalidLinePaint.setStyle(Paint.Style.STROKE);
            this.mInvalidLinePaint.setColor(Color.RED);
            this.mInvalidLinePaint.setStrokeWidth(Utils.convert_DpTo_Pixel_size(3.0F, LineSegmentdocView.this.getContext()));
        }

        public void onViewSizeChanged() {
        }

        public void draw(Canvas canvas) {
            // Reset each frame; any overlapping segment below sets it back to false.
            LineSegmentdocView.this.mValidShape = true;

            for (LineSegmentdocView.LineSegment s : LineSegmentdocView.this.mLineSegments) {
                // Scaled points are recomputed each frame, so region changes and drags show up.
                s.calculateScaledPoints();
                Paint linePaint;
                Paint pointPaint;
                Paint pointBorderPaint;
                Paint lineBorderPaint;
                this.mStartPointGraph.set(s.mScaledStartPoint.x - LineSegmentdocView.this.POINT_RADIUS_DP,
                        s.mScaledStartPoint.y - LineSegmentdocView.this.POINT_RADIUS_DP, s.mScaledStartPoint.x
                        + LineSegmentdocView.this.POINT_RADIUS_DP, s.mScaledStartPoint.y + LineSegmentdocView.this.POINT_RADIUS_DP);
                this.mEndPointGraph.set(s.mScaledEndPoint.x - LineSegmentdocView.this.POINT_RADIUS_DP, s.mScaledEndPoint.y
                        - LineSegmentdocView.this.POINT_RADIUS_DP, s.mScaledEndPoint.x + LineSegmentdocView.this.POINT_RADIUS_DP,
                        s.mScaledEndPoint.y+ LineSegmentdocView.this.POINT_RADIUS_DP);
                // Each segment is tested against all the others, so the work grows with the square
                // of the count.
                if (this.isValidLineSegment(s)) {
                    linePaint = this.mValidLinePaint;
                    lineBorderPaint = this.mValidLineBorderPaint;
                    pointPaint = this.mValidPointPaint;
                    pointBorderPaint = this.mValidPointBorderPaint;
                } else {
                    LineSegmentdocView.this.mValidShape = false;
                    linePaint = this.mInvalidLinePaint;
                    lineBorderPaint = this.mInvalidLinePaint;
                    pointPaint = this.mInvalidPointPaint;
                    pointBorderPaint = this.mInvalidPointPaint;
                }

                this.mLinePath.reset();
                this.mLinePath.moveTo(this.mStartPointGraph.centerX(), this.mStartPointGraph.centerY());
                this.mLinePath.lineTo(this.mEndPointGraph.centerX(), this.mEndPointGraph.centerY());
                // The wider border stroke goes first and the narrower line over it, giving a
                // green-edged white line; invalid segments use the same red paint for both.
                canvas.drawPath(this.mLinePath, lineBorderPaint);
                canvas.drawPath(this.mLinePath, linePaint);
                // Handles appear only in CROP mode, fill first and then border.
                if (LineSegmentdocView.this.mMode == LineSegmentdocView.Mode.CROP) {
                    canvas.drawCircle((float)this.mStartPointGraph.centerX(), (float)this.mStartPointGraph.centerY(), (float)LineSegmentdocView.this.POINT_RADIUS_DP, pointPaint);
                    canvas.drawCircle((float)this.mEndPointGraph.centerX(), (float)this.mEndPointGraph.centerY(), (float)LineSegmentdocView.this.POINT_RADIUS_DP, pointPaint);
                    canvas.drawCircle((float)this.mStartPointGraph.centerX(), (float)this.mStartPointGraph.centerY(), (float)LineSegmentdocView.this.POINT_RADIUS_DP, pointBorderPaint);
                    canvas.drawCircle((float)this.mEndPointGraph.centerX(), (float)this.mEndPointGraph.centerY(), (float)LineSegmentdocView.this.POINT_RADIUS_DP, pointBorderPaint);
                }
            }
        }

        /**
         * Skips the segment itself by identity, since every segment overlaps itself.
         */
        private boolean isValidLineSegment(LineSegmentdocView.LineSegment lineSegment) {
            for (LineSegmentdocView.LineSegment s : LineSegmentdocView.this.mLineSegments) {
                if (s != lineSegment && s.isOverlapped(lineSegment)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Tracks one drag at a time: IDLE, then PREPARE_MOVING on a down event, then MOVED on the
     * first move, and back to IDLE on up or cancel.
     */
    class LineSegmentDrager {
        private final float DRAG_TOLERANCE;
        /**
         * Half the side of the square hit box around a handle, from 16 dp.
         */
        private final int CLICKED_POINT_RADIUS_DP;
        private LineSegmentdocView.DragState mDragState;
        /**
         * Last touch in view pixels; the magnifier reads it to choose its side.
         */
        private Point mLastPoint;
        private final Rect mRect;
        private LineSegmentdocView.LineSegment mSelectedLineSegment;
        /**
         * True when the selected handle is the start point, false for the end point.
         */
        private boolean mTouchOnStartPoint;

        public LineSegmentDrager() {
            this.DRAG_TOLERANCE = 16.0F;
            this.mDragState = DragState.IDLE;
            this.mLastPoint = new Point();
            this.mRect = new Rect();
            this.mSelectedLineSegment = null;
            this.mTouchOnStartPoint = false;
            this.CLICKED_POINT_RADIUS_DP = (int)Utils.convert_DpTo_Pixel_size(16.0F, LineSegmentdocView.this.getContext());
        }

        /**
         * Hit test against a square, not a circle: a touch up to the radius away on both axes
         * still counts.
         */
        public boolean isTouchOnPoint(Point targetPoint, int x, int y) {
            this.mRect.set(targetPoint.x - this.CLICKED_POINT_RADIUS_DP, targetPoint.y - this.CLICKED_POINT_RADIUS_DP, targetPoint.x + this.CLICKED_POINT_RADIUS_DP, targetPoint.y + this.CLICKED_POINT_RADIUS_DP);
            return this.mRect.contains(x, y);
        }

        public boolean handleTouchEvent(MotionEvent event) {
            // In NOCROP, with no segments or before the view is ready, touches are ignored but
            // true is still returned, so the view keeps receiving the gesture.
            if (LineSegmentdocView.this.isReady() && LineSegmentdocView.this.mLineSegments.size() != 0 && LineSegmentdocView.this.mMode != LineSegmentdocView.Mode.NOCROP) {
                int x = (int)event.getX();
                int y = (int)event.getY();
                switch(event.getAction()) {
                        // A drag starts only from IDLE. The touch point is recorded even when no
                        // handle is hit.
                        case MotionEvent.ACTION_DOWN:
                            if (this.mDragState == DragState.IDLE) {
                                this.findSelectedSegmentPoint(x, y);
                                this.mLastPoint.set(x, y);
                                this.mDragState = DragState.PREPARE_MOVING;
                            }
                            break;
                        // Up and cancel end any drag and redraw so the magnifier disappears.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            this.mSelectedLineSegment = null;
                            this.mDragState = DragState.IDLE;
                            LineSegmentdocView.this.invalidate();
                            return true;
                        // A move does nothing unless a handle was picked on the down event. The
                        // first move switches to MOVED, which is what makes the magnifier appear.
                        case MotionEvent.ACTION_MOVE:
                            if (this.mSelectedLineSegment == null || this.mDragState != DragState.PREPARE_MOVING && this.mDragState != DragState.MOVED) {
                                this.mSelectedLineSegment = null;
                                return true;
                            }

                            this.mLastPoint.set(x, y);
                            this.mDragState = DragState.MOVED;
                            if (this.mTouchOnStartPoint) {
                                this.mSelectedLineSegment.updateScaledStartPoint(x, y);
                            } else {
                                this.mSelectedLineSegment.updateScaledEndPoint(x, y);
                            }

                            LineSegmentdocView.this.invalidate();
                            return true;
                        // Other actions are not consumed.
                        default:
                            return false;
                }
            }

            return true;
        }

        public boolean isMoving() {
            return this.mDragState == DragState.MOVED;
        }

        /**
         * Tests every segment and keeps the last hit; the end point is tested after the start, so
         * when both handles are under the finger the end wins. A miss leaves the selection
         * unchanged, which is null after the previous up or cancel.
         */
        public void findSelectedSegmentPoint(int x, int y) {
            for (LineSegmentdocView.LineSegment s : LineSegmentdocView.this.mLineSegments) {
                s.calculateScaledPoints();
                if (this.isTouchOnPoint(s.mScaledStartPoint, x, y)) {
                    this.mSelectedLineSegment = s;
                    this.mTouchOnStartPoint = true;
                }

                if (this.isTouchOnPoint(s.mScaledEndPoint, x, y)) {
                    this.mSelectedLineSegment = s;
                    this.mTouchOnStartPoint = false;
                }
            }

        }
        public Point getCurrentTouchPoint() {
            return this.mLastPoint;
        }

        public LineSegmentdocView.LineSegment getSelectedLineSegment() {
            return this.mSelectedLineSegment;
        }

        public boolean isTouchOnStartPoint() {
            return this.mTouchOnStartPoint;
        }
    }

    /**
     * Drag states of LineSegmentDrager; only MOVED shows the magnifier.
     */
    enum DragState {
        IDLE,
        PREPARE_MOVING,
        MOVED;

        private DragState() {
        }
    }

    /**
     * NOCROP ignores touches and hides the handles; CROP allows dragging and draws them.
     */
    public static enum Mode {
        NOCROP,
        CROP;

        private Mode() {
        }
    }
}
