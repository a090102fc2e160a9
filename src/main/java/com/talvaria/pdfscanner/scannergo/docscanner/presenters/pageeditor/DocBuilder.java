/*
 * Turns captured pictures or gallery image paths into Page objects through PageDocBuilder and
 * stores them as a new or extended Document through DocManager, tagging new documents with a
 * default tag. One shared instance is made by create(Context) and read by get(), so get returns
 * null until create has run. Capture-based creation waits on PendingManager until none of its
 * pictures is pending and returns a boolean. The gallery imports report progress through
 * BuildDocFromListImagePathCallback, with every method but isCancelled posted to the main looper.
 * When storing fails, the original and mixed image files of every built page are deleted.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.PagePoint;

import java.util.ArrayList;
import java.util.List;

public class DocBuilder {
    /**
     * Does the actual storing: createDocument, addPages and findDocument all go through it.
     */
    public final DocManager mDocumentManager;
    private static DocBuilder INSTANCE;
    /**
     * Fetched from TableRegister under the key "tbl_tag" when the instance is built; used to
     * resolve default tags by name.
     */
    private final TagTable mTagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
    /**
     * Fallback tag, used when the requested default tag is neither ID_CARD nor DOCUMENT or when
     * looking up the tag by name returns null.
     */
    private final Tag mUngroupedTag;
    private Context mContext;
    /**
     * Replaces any earlier instance; each call builds a new DocManager and looks up the ungrouped
     * tag again.
     */
    public static void create(Context context){
        INSTANCE = new DocBuilder(context);
    }

    public static DocBuilder get(){
        return INSTANCE;
    }

    private DocBuilder(Context context) {
        this.mContext = context;
        mDocumentManager = new DocManager(context);
        mUngroupedTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
    }

    /**
     * Passes docId -1 to the four-argument form.
     */
    public boolean createDoc(List<PictureTaken> pictureTakens, String docName, TagTable.DefaultTag defaultTag){
       return createDoc(pictureTakens, docName, defaultTag, -1);
    }

    /**
     * Builds pages in list order and returns null as soon as buildPage yields null for any
     * picture, so the caller gets either a page for every picture or no list at all.
     */
    public List<Page> buildPageList(List<PictureTaken> pictureTakens){
        List<Page> pages = new ArrayList<>();
        for (PictureTaken pictureTaken: pictureTakens) {
            Page page = PageDocBuilder.get().buildPage(pictureTaken);
            if(page == null){
                return null;
            }
            pages.add(page);
        }
        return pages;
    }

    /**
     * Blocks the calling thread while any picture is still pending, then builds one page per
     * picture and stores them with the new document; returns true only when
     * DocManager.createDocument succeeds.
     */
    public boolean createDoc(List<PictureTaken> pictureTakens, String docName, TagTable.DefaultTag defaultTag, long docId){
        Tag tag = mUngroupedTag;
        // Any other defaultTag value keeps the ungrouped tag chosen above.
        switch (defaultTag){
            case ID_CARD:
                tag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.ID_CARD));
                break;
            case DOCUMENT:
                tag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.DOCUMENT));
                break;
        }
        // wait until none of the pictures is still pending
        do {
            // Each round rescans the whole list and sleeps 500 ms after the first pending id it
            // finds; the loop exits only in a round where no id is pending at all.
            boolean isLocked = false;
            for (PictureTaken pictureTaken: pictureTakens) {
                if(PendingManager.get().has(pictureTaken.getId())){
                    isLocked = true;
                    break;
                }
            }
            if(isLocked){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }else{
                break;
            }
        }while (true);
        Document document = new Document();
        document.setName(docName);
        // Covers a default tag name that getTagByName could not find.
        if(tag == null){
            document.addTagId(mUngroupedTag.getId());
        }else{
            document.addTagId(tag.getId());
        }
        List<Page> pages = new ArrayList<>();
        for (PictureTaken pictureTaken: pictureTakens) {
            Page page = PageDocBuilder.get().buildPage(pictureTaken);
            pages.add(page);
        }
        if(mDocumentManager.createDocument(document, pages, docId)){
            return true;
        }else{
            // Removes the files written while building pages: both the original and the mixed
            // image of each page are deleted before false is returned.
            for (Page page: pages) {
                LocalStorageDocManager.get().deleteFile(page.getOriginalImagePath());
                LocalStorageDocManager.get().deleteFile(page.getMixedImagePath());
            }
        }
        return false;
    }

    /**
     * Copies the x and y of the detected point into an android.graphics.Point.
     */
    public static Point convert(PagePoint cpt) {
        return new Point(cpt.getX(), cpt.getY());
    }


    /**
     * isCancelled is polled on the working thread before each image; the other methods are invoked
     * through MAIN_THREAD, so they run on the main looper.
     */
    public interface BuildDocFromListImagePathCallback{
        boolean isCancelled();
        void onCancelled();
        void onPrepared(int total);
        void onProcess(int current, int total);
        void onDone(Document document);
        void onFailed();
    }

    /**
     * Appends pages built from the image paths to the existing document docId, running the whole
     * loop on the calling thread. It posts onPrepared, one onProcess per page, and then exactly
     * one of onCancelled, onFailed or onDone.
     */
    public void insertPageListToDocFromImportGallery(List<String> imagePaths,
                                          boolean isColorModeEdit, PreferencesConstants.PageColorMode pageColorMode, final long docId,
                                                     final BuildDocFromListImagePathCallback buildDocFromListImagePathCallback){
        final int size = imagePaths.size();
        MAIN_THREAD.post(new Runnable() {
            @Override
            public void run() {
                if (buildDocFromListImagePathCallback != null) {
                    buildDocFromListImagePathCallback.onPrepared(size);
                }
            }
        });
        final List<Page> pages = new ArrayList<>();
        for (String ip: imagePaths){
            // On cancel, the pages built so far are removed through deleteBuiltPages before
            // onCancelled is posted.
            if(buildDocFromListImagePathCallback.isCancelled()){
                PageDocBuilder.get().deleteBuiltPages(pages);
                MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        buildDocFromListImagePathCallback.onCancelled();
                    }
                });
                return;
            }
            Bitmap image = PageDocBuilder.get().getPageImage(ip);
            // A path that cannot be decoded into a bitmap counts as a failed page and ends the
            // whole import.
            Page page = (image == null)?null:PageDocBuilder.get().buildPage(image, isColorModeEdit, pageColorMode);
            if(page == null){
                PageDocBuilder.get().deleteBuiltPages(pages);
                MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        buildDocFromListImagePathCallback.onFailed();
                    }
                });
                return;
            }
            pages.add(page);
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    // pages.size() is read when the runnable runs on the main looper, not when it
                    // is posted, so the reported count can already include later pages.
                    buildDocFromListImagePathCallback.onProcess(pages.size(), size);
                }
            });
        }

        if(mDocumentManager.addPages(pages, docId)){
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    // The document is looked up again by docId on the main looper, so onDone gets
                    // the stored document after the pages were added.
                    buildDocFromListImagePathCallback.onDone(mDocumentManager.findDocument(docId));
                }
            });
            return;
        }else{
            for (Page page: pages) {
                LocalStorageDocManager.get().deleteFile(page.getOriginalImagePath());
                LocalStorageDocManager.get().deleteFile(page.getMixedImagePath());
            }
        }
        MAIN_THREAD.post(new Runnable() {
            @Override
            public void run() {
                buildDocFromListImagePathCallback.onFailed();
            }
        });
    }

    /**
     * Builds a new document from the image paths with a generated name and the DOCUMENT default
     * tag; the callback order is the same as in insertPageListToDocFromImportGallery.
     */
    public void buildDocFromImportGallery(List<String> imagePaths,
                                       boolean isColorModeEdit, PreferencesConstants.PageColorMode pageColorMode, long docId,
                                       final BuildDocFromListImagePathCallback buildDocFromListImagePathCallback) {
        // The name is derived from the localized new_document string by
        // Utils.create_new_document_name.
        final String docName = Utils.create_new_document_name(mContext.getResources().getString(R.string.new_document));
        final int size = imagePaths.size();
        MAIN_THREAD.post(new Runnable() {
            @Override
            public void run() {
                if (buildDocFromListImagePathCallback != null) {
                    buildDocFromListImagePathCallback.onPrepared(size);
                }
            }
        });

        final List<Page> pages = new ArrayList<>();
        for (String ip: imagePaths){
            if(buildDocFromListImagePathCallback.isCancelled()){
                PageDocBuilder.get().deleteBuiltPages(pages);
                MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        buildDocFromListImagePathCallback.onCancelled();
                    }
                });
                return;
            }

            long javaUsedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            //convert to MB
            long javaUsedMemoryInMB = javaUsedMemory / 1048576;
            long javaHeapSizeMax = Runtime.getRuntime().maxMemory();
            //convert to MB
            long javaHeapSizeMaxInMB = javaHeapSizeMax / 1048576;

            Bitmap image = PageDocBuilder.get().getPageImage(ip);
            Page page = (image == null)?null:PageDocBuilder.get().buildPage(image, isColorModeEdit, pageColorMode);

            if(page == null){
                PageDocBuilder.get().deleteBuiltPages(pages);
                MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        buildDocFromListImagePathCallback.onFailed();
                    }
                });
                return;
            }
            pages.add(page);
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    buildDocFromListImagePathCallback.onProcess(pages.size(), size);
                }
            });
            // The bitmap is released once its page is built. image is non-null here, because a
            // null image makes page null and the method returns above.
            if(image != null){
                image.recycle();
            }
        }

        final Document document = new Document();
        document.setName(docName);
        // Falls back to the ungrouped tag when no DOCUMENT tag is found by name.
        Tag understand = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.DOCUMENT));
        if (understand == null) {
            document.addTagId(mUngroupedTag.getId());
        } else {
            document.addTagId(understand.getId());
        }
        if(mDocumentManager.createDocument(document, pages, docId)){
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    // onDone gets the same local Document object that was passed to
                    // createDocument, not a copy read back from storage.
                    buildDocFromListImagePathCallback.onDone(document);
                }
            });
            return;
        }else{
            for (Page page: pages) {
                LocalStorageDocManager.get().deleteFile(page.getOriginalImagePath());
                LocalStorageDocManager.get().deleteFile(page.getMixedImagePath());
            }
        }
        MAIN_THREAD.post(new Runnable() {
            @Override
            public void run() {
                buildDocFromListImagePathCallback.onFailed();
            }
        });
    }

    /**
     * Shared handler bound to the main looper, used for every callback post.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

}
