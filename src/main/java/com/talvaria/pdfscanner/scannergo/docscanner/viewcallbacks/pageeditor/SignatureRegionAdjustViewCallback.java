/*
 * Callback for adjusting the signature region, carrying a four-corner crop region with or without
 * a preview bitmap.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;
import android.graphics.Point;

public interface SignatureRegionAdjustViewCallback {
    void onRefreshCropPoint(CropRegion region);

    void onRefreshPreview(Bitmap bmRes, CropRegion region);

    void onLoadDataFailed();

    /**
     * Public fields with no constructor, so each corner is null until assigned.
     */
    class CropRegion {
        public Point topLeft;
        public Point topRight;
        public Point bottomRight;
        public Point bottomLeft;
    }
}
