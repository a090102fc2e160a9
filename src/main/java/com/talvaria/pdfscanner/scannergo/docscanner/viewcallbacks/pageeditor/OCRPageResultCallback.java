/*
 * Callback that receives a page bitmap with its recognized text, or a load failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;

public interface OCRPageResultCallback {
    void onReady(Bitmap bitmap, String text);

    void onLoadFailed();
}
