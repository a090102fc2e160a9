/*
 * Pairs a Page with a selection flag for list display. The page is set only in the constructor,
 * and selection starts false.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

public class PageItem {
    private Page page;
    private boolean selected;

    public PageItem(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
