/*
 * Callback that receives a source bitmap and a newly drawn bitmap once loading ends.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;

public interface BoldTextViewDocCallback {
    void onLoaded(Bitmap src, Bitmap newDraw);
}
