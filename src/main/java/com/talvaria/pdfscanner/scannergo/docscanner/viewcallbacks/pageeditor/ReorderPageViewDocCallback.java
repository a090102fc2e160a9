/*
 * Callback for page reordering that signals whether data loaded. It also declares its own PageItem
 * pairing a page with a preview bitmap.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

public interface ReorderPageViewDocCallback {
    void onDataLoaded();

    void onDataLoadFailed();

    /**
     * Distinct from the top-level PageItem class; mPreview stays null until setPreview is called.
     */
    class PageItem {
        private Page mPage;
        private Bitmap mPreview;

        public PageItem(Page page) {
            this.mPage = page;
        }

        public Bitmap getPreview() {
            return mPreview;
        }

        public void setPreview(Bitmap preview) {
            mPreview = preview;
        }

        public Page getPage() {
            return mPage;
        }
    }
}
