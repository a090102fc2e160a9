/*
 * Turns captured photos into stored page images and rebuilds each page's final "mixed" image from
 * its layers. The detector path starts with buildPictureTaken or buildPictureTakenNotSaveImage,
 * which give each photo a full-frame or detected page region. buildPage then crops the photo by
 * that region and writes the cropped, mixed and thumbnail files through LocalStorageDocManager.
 * Later edits (watermark, signature, highlight, text mark) each read the current mixed file, draw
 * over it, save a new mixed file and a new thumbnail, and record what they drew on the Page.
 * rebuildPage replays those layers in a fixed order, starting from the cropped image. The single
 * shared instance must be set up with create before get is used.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.talvaria.pdfscanner.scannergo.docscanner.TalvaRiaApplication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.ImageSourceDocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.WaterMarkBuilderImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.WatermarkTextData;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.garterix.lib.page.detection.BookDetector;
import com.garterix.lib.page.detection.PageDetector;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the detectors and the image-source table. Every output file path comes from
 * LocalStorageDocManager, and an empty path is treated as a failed save.
 */
public class PageDocBuilder {
    /**
     * Context passed to the detectors and to the dp-to-pixel conversions; buildCroppedImage uses
     * the application context instead.
     */
    private Context mContext;
    private PageDetector mPageDetector;
    private BookDetector mBookDetector;
    /**
     * Looked up under the name "tbl_image_source"; rebuildPage asks it for reference counts before
     * deleting an intermediate mixed file.
     */
    private ImageSourceDocTable mImageSourceTable;

    private PageDocBuilder(Context context) {
        mBookDetector = BookDetector.getInstance();
        mImageSourceTable = (ImageSourceDocTable) TableRegister.get().getTable("tbl_image_source");
        mPageDetector = PageDetector.getInstance();
        mContext = context;
    }

    /**
     * Stays null until create runs, so get returns null if called before that.
     */
    private static PageDocBuilder INSTANCE;

    /**
     * Each call replaces the shared instance, so callers that kept the old one from get keep using
     * it.
     */
    public static void create(Context context) {
        INSTANCE = new PageDocBuilder(context);
    }

    public static PageDocBuilder get() {
        return INSTANCE;
    }

    public enum DetectorType {
        BOOK_DETECTOR,
        PAGE_DETECTOR
    }

    /**
     * Builds one PictureTaken for PAGE_DETECTOR or two (left then right page) for BOOK_DETECTOR,
     * without writing any file. With a null type the list is empty and is returned as is. When
     * auto-crop is off, each entry gets the full-image rectangle. For a 1200x1600 bitmap that is
     * (0,0), (1200,0), (1200,1600), (0,1600).
     */
    public List<PictureTaken> buildPictureTakenNotSaveImage(Bitmap bitmapOriginal, boolean isCropbyAuto, DetectorType type) {
        List<PictureTaken> res = new ArrayList<>();

        if (type == DetectorType.PAGE_DETECTOR) {
            res.add(new PictureTaken());
        } else if (type == DetectorType.BOOK_DETECTOR) {
            res.add(new PictureTaken());
            res.add(new PictureTaken());
        }

        if (res.size() == 0) {
            return res;
        }

        if (isCropbyAuto == false) {
            PageRegion defaultRegion = new PageRegion(
                    new PagePoint(0, 0),
                    new PagePoint(bitmapOriginal.getWidth(), 0),
                    new PagePoint(bitmapOriginal.getWidth(), bitmapOriginal.getHeight()),
                    new PagePoint(0, bitmapOriginal.getHeight())
            );

            // Each entry gets its own copies, so editing one entry's region leaves the other entry
            // and its detected region unchanged.
            for (PictureTaken pictureTaken : res) {
                pictureTaken.setPageRegion(defaultRegion.copy());
                pictureTaken.setDetectedPageRegion(defaultRegion.copy());
            }

        } else {
            if (type == DetectorType.PAGE_DETECTOR) {
                // Only the first region the page detector returns is used. The same object is
                // stored as both the editable and the detected region.
                PageRegion detectedRegion = (PageRegion) mPageDetector.detect(mContext, bitmapOriginal, true).get(0);
                res.get(0).setPageRegion(detectedRegion);
                res.get(0).setDetectedPageRegion(detectedRegion);
            } else if (type == DetectorType.BOOK_DETECTOR) {
                // The book detector's first two regions are taken as the left and right pages, so
                // it must return at least two.
                List<PageRegion> pages = mBookDetector.detect(mContext, bitmapOriginal);

                PageRegion leftPage = pages.get(0);
                res.get(0).setPageRegion(leftPage);
                res.get(0).setDetectedPageRegion(leftPage);

                PageRegion rightPage = pages.get(1);
                res.get(1).setPageRegion(rightPage);
                res.get(1).setDetectedPageRegion(rightPage);
            }
        }

        return res;
    }

    /**
     * Scales the image so its longer side is at most 360 px and keeps the aspect ratio. For
     * 1000x2000, scale is 360/2000 = 0.18, giving 180x360. An image whose longer side is already
     * 360 or less is returned as the same object, not a copy.
     */
    public Bitmap buildThumbnailImage(Bitmap originalBitmap) {
        float maxSize = originalBitmap.getHeight() > originalBitmap.getWidth() ? originalBitmap.getHeight() : originalBitmap.getWidth();
        float scale = maxSize > 360.0F ? 360.0F / maxSize : 1;

        if (scale == 1) {
            return originalBitmap;
        }

        return ImageEditorView.resize(originalBitmap, scale);
    }

    /**
     * Cuts the page region out of the full-size bitmap. The region points must be in that bitmap's
     * pixel coordinates.
     */
    public Bitmap buildCroppedImage(Bitmap originalBitmap, PageRegion pageRegion) {
        return ImageEditorView.crop(TalvaRiaApplication.getContext(),
                originalBitmap, pageRegion, true);
    }

    /**
     * Loads the file through getPageImage, so the image passed on is capped at 2160 px on its
     * longer side. Returns null when the file cannot be read.
     */
    public PictureTaken buildPictureTaken(String imagePath, boolean isSaveCroppedImage, boolean isAutoCrop) {
        Bitmap bitmapOriginal = get().getPageImage(imagePath);
        if (bitmapOriginal == null) {
            return null;
        }

        return buildPictureTaken(bitmapOriginal, isSaveCroppedImage, isAutoCrop);
    }

    /**
     * Saves the original to ORIGINAL and a preview of at most 1080 px to TMP. It then sets the
     * page region, detected or full-frame, and saves the cropped image to SMALL if asked. It
     * returns null as soon as any step fails. Width and height are taken from the bitmap passed
     * in, so region coordinates match them.
     */
    public PictureTaken buildPictureTaken(Bitmap originalImage, boolean isSaveCroppedImage, boolean isAutoCrop) {
        String originalImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.ORIGINAL, originalImage);
        if (originalImagePath.isEmpty()) {
            return null;
        }
        Bitmap previewImage = buildPreviewImage(originalImage);
        if (previewImage == null) {
            return null;
        }
        String previewImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.TMP, previewImage);
        // The preview bitmap is no longer needed once it is saved, so its pixel memory is freed
        // right away.
        previewImage.recycle();

        if (previewImagePath.isEmpty()) {
            return null;
        }

        PictureTaken pictureTaken = new PictureTaken();
        if (isAutoCrop) {
            // Only the first detected region is used, and the same object serves as both editable
            // and detected region.
            PageRegion detectedRegion = (PageRegion) mPageDetector.detect(mContext, originalImage, true).get(0);
            pictureTaken.setPageRegion(detectedRegion);
            pictureTaken.setDetectedPageRegion(detectedRegion);
        } else {
            PageRegion defaultRegion = new PageRegion(
                    new PagePoint(0, 0),
                    new PagePoint(originalImage.getWidth(), 0),
                    new PagePoint(originalImage.getWidth(), originalImage.getHeight()),
                    new PagePoint(0, originalImage.getHeight())
            );

            pictureTaken.setPageRegion(defaultRegion);
            pictureTaken.setDetectedPageRegion(defaultRegion);
        }

        if (isSaveCroppedImage) {
            // Crops with the region just chosen, so with auto-crop on this is the detected page,
            // otherwise the whole image.
            Bitmap cropped = buildCroppedImage(originalImage, pictureTaken.getPageRegion());
            if (cropped == null) {
                return null;
            }

            String croppedImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, cropped);
            if (croppedImagePath.isEmpty()) {
                return null;
            }
            pictureTaken.setCroppedImagePath(croppedImagePath);
        }

        pictureTaken.setOriginalImagePath(originalImagePath);
        pictureTaken.setPreviewImagePath(previewImagePath);
        pictureTaken.setOriginalWidth(originalImage.getWidth());
        pictureTaken.setOriginalHeight(originalImage.getHeight());

        return pictureTaken;
    }

    /**
     * Maps a PictureTaken to a Page whose mixed image starts as the cropped file. The page region
     * corners become the cropped image's corners, measured against the original width and height
     * given by the caller.
     */
    private Page convert(PictureTaken pictureTaken, int originalWidth, int originalHeight) {
        Page page = new Page();
        page.setOriginalImagePath(pictureTaken.getOriginalImagePath());
        page.setMixedImagePath(pictureTaken.getCroppedImagePath());

        PageRegion pageRegion = pictureTaken.getPageRegion();
        FloatingImage croppedImage = new FloatingImage();
        croppedImage.setParentHeight(originalHeight);
        croppedImage.setParentWidth(originalWidth);
        croppedImage.setTopLeft(convert(pageRegion.getTopLeft()));
        croppedImage.setTopRight(convert(pageRegion.getTopRight()));
        croppedImage.setBottomRight(convert(pageRegion.getBottomRight()));
        croppedImage.setBottomLeft(convert(pageRegion.getBottomLeft()));
        croppedImage.setImagePath(pictureTaken.getCroppedImagePath());
        page.setCroppedImage(croppedImage);

        return page;
    }

    /**
     * Copies the coordinates into an android.graphics.Point for FloatingImage.
     */
    private Point convert(PagePoint point) {
        return new Point(point.getX(), point.getY());
    }

    /**
     * Recrops the stored original at full resolution using the region the user may have adjusted.
     * It writes a thumbnail to THUMB and the crop to SMALL. The crop serves as both the mixed and
     * the cropped image. Save results are not checked here, so an empty path can end up on the
     * page.
     */
    public Page buildPage(PictureTaken pictureTaken) {
        Bitmap byteBuffer = get().buildCroppedImage(LocalStorageDocManager.get().readImage(pictureTaken.getOriginalImagePath()),
                pictureTaken.getPageRegion());

        String thumbnailMixImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(byteBuffer));

        String croppedImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, byteBuffer);

        Page page = new Page();
        page.setOriginalImagePath(pictureTaken.getOriginalImagePath());
        page.setMixedImagePath(croppedImagePath);
        page.setThumbnailMixedImagePath(thumbnailMixImagePath);

        // The parent size comes from the dimensions recorded in buildPictureTaken, which are the
        // ones the region corners refer to.
        PageRegion pageRegion = pictureTaken.getPageRegion();
        FloatingImage croppedImage = new FloatingImage();
        croppedImage.setParentHeight(pictureTaken.getOriginalHeight());
        croppedImage.setParentWidth(pictureTaken.getOriginalWidth());
        croppedImage.setTopLeft(convert(pageRegion.getTopLeft()));
        croppedImage.setTopRight(convert(pageRegion.getTopRight()));
        croppedImage.setBottomRight(convert(pageRegion.getBottomRight()));
        croppedImage.setBottomLeft(convert(pageRegion.getBottomLeft()));
        croppedImage.setImagePath(croppedImagePath);
        page.setCroppedImage(croppedImage);
        page.setDetectedRegion(pageRegion);
        // The OCR results gathered on the PictureTaken are carried over to the page.
        page.setOrcTextList(pictureTaken.getOcrTextList());

        return page;
    }

    /**
     * Deletes the original, mixed and cropped files of pages built here that no document holds.
     */
    public void deleteBuiltPages(List<Page> pages) {
        for (Page page : pages) {
            LocalStorageDocManager.get().deleteFile(page.getOriginalImagePath());
            LocalStorageDocManager.get().deleteFile(page.getMixedImagePath());
            // Pages from buildPage always have a cropped image, but other pages may lack one, so
            // it is checked before its path is read.
            if (page.getCroppedImage() != null) {
                LocalStorageDocManager.get().deleteFile(page.getCroppedImage().getImagePath());
            }
        }
    }

    /**
     * Saves the bitmap and its crop, then applies the chosen color mode to the cropped file.
     * ORIGINAL reuses the cropped file's path as the mixed image, while every other mode writes a
     * filtered copy to SMALL. Returns null if the first step fails or no mixed path was produced,
     * which includes a mode matched by no case.
     */
    public Page buildPage(Bitmap bitmap, boolean isAutoCrop, PreferencesConstants.PageColorMode pageColorMode) {
        PictureTaken pictureTaken = buildPictureTaken(bitmap, true, isAutoCrop);
        if (pictureTaken == null) {
            return null;
        }

        // The bitmap's own size is passed because buildPictureTaken built the region against these
        // same dimensions.
        Page page = convert(pictureTaken, bitmap.getWidth(), bitmap.getHeight());

        Bitmap b = null;
        String filePath = "";
        switch (pageColorMode) {

            case LIGHTEN:
                // Brightness is adjusted with factor 0.7. MAGIC_COLOR below takes this same path.
                b = ImageEditorView.adjustBrightness(LocalStorageDocManager.get().readImage(
                        page.getCroppedImage().getImagePath()), 0.7);
                filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, b);
                break;

            case ORIGINAL:
                b = LocalStorageDocManager.get().readImage(page.getCroppedImage().getImagePath());
                filePath = page.getCroppedImage().getImagePath();
                break;

            case GRAY_MODE:
                b = ImageEditorView.convertToGray(LocalStorageDocManager.get().readImage(
                        page.getCroppedImage().getImagePath()));

                filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, b);
                break;

            case BW1:
                b = ImageEditorView.convertToBWImage1(LocalStorageDocManager.get().readImage(
                        page.getCroppedImage().getImagePath()));

                filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, b);
                break;

            case BW2:
                b = ImageEditorView.convertToBWImage2(LocalStorageDocManager.get().readImage(
                        page.getCroppedImage().getImagePath()));

                filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, b);
                break;

            case MAGIC_COLOR:
                b = ImageEditorView.adjustBrightness(LocalStorageDocManager.get().readImage(
                        page.getCroppedImage().getImagePath()), 0.7);
                filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, b);
                break;
        }

        // An empty path means the filtered image could not be saved, or the mode matched no case.
        if (filePath.isEmpty()) {
            return null;
        }

        // The thumbnail is built from the bitmap just produced, so it shows the color mode that
        // was applied.
        if (b != null) {
            String thumbnailFilePath = LocalStorageDocManager.get().saveImageToFolder(
                    LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(b));
            page.setThumbnailMixedImagePath(thumbnailFilePath);
        }
        page.setMixedImagePath(filePath);

        // The region is kept so the page can be recropped later.
        page.setDetectedRegion(pictureTaken.getPageRegion());

        return page;
    }

    /**
     * Returns the page image with every layer except the highlight. It clears the highlight on a
     * copy and rebuilds that copy, leaving the page passed in as it was. If the page has no
     * highlight, its current mixed file is read directly. Any file the rebuild made whose path
     * differs from the matching one on the original page is then deleted, because only the
     * returned bitmap is kept.
     */
    public Bitmap getMixImageButNotHighlight(Page page) {
        Page tmpPage = page.copy();

        if (tmpPage.isHighLighted() == false) {
            return LocalStorageDocManager.get().readImage(tmpPage.getMixedImagePath());
        }

        tmpPage.setHighlightImage(null);
        rebuildPage(tmpPage);

        // The bitmap is read before the cleanup below, so deleting the rebuilt file does not
        // affect the result.
        Bitmap b = LocalStorageDocManager.get().readImage(tmpPage.getMixedImagePath());

        // The rebuilt mixed file is kept if it is the original page's mixed file or its cropped
        // file. That happens when no other layer remains and the rebuild left the cropped file as
        // the mixed image.
        if (tmpPage.getMixedImagePath().equals(page.getMixedImagePath()) == false
                && tmpPage.getMixedImagePath().equals(page.getCroppedImage().getImagePath()) == false) {
            LocalStorageDocManager.get().deleteFile(tmpPage.getMixedImagePath());
        }
        if (tmpPage.isSigned() &&
                tmpPage.getSignatureImage().getImagePath().equals(page.getSignatureImage().getImagePath()) == false) {
            LocalStorageDocManager.get().deleteFile(tmpPage.getSignatureImage().getImagePath());
        }
        if (tmpPage.getCroppedImage().getImagePath().equals(page.getCroppedImage().getImagePath()) == false) {
            LocalStorageDocManager.get().deleteFile(tmpPage.getCroppedImage().getImagePath());
        }
        if (tmpPage.isTextMarked() &&
                tmpPage.getTextMarkImage().getImagePath().equals(page.getTextMarkImage().getImagePath()) == false) {
            LocalStorageDocManager.get().deleteFile(tmpPage.getTextMarkImage().getImagePath());
        }
        if (tmpPage.getThumbnailMixedImagePath() != null
                && tmpPage.getThumbnailMixedImagePath().equals(page.getThumbnailMixedImagePath()) == false) {
            LocalStorageDocManager.get().deleteFile(tmpPage.getThumbnailMixedImagePath());
        }

        return b;
    }

    /**
     * Rebuilds the mixed image from the cropped file by reapplying layers in order: watermark,
     * signature, highlight, text mark. Each step reads the current mixed file and sets a new one,
     * so later layers are drawn over earlier ones. It stops and returns false at the first failed
     * step. If the page has no cropped image it returns false without changing anything.
     */
    public boolean rebuildPage(Page page) {
        if (page.getCroppedImage() == null) {
            return false;
        }
        FloatingImage tmp = page.getCroppedImage();
        String oriFile = tmp.getImagePath();
        // Resetting to the cropped file throws away all previous layers before they are drawn
        // again.
        page.setMixedImagePath(oriFile);

        if (page.isAntiCounterfeited()) {
            if (addWaterMark(page, page.getWatermarkText()) == false) {
                return false;
            }
        }

        if (page.isSigned()) {
            String oldPath = page.getMixedImagePath();
            if (addSignature(page, page.getSignatureImage()) == false) {
                return false;
            } else {
                //delete background file
                if (mImageSourceTable.getRefCount(oldPath) == 0 && oldPath.equals(oriFile) == false) {
                    LocalStorageDocManager.get().deleteFile(oldPath);
                }
            }
        }

        if (page.isHighLighted()) {
            String oldPath = page.getMixedImagePath();
            // The stored highlight overlay is the raw PNG kept by addHighlightImage, so it can be
            // reapplied at any later rebuild.
            Bitmap b = LocalStorageDocManager.get().readImage(page.getHighlightImage().getImagePath());

            if (addHighlightImage(page, b) == false) {
                return false;
            } else {
                //delete background file
                if (mImageSourceTable.getRefCount(oldPath) == 0 && oldPath.equals(oriFile) == false) {
                    LocalStorageDocManager.get().deleteFile(oldPath);
                }
            }
        }

        if (page.isTextMarked()) {
            String oldPath = page.getMixedImagePath();
            Bitmap b = LocalStorageDocManager.get().readImage(page.getTextMarkImage().getImagePath());

            if (addTextMark(page, b) == false) {
                return false;
            } else {
                //delete background file
                if (mImageSourceTable.getRefCount(oldPath) == 0 && oldPath.equals(oriFile) == false) {
                    LocalStorageDocManager.get().deleteFile(oldPath);
                }
            }
        }

        // If the final mixed image cannot be read, the method still returns true and no new
        // thumbnail is written.
        Bitmap b = LocalStorageDocManager.get().readImage(page.getMixedImagePath());
        if (b == null) {
            return true;
        }
        String thumbnailFilePath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(b));
        page.setThumbnailMixedImagePath(thumbnailFilePath);

        return true;
    }

    /**
     * Stacks the front over the back, each centered horizontally on a white canvas. The 40 dp
     * spacing is used for the side margins and also the top and bottom margins, and the 15 dp
     * spacing separates the two images. If these come to 120 px and 45 px, a 900x560 front and an
     * 800x560 back give a 1140x1325 canvas. The front is drawn at (120,120) and the back at
     * (170,725).
     */
    public Bitmap buildIdCardPage(Bitmap bitmapFront, Bitmap bitmapBackSide) {
        int spacingHorizontal = (int) Utils.convert_DpTo_Pixel_size(40, mContext);
        int spacingVertical = (int) Utils.convert_DpTo_Pixel_size(15, mContext);

        int widthFront = bitmapFront.getWidth();
        int heightFront = bitmapFront.getHeight();
        int widthBack = bitmapBackSide.getWidth();
        int heightBack = bitmapBackSide.getHeight();

        int maxWidth = widthFront > widthBack ? widthFront : widthBack;

        Bitmap bitmapIdCard = Bitmap.createBitmap(maxWidth + 2 * spacingHorizontal,
                heightFront + heightBack + spacingVertical + 2 * spacingHorizontal
                , Bitmap.Config.ARGB_8888);

        bitmapIdCard.eraseColor(Color.WHITE);

        Utils.overlay_NotCopy_doc(bitmapIdCard, bitmapFront,
                new Point(spacingHorizontal + (maxWidth - widthFront) / 2, spacingHorizontal));

        Utils.overlay_NotCopy_doc(bitmapIdCard, bitmapBackSide,
                new Point(spacingHorizontal + (maxWidth - widthBack) / 2, spacingHorizontal + heightFront + spacingVertical));
        return bitmapIdCard;
    }

    public Bitmap buildPassportPage(Bitmap originalImage) {
        int spacing = (int) Utils.convert_DpTo_Pixel_size(80, mContext);
        // Adds an 80 dp white border on every side. The image is drawn at (spacing, spacing), so
        // it sits centered.
        Bitmap bitmapCopy = Bitmap.createBitmap(originalImage.getWidth() + 2 * spacing,
                originalImage.getHeight() + 2 * spacing
                , Bitmap.Config.ARGB_8888);
        bitmapCopy.eraseColor(Color.WHITE);
        Utils.overlay_NotCopy_doc(bitmapCopy, originalImage,
                new Point(spacing, spacing));

        return bitmapCopy;
    }

    /**
     * Reads an image and scales it down so its longer side is at most 2160 px. For 4000x3000 the
     * scale is 0.54, giving 2160x1620. Returns null if the file cannot be read.
     */
    public Bitmap getPageImage(String imagePath) {
        Bitmap originalImage = LocalStorageDocManager.get().readImage(imagePath);
        if (originalImage == null) {
            return null;
        }
        float maxSize = originalImage.getHeight() > originalImage.getWidth() ? originalImage.getHeight() : originalImage.getWidth();
        if (maxSize > 2160.0F) {
            originalImage = ImageEditorView.resize(originalImage, 2160.0F / maxSize);
        }

        return originalImage;
    }

    /**
     * Scales the longer side to 1080 px, so 2160x1440 becomes 1080x720. Smaller images go through
     * resize with scale 1. Returns null instead of throwing if the bitmap cannot be allocated.
     */
    public Bitmap buildPreviewImage(Bitmap originalImage) {
        try {
            float maxSize = originalImage.getHeight() > originalImage.getWidth() ? originalImage.getHeight() : originalImage.getWidth();
            originalImage = ImageEditorView.resize(originalImage,
                    maxSize < 1080.0F ? 1 : 1080.0F / maxSize);
            return originalImage;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Tiles the text across the whole image in gray at alpha 140 of 255, 13 dp in size and rotated
     * -45 degrees. The result is a new output image from the watermark builder.
     */
    public Bitmap addWaterMark(Bitmap oriBitmap, String watermark) {
        return WaterMarkBuilderImage.create(mContext, oriBitmap)
                .setTileMode(true)
                .loadWatermarkText(
                        new WatermarkTextData(watermark)
                                .setTextAlpha(140)
                                .setTextSize(Utils.convert_DpTo_Pixel_size(13, mContext))
                                .setRotation(-45.0)
                                .setTextColor(Color.GRAY))
                .getWatermark()
                .getOutputImage();
    }

    /**
     * Draws a full-page text overlay on the current mixed image and records that overlay on the
     * page so rebuildPage can draw it again. Returns false if the mixed image cannot be read, the
     * resize gives null, or the result cannot be saved.
     */
    public boolean addTextMark(Page page, Bitmap textImage) {
        Bitmap bitmap = LocalStorageDocManager.get().readImage(page.getMixedImagePath()
        );

        if (bitmap == null) {
            return false;
        }

        // The overlay is stored as PNG at its incoming size, before any resize, so its
        // transparency and original resolution are kept for later rebuilds.
        String textFilePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, textImage,
                new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG, false));

        // The overlay is stretched to exactly the page size because it is drawn at (0,0) and must
        // cover the page one to one.
        if (bitmap.getWidth() != textImage.getWidth() ||
                bitmap.getHeight() != textImage.getHeight()) {
            textImage = ImageEditorView.resize(textImage, bitmap.getWidth(), bitmap.getHeight());
        }

        if(textImage == null) {
            return false;
        }

        Bitmap res = Utils.overlay_bm(bitmap, textImage, new Point(0, 0));

        String filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, res);

        // The thumbnail is written before the save result is checked, so the page's thumbnail can
        // change even when false is returned.
        if (res != null) {
            String thumbnailFilePath = LocalStorageDocManager.get().saveImageToFolder(
                    LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(res));
            page.setThumbnailMixedImagePath(thumbnailFilePath);
        }
        if (filePath.isEmpty()) {
            return false;
        }

        page.setMixedImagePath(filePath);
        FloatingImage textImageData = new FloatingImage();
        textImageData.setParentWidth(bitmap.getWidth());
        textImageData.setParentHeight(bitmap.getHeight());

        // The corners cover the whole page, matching how the overlay was drawn.
        textImageData.setTopLeft(new Point(0, 0));
        textImageData.setTopRight(new Point(bitmap.getWidth(), 0));
        textImageData.setBottomRight(new Point(bitmap.getWidth(), bitmap.getHeight()));
        textImageData.setBottomLeft(new Point(0, bitmap.getHeight()));
        textImageData.setImagePath(textFilePath);

        page.setTextMarkImage(textImageData);

        return true;
    }

    /**
     * Removes the text mark, then rebuilds from the cropped image so the other layers remain.
     * Returns true at once if there is no text mark.
     */
    public boolean removeTextMark(Page page) {
        if (!page.isTextMarked()) {
            return true;
        }

        page.setTextMarkImage(null);
        return rebuildPage(page);
    }

    /**
     * Watermarks the current mixed image, saves it to SMALL and makes it the new mixed image. The
     * text is stored on the page so rebuildPage can apply it again. Returns false if the mixed
     * image cannot be read or the result cannot be saved.
     */
    public boolean addWaterMark(Page page, String watermark) {
        Bitmap bitmap = LocalStorageDocManager.get().readImage(page.getMixedImagePath()
        );

        if (bitmap == null) {
            return false;
        }

        Bitmap res = addWaterMark(bitmap, watermark);
        String filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, res);

        if (res != null) {
            String thumbnailFilePath = LocalStorageDocManager.get().saveImageToFolder(
                    LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(res));
            page.setThumbnailMixedImagePath(thumbnailFilePath);
        }
        if (filePath.isEmpty()) {
            return false;
        }

        page.setMixedImagePath(filePath);
        page.setWatermarkText(watermark);
        return true;
    }

    /**
     * Saves the drawn highlight as a temporary PNG and points the page's highlight at it. A page
     * that already has a highlight reuses its FloatingImage. A full rebuild then runs, during
     * which addHighlightImage keeps its own PNG copy and gives the page a new highlight record.
     * The temporary file is deleted afterwards, since the page no longer refers to it.
     */
    public boolean buildHighlightImage(Page page, Bitmap bitmap) {
        String filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, bitmap,
                new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG, false));

        if (filePath.isEmpty()) {
            return false;
        }

        FloatingImage highlightImageData = new FloatingImage();
        if (page.isHighLighted()) {
            highlightImageData = page.getHighlightImage();
        } else {
            page.setHighlightImage(highlightImageData);
        }

        highlightImageData.setImagePath(filePath);

        boolean res = rebuildPage(page);

        LocalStorageDocManager.get().deleteFile(filePath);

        return res;
    }

    /**
     * Called only from rebuildPage. Scales the mark to the mixed image's size, makes it
     * translucent and draws it at the origin. The unscaled mark is kept as PNG so later rebuilds
     * can start from it.
     */
    private boolean addHighlightImage(Page page, Bitmap markImage) {
        Bitmap bitmap = LocalStorageDocManager.get().readImage(page.getMixedImagePath());

        if (bitmap == null) {
            return false;
        }

        String highlightImagePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, markImage,
                new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG, false));

        // scale the mark to the page size when they differ
        Bitmap resizeImage = markImage;
        if (bitmap.getWidth() != markImage.getWidth() ||
                bitmap.getHeight() != markImage.getHeight()) {
            resizeImage = ImageEditorView.resize(markImage, bitmap.getWidth(), bitmap.getHeight());
        }
        Bitmap markImageResult = createHighlightImage(resizeImage);
        Bitmap res = Utils.overlay_bm(bitmap, markImageResult, new Point(0, 0));

        String filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, res);

        if (res != null) {
            String thumbnailFilePath = LocalStorageDocManager.get().saveImageToFolder(
                    LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(res));
            page.setThumbnailMixedImagePath(thumbnailFilePath);
        }
        if (filePath.isEmpty()) {
            return false;
        }

        page.setMixedImagePath(filePath);
        FloatingImage highlightImageData = new FloatingImage();
        highlightImageData.setParentWidth(bitmap.getWidth());
        highlightImageData.setParentHeight(bitmap.getHeight());

        highlightImageData.setTopLeft(new Point(0, 0));
        highlightImageData.setTopRight(new Point(bitmap.getWidth(), 0));
        highlightImageData.setBottomRight(new Point(bitmap.getWidth(), bitmap.getHeight()));
        highlightImageData.setBottomLeft(new Point(0, bitmap.getHeight()));
        highlightImageData.setImagePath(highlightImagePath);

        page.setHighlightImage(highlightImageData);
        return true;
    }

    /**
     * Draws the image at alpha 100 of 255, about 39 percent, onto a new transparent ARGB bitmap of
     * the same size. Areas that were transparent stay transparent.
     */
    private Bitmap createHighlightImage(Bitmap originalImage) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAlpha(100);

        canvas.drawBitmap(originalImage, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Clears the watermark text, then rebuilds from the cropped image so the remaining layers are
     * drawn again. Returns true at once if the page has no watermark.
     */
    public boolean removeWatermark(Page page) {
        if (!page.isAntiCounterfeited()) {
            return true;
        }

        page.setWatermarkText("");
        return rebuildPage(page);
    }

    /**
     * Draws the signature image into its box on the current mixed image. The bottom-right corner
     * is clamped to the parent size, and the signature is resized to the box. For a 1000x1400
     * parent with top-left (700,1200) and bottom-right (1100,1500), the corner becomes (1000,1400)
     * and the signature is scaled to 300x200. The top-left corner is not clamped.
     */
    public boolean addSignature(Page page, FloatingImage signatureImage) {
        Bitmap bitmap = LocalStorageDocManager.get().readImage(page.getMixedImagePath());
        Bitmap signatureBitmap = LocalStorageDocManager.get().readImage(signatureImage.getImagePath());

        if (bitmap == null || signatureBitmap == null) {
            return false;
        }

        Point topLeft = signatureImage.getTopLeft();
        signatureImage.getTopRight();

        Point bottomRight = signatureImage.getBottomRight();
        signatureImage.getBottomLeft();

        int width = signatureImage.getParentWidth();
        int height = signatureImage.getParentHeight();

        // The clamping changes the Point returned by the getter, and the setter below stores it on
        // the signature image either way.
        if (bottomRight.x > width) {
            bottomRight.x = width;
        }
        if (bottomRight.y > height) {
            bottomRight.y = height;
        }

        signatureImage.setBottomRight(bottomRight);

        signatureBitmap = ImageEditorView.resize(signatureBitmap,
                Math.abs(bottomRight.x - topLeft.x),
                Math.abs(bottomRight.y - topLeft.y));

        Bitmap res = Utils.overlay_bm(bitmap, signatureBitmap, topLeft);

        String filePath = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SMALL, res);

        // The thumbnail is written before the save result is checked, so it can change even when
        // false is returned.
        if (res != null) {
            String thumbnailFilePath = LocalStorageDocManager.get().saveImageToFolder(
                    LocalStorageDocManager.Folder.THUMB, get().buildThumbnailImage(res));
            page.setThumbnailMixedImagePath(thumbnailFilePath);
        }
        if (filePath.isEmpty()) {
            return false;
        }
        signatureImage.setParentWidth(width);
        signatureImage.setParentHeight(height);

        page.setMixedImagePath(filePath);
        page.setSignatureImage(signatureImage);

        return true;
    }

    /**
     * Drops the signature, then rebuilds from the cropped image so the other layers remain.
     * Returns true at once if the page is not signed.
     */
    public boolean removeSignature(Page page) {
        if (!page.isSigned()) {
            return true;
        }

        page.setSignatureImage(null);
        return rebuildPage(page);
    }
}
