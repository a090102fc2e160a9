/*
 * Turns a document's stored pages into PageItems and tracks a one-based current page index over
 * them, so position 1 is mPageItems.get(0). Edits to the current page go through PageDocBuilder
 * and are then saved with DocManager.updatePage, after which the item's cached preview path is set
 * again. Such edits include removing a signature, watermark or text mark, and replacing a
 * watermark. Loading and page editing do their work on the calling thread and post only the view
 * callbacks to the main looper. A load must succeed before any method that uses getCurrentPage.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.textrecognizer.TextRecognizer;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageListEditorViewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;

import java.util.ArrayList;
import java.util.List;

public class PageListEditorDocPresenter {
    private Handler             mMainThread = new Handler(Looper.getMainLooper());
    /**
     * One-based position within mPageItems. It starts at 1, and after the only page is deleted it
     * can become 0.
     */
    private int                 mCurrentPageIndex = 1;

    public PageListEditorViewDocCallback mViewCallback;
    public List<PageItem>           mPageItems = new ArrayList<>();
    public DocManager mDocumentManager;
    /**
     * Only stored and returned here. No method of this presenter reads it.
     */
    private TextRecognizer.Type typeRecognize;
    public PageListEditorDocPresenter(Context context, PageListEditorViewDocCallback viewCallback) {
        mViewCallback = viewCallback;
        mDocumentManager = new DocManager(context);
    }

    /**
     * Opens the page whose id equals pageId, at list position i+1. If no page matches, the current
     * index keeps its earlier value.
     */
    public void load(final long docId, long pageId) {
        if (loadPages(docId)) {

            for (int i = 0; i < mPageItems.size(); i++) {

                // The first matching id wins.
                if (mPageItems.get(i).getId() == pageId) {
                    mCurrentPageIndex = i + 1;
                    break;
                }
            }

            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onPagesLoaded(mPageItems);
                }
            });
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onLoadPagesFailed();
                }
            });
        }
    }

    /**
     * Takes a zero-based pageIndex and converts it to one-based with the increment, so 0 opens
     * page 1. An index that lands outside 1 to getTotalPages() leaves the current index unchanged.
     */
    public void load(final long docId, int pageIndex) {
        if (loadPages(docId)) {
            pageIndex++;
            if (pageIndex >= 1 && pageIndex <= getTotalPages()) {
                mCurrentPageIndex = pageIndex;
            }
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onPagesLoaded(mPageItems);
                }
            });
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onLoadPagesFailed();
                }
            });
        }
    }

    public void load(final long docId) {
        load(docId, 0);
    }

    /**
     * Rebuilds mPageItems from the document's pages in position order, and returns false as soon
     * as a page has an empty mixed image path. In that case the list keeps every item already
     * built, and later items have no preview path set. A document with no pages gives an empty
     * list and returns true.
     */
    private boolean loadPages(long docId) {
        LocalStorageDocManager.get().clearTmpFolder();
        mPageItems.clear();

        List<Page> pageList = mDocumentManager.findAndSortPagesByPosition(docId);
        for (Page p : pageList) {
            mPageItems.add(new PageItem(p));
        }

        for (PageItem item : mPageItems) {
            String imagePath = getPreviewImage(item);
            if (imagePath.isEmpty())
                return false;
            item.setPreviewImagePath(imagePath);
        }

        return true;
    }

    /**
     * The preview is the page's mixed image path exactly as stored. No file is read or checked
     * here.
     */
    private String getPreviewImage(Page page) {
        String filePath = page.getMixedImagePath();


        return filePath;
    }

    /**
     * The database delete runs first, and the in-memory list changes only if it succeeds.
     * page_position is captured before removal and is the one-based position reported to
     * onPageDeleted.
     */
    public void deleteCurrentPage() {
        if (mDocumentManager.deletePage(getCurrentPage())) {
            int page_position = getCurrentPageIndex();
            System.out.println("debug===" + mPageItems.size());
            System.out.println("debug===" + page_position);
            if (mPageItems.size() == 1) {
                mPageItems.remove(0);
            } else {
                // page_position is one-based, so 1 is subtracted to get the list index. When only
                // one page is left, the other branch removes index 0, which is the same element.
                mPageItems.remove(page_position - 1);
            }

            // The index is clamped into the shrunken list. After deleting the only page it
            // ends at 0, so getCurrentPage must not be used until pages are loaded again.
            if (mCurrentPageIndex > getTotalPages()) {
                // For example, deleting page 3 of 3 clamps the index to 2. Deleting page 2 of 3
                // keeps index 2, which now points at the former page 3.
                mCurrentPageIndex = getTotalPages();
            }
            mViewCallback.onPageDeleted(page_position);
        }
    }

    /**
     * Position is one-based. Values outside 1 to getTotalPages() are ignored.
     */
    public void selectPageIndex(int position) {
        if (position >= 1 && position <= getTotalPages()) {
            mCurrentPageIndex = position;
        }
    }

    public void nextPage() {
        // Clamps at the last page. With an empty list this sets the index to 0.
        if (++mCurrentPageIndex > getTotalPages()) {
            mCurrentPageIndex = getTotalPages();
        }
    }

    public void prevPage() {
        if (--mCurrentPageIndex < 1) {
            mCurrentPageIndex = 1;
        }
    }

    /**
     * The change is written from a copy first, so the in-memory item gets the new note only if the
     * database update succeeds.
     */
    public boolean editNoteName(PageItem page, String noteName) {
        Page pageTmp = page.copy();
        pageTmp.setNote(noteName);
        if (!mDocumentManager.updatePage(pageTmp)) {
            return false;
        }

        page.setNote(noteName);

        return true;
    }

    public boolean deleteSignature() {
        PageItem page = getCurrentPage();
        // Returns false if the page is not signed, if PageDocBuilder fails, or if the database
        // update fails. The preview path is set again only after both steps succeed.
        if (page.isSigned() && PageDocBuilder.get().removeSignature(page)) {
            if (!mDocumentManager.updatePage(page)) {
                return false;
            }
        } else {
            return false;
        }
        page.setPreviewImagePath(getPreviewImage(page));
        return true;
    }

    /**
     * remove anti-counterfeit
     */
    public boolean deleteAntiCounterfeit() {
        PageItem page = getCurrentPage();
        // Follows the same sequence as deleteSignature: check the flag, remove through
        // PageDocBuilder, persist, then set the preview path again.
        if (page.isAntiCounterfeited() && PageDocBuilder.get().removeWatermark(page)) {
            if (!mDocumentManager.updatePage(page)) {
                return false;
            }
        } else {
            return false;
        }

        // The index has not changed since the first call, so this returns the same item as page.
        PageItem pageCurrent = getCurrentPage();
        pageCurrent.setPreviewImagePath(getPreviewImage(page));
        return true;
    }

    /**
     * remove text mark
     */
    public boolean deleteTextMark() {
        PageItem page = getCurrentPage();
        // Same sequence as the other removals, keyed on the text-mark flag.
        if (page.isTextMarked() && PageDocBuilder.get().removeTextMark(page)) {
            if (!mDocumentManager.updatePage(page)) {
                return false;
            }
        } else {
            return false;
        }

        PageItem pageCurrent = getCurrentPage();
        pageCurrent.setPreviewImagePath(getPreviewImage(page));
        return true;
    }

    /**
     * Edit anti counterfeiting watermark
     */
    public boolean editWatermark(String text) {
        PageItem page = getCurrentPage();
        // An existing watermark is removed first, and if that removal fails the method stops. The
        // else branch runs both when there was no watermark and when removal succeeded, so
        // addWaterMark is attempted in either case.
        if (page.isAntiCounterfeited() && !PageDocBuilder.get().removeWatermark(page)) {
            return false;
        } else {
            if (!PageDocBuilder.get().addWaterMark(page, text)) {
                return false;
            }
        }

        // The page is persisted only after the watermark was added, and the preview path is set
        // again only after that save succeeds.
        if (!mDocumentManager.updatePage(page)) {
            return false;
        }

        PageItem pageCurrent = getCurrentPage();
        pageCurrent.setPreviewImagePath(getPreviewImage(page));
        return true;
    }

    /**
     * Edit page name
     */
    public boolean editPageName(PageItem page, String pageName) {
        // Same write-a-copy-first pattern as editNoteName, so the item's name changes only on a
        // successful update.
        Page pageTmp = page.copy();
        pageTmp.setName(pageName);
        if (!mDocumentManager.updatePage(pageTmp)) {
            return false;
        }

        page.setName(pageName);

        return true;
    }

    /**
     * Collects what the capture editor needs to re-edit the current page into a PictureTaken: the
     * crop corners, the detected region, the image paths, the ids and the original image size. A
     * fresh preview built from the original image is saved to the TMP folder. If reading the
     * original or saving the preview fails, onLoadPagesFailed is posted instead of onPageEdited.
     */
    public void editCurrentPage() {
        PageItem page = getCurrentPage();


        FloatingImage croppedImage = page.getCroppedImage();

        Bitmap originalImage = LocalStorageDocManager.get().readImage(page.getOriginalImagePath());
        if (originalImage == null) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onLoadPagesFailed();
                }
            });
            return;
        }

        Bitmap previewImage = PageDocBuilder.get().buildPreviewImage(originalImage);


        String previewImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.TMP, previewImage);
        // An empty path from saveImageToFolder is treated as a failed save.
        if (previewImagePath.isEmpty()) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mViewCallback.onLoadPagesFailed();
                }
            });
            return;
        }

        final PictureTaken pictureTaken = new PictureTaken();
        pictureTaken.setPageRegion(croppedImage.getTopLeft(), croppedImage.getTopRight(), croppedImage.getBottomRight(), croppedImage.getBottomLeft());
        pictureTaken.setDetectedPageRegion(page.getDetectedRegion());
        pictureTaken.setOriginalImagePath(page.getOriginalImagePath());
        pictureTaken.setPreviewImagePath(previewImagePath);
        pictureTaken.setCroppedImagePath(page.getCroppedImage().getImagePath());
        pictureTaken.setDocId(page.getDocId());
        pictureTaken.setPageId(page.getId());
        // These are the dimensions of the original image, not of the preview built from it.
        pictureTaken.setOriginalHeight(originalImage.getHeight());
        pictureTaken.setOriginalWidth(originalImage.getWidth());

        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mViewCallback.onPageEdited(pictureTaken);
            }
        });
    }

    public int getTotalPages() {
        return mPageItems.size();
    }

    public boolean isLastPage() {
        return mCurrentPageIndex == getTotalPages();
    }

    public boolean isFirstPage() {
        return mCurrentPageIndex == 1;
    }

    public PageItem getCurrentPage() {
        int currentIndex = getCurrentPageIndex();
        // Converts the one-based index to a list index. When the list is empty, or the index is 0,
        // this throws IndexOutOfBoundsException.
        return mPageItems.get(currentIndex - 1);
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void updateCurrentPage() {
        // The boolean result of updatePage is ignored.
        mDocumentManager.updatePage(getCurrentPage());
    }

    /**
     * Reloads the current page from the database and copies it into the existing item in place, so
     * other holders of the same PageItem see the new values. Nothing changes if the page is no
     * longer stored.
     */
    public void refreshCurrentPage() {
        PageItem page = getCurrentPage();
        if (page == null) {
            return;
        }

        Page pageRefreshed = mDocumentManager.getPage(page.getId());
        if (pageRefreshed == null) {
            return;
        }

        page.copy(pageRefreshed);
    }

    public TextRecognizer.Type getTypeRecognize() {
        return typeRecognize;
    }

    public void setTypeRecognize(TextRecognizer.Type typeRecognize) {
        this.typeRecognize = typeRecognize;
    }
}
