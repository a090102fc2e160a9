package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PdfDocExporter;

/**
 * Callbacks for a document screen, which also receives PDF export events through
 * PdfExportCallback.
 */
public interface DocViewCallback extends PdfDocExporter.PdfExportCallback {


    interface PageCopyCallback {
        void onPagesCopyPrepare(boolean isCopy, int max);

        void onPagesCopying(boolean isCopy, int progress);

        void onPagesCopySuccess(boolean isCopy);

        void onPagesCopyFailed(boolean isCopy);
    }

    void onRefresh();


    void onValidateData();
}
