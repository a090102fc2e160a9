/*
 * Extends the document list presenter for a picker screen, supplying folders when moving and
 * documents otherwise, and counting which items are selected.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.content.Context;

import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.IDocListViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;

import java.util.List;

public class DocChoosePresenter extends DocListPresenter {

    public DocChoosePresenter(Context context, IDocListViewCallback iDocumentListViewCallback) {
        super(context, iDocumentListViewCallback);
    }

    public List<DocItem> getListDocumentForChoose(boolean isMove) {
        return (isMove) ? this.getListFolder() : getDocumentList();
    }

    /**
     * Fetches the list again through the same isMove switch on each call and counts selected
     * items; an empty list gives 0.
     */
    public int getSelectedCount(boolean isMove) {
        int count = 0;
        for (DocItem item : getListDocumentForChoose(isMove)) {
            if (item.isSelected()) count++;
        }
        return count;
    }
}
