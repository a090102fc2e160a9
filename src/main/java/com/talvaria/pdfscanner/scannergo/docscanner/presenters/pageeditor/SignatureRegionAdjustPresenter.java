/*
 * Lets the user frame a signature on a photo. load builds a preview from the original image and
 * sets the crop region to the whole preview. rotateClockwise turns the preview and a given crop
 * region a quarter turn. save crops the current preview to the chosen corners, turns the crop into
 * a signature image with Utils.createSignature, stores it as a PNG in the SIGNATURE folder and
 * returns its path. mPreviewImage is shared by all three, so load must succeed before rotate or
 * save. View callbacks are posted to the main thread.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.TalvaRiaApplication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SignatureRegionAdjustViewCallback;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;
import com.garterix.lib.page.detection.Utils;

public class SignatureRegionAdjustPresenter {
    private Handler mMainThread = new Handler(Looper.getMainLooper());

    public Bitmap mPreviewImage;
    public SignatureRegionAdjustViewCallback mViewCallback;
    /**
     * Set only by load, to the full preview. Rotated regions are sent to the view and are not
     * stored here.
     */
    public SignatureRegionAdjustViewCallback.CropRegion    mCropRegion = new SignatureRegionAdjustViewCallback.CropRegion();

    /**
     * Advances by 90 each rotation and wraps at 360. No method here reads it.
     */
    private int                 mRotationDegree = 0;

    public SignatureRegionAdjustPresenter(SignatureRegionAdjustViewCallback mViewCallback) {
        this.mViewCallback = mViewCallback;
    }

    public void load(String originalImagePath) {
        if (loadPreviewImage(originalImagePath)) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onRefreshPreview(mPreviewImage, mCropRegion);
                }
            });
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onLoadDataFailed();
                }
            });
        }
    }

    /**
     * Returns false if the original image cannot be read or no preview can be built. In those
     * cases the crop region is not changed.
     */
    private boolean loadPreviewImage(String originalImagePath) {
        Bitmap originalImage = LocalStorageDocManager.get().readImage(originalImagePath);
        if (originalImage == null) {
            return false;
        }
        mPreviewImage = PageDocBuilder.get().buildPreviewImage(originalImage);
        if (mPreviewImage == null) {
            return false;
        }

        // Corners are in preview pixels, clockwise from top-left. For an 800x600 preview they are
        // (0,0), (800,0), (800,600) and (0,600).
        mCropRegion.topLeft = new Point(0, 0);
        mCropRegion.topRight = new Point(mPreviewImage.getWidth(), 0);
        mCropRegion.bottomRight = new Point(mPreviewImage.getWidth(), mPreviewImage.getHeight());
        mCropRegion.bottomLeft = new Point(0, mPreviewImage.getHeight());
        return true;
    }

    /**
     * The corners must be in the coordinates of the current preview, which after rotateClockwise
     * is the rotated image.
     */
    public String save(SignatureRegionAdjustViewCallback.CropRegion cropRegionClip) {
        Bitmap croppedImage = ImageEditorView.crop(TalvaRiaApplication.getContext(), mPreviewImage,
                new PageRegion(
                        new PagePoint(cropRegionClip.topLeft.x, cropRegionClip.topLeft.y),
                        new PagePoint(cropRegionClip.topRight.x, cropRegionClip.topRight.y),
                        new PagePoint(cropRegionClip.bottomRight.x, cropRegionClip.bottomRight.y),
                        new PagePoint(cropRegionClip.bottomLeft.x, cropRegionClip.bottomLeft.y)),
                true);

        croppedImage = Utils.createSignature(croppedImage);


        return LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.SIGNATURE, croppedImage, new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG, false));
    }

    public void rotateClockwise(SignatureRegionAdjustViewCallback.CropRegion cropRegion) {
        mRotationDegree = (mRotationDegree + 90) % 360;

        // h must be the height before rotation, which is why the preview is replaced only
        // afterwards. A clockwise quarter turn maps (x, y) to (h - y, x). For an 800x600 preview,
        // the top-left corner (0,0) goes to (600,0), the top-right corner of the new 600-wide
        // image.
        int h = mPreviewImage.getHeight();
        final Point topLeft = new Point(h - cropRegion.topLeft.y, cropRegion.topLeft.x);
        final Point topRight = new Point(h - cropRegion.topRight.y, cropRegion.topRight.x);
        final Point bottomRight = new Point(h - cropRegion.bottomRight.y, cropRegion.bottomRight.x);
        final Point bottomLeft = new Point(h - cropRegion.bottomLeft.y, cropRegion.bottomLeft.x);

        final SignatureRegionAdjustViewCallback.CropRegion rotatedRegion = new SignatureRegionAdjustViewCallback.CropRegion();
        // After the turn, each corner takes the role of the one before it. The old bottom-left
        // (0,600) maps to (0,0) and becomes the new top-left, and the old top-left (0,0) maps to
        // (600,0) and becomes the new top-right.
        rotatedRegion.topLeft = bottomLeft;
        rotatedRegion.topRight = topLeft;
        rotatedRegion.bottomRight = topRight;
        rotatedRegion.bottomLeft = bottomRight;

        mPreviewImage = ImageEditorView.rotate_Clockwise_bm(mPreviewImage);
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mViewCallback.onRefreshPreview(mPreviewImage, rotatedRegion);
            }
        });
    }
}
