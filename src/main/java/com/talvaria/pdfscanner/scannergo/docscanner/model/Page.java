/*
 * Holds one page of a document: ids, name, note, position, image paths, OCR text lines, a detected
 * page region and up to four optional overlays stored as FloatingImage objects. An absent overlay
 * is null, and isSigned, isHighLighted and isTextMarked test exactly that, while
 * isAntiCounterfeited tests for a non-empty watermark text. copy builds a new Page and copyTo
 * overwrites an existing one; both give the target its own copies of the overlays but hand it the
 * same OCR list and region objects.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;

public class Page {
    private long mId;
    private long mDocId;
    private String mName;
    private String mNote;
    private PageRegion mDetectedRegion;
    private String mOriginalImagePath;
    private String mMixedImagePath;
    private int mPosition;
    private String mWatermarkText;
    /**
     * Unlike the other three overlays, the cropped one has no is* predicate, so its presence is
     * tested by comparing getCroppedImage with null.
     */
    private FloatingImage mCroppedImage;
    private FloatingImage mSignatureImage;
    private FloatingImage mHighlightImage;
    private FloatingImage mTextMarkImage;
    private String mThumbnailMixedImagePath;
    private ArrayList<String> mOrcTextList;

    /**
     * Strings and the OCR list start empty, both ids start at -1 and position at zero, and the
     * region and all overlays start null.
     */
    public Page() {
        this.mId = -1;
        this.mDocId = -1;
        this.mMixedImagePath = "";
        this.mName = "";
        this.mNote = "";
        this.mOrcTextList = new ArrayList<>();
        this.mOriginalImagePath = "";
        this.mThumbnailMixedImagePath = "";
        this.mWatermarkText = "";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public boolean isSigned() {
        return this.mSignatureImage != null;
    }

    public boolean isHighLighted() {
        return this.mHighlightImage != null;
    }

    public String getThumbnailMixedImagePath() {
        return mThumbnailMixedImagePath;
    }

    public void setThumbnailMixedImagePath(String path) {
        this.mThumbnailMixedImagePath = path;
    }

    /**
     * A watermark text set to null makes this throw, because isEmpty is called on it.
     */
    public boolean isAntiCounterfeited() {
        return !this.mWatermarkText.isEmpty();
    }

    public long getDocId() {
        return mDocId;
    }

    public void setDocId(long docId) {
        this.mDocId = docId;
    }

    public String getOriginalImagePath() {
        return mOriginalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.mOriginalImagePath = originalImagePath;
    }

    public PageRegion getDetectedRegion() {
        return mDetectedRegion;
    }

    public void setDetectedRegion(PageRegion detectedRegion) {
        this.mDetectedRegion = detectedRegion;
    }

    public String getMixedImagePath() {
        return mMixedImagePath;
    }

    public void setMixedImagePath(String mixedImagePath) {
        this.mMixedImagePath = mixedImagePath;
    }

    public FloatingImage getSignatureImage() {
        return mSignatureImage;
    }

    public void setSignatureImage(FloatingImage signatureImage) {
        this.mSignatureImage = signatureImage;
    }

    public boolean isTextMarked() {
        return this.mTextMarkImage != null;
    }

    public String getWatermarkText() {
        return mWatermarkText;
    }

    public void setWatermarkText(String watermarkText) {
        this.mWatermarkText = watermarkText;
    }

    public FloatingImage getCroppedImage() {
        return mCroppedImage;
    }

    public void setCroppedImage(FloatingImage croppedImage) {
        this.mCroppedImage = croppedImage;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Returns the live list, so adding or removing lines through it changes this page's OCR text
     * directly.
     */
    public ArrayList<String> getOrcTextList() {
        return mOrcTextList;
    }

    public void setOrcTextList(ArrayList<String> orcTextList) {
        this.mOrcTextList = orcTextList;
    }

    public FloatingImage getHighlightImage() {
        return mHighlightImage;
    }

    public void setHighlightImage(FloatingImage highlightImage) {
        this.mHighlightImage = highlightImage;
    }

    public FloatingImage getTextMarkImage() {
        return mTextMarkImage;
    }

    public void setTextMarkImage(FloatingImage textMarkImage) {
        this.mTextMarkImage = textMarkImage;
    }

    /**
     * Overlays are copied only when present; the new Page already holds null for the rest, so no
     * else branch is needed. The OCR list and detected region are shared with this page, not
     * duplicated.
     */
    public Page copy() {
        Page page = new Page();
        page.setId(getId());
        page.setName(getName());
        page.setNote(getNote());
        page.setDocId(getDocId());
        page.setOriginalImagePath(getOriginalImagePath());
        page.setDetectedRegion(getDetectedRegion());
        page.setPosition(getPosition());
        page.setMixedImagePath(getMixedImagePath());
        page.setWatermarkText(getWatermarkText());
        page.setThumbnailMixedImagePath(getThumbnailMixedImagePath());
        page.setOrcTextList(getOrcTextList());
        if (this.mCroppedImage != null) {
            page.setCroppedImage(this.mCroppedImage.copy());
        }
        if (this.mSignatureImage != null) {
            page.setSignatureImage(this.mSignatureImage.copy());
        }
        if (this.mHighlightImage != null) {
            page.setHighlightImage(this.mHighlightImage.copy());
        }
        if (this.mTextMarkImage != null) {
            page.setTextMarkImage(this.mTextMarkImage.copy());
        }
        return page;
    }

    /**
     * Unlike copy, each overlay branch has an else that sets null, because the target may already
     * hold an overlay that must not survive. For example, a signed target filled from an unsigned
     * page ends with isSigned false.
     */
    public void copyTo(Page page) {
        page.setId(getId());
        page.setName(getName());
        page.setNote(getNote());
        page.setDocId(getDocId());
        page.setOrcTextList(getOrcTextList());
        page.setOriginalImagePath(getOriginalImagePath());
        page.setMixedImagePath(getMixedImagePath());
        page.setThumbnailMixedImagePath(getThumbnailMixedImagePath());
        page.setWatermarkText(getWatermarkText());
        page.setDetectedRegion(getDetectedRegion());
        page.setPosition(getPosition());
        if (this.mCroppedImage != null) {
            page.setCroppedImage(this.mCroppedImage.copy());
        } else {
            page.setCroppedImage(null);
        }
        if (this.mSignatureImage != null) {
            page.setSignatureImage(this.mSignatureImage.copy());
        } else {
            page.setSignatureImage(null);
        }
        if (this.mHighlightImage != null) {
            page.setHighlightImage(this.mHighlightImage.copy());
        } else {
            page.setHighlightImage(null);
        }
        if (this.mTextMarkImage != null) {
            page.setTextMarkImage(this.mTextMarkImage.copy());
        } else {
            page.setTextMarkImage(null);
        }
    }
}
