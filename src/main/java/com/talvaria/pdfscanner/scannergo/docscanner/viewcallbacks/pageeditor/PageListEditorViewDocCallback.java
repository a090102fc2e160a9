/*
 * Callback for the page list editor: the loaded pages or a load failure, a deleted page id, an
 * edited picture or an edit failure, and text recognition success or failure.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import java.util.ArrayList;
import java.util.List;

public interface PageListEditorViewDocCallback {
    void onPagesLoaded(List<PageItem> pageItems);

    void onLoadPagesFailed();

    void onPageDeleted(int pageId);

    void onPageEditedFailed(PictureTaken pictureTaken);

    void onPageEdited(PictureTaken pictureTaken);

    void onRecognizeSuccess(ArrayList<String> textLines);

    void onRecognizeFailure(Exception e);
}
