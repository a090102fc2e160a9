/*
 * Callback for adjusting one page's region. Its methods send the corners alone, a preview with
 * corners, or a load failure; corners are ordered top-left, top-right, bottom-right, bottom-left.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;

public interface SinglePageRegionAdjustCallback {
    void onRefreshCropPoint(Point pointTL,
                            Point pointTR,
                            Point pointBR,
                            Point pointBL);

    void onRefreshPreview(Bitmap previewImg,
                          Point pointTL,
                          Point pointTR,
                          Point pointBR,
                          Point pointBL);

    void onLoadDataFailed();
}
