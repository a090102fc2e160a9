/*
 * Reports collage save success or failure and hands over a refreshed preview bitmap.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import android.graphics.Bitmap;

public interface PreviewCollageViewCallback {
    void onSaveDone();

    void onSaveFailed();

    void onRefreshPreview(Bitmap bitmap);
}
