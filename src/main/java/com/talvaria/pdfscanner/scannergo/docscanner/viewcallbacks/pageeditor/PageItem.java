/*
 * Page subclass that adds a preview image path; the constructor pulls every Page field in from the
 * given page through Page.copyTo.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

public class PageItem extends Page {

    private String mPreviewImagePath;

    public PageItem(Page p) {
        copy(p);
    }

    public String getPreviewImagePath() {
        return mPreviewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        mPreviewImagePath = previewImagePath;
    }

    /**
     * Delegates to the source page's copyTo, so which fields are carried over is decided by Page.
     */
    public void copy(Page src) {
        src.copyTo(this);
    }
}
