/*
 * Imports gallery images as OCR pages and reports preparation, progress, cancellation, failure and
 * completion through a caller-supplied callback, each posted on the inherited main-thread handler.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.OCRTabViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;

import java.util.ArrayList;
import java.util.List;

public class OCRHandlerPresenter extends DocumentTabHandlerPresenter {

    /**
     * Progress hooks for a gallery import. isCancelled is polled on the importing thread after
     * each picture is built, and every other method is invoked through the main-thread handler.
     */
    public interface ImportFromGalleryCallback {
        void onPrepared(int size);

        void onProcess(int processed, int size);

        void onDone(List<PictureTaken> pictureTakenList);

        void onFailed();

        void onCancelled();

        boolean isCancelled();
    }

    public OCRHandlerPresenter(Context mContext, OCRTabViewCallback callback) {
        super(mContext, callback);
    }

    /**
     * Reads the paths in order. The first unreadable image ends the import with onFailed, and a
     * cancel seen after a picture is built ends it with onCancelled. In both cases nothing is
     * added to mDocPictureList. An empty list returns at once without any callback.
     */
    public void importOCRPageFromGallery(final List<String> imagesPath, final ImportFromGalleryCallback importFromGalleryCallback) {
        if (imagesPath.size() == 0)
            return;

        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                importFromGalleryCallback.onPrepared(imagesPath.size());
            }
        });

        // The posted runnables share this list, so each onProcess reports its size when the
        // runnable runs, which can be larger than it was at posting time.
        final ArrayList<PictureTaken> pictureList = new ArrayList<>();
        for (final String path : imagesPath) {
            Bitmap readImage = LocalStorageDocManager.get().readImage(path);
            if (readImage == null) {
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        importFromGalleryCallback.onFailed();
                    }
                });
                return;
            }

            pictureList.add(PageDocBuilder.get().buildPictureTaken(readImage, true, true));
            if (importFromGalleryCallback.isCancelled()) {
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        importFromGalleryCallback.onCancelled();
                    }
                });
                return;
            }
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    importFromGalleryCallback.onProcess(pictureList.size(), imagesPath.size());
                }
            });
        }

        // The inherited mDocPictureList is extended on the main thread, and only after every image
        // was read without cancellation.
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mDocPictureList.addAll(pictureList);
                importFromGalleryCallback.onDone(pictureList);
            }
        });

    }
}
