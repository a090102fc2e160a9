/*
 * Drives the capture of an ID card (two shots, front then back) or a passport (one shot) and
 * merges the shots into one combined page. Callers set the type, call init to enter INIT, then
 * pass camera image bytes to onPictureTaken. Each shot is decoded, page-detected, written out as
 * preview, cropped and original files, and appended to the shared picture list. ID_CARD needs two
 * shots, taken in INIT and then FONT_CARD, before the combined page is built; PASSPORT finishes
 * after one. Gallery import fills the same list from file paths, and every state change or result
 * reaches the view through runnables posted to the main looper.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.IDCardTabViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;

public class IDCardTableHandlerPresenter {
    private static final String TAG = "IDCardTabPresenter";
    public IDCardTabViewCallback mIDCardTabHandlerViewCallback;
    /**
     * Stays FONT_CARD until init or reset sets INIT or INTRODUCTION, so a shot taken before init
     * is treated as the second ID card side.
     */
    public IDCardTabViewCallback.State mCurrentState = IDCardTabViewCallback.State.FONT_CARD;
    private Handler mMainThread = new Handler(Looper.getMainLooper());
    /**
     * After a finished capture, the combined page is appended after the shots: [front, back,
     * combined] for ID_CARD and [shot, passport page] for PASSPORT.
     */
    private ArrayList<PictureTaken> mPictureTakenList = new ArrayList<>(); // 0: Font, 1: Back
    private IDCardTabViewCallback.Type mType = IDCardTabViewCallback.Type.PASSPORT;

    public IDCardTableHandlerPresenter(IDCardTabViewCallback idCardTabHandlerViewCallback) {
        mIDCardTabHandlerViewCallback = idCardTabHandlerViewCallback;
    }

    /**
     * Clears only the list; temporary files stay on disk until the first shot in INIT calls
     * clearTmpFolder.
     */
    public void reset() {
        mPictureTakenList.clear();
        changeState(IDCardTabViewCallback.State.INTRODUCTION);
    }

    public void init() {
        changeState(IDCardTabViewCallback.State.INIT);
    }

    /**
     * The field is updated at once, but the posted runnable reads mCurrentState when it runs. If
     * two changes happen before the main thread runs, both callbacks report the later state.
     */
    private void changeState(IDCardTabViewCallback.State newState) {
        mCurrentState = newState;
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mIDCardTabHandlerViewCallback.onStateChanged(mCurrentState);
            }
        });
    }

    public IDCardTabViewCallback.Type getType() {
        return mType;
    }

    /**
     * Writes the picture's cropped file. When cropping fails, the failure is reported and, as at
     * the end of onPictureTaken, the original is saved and the pending id removed.
     */
    private boolean saveCroppedImage(PictureTaken pictureTaken, Bitmap bitmap) {
        // The page region comes from the detection in buildPictureTaken, so the crop follows the
        // detected card or page outline.
        Bitmap croppedBitmap = PageDocBuilder.get().buildCroppedImage(bitmap, pictureTaken.getPageRegion());
        if (croppedBitmap == null) {
            notifyOnTakePictureFailed();
            LocalStorageDocManager.get().saveImage(pictureTaken.getOriginalImagePath(), bitmap);
            PendingManager.get().remove(pictureTaken.getId());
            return false;
        }
        LocalStorageDocManager.get().saveImage(pictureTaken.getCroppedImagePath(), croppedBitmap);
        return true;
    }

    public void onPictureTaken(byte[] bytes) {
        // A shot in INIT starts a new capture, so leftover temporary images and any earlier list
        // entries are discarded first.
        if (mCurrentState == IDCardTabViewCallback.State.INIT) {
            LocalStorageDocManager.get().clearTmpFolder();
            mPictureTakenList.clear();
        }
        // A one-element array acts as an out parameter, giving back the possibly rotated bitmap
        // along with the PictureTaken.
        Bitmap[] bitmaps = new Bitmap[1];
        PictureTaken pictureTaken = buildPictureTaken(bytes, bitmaps);
        if (pictureTaken == null) {
            notifyOnTakePictureFailed();
            return;
        }
        Bitmap bitmap = bitmaps[0];
        // The id stays registered with PendingManager while files are written. It is removed
        // either at the end of this method or inside saveCroppedImage when cropping fails.
        long pictureId = PendingManager.get().genId();
        pictureTaken.setId(pictureId);
        PendingManager.get().add(pictureId);
        // save preview image
        if (!LocalStorageDocManager.get().saveImage(
                pictureTaken.getPreviewImagePath(), PageDocBuilder.get().buildPreviewImage(bitmap),
                new LocalStorageDocManager.Config(true))) {
            // A failed preview save is reported, but the shot is still processed and added to the
            // list.
            notifyOnTakePictureFailed();
        }
        if (mCurrentState == IDCardTabViewCallback.State.INIT) {
            pictureTaken.setPreviewImagePath(pictureTaken.getPreviewImagePath());
            mPictureTakenList.add(pictureTaken);
            if (mType == IDCardTabViewCallback.Type.ID_CARD) {
                // The cropped file is written before onTakePictureDone is queued, since the next
                // shot's buildIDCardPage reads this file through index 0.
                if (!saveCroppedImage(pictureTaken, bitmap)) {
                    return;
                }
                // Moving to FONT_CARD makes the next onPictureTaken call take the back-side
                // branch.
                changeState(IDCardTabViewCallback.State.FONT_CARD);
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mIDCardTabHandlerViewCallback.onTakePictureDone();
                    }
                });
            } else {
                if (!saveCroppedImage(pictureTaken, bitmap)) {
                    return;
                }
                // The passport page is built from the cropped file just written and becomes index
                // 1.
                mPictureTakenList.add(buildPassportPage(mPictureTakenList.get(0)));
                changeState(IDCardTabViewCallback.State.DONE);
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mIDCardTabHandlerViewCallback.onTakePictureDone();
                    }
                });
            }
        } else {
            // In states other than INIT and FONT_CARD, such as DONE, the shot only gets its
            // preview and original files written; the list and state are unchanged.
            if (mCurrentState == IDCardTabViewCallback.State.FONT_CARD) {
                if (!saveCroppedImage(pictureTaken, bitmap)) {
                    return;
                }
                mPictureTakenList.add(pictureTaken);
                // The list is now [front, back, combined]; the combined page is built from the
                // cropped files at indices 0 and 1.
                mPictureTakenList.add(buildIDCardPage(mPictureTakenList.get(0), mPictureTakenList.get(1)));
                changeState(IDCardTabViewCallback.State.DONE);
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mIDCardTabHandlerViewCallback.onTakePictureDone();
                    }
                });
            }
        }
        // Runs only on paths that did not return early; each early return in saveCroppedImage has
        // already saved the original and removed the id.
        LocalStorageDocManager.get().saveImage(pictureTaken.getOriginalImagePath(), bitmap);
        PendingManager.get().remove(pictureId);
    }

    private void notifyOnTakePictureFailed() {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mIDCardTabHandlerViewCallback.onTakePictureFailed();
            }
        });
    }

    public IDCardTabViewCallback.State getCurrentState() {
        return mCurrentState;
    }

    /**
     * Returns the live list, so changes made by the caller affect later captures and the
     * index-based page builders.
     */
    public ArrayList<PictureTaken> getPictureTakenList() {
        return mPictureTakenList;
    }

    public void setType(IDCardTabViewCallback.Type type) {
        mType = type;
    }

    /**
     * Shared by the camera and gallery paths. The same rendered bitmap is written to both the TMP
     * and ORIGINAL folders, and the preview reuses the TMP path.
     */
    public static PictureTaken buildPassportPage(PictureTaken pictureTaken) {
        Bitmap bitmap1 = LocalStorageDocManager.get().readImage(pictureTaken.getCroppedImagePath());
        bitmap1 = PageDocBuilder.get().buildPassportPage(bitmap1);
        String croppedImagePath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.TMP, bitmap1);
        String originalImagePath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.ORIGINAL, bitmap1);
        PictureTaken pictureTaken1 = new PictureTaken();
        pictureTaken1.setCroppedImagePath(croppedImagePath);
        pictureTaken1.setOriginalImagePath(originalImagePath);
        pictureTaken1.setPreviewImagePath(croppedImagePath);
        // The region spans the whole bitmap, so later cropping keeps the full page. For a 1200x800
        // result the corners are (0,0), (1200,0), (1200,800) and (0,800).
        pictureTaken1.setPageRegion(new PageRegion(new PagePoint(0, 0),
                new PagePoint(bitmap1.getWidth(), 0),
                new PagePoint(bitmap1.getWidth(), bitmap1.getHeight()),
                new PagePoint(0, bitmap1.getHeight())));
        pictureTaken1.setDetectedPageRegion(pictureTaken1.getPageRegion());
        return pictureTaken1;
    }

    /**
     * Reads both sides from their cropped files, so both files must already be written. Like
     * buildPassportPage, it gives the result a full-image region and identical TMP and ORIGINAL
     * copies.
     */
    public static PictureTaken buildIDCardPage(PictureTaken pictureTaken1, PictureTaken pictureTaken2) {
        Bitmap bitmap1 = LocalStorageDocManager.get().readImage(pictureTaken1.getCroppedImagePath());
        Bitmap bitmap2 = LocalStorageDocManager.get().readImage(pictureTaken2.getCroppedImagePath());
        Bitmap bitmap = PageDocBuilder.get().buildIdCardPage(bitmap1, bitmap2);
        String croppedImagePath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.TMP, bitmap);
        String originalImagePath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.ORIGINAL, bitmap);
        PictureTaken pictureTaken = new PictureTaken();
        pictureTaken.setPreviewImagePath(croppedImagePath);
        pictureTaken.setCroppedImagePath(croppedImagePath);
        pictureTaken.setOriginalImagePath(originalImagePath);
        pictureTaken.setPageRegion(new PageRegion(new PagePoint(0, 0),
                new PagePoint(bitmap.getWidth(), 0),
                new PagePoint(bitmap.getWidth(), bitmap.getHeight()),
                new PagePoint(0, bitmap.getHeight())));
        pictureTaken.setDetectedPageRegion(pictureTaken.getPageRegion());
        return pictureTaken;
    }

    private PictureTaken buildPictureTaken(byte[] bytes, Bitmap[] bitmaps) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes to ARGB_8888, so every bitmap taken from camera bytes uses 32-bit colour.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Rotates only when the orientation is swapped against the view's aspect. With aspect 0.75
        // and a 4000x3000 image, 4000/3000 ≈ 1.33 ≠ 0.75 but 3000/4000 = 0.75, so the image is
        // turned clockwise; the comparison is exact float equality.
        if (1.0f * bitmap.getWidth() / bitmap.getHeight() !=
                mIDCardTabHandlerViewCallback.getPictureAspect() &&
                1f * bitmap.getHeight() / bitmap.getWidth() ==
                        mIDCardTabHandlerViewCallback.getPictureAspect()) {
            bitmap = ImageEditorView.rotate_Clockwise_bm(bitmap);
        }
        bitmaps[0] = bitmap;

        // detect page
        PictureTaken pictureTaken = PageDocBuilder.get().buildPictureTakenNotSaveImage(
                bitmap, true, PageDocBuilder.DetectorType.PAGE_DETECTOR).get(0);

        // Records the dimensions after any rotation, matching the bitmap that detection and
        // cropping use.
        pictureTaken.setOriginalWidth(bitmap.getWidth());
        pictureTaken.setOriginalHeight(bitmap.getHeight());

        // Generates fresh empty files: cropped and preview in TMP, original in ORIGINAL.
        // onPictureTaken and saveCroppedImage fill them in later.
        pictureTaken.setCroppedImagePath(LocalStorageDocManager.get().genEmptyImageFile(
                LocalStorageDocManager.Folder.TMP));
        pictureTaken.setPreviewImagePath(
                LocalStorageDocManager.get().genEmptyImageFile(LocalStorageDocManager.Folder.TMP));
        pictureTaken.setOriginalImagePath(LocalStorageDocManager.get().genEmptyImageFile(
                LocalStorageDocManager.Folder.ORIGINAL));
        return pictureTaken;
    }

    public void importPagesFromGallery(ArrayList<String> pages) {
        switch (mType) {
            case ID_CARD:
                break;
            case PASSPORT:
                break;
        }
        // If any file fails to read, a failure is reported and the method returns with only the
        // pages read so far, leaving the state unchanged.
        mPictureTakenList.clear();
        for (String filePath : pages) {
            Bitmap bitmap = LocalStorageDocManager.get().readImage(filePath);
            if (bitmap == null) {
                notifyOnTakePictureFailed();
                return;
            }
            PictureTaken pictureTaken =
                    PageDocBuilder.get().buildPictureTaken(bitmap, true, true);
            mPictureTakenList.add(pictureTaken);
        }

        // ID_CARD reads indices 0 and 1 and PASSPORT reads index 0, so the import needs at least
        // two or one readable pages respectively; both cases end in DONE.
        switch (mType) {
            case ID_CARD:
                mPictureTakenList.add(buildIDCardPage(mPictureTakenList.get(0), mPictureTakenList.get(1)));
                break;
            case PASSPORT:
                mPictureTakenList.add(buildPassportPage(mPictureTakenList.get(0)));
                changeState(IDCardTabViewCallback.State.DONE);
                return;
            default:
                break;
        }

        changeState(IDCardTabViewCallback.State.DONE);
    }
}
