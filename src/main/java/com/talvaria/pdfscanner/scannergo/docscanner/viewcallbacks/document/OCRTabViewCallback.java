/*
 * Reuses DocHandlerViewCallback for the OCR tab without adding methods.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

public interface OCRTabViewCallback extends DocHandlerViewCallback {
}
