/*
 * Callbacks for the capture screen: mode changes from DocumentTabHandlerPresenter, a newly taken
 * picture, thumbnail updates with a rotation angle, and a query for the picture aspect ratio.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import android.graphics.Bitmap;

import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocumentTabHandlerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;

public interface DocHandlerViewCallback {
    void onModeChanged(DocumentTabHandlerPresenter.Mode mode);

    void onNewDocumentTaken(PictureTaken pictureTaken);

    void updateThumbnail(Bitmap image, int angle);

    float getPictureAspect();
}
