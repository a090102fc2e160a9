/*
 * Callbacks for a single-document view: PDF export events inherited from
 * PdfDocExporter.PdfExportCallback, refresh and validate calls, and a nested listener for page
 * copy progress flagged by isLarge.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PdfDocExporter;

public interface DocViewCallback extends PdfDocExporter.PdfExportCallback {


    interface PageCopyCallback {
        void onPagesCopyPrepare(boolean isLarge, int max);

        void onPagesCopying(boolean isLarge, int progress);

        void onPagesCopySuccess(boolean isLarge);

        void onPagesCopyFailed(boolean isLarge);
    }

    void onRefresh();


    void onValidateData();
}
