/*
 * Turns scanned identity-card or passport pictures into a saved document, and keeps a collage
 * preview with an optional watermark on screen. A caller first calls one of the load overloads.
 * Each records the pictures, sets the mode and posts the collage preview to the view callback. The
 * watermark methods, updateCard and save all read that stored state, so they need load to have run
 * first. save hands the original picture ids to PendingManager and builds one page per picture
 * through buildPage. It then creates a new document or appends pages, depending on
 * DocCreatorCurrentDocState, and reports done or failed on the main thread.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PendingManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.IDCardTabViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.PreviewCollageViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;
import java.util.List;

public class IDCardViewPresenter {
    private Context mContext;
    /**
     * Holds the watermarked collage bitmap; being non-null is what isWatermarkSet reports, so
     * clearing it turns the watermark off for the preview, for updateCard and for save.
     */
    public Bitmap mIdCardSetWaterMark = null;
    public PreviewCollageViewCallback mIDCardPreviewCollageViewCallback;
    private PictureTaken mFontCard;
    private PictureTaken mBackCard;
    private PictureTaken mCollageCard;
    /**
     * Every view callback goes through this main-looper handler, so the image reading and building
     * around it can run on the calling thread while the callback runs on the UI thread.
     */
    private Handler mMainThread = new Handler(Looper.getMainLooper());
    /**
     * Decides whether a back card exists: ID_CARD uses front, back and collage, while PASSPORT
     * uses only the front and the collage.
     */
    private IDCardTabViewCallback.Type mType = IDCardTabViewCallback.Type.ID_CARD;
    /**
     * Empty until the first addWaterMarkToIDCard call; it is compared with the requested name to
     * skip rebuilding an unchanged watermark.
     */
    private String mWaterMarkName = "";
    private DocManager mDocumentManager;
    private String mDocumentName;
    private TagTable mTagTable;
    private Tag mUngroupedTag;
    private Tag mIDCardTag;

    public IDCardViewPresenter(Context mContext, PreviewCollageViewCallback callback) {
        mIDCardPreviewCollageViewCallback = callback;
        this.mContext = mContext;
        mDocumentManager = new DocManager(mContext);

        // The default document name is derived from the localized "id card" string and can be
        // replaced later through setDocumentName.
        mDocumentName = Utils.create_new_document_name(mContext.getResources().getString(R.string.id_card));
        mTagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
        // The ungrouped tag is the fallback that save uses when no default ID-card tag is found.
        mUngroupedTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
        mIDCardTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.ID_CARD));
    }

    /**
     * ID-card mode: the collage's preview image is read on the calling thread, and only the view
     * refresh is posted to the main thread.
     */
    public void load(PictureTaken fontCard, PictureTaken backCard, PictureTaken collageCard) {
        mFontCard = fontCard;
        mBackCard = backCard;
        mCollageCard = collageCard;
        mType = IDCardTabViewCallback.Type.ID_CARD;

        Bitmap readImage = LocalStorageDocManager.get().readImage(collageCard.getPreviewImagePath());
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mIDCardPreviewCollageViewCallback.onRefreshPreview(readImage);
            }
        });
    }

    /**
     * Passport mode: mBackCard keeps whatever it held before, and nothing in passport mode reads
     * it.
     */
    public void load(PictureTaken fontCard, PictureTaken collageCard) {
        mFontCard = fontCard;
        mCollageCard = collageCard;
        mType = IDCardTabViewCallback.Type.PASSPORT;

        Bitmap readImage = LocalStorageDocManager.get().readImage(mCollageCard.getPreviewImagePath());
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mIDCardPreviewCollageViewCallback.onRefreshPreview(readImage);
            }
        });
    }

    /**
     * The watermark is drawn only when none is set or the name differs; otherwise the cached
     * bitmap is posted again. Example: two calls with the same name read and draw the cropped
     * collage once and refresh twice. If the cropped image can't be read, it returns without
     * setting the bitmap or refreshing.
     */
    public void addWaterMarkToIDCard(String waterMarkName) {
        if (!isWatermarkSet() || !mWaterMarkName.equals(waterMarkName)) {
            mWaterMarkName = waterMarkName;
            Bitmap collageCard = LocalStorageDocManager.get().readImage(getCollageCard().getCroppedImagePath());
            if (collageCard == null)
                return;

            mIdCardSetWaterMark = PageDocBuilder.get().addWaterMark(collageCard, waterMarkName);
        }
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mIDCardPreviewCollageViewCallback.onRefreshPreview(mIdCardSetWaterMark);
            }
        });
    }

    /**
     * Clears only the bitmap and keeps mWaterMarkName, so a later addWaterMarkToIDCard with the
     * same name still rebuilds, because isWatermarkSet is then false. The preview falls back to
     * the unwatermarked cropped collage.
     */
    public void removeWaterMarkToIDCard() {
        mIdCardSetWaterMark = null;
        Bitmap readImage = LocalStorageDocManager.get().readImage(getCollageCard().getCroppedImagePath());
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mIDCardPreviewCollageViewCallback.onRefreshPreview(readImage);
            }
        });
    }

    public String getWaterMarkName() {
        return mWaterMarkName;
    }

    public boolean isWatermarkSet() {
        return mIdCardSetWaterMark != null;
    }

    /**
     * Only the pictures whose original images are saved are passed to PendingManager: front and
     * back in ID-card mode, front only in passport mode. The collage is never passed.
     */
    private void waitingForSavingOriginalImage() {
        if (mType == IDCardTabViewCallback.Type.ID_CARD) {
            PendingManager.waitingForSaving(mFontCard.getId());
            PendingManager.waitingForSaving(mBackCard.getId());
        } else {
            PendingManager.waitingForSaving(mFontCard.getId());
        }
    }

    /**
     * Runs all file and database work on the calling thread and reports the outcome through a
     * single posted callback.
     */
    public void save() {
        waitingForSavingOriginalImage();
        Document document = new Document();
        document.setName(mDocumentName);
        // The document gets exactly one tag: the ID-card default tag if it exists, otherwise the
        // ungrouped tag.
        if (mIDCardTag == null)
            document.addTagId(mUngroupedTag.getId());
        else
            document.addTagId(mIDCardTag.getId());

        ArrayList<Page> pageArrayList = new ArrayList<>();
        ArrayList<PictureTaken> pictureList = new ArrayList<>();
        // The collage is added first, so the pages come out as collage, front, back in ID-card
        // mode, or collage, front in passport mode.
        pictureList.add(mCollageCard);
        if (mType == IDCardTabViewCallback.Type.ID_CARD) {
            pictureList.add(mFontCard);
            pictureList.add(mBackCard);
        } else
            pictureList.add(mFontCard);

        for (PictureTaken pictureTaken : pictureList) {
            Page page = buildPage(pictureTaken);
            // The first page that fails to build stops the save: the temp folder is cleared and
            // onSaveFailed is reported.
            if (page == null) {
                LocalStorageDocManager.get().clearTmpFolder();
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mIDCardPreviewCollageViewCallback.onSaveFailed();
                    }
                });
                return;
            }
            pageArrayList.add(page);
        }

        // If the current state is neither INSERT_NEW_DOC nor INSERT_NEW_PAGE, result stays false
        // and onSaveFailed is reported.
        boolean result = false;
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC)
            result = mDocumentManager.createDocument(document, pageArrayList, DocCreatorCurrentDocState.getCurrentFolderId());
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE)
            result = mDocumentManager.addPages(pageArrayList, DocCreatorCurrentDocState.getDocId());

        // The temp folder is cleared only after a successful create or append.
        if (result) {
            LocalStorageDocManager.get().clearTmpFolder();
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mIDCardPreviewCollageViewCallback.onSaveDone();
                }
            });
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mIDCardPreviewCollageViewCallback.onSaveFailed();
                }
            });
        }
    }

    public void setDocumentName(String name) {
        mDocumentName = name;
    }

    public PictureTaken getFontCard() {
        return mFontCard;
    }

    public PictureTaken getBackCard() {
        return mBackCard;
    }

    public PictureTaken getCollageCard() {
        return mCollageCard;
    }

    /**
     * Saves a small copy of the cropped image as the page's cropped image. The mixed image and the
     * thumbnail carry the watermark only for the collage page, and only while a watermark is set.
     * Returns null when either saved path comes back empty.
     */
    private Page buildPage(PictureTaken pictureTaken) {
        Bitmap readImage = LocalStorageDocManager.get().readImage(pictureTaken.getCroppedImagePath());
        Page page = new Page();
        String smallImage = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, readImage);
        String mixedImage = smallImage;
        // Reference comparison: only the exact PictureTaken object stored as the collage gets the
        // watermark, not a front or back card.
        if (isWatermarkSet() && pictureTaken == mCollageCard) {
            Bitmap watermarkImage = PageDocBuilder.get().addWaterMark(readImage, mWaterMarkName);
            Bitmap thumbTmp = PageDocBuilder.get().buildThumbnailImage(watermarkImage);
            String mixedThumbImage = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.THUMB, thumbTmp);
            mixedImage = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, watermarkImage);
            page.setThumbnailMixedImagePath(mixedThumbImage);
            page.setWatermarkText(mWaterMarkName);
        } else {
            Bitmap thumbTmp = PageDocBuilder.get().buildThumbnailImage(readImage);
            String mixedThumbImage = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.THUMB, thumbTmp);
            page.setThumbnailMixedImagePath(mixedThumbImage);
        }

        // An empty path from saveImageToFolder counts as a failed save. The original and both
        // saved images are deleted, and null tells save to abort.
        if (smallImage.isEmpty() || mixedImage.isEmpty()) {
            LocalStorageDocManager.get().deleteFile(pictureTaken.getOriginalImagePath());
            LocalStorageDocManager.get().deleteFile(smallImage);
            LocalStorageDocManager.get().deleteFile(mixedImage);
            return null;
        }

        page.setOriginalImagePath(pictureTaken.getOriginalImagePath());
        page.setMixedImagePath(mixedImage);
        PageRegion pageRegion = pictureTaken.getPageRegion();
        // Records the original image size and the four detected corners, so the crop can be
        // related back to the full picture.
        FloatingImage croppedImage = new FloatingImage();
        croppedImage.setParentHeight(pictureTaken.getOriginalHeight());
        croppedImage.setParentWidth(pictureTaken.getOriginalWidth());
        croppedImage.setTopLeft(convert(pageRegion.getTopLeft()));
        croppedImage.setTopRight(convert(pageRegion.getTopRight()));
        croppedImage.setBottomRight(convert(pageRegion.getBottomRight()));
        croppedImage.setBottomLeft(convert(pageRegion.getBottomLeft()));
        croppedImage.setImagePath(smallImage);
        page.setCroppedImage(croppedImage);
        page.setDetectedRegion(pictureTaken.getPageRegion());
        return page;
    }

    /**
     * Converts the detection library's point into an android.graphics.Point with the same
     * coordinates.
     */
    private Point convert(PagePoint p) {
        return new Point(p.getX(), p.getY());
    }

    /**
     * Compares page regions with equals against the cards stored by load. It returns true if
     * either the front or the back region differs.
     */
    public boolean isChanged(PictureTaken fontCard, PictureTaken backCard) {
        return !fontCard.getPageRegion().equals(getFontCard().getPageRegion())
                || !backCard.getPageRegion().equals(getBackCard().getPageRegion());
    }

    /**
     * Passport variant, which compares only the front region.
     */
    public boolean isChanged(PictureTaken fontCard) {
        return !fontCard.getPageRegion().equals(getFontCard().getPageRegion());
    }

    /**
     * Expects the front at index 0 and the back at index 1 in ID-card mode; passport mode reads
     * only index 0. The collage is rebuilt only when a region changed. An active watermark is
     * redrawn on the new preview and cached, so the next save and preview use it.
     */
    public void updateCard(List<PictureTaken> listSelected) {
        if (mType == IDCardTabViewCallback.Type.ID_CARD) {
            PictureTaken fontCard = listSelected.get(0);
            PictureTaken backCard = listSelected.get(1);
            if (isChanged(fontCard, backCard)) {
                mFontCard = fontCard;
                mBackCard = backCard;
                mCollageCard = IDCardTableHandlerPresenter.buildIDCardPage(fontCard, backCard);
                Bitmap readImage = LocalStorageDocManager.get().readImage(mCollageCard.getPreviewImagePath());
                if (isWatermarkSet()) {
                    readImage = PageDocBuilder.get().addWaterMark(readImage, mWaterMarkName);
                    mIdCardSetWaterMark = readImage;
                }
                Bitmap finalReadImage = readImage;
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mIDCardPreviewCollageViewCallback.onRefreshPreview(finalReadImage);
                    }
                });
            }
        }

        // A separate check rather than an else; the first branch never changes mType, so at most
        // one branch runs.
        if (mType == IDCardTabViewCallback.Type.PASSPORT) {
            PictureTaken pictureTaken = listSelected.get(0);
            if (isChanged(pictureTaken)) {
                mFontCard = pictureTaken;
                mCollageCard = IDCardTableHandlerPresenter.buildPassportPage(pictureTaken);
                Bitmap readImage = LocalStorageDocManager.get().readImage(mCollageCard.getPreviewImagePath());
                if (isWatermarkSet()) {
                    readImage = PageDocBuilder.get().addWaterMark(readImage, mWaterMarkName);
                    mIdCardSetWaterMark = readImage;
                }
                Bitmap finalReadImage = readImage;
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mIDCardPreviewCollageViewCallback.onRefreshPreview(finalReadImage);
                    }
                });
            }
        }
    }

    public String getDocumentName() {
        return mDocumentName;
    }

    public IDCardTabViewCallback.Type getType() {
        return mType;
    }
}
