/*
 * Extends the batch viewer so that it hands the pictures to the view callback on the main thread
 * after load, replaces page data in place, and saves the pages. Saving either creates a new
 * document or adds the pages to an existing one. save first blocks until each picture's pending
 * save has finished, then reads the capture type from the callback and the insert mode from
 * DocCreatorCurrentDocState.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PagePreviewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.PagePoint;

import java.util.ArrayList;
import java.util.List;

public class BatchDocViewerPresenter extends AbsBatchPagesViewerPresenter {
    private final DocManager mDocumentManager;
    public PagePreviewDocCallback mViewerCallback;
    private Handler mMainThread = new Handler(Looper.getMainLooper());

    public BatchDocViewerPresenter(Context context, PagePreviewDocCallback callback) {
        super(context);
        this.mViewerCallback = callback;
        this.mDocumentManager = new DocManager(this.mContext);
    }

    @Override
    public void load(ArrayList<PictureTaken> pictureTakens, String d) {
        // The parent stores the list and name at once; the posted callback runs later on the main
        // looper and reads the list field as it is then.
        super.load(pictureTakens, d);
        if (this.mViewerCallback != null) {
            this.mMainThread.post(new Runnable() {
                public void run() {
                    BatchDocViewerPresenter.this.mViewerCallback.onReady(BatchDocViewerPresenter.this.mDocPictures);
                }
            });
        }
    }

    /**
     * Hands the list's existing object at p to pictureTaken.copyTo instead of replacing the list
     * entry; an out-of-range p is ignored.
     */
    public void editPage(int p, PictureTaken pictureTaken) {
        if (p >= 0 && p <= getTotalPages() - 1) {
            pictureTaken.copyTo(this.mDocPictures.get(p));
        }
    }

    private void waitingForSavingOriginalImage() {
        for (PictureTaken pictureTaken : this.mDocPictures) {
            PendingManager.waitingForSaving(pictureTaken.getId());
        }
    }

    /**
     * mViewerCallback is dereferenced here, so it must be set, unlike in load. ID_CARD maps to the
     * ID card default tag and every other type to the document tag. Returns false when the insert
     * mode is neither new document nor new page, or when building the page list yields null.
     */
    public boolean save() {
        TagTable.DefaultTag defaultTag;
        waitingForSavingOriginalImage();
        PagePreviewDocCallback.Type type = this.mViewerCallback.getType();
        switch (type) {
            case ID_CARD:
                defaultTag = TagTable.DefaultTag.ID_CARD;
                break;
            case DOC:
                defaultTag = TagTable.DefaultTag.DOCUMENT;
                break;
            default:
                defaultTag = TagTable.DefaultTag.DOCUMENT;
                break;
        }

        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
            return DocBuilder.get().createDoc(this.mDocPictures, this.mDocumentName, defaultTag, DocCreatorCurrentDocState.getCurrentFolderId());
        } else if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
            List<Page> pageList = DocBuilder.get().buildPageList(this.mDocPictures);
            if (pageList != null) {
                return this.mDocumentManager.addPages(pageList, DocCreatorCurrentDocState.getDocId());
            } else {
                return false;
            }
        }
        return false;
    }

    public PictureTaken getCurrentPage() {
        return this.mDocPictures.get(getCurrentPageIndex());
    }

    private PagePoint convert(Point point) {
        return new PagePoint(point.x, point.y);
    }
}
