/*
 * Loads one document and its pages, sorted by position, from DocManager into PageItem wrappers,
 * and acts on them: copy, move, delete, rename, save to gallery, size totals, sharing as a zip or
 * PDF, importing gallery images as new pages, and PDF password settings. Selection lives in each
 * PageItem's flag and is read back through getSelectedItems. Copy, move and import report through
 * mMainThread, so their view callbacks run on the main looper. The PDF exporter's progress calls
 * go straight to mViewCallback, and only the final share is posted. load must run first, because
 * many methods dereference currentDocument without a null check.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.Authentication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PdfDocExporter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.PageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.ShareFileDocCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocViewPresenter {

    public Context context;

    /**
     * Filled by load and reload with new PageItem objects each time. Earlier item objects are
     * dropped, so any selection they held is not carried over.
     */
    private List<PageItem> listPageItems;

    /**
     * Null until load runs, and stays null if findDocument returns null. reload, renameDocument,
     * image sharing, convert and addPageFromImportGallery all dereference it directly.
     */
    public Document currentDocument;

    public DocViewCallback mViewCallback;

    private DocManager documentManager;

    public DocViewPresenter(Context context, DocViewCallback viewCallback) {
        this.context = context;
        this.mViewCallback = viewCallback;
        this.documentManager = new DocManager(context);
        listPageItems = new ArrayList<>();
    }

    /**
     * Clears the list before refilling it, so calling load twice never duplicates items. Pages are
     * fetched by docId even when no document is found for that id.
     */
    public void load(long docId) {
        currentDocument = documentManager.findDocument(docId);
        listPageItems.clear();
        List<Page> list = documentManager.findAndSortPagesByPosition(docId);

        for (Page page : list) {
            listPageItems.add(new PageItem(page));
        }
    }

    /**
     * Same rebuild as load but keeps the current document object, so it needs an earlier load.
     */
    public void reload() {
        listPageItems.clear();
        List<Page> list = documentManager.findAndSortPagesByPosition(currentDocument.getId());
        for (Page page : list) {
            listPageItems.add(new PageItem(page));
        }
    }

    /**
     * A null selectedOption makes this a no-op: no copy runs and no callback is fired.
     */
    public void copy(List<PageItem> listPageSelect, DocItem selectedOption, DocViewCallback.PageCopyCallback completeListener) {
        if (selectedOption != null) {
            copy(listPageSelect, (Document) selectedOption.getDocument(), completeListener);
        }
    }

    /**
     * addPageFromImportGallery calls these in order: onPrepared once, onProcess after each built
     * page, then exactly one of onCancelled, onFailed or onDone. isCancelled is the only one
     * polled directly on the working thread; the others are posted to the main looper.
     */
    public interface BuildDocFromListImagePathCallback {
        void onPrepared(int total);

        boolean isCancelled();

        void onCancelled();

        void onProcess(int count, int total);

        void onFailed();

        void onDone(Document toBuildDoc);
    }

    /**
     * Unwraps the selected items into Page objects and hands them to DocManager. Every
     * CopyCallback event is re-posted through mMainThread with the same isLarge flag. A null
     * pageCopyCallback still lets the copy run, only silently.
     */
    public void copy(List<PageItem> listPageSelect, Document toDoc, final DocViewCallback.PageCopyCallback pageCopyCallback) {
        ArrayList<Page> list = new ArrayList<>();

        for (PageItem pageItem : listPageSelect) {
            list.add(pageItem.getPage());
        }
        // Computed once from the number of selected pages: 499 pages gives false, 500 gives true.
        // Every later callback reuses this value.
        final boolean isLarge = list.size() >= 500;

        documentManager.copyPages(list, toDoc, new DocManager.CopyCallback() {
            @Override
            public void onPrepared(final int size) {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopyPrepare(isLarge, size);
                        }
                    });
                }
            }

            @Override
            public void onCopiedFile(final int copied, int total) {
                // The total argument is dropped; the view receives only the running copied count.
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopying(isLarge, copied);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopySuccess(isLarge);
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopyFailed(isLarge);
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors copy but calls movePages. Its progress still goes to the PageCopyCallback copy-named
     * methods, so the view cannot tell a move from a copy by these calls.
     */
    public void move(List<PageItem> listPageSelect, Document toDoc, final DocViewCallback.PageCopyCallback pageCopyCallback) {
        ArrayList<Page> list = new ArrayList<>();

        for (PageItem pageItem : listPageSelect) {
            list.add(pageItem.getPage());
        }

        final boolean isLarge = list.size() >= 500;
        documentManager.movePages(list, toDoc, new DocManager.CopyCallback() {
            @Override
            public void onPrepared(final int size) {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopyPrepare(isLarge, size);
                        }
                    });
                }
            }

            @Override
            public void onCopiedFile(final int copied, int total) {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopying(isLarge, copied);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopySuccess(isLarge);
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                if (pageCopyCallback != null) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            pageCopyCallback.onPagesCopyFailed(isLarge);
                        }
                    });
                }
            }
        });

    }

    public void delete(List<PageItem> listPageSelect) {
        ArrayList<Page> list = new ArrayList<>();

        for (PageItem pageItem : listPageSelect) {
            list.add(pageItem.getPage());
        }

        // reload must come after the delete and before notifyDataChanges, so the refreshed view no
        // longer lists the deleted pages.
        documentManager.deletePages(list);

        reload();
        notifyDataChanges();
    }

    /**
     * Changes the in-memory name first and then persists it. The boolean from update_doc is
     * ignored, so the view refreshes even if saving fails.
     */
    public void renameDocument(String newName) {
        currentDocument.setName(newName);
        documentManager.update_doc(currentDocument);
        notifyDataChanges();
    }

    public Document findDocument(long docId) {
        return documentManager.findDocument(docId);
    }

    /**
     * Builds a new list on each call, in page order, so countSelected pays a full scan every time.
     */
    public List<PageItem> getSelectedItems() {
        List<PageItem> selectedItems = new ArrayList<>();
        for (PageItem item : listPageItems) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public int countSelected() {
        return getSelectedItems().size();
    }

    /**
     * Returns the live list, not a copy. Changes made by the caller, including selection flags,
     * act on the presenter's own items.
     */
    public List<PageItem> getListPageItems() {
        return listPageItems;
    }

    /**
     * A null view callback makes this a silent no-op.
     */
    public void notifyDataChanges() {
        if (mViewCallback != null) {
            mViewCallback.onRefresh();
        }
    }

    public Document getCurrentDocument() {
        return currentDocument;
    }

    /**
     * Bound to the main looper at construction, so runnables posted here run on the UI thread
     * whichever thread posts them.
     */
    public Handler mMainThread = new Handler(Looper.getMainLooper());

    /**
     * Exports each selected page's mixed image file. Only completion is surfaced, as a toast;
     * progress and error callbacks are empty, and a thrown exception is only printed.
     */
    public void saveToGallery() {
        ArrayList<File> listFile = new ArrayList<>();
        for (PageItem pageItem : getSelectedItems()) {
            listFile.add(new File(pageItem.getPage().getMixedImagePath()));
        }
        try {
            Utils.save_file_from_Gallery(listFile, this.context, new FileAndroidDocUtils.OnProgressUpdate() {
                @Override
                public void onProgressUpdate(int percentageComplete, long remainingTimeInMillis) {
                }

                @Override
                public void onActionComplete() {
                    Toast.makeText(DocViewPresenter.this.context, R.string.save_completed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onActionError(String s) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sums the file sizes of the selected pages' mixed images and formats the total through Utils.
     */
    public String calculatorSizeListSelected() {
        ArrayList<File> listFile = new ArrayList<>();
        for (PageItem pageItem : getSelectedItems()) {
            listFile.add(new File(pageItem.getPage().getMixedImagePath()));
        }
        return Utils.convert_sizeTobyte_doc(FileAndroidDocUtils.calculatorSizeListDocument(listFile));
    }

    /**
     * Same total as calculatorSizeListSelected, but over every page in the document.
     */
    public String calculatorSizeDoc() {
        ArrayList<File> listFile = new ArrayList<>();
        for (PageItem pageItem : this.listPageItems) {
            listFile.add(new File(pageItem.getPage().getMixedImagePath()));
        }
        return Utils.convert_sizeTobyte_doc(FileAndroidDocUtils.calculatorSizeListDocument(listFile));
    }

    public void shareSelectedPages(ShareFileDocCallback callback, ShareFileDocCallback.Type type) throws IOException {
        // An empty watermark skips setWatermarkText in sharePages, so selected-page PDFs never get
        // watermark text.
        sharePages(callback, type, "", getSelectedItems());
    }

    public void shareAllPages(final ShareFileDocCallback callback, final ShareFileDocCallback.Type type, String watermark) throws IOException {
        sharePages(callback, type, watermark, this.listPageItems);
    }

    /**
     * IMAGE zips the pages' mixed images and calls back synchronously with a one-file list. PDF
     * runs the exporter and shares the resulting files on the main thread once export succeeds.
     * Any other type does nothing.
     */
    private void sharePages(final ShareFileDocCallback callback, final ShareFileDocCallback.Type type, String watermark, List<PageItem> pageItems) throws IOException {
        if (type == ShareFileDocCallback.Type.IMAGE) {
            ArrayList<File> list = new ArrayList<>();
            ArrayList<File> listFileZip = new ArrayList<>();
            for (PageItem pageItem : pageItems) {
                listFileZip.add(new File(pageItem.getPage().getMixedImagePath()));
            }
            String pathTemp = LocalStorageDocManager.get().getTempFolder();
            // The zip is named after the document, e.g. a document named Receipts becomes
            // Receipts.zip in the temp folder. This line throws if load has not set
            // currentDocument.
            File zipFile = new File(pathTemp + File.separator + currentDocument.getName() + ".zip");
            FileAndroidDocUtils.zipAction(listFileZip, zipFile);
            list.add(zipFile);
            callback.onSharingFile(list, ShareFileDocCallback.Type.IMAGE);
        }

        if (type == ShareFileDocCallback.Type.PDF) {
            PdfDocExporter exporter = new PdfDocExporter(context, new PdfDocExporter.PdfExportCallback() {
                @Override
                public void onPdfExportStarted(int numberOfFile) {
                    mViewCallback.onPdfExportStarted(numberOfFile);
                }

                @Override
                public void onPdfExportingUpdate(final int percent) {
                    mViewCallback.onPdfExportingUpdate(percent);
                }

                @Override
                public void onPdfExportSuccess(List<PdfDocExporter.PdfInfo> results) {
                    // The view learns of success before the files are handed on. The share itself
                    // is posted, so it runs after this callback returns.
                    mViewCallback.onPdfExportSuccess(results);

                    final ArrayList<File> files = new ArrayList<>();
                    for (PdfDocExporter.PdfInfo pdfInfo : results) {
                        files.add(new File(pdfInfo.getPath()));
                    }

                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSharingFile(files, ShareFileDocCallback.Type.PDF);
                        }
                    });

                }

                @Override
                public void onPdfExportFailed(String message) {
                    mViewCallback.onPdfExportFailed(message);
                }
            });
            // A null or empty watermark leaves the exporter's own watermark setting untouched.
            if (watermark != null && !watermark.isEmpty()) {
                exporter.setWatermarkText(watermark);
            }
            final ArrayList<PdfDocExporter.Entity> listItem = new ArrayList<>();
            // The pages are exported as one entity, one PDF, in their list order.
            PdfDocExporter.Entity entity = convert(pageItems);
            // Password, margin and orientation are applied only when the document has PDF
            // settings; otherwise the entity keeps its defaults. The author-mark flag comes from
            // the Authentication singleton, not from the document.
            if (currentDocument != null && currentDocument.getPDFSettings() != null) {
                entity.setPassword(currentDocument.getPDFSettings().getPassword());
                entity.setAuthorMark(Authentication.getInstance().isEnableToAddPdfAuthorMark());
                entity.setEnableMargin(currentDocument.getPDFSettings().isEnablePageMargin());
                entity.setPageOrientation(currentDocument.getPDFSettings().getPageOrientation());
            }
            listItem.add(entity);
            exporter.processDocument(listItem);
        }


    }

    public void shareAllPages(ShareFileDocCallback callback, ShareFileDocCallback.Type type) throws IOException {
        // Delegates with an empty watermark, which sharePages treats as no watermark.
        shareAllPages(callback, type, "");
    }

    /**
     * Does all the work on the calling thread. Pages are only attached to the document after every
     * image builds, so a cancel or failure leaves the document unchanged. Example with three paths
     * where the second can't be read: onPrepared(3), onProcess(1,3), then the first built page is
     * deleted and onFailed fires. An empty list gives onPrepared(0) then onDone.
     */
    public void addPageFromImportGallery(List<String> imagePathList, boolean imageOnly, PreferencesConstants.PageColorMode colorMode, final BuildDocFromListImagePathCallback viewCallback) {
        final int size = imagePathList.size();
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                viewCallback.onPrepared(size);
            }
        });
        final ArrayList<Page> pageList = new ArrayList<>();

        for (String path : imagePathList) {
            // Checked before each image, not after the last one. A cancel that arrives while the
            // final image builds still lets all pages be added.
            if (viewCallback.isCancelled()) {
                PageDocBuilder.get().deleteBuiltPages(pageList);
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        viewCallback.onCancelled();
                    }
                });
                return;
            }

            final Bitmap bitmap = LocalStorageDocManager.get().readImage(path);
            // An unreadable image is treated the same as a page that fails to build.
            final Page page = bitmap == null ? null : PageDocBuilder.get().buildPage(bitmap, imageOnly, colorMode);
            if (page == null) {
                PageDocBuilder.get().deleteBuiltPages(pageList);
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        viewCallback.onFailed();
                    }
                });
                return;
            }
            pageList.add(page);

            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    // pageList.size() is read when the runnable runs, not when it is posted. With
                    // the loop still adding pages, the reported count can exceed the page just
                    // finished.
                    viewCallback.onProcess(pageList.size(), size);
                }
            });

        }

        // Pages are added in import order. The following load replaces both currentDocument and
        // the page items with fresh copies from DocManager.
        for (Page page : pageList) {
            documentManager.addPage(page, currentDocument.getId());
        }

        load(currentDocument.getId());

        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                // currentDocument is read when the runnable runs, so the view gets the object that
                // load just fetched.
                viewCallback.onDone(currentDocument);
            }
        });

    }

    /**
     * Builds one export entity named after the document, with the pages' mixed image paths in list
     * order. convert needs currentDocument to be set.
     */
    private PdfDocExporter.Entity convert(List<PageItem> listPage) {
        ArrayList<String> listImages = new ArrayList<>();
        for (PageItem item : listPage) {
            listImages.add(item.getPage().getMixedImagePath());
        }
        return new PdfDocExporter.Entity(currentDocument.getName(), listImages);
    }

    /**
     * Returns false when there is no document or no PDF settings; otherwise returns the inverse of
     * isPdfPasswordNotSet.
     */
    public boolean isPdfPasswordSet() {
        if (currentDocument == null || currentDocument.getPDFSettings() == null) {
            return false;
        }
        return !currentDocument.getPDFSettings().isPdfPasswordNotSet();
    }

    /**
     * Sets the password in memory before persisting it. The return value reflects only update_doc,
     * so on false the in-memory settings already hold the new password.
     */
    public boolean savePdfPassword(String pdfPassword) {
        if (currentDocument == null || currentDocument.getPDFSettings() == null) {
            return false;
        }
        currentDocument.getPDFSettings().setPassword(pdfPassword);
        return this.documentManager.update_doc(currentDocument);
    }

    /**
     * Stores an empty password and persists it. It returns false without change when there is no
     * document or no PDF settings.
     */
    public boolean clearPdfPassword() {
        if (currentDocument == null || currentDocument.getPDFSettings() == null) {
            return false;
        }
        currentDocument.getPDFSettings().setPassword("");
        return this.documentManager.update_doc(currentDocument);
    }
}
