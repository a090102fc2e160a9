/*
 * Receives the picker contents grouped by header, each header mapped to its image rows.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker;

import java.util.HashMap;
import java.util.List;

public interface ImageChooserViewCallback {
    void onRefresh(HashMap<HeaderItem, List<ImageItem>> items);
}
