/*
 * Callback that receives files to share together with whether they are images or PDFs.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import java.io.File;
import java.util.List;

public interface ShareFileDocCallback {
    void onSharingFile(List<File> files, Type type);

    enum Type {
        IMAGE,
        PDF
    }
}
