/*
 * Callback that reports its document type, then receives the taken pictures or a load failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import java.util.List;

public interface PagePreviewDocCallback {
    Type getType();

    void onReady(List<PictureTaken> items);

    void onLoadDataFailed();

    enum Type {
        DOC,
        ID_CARD;
    }
}
