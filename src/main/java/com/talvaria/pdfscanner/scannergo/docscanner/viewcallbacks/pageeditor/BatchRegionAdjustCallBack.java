/*
 * Callback for adjusting the page region of a batch of pictures. It receives a bitmap with four
 * corner points ordered top-left, top-right, bottom-right, bottom-left, corner-only refreshes, or
 * a load failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;

public interface BatchRegionAdjustCallBack {
    void onReady(Bitmap bitmap,
                  Point pointTL,
                  Point pointTR,
                  Point pointBR,
                  Point pointBL);
    void onRefreshPreview(Bitmap bitmap,
                  Point pointTL,
                  Point pointTR,
                  Point pointBR,
                  Point pointBL);
    void onRefreshCropPoint(
            Point pointTL,
            Point pointTR,
            Point pointBR,
            Point pointBL);
    void onLoadDataFailed();
}
