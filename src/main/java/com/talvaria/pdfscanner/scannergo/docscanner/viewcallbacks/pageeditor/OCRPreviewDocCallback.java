/*
 * Extends the page preview callback with OCR progress: a start with the item count, progress per
 * position, the finished text as a list of string lists, or a failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import java.util.ArrayList;

public interface OCRPreviewDocCallback extends PagePreviewDocCallback {
    void onOCRStarting(int itemsCount);

    void onOCRRecognizing(int itemsCount, int currentPos);

    void onOCRRecognizedDone(ArrayList<ArrayList<String>> listData);

    void onOCRFailed(Exception e);
}
