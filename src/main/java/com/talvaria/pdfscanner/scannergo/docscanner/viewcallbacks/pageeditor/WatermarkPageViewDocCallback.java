/*
 * Callback for the watermark view, reporting load and save results.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;

public interface WatermarkPageViewDocCallback {
    void onLoaded(Bitmap bitmap);

    void onLoadFailed();

    void onSaveDone();

    void onSaveFailed();
}
