/*
 * Loads the cropped image of one captured page and lets the user pick a colour filter, tune
 * contrast, brightness and detail, rotate or reset it, and then save or discard the result. load()
 * reads the image and builds a PageColorEditor with thumbnails for five fixed mode items, then
 * picks the starting mode from preferences. Until load() succeeds the editor is null, so every
 * edit is a no-op and every getter returns 0. Every result reaches the UI through
 * SinglePageModeSelectorDocCallback, posted to the main looper. save() and delete() branch on
 * DocCreatorCurrentDocState: replace an existing page, create a new document, or add a page to the
 * current document.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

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
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageColorDocModeItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SinglePageModeSelectorDocCallback;
import com.garterix.lib.page.detection.PageColorEditor;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SinglePageColorSelector {
    private static final String TAG = "PageColorSelector";
    private final DocManager mDocumentManager;
    /**
     * The five items are compared by reference in selectMode and onItemSelected, so they must stay
     * these exact instances; they get their bitmaps and titles only in load().
     */
    public final PageColorDocModeItem BW1_PHOTO = new PageColorDocModeItem();
    public final PageColorDocModeItem BW2_PHOTO = new PageColorDocModeItem();
    public final PageColorDocModeItem GRAY_PHOTO = new PageColorDocModeItem();
    public final PageColorDocModeItem LIGHTEN_PHOTO = new PageColorDocModeItem();
    public final PageColorDocModeItem ORIGINAL_PHOTO = new PageColorDocModeItem();
    /**
     * Every callback to mPageColorAdjustmentCallback is posted through this main-looper handler,
     * so the UI gets it on the main thread whichever thread called in.
     */
    private Handler mMainThread = new Handler(Looper.getMainLooper());
    private Context mContext;
    private PictureTaken mDocPicture;
    private Bitmap mPreviewImage;
    /**
     * Null until load() has read the image; it holds the current mode, adjustments and rotation,
     * and commit() in save() takes the final bitmap from it.
     */
    public PageColorEditor mPageColorEditor;
    /**
     * Holds the one item that currently has setSelected(true); stays null until the first
     * selectMode call.
     */
    private PageColorDocModeItem mModeItemSelected = null;
    public SinglePageModeSelectorDocCallback mPageColorAdjustmentCallback;
    /**
     * load() fills this in the order original, lighten, gray, BW1, BW2, and onReady gets the list
     * in that order.
     */
    public List<PageColorDocModeItem> mPageColorModeItemList = new ArrayList<PageColorDocModeItem>();
    private TagTable mTagTable;
    private Tag mUngroupedTag;
    private Tag mDocumentTag;
    private String mDocumentName;

    /**
     * The document name starts as a generated "new document" name. In UPDATE_PAGE mode it becomes
     * the stored document's name, if that document is found. Both default tags are looked up once
     * here for use in save().
     */
    public SinglePageColorSelector(Context context, PictureTaken docPicture, SinglePageModeSelectorDocCallback pageColorAdjustmentCallback) {
        mContext = context;
        mDocPicture = docPicture;
        mPageColorAdjustmentCallback = pageColorAdjustmentCallback;
        mDocumentManager = new DocManager(mContext);
        this.mTagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
        mUngroupedTag = this.mTagTable.getTagByName(this.mTagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
        mDocumentTag = this.mTagTable.getTagByName(this.mTagTable.getDefaultTagName(TagTable.DefaultTag.DOCUMENT));
        mDocumentName = Utils.create_new_document_name(mContext.getResources().getString(R.string.new_document));
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.UPDATE_PAGE) {
            Document doc = mDocumentManager.findDocument(DocCreatorCurrentDocState.getDocId());
            if (doc != null) mDocumentName = doc.getName();
        }
    }

    /**
     * Calls PendingManager.waitingForSaving with the picture id before reading the cropped image;
     * returns false only when readImage gives null.
     */
    private boolean loadingPreviewImage() {
        PendingManager.waitingForSaving(mDocPicture.getId());
        mPreviewImage = LocalStorageDocManager.get().readImage(mDocPicture.getCroppedImagePath());
        return (mPreviewImage != null);
    }

    /**
     * If the image can't be read, onLoadingFailed is posted and the method returns with the editor
     * still null, so the list stays empty and no mode is chosen.
     */
    public void load() {
        if (!loadingPreviewImage()) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mPageColorAdjustmentCallback.onLoadingFailed();
                }
            });
            return;
        }
        mPageColorEditor = new PageColorEditor(mPreviewImage);
        // Each ColorMode thumbnail from the editor goes to the item of the same mode, with its
        // localized title.
        HashMap<PageColorEditor.ColorMode, Bitmap> thumbnailImages = mPageColorEditor.buildThumbnailImages();
        ORIGINAL_PHOTO.setBitmap(thumbnailImages.get(PageColorEditor.ColorMode.ORIGINAL));
        ORIGINAL_PHOTO.setTitle(mContext.getResources().getString(R.string.color_adjustment_mode_title_original));
        LIGHTEN_PHOTO.setBitmap(thumbnailImages.get(PageColorEditor.ColorMode.LIGHTEN));
        LIGHTEN_PHOTO.setTitle(mContext.getResources().getString(R.string.color_adjustment_mode_title_lighten));
        GRAY_PHOTO.setBitmap(thumbnailImages.get(PageColorEditor.ColorMode.GRAY));
        GRAY_PHOTO.setTitle(mContext.getResources().getString(R.string.color_adjustment_mode_title_gray_mode));
        BW1_PHOTO.setBitmap(thumbnailImages.get(PageColorEditor.ColorMode.BW1));
        BW1_PHOTO.setTitle(mContext.getResources().getString(R.string.color_adjustment_mode_title_black_white1));
        BW2_PHOTO.setBitmap(thumbnailImages.get(PageColorEditor.ColorMode.BW2));
        BW2_PHOTO.setTitle(mContext.getResources().getString(R.string.color_adjustment_mode_title_black_white2));
        mPageColorModeItemList.add(ORIGINAL_PHOTO);
        mPageColorModeItemList.add(LIGHTEN_PHOTO);
        mPageColorModeItemList.add(GRAY_PHOTO);
        mPageColorModeItemList.add(BW1_PHOTO);
        mPageColorModeItemList.add(BW2_PHOTO);
        // Update UI
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                // The stored string must exactly match a PageColorMode constant name for valueOf.
                // ORIGINAL is used when the default-filter setting is off or the helper returns null.
                String savedPageColorMode = PreferencesDocHelper.get().getString("KEY_FILTER_COLOR_SELECTED_OPTION", PreferencesConstants.PageColorMode.BW1.name());
                // If no filter is stored, BW1 is the default. Example: stored "GRAY_MODE" with the
                // default-filter option on selects GRAY_PHOTO; with that option set to false,
                // ORIGINAL_PHOTO is used whatever is stored.
                PreferencesConstants.PageColorMode pageColorMode = PreferencesConstants.PageColorMode.ORIGINAL;
                if (savedPageColorMode != null && PreferencesDocHelper.get().getBoolean("KEY_DEFAULT_FILTER_OPTION", true)) {
                    pageColorMode = PreferencesConstants.PageColorMode.valueOf(savedPageColorMode);
                }
                switch (pageColorMode) {
                    case ORIGINAL:
                        selectMode(ORIGINAL_PHOTO);
                        break;
                    case GRAY_MODE:
                        selectMode(GRAY_PHOTO);
                        break;
                    case BW1:
                        selectMode(BW1_PHOTO);
                        break;
                    case BW2:
                        selectMode(BW2_PHOTO);
                        break;
                    case LIGHTEN:
                        selectMode(LIGHTEN_PHOTO);
                        break;
                }
                // The preview passed here is read after selectMode has changed the editor's mode,
                // so it already shows the chosen filter.
                mPageColorAdjustmentCallback.onReady(mPageColorModeItemList, mPageColorEditor.getPreviewImage());
            }
        });
    }

    /**
     * The selected item is matched by identity, and the items are distinct, so at most one branch
     * runs. An item that is not one of the five changes nothing. While the editor is null the
     * selection is recorded but nothing is rendered.
     */
    private void onItemSelected() {
        if (mPageColorEditor != null) {
            if (mModeItemSelected == ORIGINAL_PHOTO) {
                mPageColorEditor.change(PageColorEditor.ColorMode.ORIGINAL);
                refreshPreview(mPageColorEditor.getPreviewImage());
            }
            if (mModeItemSelected == GRAY_PHOTO) {
                mPageColorEditor.change(PageColorEditor.ColorMode.GRAY);
                refreshPreview(mPageColorEditor.getPreviewImage());
            }
            if (mModeItemSelected == BW1_PHOTO) {
                mPageColorEditor.change(PageColorEditor.ColorMode.BW1);
                refreshPreview(mPageColorEditor.getPreviewImage());
            }
            if (mModeItemSelected == BW2_PHOTO) {
                mPageColorEditor.change(PageColorEditor.ColorMode.BW2);
                refreshPreview(mPageColorEditor.getPreviewImage());
            }
            if (mModeItemSelected == LIGHTEN_PHOTO) {
                mPageColorEditor.change(PageColorEditor.ColorMode.LIGHTEN);
                refreshPreview(mPageColorEditor.getPreviewImage());
            }
        }
    }

    public void selectMode(PageColorDocModeItem pageColorModeItem) {
        // Reselecting the current item returns here, so the filter is not applied again and no
        // preview is posted.
        if (mModeItemSelected == pageColorModeItem) return;
        if (mModeItemSelected != null) {
            mModeItemSelected.setSelected(false);
        }
        mModeItemSelected = pageColorModeItem;
        // The argument must be non-null, since setSelected is called on it.
        mModeItemSelected.setSelected(true);
        this.onItemSelected();
    }

    /**
     * The bitmap is captured when the call is made, so the posted callback shows the preview from
     * that moment, even if later edits run before the main thread handles it.
     */
    private void refreshPreview(final Bitmap bitmap) {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mPageColorAdjustmentCallback.onRefreshPreview(bitmap);
            }
        });
    }

    public void adjustContrast(int value) {
        // Values outside 0..100 are ignored silently. Example: 150 does nothing; 40 calls
        // adjustBCSH(40, current brightness, current detail), so only the first slot changes.
        if (value < 0 || value > 100) return;
        if (mPageColorEditor != null) {
            mPageColorEditor.adjustBCSH(value, mPageColorEditor.getBrightnessValue(), mPageColorEditor.getDetailValue());
            refreshPreview(mPageColorEditor.getPreviewImage());
        }
    }

    public void adjustBrightness(int value) {
        if (value < 0 || value > 100) return;
        if (mPageColorEditor != null) {
            // The first slot of adjustBCSH is read back with getConstantValue, so brightness and
            // detail changes keep the current contrast.
            mPageColorEditor.adjustBCSH(mPageColorEditor.getConstantValue(), value, mPageColorEditor.getDetailValue());
            refreshPreview(mPageColorEditor.getPreviewImage());
        }
    }

    public void adjustDetails(int value) {
        if (value < 0 || value > 100) return;
        if (mPageColorEditor != null) {
            mPageColorEditor.adjustBCSH(mPageColorEditor.getConstantValue(), mPageColorEditor.getBrightnessValue(), value);
            refreshPreview(mPageColorEditor.getPreviewImage());
        }
    }

    /**
     * The editor's own reset decides which settings return to default; the preview is then
     * reposted.
     */
    public void reset() {
        if (mPageColorEditor != null) {
            mPageColorEditor.reset();
            refreshPreview(mPageColorEditor.getPreviewImage());
        }
    }

    public void rotateClockwise() {
        if (mPageColorEditor != null) {
            // Each call turns the image a further 90 degrees clockwise, so four calls bring it
            // back to the start.
            mPageColorEditor.rotate(PageColorEditor.RotateFlags.ROTATE_90_CLOCKWISE);
            refreshPreview(mPageColorEditor.getPreviewImage());
        }
    }

    /**
     * Only stored here; save() writes it to a new document, or to an existing one when the name
     * has changed.
     */
    public void editDocumentName(String documentName) {
        mDocumentName = documentName;
    }

    /**
     * In UPDATE_PAGE mode this returns the number of pages left in the document after the delete.
     * It returns 0 when the page is missing, when the delete fails, or in other modes after
     * clearing the temp folder, so 0 can also mean the document is now empty.
     */
    public int delete() {
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.UPDATE_PAGE) {
            Page page = mDocumentManager.getPage(mDocPicture.getPageId());
            if (page != null) {
                if (mDocumentManager.deletePage(page)) return mDocumentManager.countPageInDoc(mDocPicture.getDocId());
            }
        } else {
            LocalStorageDocManager.get().clearTmpFolder();
        }
        return 0;
    }

    /**
     * createdAt is used only when a new document is created. The method returns false while the
     * editor is null and for any state type other than the three handled.
     */
    public boolean save(long createdAt) {
        if (mPageColorEditor != null) {
            if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.UPDATE_PAGE) {
                Page page = mDocumentManager.getPage(mDocPicture.getPageId());
                Document document = mDocumentManager.findDocument(mDocPicture.getDocId());
                if (page != null && document != null) {
                    // An empty path from saveImageToFolder is treated as a failed write, and the
                    // page is left unchanged.
                    String mixedImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, mPageColorEditor.commit());
                    if (mixedImagePath.isEmpty()) return false;
                    page.setMixedImagePath(mixedImagePath);
                    PageRegion pageRegion = mDocPicture.getPageRegion();
                    // The page's cropped image is copied and the parent size is set from the
                    // original explicitly. The copy is only put on the page after all corners and
                    // the new path are set.
                    FloatingImage croppedImage = page.getCroppedImage().copy();
                    croppedImage.setParentHeight(page.getCroppedImage().getParentHeight());
                    croppedImage.setParentWidth(page.getCroppedImage().getParentWidth());
                    croppedImage.setTopLeft(convert(pageRegion.getTopLeft()));
                    croppedImage.setTopRight(convert(pageRegion.getTopRight()));
                    croppedImage.setBottomRight(convert(pageRegion.getBottomRight()));
                    croppedImage.setBottomLeft(convert(pageRegion.getBottomLeft()));
                    croppedImage.setImagePath(mixedImagePath);
                    page.setCroppedImage(croppedImage);
                    // The document is written only when the name differs, so an unchanged name
                    // costs no update.
                    if (!document.getName().equals(mDocumentName)) {
                        document.setName(mDocumentName);
                        mDocumentManager.update_doc(document);
                    }
                    // The page is rebuilt before it is stored. If the rebuild fails, false is
                    // returned and updatePage is not called, but the new image file and any rename
                    // are already saved.
                    if (!PageDocBuilder.get().rebuildPage(page)) return false;
                    return mDocumentManager.updatePage(page);
                }
                return false;
            }
            // commit() is called once, and the same bitmap feeds both the thumbnail and the small
            // image.
            Bitmap pageColorBitmap = mPageColorEditor.commit();
            String thumbnailMixedImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.THUMB, PageDocBuilder.get().buildThumbnailImage(pageColorBitmap));
            String mixedImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, pageColorBitmap);
            // If either write gives an empty path, the cropped source image is deleted and no page
            // is created.
            if (mixedImagePath.isEmpty() || thumbnailMixedImagePath.isEmpty()) {
                LocalStorageDocManager.get().deleteFile(mDocPicture.getCroppedImagePath());
                return false;
            }
            Page page = new Page();
            page.setOriginalImagePath(mDocPicture.getOriginalImagePath());
            page.setMixedImagePath(mixedImagePath);
            page.setThumbnailMixedImagePath(thumbnailMixedImagePath);
            PageRegion pageRegion = mDocPicture.getPageRegion();
            FloatingImage mixedImage = new FloatingImage();
            // The parent size comes from the original photo and the corners from the detected
            // region; convert only copies x and y.
            mixedImage.setParentHeight(mDocPicture.getOriginalHeight());
            mixedImage.setParentWidth(mDocPicture.getOriginalWidth());
            mixedImage.setTopLeft(convert(pageRegion.getTopLeft()));
            mixedImage.setTopRight(convert(pageRegion.getTopRight()));
            mixedImage.setBottomRight(convert(pageRegion.getBottomRight()));
            mixedImage.setBottomLeft(convert(pageRegion.getBottomLeft()));
            mixedImage.setImagePath(mixedImagePath);
            page.setCroppedImage(mixedImage);
            page.setDetectedRegion(pageRegion);
            // The temp folder is cleared once the images are saved, before the database write for
            // the new document or page.
            LocalStorageDocManager.get().clearTmpFolder();
            if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
                Document doc = new Document();
                doc.setName(mDocumentName);
                // If the "document" default tag was not found, the new document is tagged
                // "ungrouped" instead.
                if (mDocumentTag == null) {
                    doc.addTagId(mUngroupedTag.getId());
                } else {
                    doc.addTagId(mDocumentTag.getId());
                }
                return mDocumentManager.createDocument(doc, page, createdAt);
            } else if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
                // The page is appended to the document whose id the shared state holds; no new
                // document is created here.
                return mDocumentManager.addPage(page, DocCreatorCurrentDocState.getDocId());
            }
        }
        return false;
    }

    public String getDocumentName() {
        return mDocumentName;
    }

    public List<PageColorDocModeItem> getPageColorModeItemList() {
        return mPageColorModeItemList;
    }

    /**
     * Before load() each of these getters returns 0, not an editor value.
     */
    public int getConstantValue() {
        if (mPageColorEditor != null) return mPageColorEditor.getConstantValue();
        return 0;
    }

    /**
     * Returns the editor's detail value, the same value adjustDetails sets.
     */
    public int getSharpenedValue() {
        if (mPageColorEditor != null) {
            return mPageColorEditor.getDetailValue();
        }
        return 0;
    }

    public int getBrightnessValue() {
        if (mPageColorEditor != null) return mPageColorEditor.getBrightnessValue();
        return 0;
    }

    public PageColorDocModeItem getModeItemSelected() {
        return mModeItemSelected;
    }

    public PictureTaken getDocPicture() {
        return mDocPicture;
    }

    /**
     * Copies the PagePoint's x and y into an android.graphics.Point, the type FloatingImage
     * corners take.
     */
    private Point convert(PagePoint point) {
        return new Point(point.getX(), point.getY());
    }
}
