/*
 * Runs a camera capture tab. Each shot is decoded, registered under a pending id and saved as
 * preview, cropped and original images, and the resulting PictureTaken objects are collected in a
 * list; later that list becomes a new document or pages added to an existing one. SINGLE mode
 * clears the temporary folder on every shot, while BATCH mode clears it only before the first shot
 * of a batch. save() waits on the pending ids so that every original image is on disk before
 * database rows are written. DocCreatorCurrentDocState decides whether a new document is built or
 * pages are inserted.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.DocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocHandlerViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.PagePoint;

import java.util.ArrayList;
import java.util.List;

public class DocumentTabHandlerPresenter {
    private static final String TAG = "TabHandlerPresenter";
    /**
     * Starts as SINGLE and is changed only through changeMode, which also empties the picture
     * list.
     */
    private Mode mCurrentMode = Mode.SINGLE;
    public DocHandlerViewCallback mViewCallback;
    /**
     * Captures in the order taken, so the last element is the newest. editDoc and
     * setDocPictureList swap in a new list object, so a list obtained earlier from
     * getDocPictureList is no longer the presenter's list after that.
     */
    protected ArrayList<PictureTaken> mDocPictureList = new ArrayList<>();
    private String mDocumentName;
    private Context mContext;
    private TagTable mTagTable;
    private Tag mUngroupedTag;
    private Tag mDocumentTag;
    private DocManager mDocumentManager;
    /**
     * Every listener and view callback is posted through this main-looper handler, so they run on
     * the UI thread whatever thread onPictureTaken is called from.
     */
    protected Handler mMainThread = new Handler(Looper.getMainLooper());

    /**
     * Looks up the tag table registered as "tbl_tag" and resolves the default ungrouped and
     * document tags. The starting document name is built from the new_document string resource.
     */
    public DocumentTabHandlerPresenter(Context context, DocHandlerViewCallback docsTabHandlerViewCallback) {
        mViewCallback = docsTabHandlerViewCallback;
        mContext = context;
        mDocumentManager = new DocManager(context);
        mTagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
        mUngroupedTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
        mDocumentTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.DOCUMENT));
        mDocumentName = Utils.create_new_document_name(mContext.getResources().getString(R.string.new_document));
    }

    public void reset() {
        changeMode(Mode.SINGLE);
    }

    /**
     * Temporary files and the list are cleared before the mode is stored and the view is told, so
     * the view sees an empty state in the new mode.
     */
    public void changeMode(Mode mode) {
        LocalStorageDocManager.get().clearTmpFolder();
        mDocPictureList.clear();
        mCurrentMode = mode;
        mViewCallback.onModeChanged(mode);
    }


    public enum Mode {
        SINGLE, BATCH
    }

    /**
     * On success the listener is told before the cropped and original images are written. The
     * pending id stays registered until the original is saved, which is the point save() waits
     * for.
     */
    public void onPictureTaken(byte[] bytes, final onPictureTakenListener listener){
        long startTime = System.currentTimeMillis();
        if (mCurrentMode == Mode.SINGLE) {
            LocalStorageDocManager.get().clearTmpFolder();
        }
        // In BATCH mode the temporary folder is cleared only when nothing has been captured yet,
        // so files from earlier shots in the same batch are kept.
        if (mCurrentMode == Mode.BATCH && mDocPictureList.size() == 0) {
            LocalStorageDocManager.get().clearTmpFolder();
        }
        // One-element array used as an out-parameter, so buildPictureTaken can return both the
        // PictureTaken and the bitmap it may have rotated.
        Bitmap[] bitmaps = new Bitmap[1];

        final PictureTaken pt = buildPictureTaken(bytes, bitmaps);
        if (pt == null) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPictureTakenFailed();
                }
            });
            return;
        }
        Bitmap tempBitmap = bitmaps[0];
        Log.d(TAG, String.format("onPictureTaken origin image width %s, origin height %s", tempBitmap.getWidth(), tempBitmap.getHeight()));

        // add the id for PictureTaken object
        long id = PendingManager.get().genId();
        pt.setId(id);
        // Registered before any image is written, so a save() running on another thread blocks
        // until this capture has finished writing its original image.
        PendingManager.get().add(id);
        final Bitmap previewImage = PageDocBuilder.get().buildPreviewImage(tempBitmap);
        boolean saved = LocalStorageDocManager.get().saveImage(pt.getPreviewImagePath(),
                previewImage, new LocalStorageDocManager.Config(true));
        // If the preview cannot be saved, the picture is never added to the list and its id is
        // released, so save() will not wait on it.
        if (!saved) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPictureTakenFailed();
                }
            });
            PendingManager.get().remove(id);
            return;
        }
        mDocPictureList.add(pt);
        // BATCH shows the new preview as the thumbnail; SINGLE passes a null bitmap and only the
        // count. The count is read when the runnable runs, so it can include shots added in the
        // meantime.
        if (mCurrentMode == Mode.BATCH) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPictureTakenSuccess(pt);
                    mViewCallback.updateThumbnail(previewImage, mDocPictureList.size());
                }
            });
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPictureTakenSuccess(pt);
                    mViewCallback.updateThumbnail(null, mDocPictureList.size());
                }
            });
        }
        // Only BATCH writes the cropped image here; recycling afterwards frees the bitmap's pixel
        // memory straight away.
        if (mCurrentMode == Mode.BATCH) {
            Bitmap croppedImage = PageDocBuilder.get().buildCroppedImage(tempBitmap, pt.getPageRegion());
            if (croppedImage != null) {
                LocalStorageDocManager.get().saveImage(pt.getCroppedImagePath(), croppedImage);
                croppedImage.recycle();
            }
        }
        // The original image is saved last and its result is not checked. Removing the id
        // afterwards is what releases a waiting save().
        LocalStorageDocManager.get().saveImage(pt.getOriginalImagePath(), tempBitmap);
        PendingManager.get().remove(id);
        Log.d(TAG, String.format("onPictureTaken mode %s take picture : done duration %s origin image width %s, origin height %s page region %s",
                mCurrentMode.name(), (System.currentTimeMillis() - startTime), tempBitmap.getWidth(), tempBitmap.getHeight(), pt.getPageRegion()));

    }


    public interface onPictureTakenListener {
        void onPictureTakenSuccess(PictureTaken pictureTaken);

        void onPictureTakenFailed();
    }

    private Point convert(PagePoint p) {
        return new Point(p.getX(), p.getY());
    }

    /**
     * Returns null when the bytes do not decode. Rotation only happens on an exact float match
     * with the swapped ratio: a 4000x3000 shot (ratio 1.333) on a surface with aspect 0.75, which
     * equals 3000/4000, is rotated clockwise to 3000x4000.
     */
    private PictureTaken buildPictureTaken(byte[] bytes, Bitmap[] bitmaps) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // undecodable picture data: let the caller report the failure
        if (bmp == null) {
            return null;
        }
        float ratio = bmp.getWidth() * 1.0f / bmp.getHeight();
        float surfaceRatio = mViewCallback.getPictureAspect();
        if (ratio != surfaceRatio && (bmp.getHeight() * 1.0f / bmp.getWidth()) == surfaceRatio) {
            bmp = ImageEditorView.rotate_Clockwise_bm(bmp);
        }
        bitmaps[0] = bmp;
        // Runs page detection on the bitmap without saving it and uses the first PictureTaken in
        // the returned list.
        PictureTaken pictureTaken = PageDocBuilder.get().buildPictureTakenNotSaveImage(bmp, true, PageDocBuilder.DetectorType.PAGE_DETECTOR).get(0);
        pictureTaken.setOriginalWidth(bmp.getWidth());
        pictureTaken.setOriginalHeight(bmp.getHeight());
        // The cropped and preview paths go in the TMP folder, which changeMode and onPictureTaken
        // clear; the original goes in the ORIGINAL folder.
        pictureTaken.setCroppedImagePath(LocalStorageDocManager.get().genEmptyImageFile(LocalStorageDocManager.Folder.TMP));
        pictureTaken.setPreviewImagePath(LocalStorageDocManager.get().genEmptyImageFile(LocalStorageDocManager.Folder.TMP));
        pictureTaken.setOriginalImagePath(LocalStorageDocManager.get().genEmptyImageFile(LocalStorageDocManager.Folder.ORIGINAL));
        return pictureTaken;
    }

    public String getDocumentName() {
        return mDocumentName;
    }

    public void buildDocFromImportGallery(List<String> paths, boolean autoCrop, PreferencesConstants.PageColorMode pageColorMode,
                                          DocBuilder.BuildDocFromListImagePathCallback callback) {
        // If the state type is neither INSERT_NEW_DOC nor INSERT_NEW_PAGE, nothing is built and
        // the callback is never called.
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
            DocBuilder.get().buildDocFromImportGallery(paths, autoCrop, pageColorMode, DocCreatorCurrentDocState.getCurrentFolderId(), callback);
        }
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
            DocBuilder.get().insertPageListToDocFromImportGallery(paths, autoCrop, pageColorMode, DocCreatorCurrentDocState.getDocId(), callback);
        }
    }

    /**
     * Builds one PictureTaken from a file path. The view hears about it only when building
     * succeeds and a view callback is set; a failure is silent.
     */
    public void buildDocFromImportGallery(String imagePath) {
        final PictureTaken pt = PageDocBuilder.get().buildPictureTaken(imagePath, false, true);
        if (pt != null && mViewCallback != null) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {

                    mViewCallback.onNewDocumentTaken(pt);
                }
            });

        }
    }

    /**
     * Blocks once per captured picture until onPictureTaken, or its failure path, has removed that
     * picture's id.
     */
    private void waitingForSavingOriginalImage() {
        for (PictureTaken pictureTaken : mDocPictureList) {
            PendingManager.waitingForSaving(pictureTaken.getId());
        }
    }

    /**
     * May block the calling thread while capture threads are still writing originals. It returns
     * false when the state type matches neither case, or when buildPageList returns null while
     * pages are being inserted.
     */
    public boolean save() {
        // wait for saving pic original to local storage done
        // before insert PictureTaken object to database
        waitingForSavingOriginalImage();
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
            return DocBuilder.get().createDoc(mDocPictureList, mDocumentName, TagTable.DefaultTag.DOCUMENT, DocCreatorCurrentDocState.getCurrentFolderId());
        }
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
            List<Page> pageList = DocBuilder.get().buildPageList(mDocPictureList);
            if (pageList != null) {
                return mDocumentManager.addPages(pageList, DocCreatorCurrentDocState.getDocId());
            }
        }
        return false;
    }

    /**
     * The thumbnail is refreshed only when the number of pictures changed. It then shows the
     * preview of the last result, read back from disk, or null with a count of zero when the list
     * is empty.
     */
    public void editDoc(String name, final ArrayList<PictureTaken> results) {

        mDocumentName = name;
        if (mDocPictureList.size() != results.size()) {
            if (results.size() > 0) {

                final Bitmap previewImage = LocalStorageDocManager.get().readImage(results.get(results.size() - 1).getPreviewImagePath());
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewCallback.updateThumbnail(previewImage, results.size());
                    }
                });
            } else {
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewCallback.updateThumbnail(null, results.size());
                    }
                });
            }
        }
        // The caller's list is adopted as it is rather than copied, so later changes to it by the
        // caller show up here.
        mDocPictureList = results;
    }

    public void setDocPictureList(ArrayList<PictureTaken> pictureList) {
        mDocPictureList = pictureList;
    }

    /**
     * Returns null when nothing has been captured; otherwise returns the most recent picture.
     */
    public PictureTaken getLastDocPicture() {
        if (mDocPictureList.size() == 0) {
            return null;
        } else {
            return mDocPictureList.get(mDocPictureList.size() - 1);
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<PictureTaken> getDocPictureList() {
        return mDocPictureList;
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }

}
