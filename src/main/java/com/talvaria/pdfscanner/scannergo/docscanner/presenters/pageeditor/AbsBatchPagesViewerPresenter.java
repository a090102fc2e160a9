/*
 * Holds the page navigation state shared by batch viewers: an ordered list of captured pictures, a
 * current index into it and a document name. Navigation clamps the index to the list bounds, and
 * subclasses fill the list through load.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;

import java.util.ArrayList;

public abstract class AbsBatchPagesViewerPresenter {
    protected Context mContext;
    private int mCurrentPageIndex = 0;
    protected ArrayList<PictureTaken> mDocPictures;
    protected String mDocumentName;

    public AbsBatchPagesViewerPresenter(Context context) {
        mDocPictures = new ArrayList<>();
        mContext = context;
    }

    public String getDocumentName() {
        return this.mDocumentName;
    }

    public void editDocName(String name) {
        this.mDocumentName = name;
    }

    public boolean isFirstPage() {
        return this.mCurrentPageIndex == 0;
    }

    public boolean isLastPage() {
        // With no pages this compares against -1, so index 0 is then not the last page.
        return this.mCurrentPageIndex == getTotalPages() + -1;
    }

    public int getCurrentPageIndex() {
        return this.mCurrentPageIndex;
    }

    public int getTotalPages() {
        return this.mDocPictures.size();
    }

    /**
     * An out-of-range index is ignored and the current index stays.
     */
    public void selectPageIndex(int index) {
        if (index >= 0 && index <= getTotalPages() - 1) {
            this.mCurrentPageIndex = index;
        }
    }

    public void prevPage() {
        this.mCurrentPageIndex--;
        if (this.mCurrentPageIndex < 0) {
            this.mCurrentPageIndex = 0;
        }
    }

    /**
     * With no pages the clamp sets the index to -1.
     */
    public void nextPage() {
        this.mCurrentPageIndex++;
        if (this.mCurrentPageIndex > getTotalPages() - 1) {
            this.mCurrentPageIndex = getTotalPages() - 1;
        }
    }

    /**
     * The following page shifts into the removed slot, so the index stays and only clamps.
     * Example: with 3 pages, deleting index 2 leaves 2, which clamps to 1.
     */
    public void deleteCurrentPage() {
        // Removing the only page clamps the index to -1.
        this.mDocPictures.remove(getCurrentPageIndex());
        if (this.mCurrentPageIndex > getTotalPages() - 1) {
            this.mCurrentPageIndex = getTotalPages() - 1;
        }
    }

    public ArrayList<PictureTaken> getDocPictures() {
        return this.mDocPictures;
    }

    /**
     * The list is kept by reference, not copied. A null or empty name is replaced by a generated
     * one built from the new_document string.
     */
    public void load(ArrayList<PictureTaken> list, String docName) {
        this.mDocPictures = list;
        if (docName == null || docName.isEmpty()) {
            this.mDocumentName = Utils.create_new_document_name(this.mContext.getResources().getString(R.string.new_document));
        } else {
            this.mDocumentName = docName;
        }
    }
}
