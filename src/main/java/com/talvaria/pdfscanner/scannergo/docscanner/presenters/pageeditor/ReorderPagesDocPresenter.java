/*
 * Prepares a reorder screen: it loads a document and its pages in position order and attaches to
 * each page a thumbnail no wider than MAX_WIDTH_OF_THUMBNAIL. The load result is posted to the
 * view on the main thread, and the view then reads the data through getPageItemList and
 * getDocument. save hands the loaded pages and the view's destination indexes to
 * DocManager.reorderPages. load must succeed before save, editDocumentName or getDocument return
 * anything useful.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.ReorderPageViewDocCallback;

import java.util.ArrayList;
import java.util.List;

public class ReorderPagesDocPresenter {
    /**
     * A float, so the scale division below is done in floating point.
     */
    private static final float          MAX_WIDTH_OF_THUMBNAIL = 320;

    private DocManager                        mDocumentManager;
    private long                                mDocId;
    private Document                            mDocument;
    private List<ReorderPageViewDocCallback.PageItem>  mPageItemList;
    private Handler                             mMainThread = new Handler(Looper.getMainLooper());

    public ReorderPageViewDocCallback mReorderPageViewCallback;

    public ReorderPagesDocPresenter(Context context, ReorderPageViewDocCallback callback, long docId) {
        mPageItemList = new ArrayList<>();
        mDocumentManager = new DocManager(context);
        mDocId = docId;
        mReorderPageViewCallback = callback;
    }

    public void load() {
        if (loadPages()) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mReorderPageViewCallback.onDataLoaded();
                }
            });
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mReorderPageViewCallback.onDataLoadFailed();
                }
            });
        }
    }

    /**
     * The document lookup happens before the list is cleared, so a missing document leaves the
     * previous list in place. If a thumbnail cannot be read, the method returns false and the list
     * holds only the pages processed before it.
     */
    private boolean loadPages() {
        mDocument = mDocumentManager.findDocument(mDocId);
        if (mDocument == null) {
            return false;
        }

        List<Page> pages = mDocumentManager.findAndSortPagesByPosition(mDocId);
        mPageItemList.clear();
        for (Page page : pages) {
            ReorderPageViewDocCallback.PageItem pageItem = new ReorderPageViewDocCallback.PageItem(page);
            Bitmap thumbnailImage = LocalStorageDocManager.get().readImage(page.getThumbnailMixedImagePath());
            if (thumbnailImage == null) {
                return false;
            }
            // Only shrinks. For example, a 1280-pixel-wide thumbnail gets scale 320/1280 = 0.25
            // and becomes 320 wide, while a 200-pixel-wide one is kept as is.
            if (MAX_WIDTH_OF_THUMBNAIL < thumbnailImage.getWidth()) {
                float scale = MAX_WIDTH_OF_THUMBNAIL / thumbnailImage.getWidth();
                thumbnailImage = ImageEditorView.resize(thumbnailImage, scale);
            }
            pageItem.setPreview(thumbnailImage);
            mPageItemList.add(pageItem);
        }
        return true;
    }

    /**
     * Pages are passed in the order they were loaded, with destinationIndexes unchanged.
     * mPageItemList itself is not reordered, so load again to show the new order.
     */
    public void save(List<Integer> destinationIndexes) {
        ArrayList<Page> pages = new ArrayList<>();
        for (ReorderPageViewDocCallback.PageItem pageItem : mPageItemList) {
            pages.add(pageItem.getPage());
        }
        mDocumentManager.reorderPages(pages, destinationIndexes);
    }

    /**
     * The copy is updated first, so mDocument is renamed only if the database update succeeds.
     */
    public boolean editDocumentName(String docName) {
        Document docTmp = mDocument.copy();
        docTmp.setName(docName);
        if (!mDocumentManager.update_doc(docTmp)) {
            return false;
        }
        mDocument.setName(docName);
        return true;
    }

    public List<ReorderPageViewDocCallback.PageItem> getPageItemList() {
        // Returns a new list on each call, so a caller that adds, removes or reorders entries
        // leaves mPageItemList unchanged. The PageItem objects themselves are shared.
        ArrayList<ReorderPageViewDocCallback.PageItem> list = new ArrayList<>();
        list.addAll(mPageItemList);
        return list;
    }

    public Document getDocument() {
        return mDocument;
    }
}
