/*
 * Loads one page's combined image without the highlight layer, plus its separate highlight image,
 * for the view, and saves an edited highlight back onto that page. load must run before save,
 * which uses the page it stored.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.BoldTextViewDocCallback;

public class BoldTextNewPresenter {
    public BoldTextViewDocCallback mBoldTextViewCallback;
    private final DocManager mDocumentManager;
    private Handler mMainThread = new Handler(Looper.getMainLooper());
    private Page mPage;

    public BoldTextNewPresenter(Context context, BoldTextViewDocCallback callback) {
        this.mDocumentManager = new DocManager(context);

        this.mBoldTextViewCallback = callback;

    }

    public void load(long pageId) {
        this.mPage = this.mDocumentManager.getPage(pageId);
        if (this.mPage != null) {
            final Bitmap mixImage = PageDocBuilder.get().getMixImageButNotHighlight(this.mPage);
            final Bitmap highlightImage = LocalStorageDocManager.get().readImage(this.mPage.isHighLighted() ? this.mPage.getHighlightImage().getImagePath() : "");
            // The view is called only when the combined image was built; a missing page or a null
            // image sends no callback at all.
            if (mixImage != null) {
                this.mMainThread.post(new Runnable() {
                    public void run() {
                        BoldTextNewPresenter.this.mBoldTextViewCallback.onLoaded(mixImage, highlightImage);
                    }
                });
            }
        }
    }

    /**
     * Builds the highlight into the page first and saves the page record only if that succeeds.
     */
    public boolean save(Bitmap highlight) {
        if (!PageDocBuilder.get().buildHighlightImage(this.mPage, highlight)) {
            return false;
        }
        return this.mDocumentManager.updatePage(this.mPage);
    }
}
