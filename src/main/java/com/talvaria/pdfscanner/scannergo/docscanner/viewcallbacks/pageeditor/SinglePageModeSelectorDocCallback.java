/*
 * Callback for choosing a page colour mode: mode items with the current selection bitmap, a
 * failure, or a refreshed preview.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Bitmap;

import java.util.List;

public interface SinglePageModeSelectorDocCallback {
    void onReady(List<PageColorDocModeItem> items, Bitmap currentSelect);

    void onLoadingFailed();

    void onRefreshPreview(Bitmap bitmap);
}
