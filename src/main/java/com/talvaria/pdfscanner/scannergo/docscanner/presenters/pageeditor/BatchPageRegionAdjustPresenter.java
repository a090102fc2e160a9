/*
 * Adjusts the page region of one captured picture. load reads the preview image and reports the
 * stored corners scaled into preview pixels, and save maps edited corners back to original pixels
 * and writes a fresh crop to the temporary folder. mScaleRatio, set in load, is preview width over
 * original width; save and the auto-region button use it, so load must succeed first. Both load
 * and save block until the picture's pending save finishes, and results reach the view through
 * posts to the main looper.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvaria.pdfscanner.scannergo.docscanner.TalvaRiaApplication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.BatchRegionAdjustCallBack;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

public class BatchPageRegionAdjustPresenter {
    public PictureTaken mDocPicture;
    public Bitmap mPreviewImage;
    public float mScaleRatio;
    public BatchRegionAdjustCallBack mViewCallback;
    /**
     * Written by onDestroy and read by load after its blocking wait; volatile so that read sees a
     * write made on another thread.
     */
    private volatile boolean mDestroyed = false;
    private Handler mMainThread = new Handler(Looper.getMainLooper());

    public BatchPageRegionAdjustPresenter(PictureTaken pictureTaken, BatchRegionAdjustCallBack callBack) {
        this.mViewCallback = callBack;
        this.mDocPicture = pictureTaken;
    }

    public void load() {
        PendingManager.waitingForSaving(this.mDocPicture.getId());
        if (!this.mDestroyed) {
            this.mPreviewImage = LocalStorageDocManager.get().readImage(this.mDocPicture.getPreviewImagePath());
            if (this.mPreviewImage == null) {
                this.mMainThread.post(new Runnable() {
                    public void run() {
                        BatchPageRegionAdjustPresenter.this.mViewCallback.onLoadDataFailed();
                    }
                });
                return;
            }
            // Example: a 1000-pixel-wide preview of a 4000-pixel-wide original gives 0.25, so an
            // original corner at (800, 1200) is shown at (200, 300).
            this.mScaleRatio = (((float) this.mPreviewImage.getWidth()) * 1.0f) / ((float) this.mDocPicture.getOriginalWidth());
            onLoadingSuccess();
        }
    }

    private void onLoadingSuccess() {
        this.mMainThread.post(new Runnable() {
            public void run() {
                // Corners are scaled from original to preview pixels before they become android
                // Points.
                PageRegion region = BatchPageRegionAdjustPresenter.this.mDocPicture.getPageRegion();
                BatchPageRegionAdjustPresenter.this.mViewCallback.onReady(BatchPageRegionAdjustPresenter.this.mPreviewImage, BatchPageRegionAdjustPresenter.this.convert(region.getTopLeft().mul(BatchPageRegionAdjustPresenter.this.mScaleRatio)), BatchPageRegionAdjustPresenter.this.convert(region.getTopRight().mul(BatchPageRegionAdjustPresenter.this.mScaleRatio)), BatchPageRegionAdjustPresenter.this.convert(region.getBottomRight().mul(BatchPageRegionAdjustPresenter.this.mScaleRatio)), BatchPageRegionAdjustPresenter.this.convert(region.getBottomLeft().mul(BatchPageRegionAdjustPresenter.this.mScaleRatio)));
            }
        });
    }

    /**
     * Corners arrive in preview pixels and are divided by mScaleRatio; continuing the example, a
     * preview corner at (200, 300) is stored as (800, 1200). The crop reads the full original
     * image, not the preview, and the returned object is the same picture with its new region and
     * cropped path.
     */
    public PictureTaken save(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        PageRegion pageRegion = new PageRegion(new PagePoint(topLeft.x, topLeft.y), new PagePoint(topRight.x, topRight.y), new PagePoint(bottomRight.x, bottomRight.y), new PagePoint(bottomLeft.x, bottomLeft.y));
        this.mDocPicture.setPageRegion(pageRegion.mul(1.0f / this.mScaleRatio));
        PendingManager.waitingForSaving(this.mDocPicture.getId());
        String savedPath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.TMP, ImageEditorView.crop(TalvaRiaApplication.getContext(), LocalStorageDocManager.get().readImage(this.mDocPicture.getOriginalImagePath()), this.mDocPicture.getPageRegion(), true));
        this.mDocPicture.setCroppedImagePath(savedPath);
        return this.mDocPicture;
    }

    /**
     * Stores the preview's own corners as the page region and sends the same corners to the view;
     * does nothing before a preview is loaded.
     */
    public void clickOnFullDocRegionButton() {
        if (this.mPreviewImage != null) {
            Point topLeft = new Point(0, 0);
            Point topRight = new Point(this.mPreviewImage.getWidth(), 0);
            Point bottomRight = new Point(this.mPreviewImage.getWidth(), this.mPreviewImage.getHeight());
            Point bottomLeft = new Point(0, this.mPreviewImage.getHeight());
            this.mDocPicture.setPageRegion(new PageRegion(convert(topLeft), convert(topRight), convert(bottomRight), convert(bottomLeft)));
            this.mViewCallback.onRefreshCropPoint(topLeft, topRight, bottomRight, bottomLeft);
        }
    }

    /**
     * The detected region is scaled into preview pixels for the view only; the picture's stored
     * region is not changed here.
     */
    public void clickOnAutoDocRegionButton() {
        if (this.mPreviewImage != null) {
            PageRegion region = this.mDocPicture.getDetectedPageRegion().mul(this.mScaleRatio);
            this.mViewCallback.onRefreshCropPoint(new Point(region.getTopLeft().getX(), region.getTopLeft().getY()), new Point(region.getTopRight().getX(), region.getTopRight().getY()), new Point(region.getBottomRight().getX(), region.getBottomRight().getY()), new Point(region.getBottomLeft().getX(), region.getBottomLeft().getY()));
        }
    }

    public void onResume() {
    }

    /**
     * Stops a load still waiting on the pending save from reading the image. The preview is
     * recycled only when the storage manager does not report its path as cached and the bitmap is
     * not already recycled.
     */
    public void onDestroy() {
        this.mDestroyed = true;
        if (this.mDocPicture != null && !LocalStorageDocManager.get().isCached(this.mDocPicture.getPreviewImagePath()) && this.mPreviewImage != null && !this.mPreviewImage.isRecycled()) {
            this.mPreviewImage.recycle();
            Log.d("OutOfMemoryError", "recycled");
        }
    }

    public Point convert(PagePoint point) {
        return new Point(point.getX(), point.getY());
    }

    private PagePoint convert(Point point) {
        return new PagePoint(point.x, point.y);
    }
}
