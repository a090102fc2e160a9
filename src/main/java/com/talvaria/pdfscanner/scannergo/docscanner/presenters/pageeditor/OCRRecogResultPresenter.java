/*
 * Holds the OCR results of a multi-page recognition and a zero-based current page index used to
 * step through them. It also merges an edited result back into the list. load must run first,
 * because getTotalPages and update use the list that load stores.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRRecogResultCallback;

import java.util.ArrayList;

public class OCRRecogResultPresenter {

    private int mCurrentPageIndex = 0;

    private ArrayList<OCRRecogResultCallback.OCRResult> mOCRResults;

    private OCRRecogResultCallback mOCRRecognitionResultCallback;

    public OCRRecogResultPresenter(OCRRecogResultCallback mOCRRecognitionResultCallback) {
        this.mOCRRecognitionResultCallback = mOCRRecognitionResultCallback;
    }

    public void load(ArrayList<OCRRecogResultCallback.OCRResult> ocrResults) {
        mOCRResults = ocrResults;
        mOCRRecognitionResultCallback.onReady(ocrResults);
    }

    /**
     * Copies the edited result into every list entry that OCRResult.equals matches. If nothing
     * matches, the list is unchanged.
     */
    public void update(OCRRecogResultCallback.OCRResult ocrResult) {
        for (OCRRecogResultCallback.OCRResult orcResult_ : mOCRResults) {
            if (orcResult_.equals(ocrResult)){
                ocrResult.copyTo(orcResult_);
            }
        }
    }

    public ArrayList<OCRRecogResultCallback.OCRResult> getOCRResults() {
        return mOCRResults;
    }

    /**
     * An index outside 0 to size-1 is ignored, and the current page stays as it was.
     */
    public void selectPageIndex(int index) {
        if (index >= 0 && index < getTotalPages()) {
            mCurrentPageIndex = index;
        }
    }

    public void prevPage() {
        if (--mCurrentPageIndex < 0) {
            mCurrentPageIndex = 0;
        }
    }

    public void nextPage() {
        // If the list is empty, Math.max keeps the index at 0 instead of -1.
        if (++mCurrentPageIndex >= getTotalPages()) {
            // indexes are zero-based, so clamp to the last page
            mCurrentPageIndex = Math.max(getTotalPages() - 1, 0);
        }
    }

    public boolean isLastPage() {
        // With an empty list, getTotalPages()-1 is -1, so this returns false even though the index
        // is 0 and isFirstPage is true.
        return mCurrentPageIndex == getTotalPages() - 1;
    }

    public boolean isFirstPage() {
        return mCurrentPageIndex == 0;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public int getTotalPages() {
        return mOCRResults.size();
    }
}
