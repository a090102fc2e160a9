/*
 * Loads one page's mixed image for the watermark editor. On save, it draws the user's watermark
 * text onto a transparent layer the size of that image and has the layer merged into the page.
 * load must run first: it fetches the page into mCurrentPage, which save needs. The editor's
 * on-screen image and text transforms arrive in WatermarkInfo and are converted back into image
 * pixels before drawing. Load results are posted to the main thread, while save reports through
 * its return value.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.AffineTransform;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.WatermarkPageViewDocCallback;

public class WatermarkPagedocPresenter {

    private Context mContext;
    private Handler mMainThread = new Handler(Looper.getMainLooper());

    public WatermarkPageViewDocCallback mViewCallback;
    private DocManager mDocumentManager;
    private Page mCurrentPage;

    public WatermarkPagedocPresenter(Context context, WatermarkPageViewDocCallback viewCallback) {
        mContext = context;
        mDocumentManager = new DocManager(context);
        mViewCallback = viewCallback;
    }

    /**
     * Reads the page and image on the calling thread and only posts the outcome; a missing page
     * and an unreadable image both end in onLoadFailed.
     */
    public void load(long pageId) {
        final Bitmap previewImage = getPreviewImage(pageId);
        mMainThread.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (previewImage == null) {
                            mViewCallback.onLoadFailed();
                        } else {
                            mViewCallback.onLoaded(previewImage);
                        }
                    }
                });
    }


    private Bitmap getPreviewImage(long pageId) {
        mCurrentPage = mDocumentManager.getPage(pageId);
        if (mCurrentPage == null) {
            return null;
        }
        String mixedImagePath = mCurrentPage.getMixedImagePath();
        Bitmap mixedImage = LocalStorageDocManager.get().readImage(mixedImagePath);
        return mixedImage;
    }

    /**
     * Returns true without drawing when the trimmed text is empty. Returns false when no page was
     * loaded or when either the merge or the page update fails. The text in watermarkInfo is
     * replaced by its trimmed form.
     */
    public boolean save(WatermarkInfo watermarkInfo) {

        watermarkInfo.text = watermarkInfo.text.trim();
        if (watermarkInfo.text.isEmpty()) {
            return true;
        }

        if (mCurrentPage == null) {
            return false;
        }

        Bitmap watermarkLayer = Bitmap.createBitmap(watermarkInfo.bitmap.getWidth(), watermarkInfo.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = watermarkInfo.textPaint;
        paint.setTextSize(watermarkInfo.textSize);
        Canvas canvas = new Canvas(watermarkLayer);
        float i_sx = watermarkInfo.imageScaleX;

        // Screen values are divided by the image's on-screen scale to get bitmap pixels. Example:
        // size 40 with a text scale of 1.5 on an image shown at 0.5 gives 120.
        float textSizeWhenDraw = watermarkInfo.textSize * watermarkInfo.textScaleX / i_sx;
        float i_tx = watermarkInfo.imageTransX;
        float t_tx = watermarkInfo.textTransX;
        float tx = i_tx + t_tx;

        float i_ty = watermarkInfo.imageTransY;
        float t_ty = watermarkInfo.textTransY;
        float ty = i_ty + t_ty;

        float txWhenDraw = tx / watermarkInfo.imageScaleX;
        float tyWhenDraw = ty / watermarkInfo.imageScaleY;

        float realTextSize = paint.getTextSize();
        canvas.save();
        // The canvas turns around the bitmap's centre, so the anchor point is first turned by the
        // opposite angle. After the canvas rotation it lands on the computed position, and the
        // text is drawn tilted by textRotation.
        canvas.rotate(watermarkInfo.textRotation, watermarkInfo.bitmap.getWidth() / 2, watermarkInfo.bitmap.getHeight() / 2);
        paint.setTextSize(textSizeWhenDraw);
        float[] temp = new float[2];
        temp[0] = txWhenDraw;
        temp[1] = tyWhenDraw;

        AffineTransform.getRotateInstance(Math.toRadians(-watermarkInfo.textRotation), watermarkInfo.bitmap.getWidth() / 2, watermarkInfo.bitmap.getHeight() / 2).transform(temp, 0, temp, 0, 1);

        canvas.drawText(watermarkInfo.text, temp[0], temp[1], paint);
        canvas.restore();
        // realTextSize was read after textSize was set above, so the paint ends at
        // watermarkInfo.textSize, not at the size it came in with.
        paint.setTextSize(realTextSize);

        boolean result = PageDocBuilder.get().addTextMark(mCurrentPage, watermarkLayer);
        if (result == false) {
            return false;
        }
        // Reached only when the layer was merged into the page.
        result = mDocumentManager.updatePage(mCurrentPage);
        if (result == false) {
            return false;
        }
        return true;
    }

    /**
     * Snapshot of the editor: bitmap sets the layer size, the image fields describe how the image
     * is shown on screen, and the text fields give the text's own transform relative to that.
     */
    public static class WatermarkInfo {

        public Bitmap bitmap;
        public float imageTransX;
        public float imageTransY;
        public float imageScaleX;
        public float imageScaleY;

        public String text;
        public Paint textPaint;
        public float textRotation;
        public float textScaleY;
        public float textScaleX;
        public float textTransY;
        public float textTransX;
        public float textSize;
    }
}
