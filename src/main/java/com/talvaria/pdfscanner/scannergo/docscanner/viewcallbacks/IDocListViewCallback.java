/*
 * Callbacks for a document list view: refresh, validate, zip the selected files, and a nested
 * listener that reports copy progress through prepare, copying, success and failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks;

import java.io.File;
import java.util.List;

public interface IDocListViewCallback {
    interface DocumentCopyCallback {
        void onDocsCopyPrepare(boolean copy, int max);

        void onDocsCopying(boolean copy, int progress);

        void onDocsCopySuccess(boolean copy);

        void onDocsCopyFailed(boolean copy);
    }


    void onRefresh();

    void onValidateData();

    void onZipSelectedDocumentList(List<File> selectedFile);
}
