/*
 * Callback for the crop-area recognition view: a loaded bitmap with four corners, recognized text
 * lines, a recognition failure, or a load failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

public interface RecognizeDocCropAreaViewCallback {
    void onLoadDone(Bitmap bitmap,
                    Point pointTL,
                    Point pointTR,
                    Point pointBR,
                    Point pointBL);

    void onRecognizeSuccess(ArrayList<String> lineTexts);

    void onRecognizeFailure(Exception e);

    void onLoadFailed();
}
