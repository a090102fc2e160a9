/*
 * Lets the user adjust the four corners of one captured page on a scaled-down preview, then crops
 * the full-size image to those corners. The constructor loads the preview, scales the stored
 * region into preview pixels by mScaleRatio and posts it to the view. rotateClockwise turns the
 * preview and the points together and advances the degree that the rotation helpers and the final
 * crop depend on. cropImage hands the chosen region to CroppingImageHandler, which plays a zoom
 * animation on the main looper. At 100 percent it crops the rotated original, saves the result and
 * returns a picture whose region is turned back to zero degrees. Listener notifications are posted
 * to the main thread.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.TalvaRiaApplication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SinglePageRegionAdjustCallback;
import com.garterix.lib.page.detection.ImageProgress;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;
import com.garterix.lib.page.detection.Utils;

public class SinglePageRegionAdjust {

    /**
     * Preview width divided by original width. Multiplying original-pixel points by it gives
     * preview pixels, and dividing gives them back. Stays 0 if the preview cannot be read.
     */
    public float mScaleRatio;
    private CroppingImageHandler mCroppingImageHandler;
    /**
     * Handler on the main looper; the constructor's view notifications, every listener
     * notification and each animation frame are posted through it, so all of them run on the UI
     * thread.
     */
    public Handler mMainThread = new Handler(Looper.getMainLooper());
    public SinglePageRegionAdjustCallback mViewCallback;
    public PictureTaken mDocPicture;
    public Bitmap mPreviewImage;
    /**
     * Rotation applied to the preview: one of 0, 90, 180 or 270, and advanced only by
     * rotateClockwise.
     */
    private int mRotationDegree = 0;
    /**
     * Set by cropImage before the handler starts; the animation reads it on every frame.
     */
    public SinglePageRegionAdjust.CroppingImageListener mCroppingImageListener;


    public SinglePageRegionAdjust(PictureTaken docPicture, SinglePageRegionAdjustCallback viewCallback) {
        mDocPicture = docPicture;
        mViewCallback = viewCallback;
        mPreviewImage = LocalStorageDocManager.get().readImage(mDocPicture.getPreviewImagePath());
        // When the preview cannot be read, the failure is posted and the constructor returns
        // before the handler and the scale ratio are set.
        if (mPreviewImage == null) {
            mMainThread.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mViewCallback.onLoadDataFailed();
                        }
                    }
            );
            return;
        }
        mCroppingImageHandler = new SinglePageRegionAdjust.CroppingImageHandler(mPreviewImage.getWidth(), mPreviewImage.getHeight());
        // Example: a 600 pixel wide preview of a 2400 pixel wide original gives 0.25, so a stored
        // corner at (800, 400) appears at (200, 100).
        mScaleRatio = mPreviewImage.getWidth() * 1.0f / mDocPicture.getOriginalWidth();
        // The stored region is in zero-degree original pixels, the same form that onCropImageDone
        // hands back.
        PageRegion previewRegion = mDocPicture.getPageRegion();
        PagePoint topLeftPagePoint = previewRegion.getTopLeft().mul(mScaleRatio);
        PagePoint topRightPagePoint = previewRegion.getTopRight().mul(mScaleRatio);
        PagePoint bottomRightPagePoint = previewRegion.getBottomRight().mul(mScaleRatio);
        PagePoint bottomLeftPagePoint = previewRegion.getBottomLeft().mul(mScaleRatio);
        final Point topLeftPoint = new Point(topLeftPagePoint.getX(), topLeftPagePoint.getY());
        final Point topRightPoint = new Point(topRightPagePoint.getX(), topRightPagePoint.getY());
        final Point bottomRightPoint = new Point(bottomRightPagePoint.getX(), bottomRightPagePoint.getY());
        final Point bottomLeftPoint = new Point(bottomLeftPagePoint.getX(), bottomLeftPagePoint.getY());
        // Posting moves the refresh onto the UI thread instead of the constructing thread.
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mViewCallback.onRefreshPreview(mPreviewImage, topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint);
            }
        });
    }

    /**
     * Expects corners in current preview pixels, in the current rotation. The listener must be
     * stored first, because the handler starts the animation only when one is set.
     */
    public void cropImage(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft, SinglePageRegionAdjust.CroppingImageListener listener) {
        mCroppingImageListener = listener;
        mCroppingImageHandler.cropImage(new PageRegion(
                new PagePoint(topLeft.x, topLeft.y),
                new PagePoint(topRight.x, topRight.y),
                new PagePoint(bottomRight.x, bottomRight.y),
                new PagePoint(bottomLeft.x, bottomLeft.y)
        ));
    }

    /**
     * Together with the next overload, moves between Android points and the detection library's
     * points, copying x and y unchanged.
     */
    public Point convert(PagePoint point) {
        return new Point(point.getX(), point.getY());
    }

    public PagePoint convert(Point point) {
        return new PagePoint(point.x, point.y);
    }


    /**
     * Maps a region in zero-degree original pixels onto the original turned clockwise by the
     * current degree, with x as the original width and y as the original height. Each output
     * corner is built from a neighbouring input corner. Any degree other than 90, 180 or 270
     * returns the input unchanged.
     */
    private PageRegion rotateFromZeroDegreeToCurrentDegree(PageRegion pageRegion) {
        int x = mDocPicture.getOriginalWidth();
        int y = mDocPicture.getOriginalHeight();

        PagePoint topLeft = pageRegion.getTopLeft();
        PagePoint topRight = pageRegion.getTopRight();
        PagePoint bottomRight = pageRegion.getBottomRight();
        PagePoint bottomLeft = pageRegion.getBottomLeft();
        int degree = getRotationDegree();
        if (degree == 0) {
            return pageRegion;
        }
        // A point (px, py) becomes (height - py, px); on a 3000 by 4000 original, (100, 200)
        // becomes (3800, 100).
        if (degree == 90) {
            PagePoint topLeft_rotation = new PagePoint(y - topRight.getY(), topRight.getX());
            PagePoint topRight_rotation = new PagePoint(y - bottomRight.getY(), bottomRight.getX());
            PagePoint bottomRight_rotation = new PagePoint(y - bottomLeft.getY(), bottomLeft.getX());
            PagePoint bottomLeft_rotation = new PagePoint(y - topLeft.getY(), topLeft.getX());
            return new PageRegion(topLeft_rotation, topRight_rotation, bottomRight_rotation, bottomLeft_rotation);
        }
        // Mirrors both axes: (100, 200) on a 3000 by 4000 original becomes (2900, 3800).
        if (degree == 180) {
            PagePoint topLeft_rotation = new PagePoint(x - bottomRight.getX(), y - bottomRight.getY());
            PagePoint topRight_rotation = new PagePoint(x - bottomLeft.getX(), y - bottomLeft.getY());
            PagePoint bottomRight_rotation = new PagePoint(x - topLeft.getX(), y - topLeft.getY());
            PagePoint bottomLeft_rotation = new PagePoint(x - topRight.getX(), y - topRight.getY());
            return new PageRegion(topLeft_rotation, topRight_rotation, bottomRight_rotation, bottomLeft_rotation);
        }
        // A point becomes (py, width - px): (100, 200) on a 3000 wide original becomes (200,
        // 2900).
        if (degree == 270) {
            PagePoint topLeft_rotation = new PagePoint(bottomLeft.getY(), x - bottomLeft.getX());
            PagePoint topRight_rotation = new PagePoint(topLeft.getY(), x - topLeft.getX());
            PagePoint bottomRight_rotation = new PagePoint(topRight.getY(), x - topRight.getX());
            PagePoint bottomLeft_rotation = new PagePoint(bottomRight.getY(), x - bottomRight.getX());
            return new PageRegion(topLeft_rotation, topRight_rotation, bottomRight_rotation, bottomLeft_rotation);
        }
        return pageRegion;
    }

    /**
     * Inverse of rotateFromZeroDegreeToCurrentDegree: takes a region in the rotated original's
     * pixels and returns it in zero-degree original pixels, which is the form onCropImageDone
     * stores.
     */
    public PageRegion rotateFromCurrentDegreeToZeroDegree(PageRegion pageRegion) {
        int w = mDocPicture.getOriginalWidth();
        int h = mDocPicture.getOriginalHeight();

        PagePoint topLeft = pageRegion.getTopLeft();
        PagePoint topRight = pageRegion.getTopRight();
        PagePoint bottomRight = pageRegion.getBottomRight();
        PagePoint bottomLeft = pageRegion.getBottomLeft();
        // For 90 and 270, h is replaced by the original width. The 270 branch measures from the
        // original width and the 90 branch from the original height.
        if ((getRotationDegree() % 180) != 0) {
            h = w;
        }

        int degree = getRotationDegree();
        if (degree == 0) {
            return pageRegion;
        }
        // Undoes the 90 degree mapping: (3800, 100) on a 4000 high original becomes (100, 200).
        if (degree == 90) {
            PagePoint topLeft_rotation = new PagePoint(topRight.getY(), mDocPicture.getOriginalHeight() - topRight.getX());
            PagePoint topRight_rotation = new PagePoint(bottomRight.getY(), mDocPicture.getOriginalHeight() - bottomRight.getX());
            PagePoint bottomRight_rotation = new PagePoint(bottomLeft.getY(), mDocPicture.getOriginalHeight() - bottomLeft.getX());
            PagePoint bottomLeft_rotation = new PagePoint(topLeft.getY(), mDocPicture.getOriginalHeight() - topLeft.getX());
            return new PageRegion(topLeft_rotation, topRight_rotation, bottomRight_rotation, bottomLeft_rotation);
        }
        // Here h is still the original height. This is the same mirror as the forward 180 case, so
        // applying it twice returns the input.
        if (degree == 180) {
            PagePoint topLeft_rotation = new PagePoint(w - bottomRight.getX(), h - bottomRight.getY());
            PagePoint topRight_rotation = new PagePoint(w - bottomLeft.getX(), h - bottomLeft.getY());
            PagePoint bottomRight_rotation = new PagePoint(w - topLeft.getX(), h - topLeft.getY());
            PagePoint bottomLeft_rotation = new PagePoint(w - topRight.getX(), h - topRight.getY());
            return new PageRegion(topLeft_rotation, topRight_rotation, bottomRight_rotation, bottomLeft_rotation);
        }
        // Undoes the 270 mapping with h as the original width: (200, 2900) on a 3000 wide original
        // becomes (100, 200).
        if (degree == 270) {
            PagePoint topLeft_rotation = new PagePoint(h - topRight.getY(), topRight.getX());
            PagePoint topRight_rotation = new PagePoint(h - bottomRight.getY(), bottomRight.getX());
            PagePoint bottomRight_rotation = new PagePoint(h - bottomLeft.getY(), bottomLeft.getX());
            PagePoint bottomLeft_rotation = new PagePoint(h - topLeft.getY(), topLeft.getX());
            return new PageRegion(topLeft_rotation, topRight_rotation, bottomRight_rotation, bottomLeft_rotation);
        }
        return pageRegion;

    }

    /**
     * Drives the zoom toward the chosen region and then the full-size crop. The step size is
     * derived so that a corner moving the whole preview diagonal takes about mTimeTotal, and
     * shorter moves take proportionally less time.
     */
    class CroppingImageHandler {

        /**
         * Latest animation frame. The posted onCropping reads this field when it runs, not when it
         * was posted.
         */
        Bitmap zoomInBitmap;
        public boolean mCropByKeepingAspectRatio = true;
        /**
         * The region as the user picked it, in preview pixels.
         */
        public PageRegion mScaledPageRegion;
        /**
         * The same region divided by mScaleRatio, in pixels of the original after the current
         * rotation; the final crop uses it.
         */
        public PageRegion mRealPageRegion;

        private int mPreviewWidth;
        private int mPreviewHeight;
        /**
         * Preview diagonal divided by mTimeTotal, set once in the constructor.
         */
        private double mVelocity; //unit : pixel/ms
        public long mDelayTime = 100;
        /**
         * Zoom progress, reset to 0 by cropImage and advanced by mPercentStep on each frame.
         */
        public int mPercent = 0;
        public int mPercentStep = 10;

        private long mTimeStep = 100; //unit : ms
        private long mTimeTotal = 1200; //unit : ms

        /**
         * Each run either draws one more zoom frame and reschedules itself, or, once mPercent
         * reaches 100, performs the full-size crop. Both paths run on the main looper that the
         * runnable is posted to.
         */
        public final Runnable mCropImageAnimation = new Runnable() {
            @Override
            public void run() {
                if (mPercent < 100) {
                    mPercent = mPercent + mPercentStep;
                    zoomInBitmap = ImageProgress.zoomIn(TalvaRiaApplication.getContext(), mPreviewImage, mScaledPageRegion, mPercent, mCropByKeepingAspectRatio, true);
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mCroppingImageListener.onCropping(zoomInBitmap, mPercent);
                        }
                    });
                    // Posted after the onCropping notification on the same looper, so that
                    // notification is delivered before the next frame replaces zoomInBitmap.
                    mMainThread.postDelayed(mCropImageAnimation, mDelayTime);

                } else {
                    PendingManager.waitingForSaving(mDocPicture.getId());
                    Bitmap originalImage = LocalStorageDocManager.get().readImage(mDocPicture.getOriginalImagePath());
                    // The original is read at zero degrees, so it is turned by the preview's
                    // degree to match the coordinates of mRealPageRegion.
                    int degree = getRotationDegree();
                    if (degree == 90) {
                        originalImage = ImageEditorView.rotate_Clockwise_bm(originalImage);
                    } else if (degree == 180) {
                        originalImage = ImageEditorView.rotate_180_bm(originalImage);

                    } else if (degree == 270) {
                        originalImage = ImageEditorView.rotate_Counterclockwise_bm(originalImage);

                    }

                    Bitmap croppedImage = ImageEditorView.crop(TalvaRiaApplication.getContext(), originalImage, mRealPageRegion, true);
                    String croppedImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.TMP, croppedImage);

                    // An empty path from saveImageToFolder counts as a failed save: the cropped
                    // path is not set and only onCropImageFailed is sent.
                    if (croppedImagePath.isEmpty()) {
                        mMainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mCroppingImageListener.onCropImageFailed();
                            }
                        });
                        return;

                    } else {
                        mDocPicture.setCroppedImagePath(croppedImagePath);
                    }

                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // The region is set on the result of copy() rather than on
                            // mDocPicture. It is turned back to zero degrees so the constructor
                            // and the auto button can read it the same way next time.
                            PictureTaken picture = mDocPicture.copy();
                            PageRegion pageRegion = rotateFromCurrentDegreeToZeroDegree(mRealPageRegion);
                            picture.setPageRegion(pageRegion);
                            mCroppingImageListener.onCropImageDone(picture);
                        }
                    });

                }

            }
        };


        /**
         * Both diagonals of an axis-aligned rectangle are equal, so the larger one is just the
         * diagonal. Example: a 600 by 800 preview gives 1000 pixels and a velocity of 1000 / 1200,
         * about 0.83 pixels per ms.
         */
        public CroppingImageHandler(int previewWidth, int previewHeight) {
            Point topLeft = new Point(0, 0);
            Point topRight = new Point(previewWidth, 0);
            Point bottomRight = new Point(previewWidth, previewHeight);
            Point bottomLeft = new Point(0, previewHeight);
            double topLeft_bottomRight = distance(topLeft, bottomRight);
            double topRight_bottomLeft = distance(topRight, bottomLeft);

            double diagonalOfPreviewRegion = topLeft_bottomRight;
            if (topLeft_bottomRight <= topRight_bottomLeft) {
                diagonalOfPreviewRegion = topRight_bottomLeft;
            }
            mVelocity = diagonalOfPreviewRegion / mTimeTotal;
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;

        }

        /**
         * Sets up one animation for a region in preview pixels. Nothing is posted unless a
         * listener was set first.
         */
        public void cropImage(PageRegion scaledPageRegion) {
            mScaledPageRegion = scaledPageRegion;

            // Despite its name, minDistance ends as the largest of the four distances between each
            // region corner and the matching preview corner.
            double minDistance = distance(scaledPageRegion.getTopLeft(), new Point(0, 0));

            double temp = distance(mScaledPageRegion.getTopRight(), new Point(mPreviewWidth, 0));
            if (minDistance <= temp) {
                minDistance = temp;
            }

            temp = distance(mScaledPageRegion.getBottomRight(), new Point(mPreviewWidth, mPreviewHeight));
            if (minDistance <= temp) {
                minDistance = temp;
            }

            temp = distance(mScaledPageRegion.getBottomLeft(), new Point(0, mPreviewHeight));

            if (minDistance <= temp) {
                minDistance = temp;
            }

            // A zero velocity (an empty preview) or an unmoved region would make the division
            // below meaningless, so the zoom runs as a single 100 percent step with no delay.
            if (mVelocity == 0) {
                mDelayTime = 0;
                mPercentStep = 100;
            } else if (minDistance == 0) {
                mDelayTime = 0;
                mPercentStep = 100;
            } else {
                // Example: a velocity of 0.83 and a largest move of 250 pixels give a step of 33
                // percent per 100 ms frame, so the move takes about 300 ms.
                mDelayTime = mTimeStep;
                mPercentStep = (int) (mDelayTime * mVelocity * 100 / minDistance);
            }
            // Dividing by mScaleRatio lifts the preview region back to original pixels; with a
            // ratio of 0.25, (200, 100) becomes (800, 400).
            mRealPageRegion = new PageRegion(
                    scaledPageRegion.getTopLeft().mul(1.0f / mScaleRatio),
                    scaledPageRegion.getTopRight().mul(1.0f / mScaleRatio),
                    scaledPageRegion.getBottomRight().mul(1.0f / mScaleRatio),
                    scaledPageRegion.getBottomLeft().mul(1.0f / mScaleRatio)
            );


            if (mCroppingImageListener != null) {
                // Decided for each crop from the preview size and the region, then passed to every
                // zoomIn frame.
                mCropByKeepingAspectRatio = Utils.shouldCropByKeepingAspectRatio(mPreviewImage.getWidth(), mPreviewImage.getHeight(), mScaledPageRegion);
                mPercent = 0;
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mCroppingImageListener.onPrepared();
                    }
                });
                // Posted after onPrepared on the same looper, so the listener is prepared before
                // the first frame arrives.
                mMainThread.post(mCropImageAnimation);
            }
        }


        private double distance(Point p0, Point p1) {
            return Math.sqrt(Math.pow((p0.x - p1.x), 2) + Math.pow((p0.y - p1.y), 2));
        }

        private double distance(PagePoint p0, Point p1) {
            return Math.sqrt(Math.pow((p0.getX() - p1.x), 2) + Math.pow((p0.getY() - p1.y), 2));
        }

    }


    /**
     * Uses the corners of the preview as it is now, so after a 90 or 270 degree turn the width and
     * height are the swapped ones.
     */
    public void clickOnFullDocRegionButton() {

        mViewCallback.onRefreshCropPoint(
                new Point(0, 0),
                new Point(mPreviewImage.getWidth(), 0),
                new Point(mPreviewImage.getWidth(), mPreviewImage.getHeight()),
                new Point(0, mPreviewImage.getHeight())
        );

    }

    /**
     * Turns the detected region, held in zero-degree original pixels, into the current rotation
     * first and only then scales it into preview pixels. The order matters because the rotation
     * formulas use the original's pixel width and height.
     */
    public void clickOnAutoDocRegionButton() {

        PageRegion docRegion = rotateFromZeroDegreeToCurrentDegree(mDocPicture.getDetectedPageRegion());
        PageRegion adjustedDocRegion = docRegion.mul(mScaleRatio);

        mViewCallback.onRefreshCropPoint(
                new Point(adjustedDocRegion.getTopLeft().getX(), adjustedDocRegion.getTopLeft().getY()),
                new Point(adjustedDocRegion.getTopRight().getX(), adjustedDocRegion.getTopRight().getY()),
                new Point(adjustedDocRegion.getBottomRight().getX(), adjustedDocRegion.getBottomRight().getY()),
                new Point(adjustedDocRegion.getBottomLeft().getX(), adjustedDocRegion.getBottomLeft().getY())
        );
    }

    /**
     * Deletes the original image only while a new document is being inserted; in any other state
     * the file stays.
     */
    public void onBackPressed() {
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
            if (mDocPicture != null) {
                LocalStorageDocManager.get().deleteFile(mDocPicture.getOriginalImagePath());
            }
        }
    }

    /**
     * Called on the main thread: onPrepared once, onCropping for each frame, then either
     * onCropImageFailed or onCropImageDone.
     */
    public interface CroppingImageListener {
        void onPrepared();

        void onCropping(Bitmap bitmap, int percent);

        void onCropImageFailed();

        void onCropImageDone(PictureTaken croppedPicture);
    }

    /**
     * Takes corners in preview pixels as they were before the turn. The height is read before the
     * bitmap rotates, because a point (x, y) maps to (height - y, x). On a 600 by 800 preview, the
     * old top-left (0, 0) becomes (800, 0), the new top-right. That is why each point is passed in
     * the next corner's slot.
     */
    public void rotateClockwise(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        // Wraps 270 back to 0.
        mRotationDegree = (mRotationDegree + 90) % 360;
        int h = mPreviewImage.getHeight();
        Point topLeftCurrent = new Point(h - topLeft.y, topLeft.x);
        Point topRightCurrent = new Point(h - topRight.y, topRight.x);
        Point bottomRightCurrent = new Point(h - bottomRight.y, bottomRight.x);
        Point bottomLeftCurrent = new Point(h - bottomLeft.y, bottomLeft.x);
        mPreviewImage = ImageEditorView.rotate_Clockwise_bm(mPreviewImage);
        mViewCallback.onRefreshPreview(mPreviewImage, bottomLeftCurrent, topLeftCurrent, topRightCurrent, bottomRightCurrent);
    }

    public int getRotationDegree() {
        return mRotationDegree;
    }

    public Bitmap getPreviewImage() {
        return mPreviewImage;
    }

    public PictureTaken getDocPicture() {
        return mDocPicture;
    }
}
