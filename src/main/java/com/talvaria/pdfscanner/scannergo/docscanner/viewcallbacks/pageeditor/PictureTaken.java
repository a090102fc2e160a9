/*
 * Parcelable record of one taken picture. It holds the ids tying it to a document and page, the
 * original image size, paths to the original, preview and cropped images, two page regions, and
 * OCR text lines. writeToParcel and the Parcel constructor must agree field by field. copy and
 * copyTo move all eleven fields to another instance but share the region and list objects rather
 * than duplicating them.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;

public class PictureTaken implements Parcelable {
    public static final Creator<PictureTaken> CREATOR = new Creator<PictureTaken>() {
        @Override
        public PictureTaken createFromParcel(Parcel in) {
            return new PictureTaken(in);
        }

        @Override
        public PictureTaken[] newArray(int size) {
            return new PictureTaken[size];
        }
    };

    /**
     * Defaults to -1 from the no-argument constructor, as do the doc and page ids.
     */
    private long long_Id;
    private int int_OriginalWidth;
    private int int_OriginalHeight;
    private String int_OriginalImagePath;
    private String str_Preview_img_Path;
    private String str_CroppedImagePath;
    /**
     * Region set through either setPageRegion overload; writeToParcel writes it first of the two
     * regions.
     */
    private PageRegion Page_Region;
    /**
     * Second region, set through setDetectedPageRegion and written to the Parcel after the first.
     */
    private PageRegion Detect_Page_Region;
    private long long_DocId;
    private long long_PageId;
    private ArrayList<String> Ocr_textList;

    /**
     * Both regions stay null here, and writeToParcel calls getters on them, so both must be set
     * before the object is parcelled.
     */
    public PictureTaken() {
        long_Id = -1;
        long_DocId = -1;
        long_PageId = -1;
        Ocr_textList = new ArrayList<>();
    }

    /**
     * Read order: original, preview and cropped paths; OCR lines; id; width; height; doc id; page
     * id; eight ints for the first region; eight for the detected region. It must mirror
     * writeToParcel exactly.
     */
    protected PictureTaken(Parcel in_doc) {
        int_OriginalImagePath = in_doc.readString();
        str_Preview_img_Path = in_doc.readString();
        str_CroppedImagePath = in_doc.readString();
        Ocr_textList = new ArrayList<>();
        // readStringList fills an existing list, so the list is created just before this call.
        in_doc.readStringList(Ocr_textList);
        long_Id = in_doc.readLong();
        int_OriginalWidth = in_doc.readInt();
        int_OriginalHeight = in_doc.readInt();
        long_DocId = in_doc.readLong();
        long_PageId = in_doc.readLong();
        // Java evaluates arguments left to right, so each PagePoint gets x then y. The corners
        // come in top-left, top-right, bottom-right, bottom-left order. For example, the ints 10,
        // 20, 300, 20, … build top-left (10,20) and top-right (300,20).
        Page_Region = new PageRegion(new PagePoint(in_doc.readInt(), in_doc.readInt()),
                new PagePoint(in_doc.readInt(), in_doc.readInt()),
                new PagePoint(in_doc.readInt(), in_doc.readInt()),
                new PagePoint(in_doc.readInt(), in_doc.readInt()));
        Detect_Page_Region = new PageRegion(new PagePoint(in_doc.readInt(), in_doc.readInt()),
                new PagePoint(in_doc.readInt(), in_doc.readInt()),
                new PagePoint(in_doc.readInt(), in_doc.readInt()),
                new PagePoint(in_doc.readInt(), in_doc.readInt()));
    }

    public String getOriginalImagePath() {
        return int_OriginalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        int_OriginalImagePath = originalImagePath;
    }

    public String getPreviewImagePath() {
        return str_Preview_img_Path;
    }

    public void setPreviewImagePath(String previewImagePath) {
        str_Preview_img_Path = previewImagePath;
    }

    public String getCroppedImagePath() {
        return str_CroppedImagePath;
    }

    public void setCroppedImagePath(String croppedImagePath) {
        str_CroppedImagePath = croppedImagePath;
    }

    public PageRegion getPageRegion() {
        return Page_Region;
    }

    public void setPageRegion(PageRegion Page_Region) {
        this.Page_Region = Page_Region;
    }

    /**
     * Builds a new region from Android Points in the same corner order as the Parcel layout; any
     * null point throws when its x is read.
     */
    public void setPageRegion(Point pointTL,
                                 Point pointTR,
                                 Point pointBR,
                                 Point pointBL) {
        Page_Region = new PageRegion(
                new PagePoint(pointTL.x, pointTL.y),
                new PagePoint(pointTR.x, pointTR.y),
                new PagePoint(pointBR.x, pointBR.y),
                new PagePoint(pointBL.x, pointBL.y));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out_doc, int flags) {
        // Strings and the OCR list go first, matching the first four reads in the Parcel
        // constructor.
        out_doc.writeString(int_OriginalImagePath);
        out_doc.writeString(str_Preview_img_Path);
        out_doc.writeString(str_CroppedImagePath);
        out_doc.writeStringList(Ocr_textList);
        // Corners are fetched before the ids are written but written only after the page id, so
        // the byte order still matches the reader.
        PagePoint pointTL = Page_Region.getTopLeft();
        PagePoint pointTR = Page_Region.getTopRight();
        PagePoint pointBR = Page_Region.getBottomRight();
        PagePoint pointBL = Page_Region.getBottomLeft();
        out_doc.writeLong(long_Id);
        out_doc.writeInt(int_OriginalWidth);
        out_doc.writeInt(int_OriginalHeight);
        // same order as read in the Parcel constructor: doc id, then page id
        out_doc.writeLong(long_DocId);
        out_doc.writeLong(long_PageId);
        // Each corner is written as x then y, in the order TL, TR, BR, BL, which gives eight ints
        // per region.
        out_doc.writeInt(pointTL.getX());
        out_doc.writeInt(pointTL.getY());
        out_doc.writeInt(pointTR.getX());
        out_doc.writeInt(pointTR.getY());
        out_doc.writeInt(pointBR.getX());
        out_doc.writeInt(pointBR.getY());
        out_doc.writeInt(pointBL.getX());
        out_doc.writeInt(pointBL.getY());
        // The detected region follows with the same eight-int layout; it is the last block the
        // reader consumes.
        PagePoint pointfTL = Detect_Page_Region.getTopLeft();
        PagePoint pointfTR = Detect_Page_Region.getTopRight();
        PagePoint pointfBR = Detect_Page_Region.getBottomRight();
        PagePoint pointfBL = Detect_Page_Region.getBottomLeft();
        out_doc.writeInt(pointfTL.getX());
        out_doc.writeInt(pointfTL.getY());
        out_doc.writeInt(pointfTR.getX());
        out_doc.writeInt(pointfTR.getY());
        out_doc.writeInt(pointfBR.getX());
        out_doc.writeInt(pointfBR.getY());
        out_doc.writeInt(pointfBL.getX());
        out_doc.writeInt(pointfBL.getY());
    }

    /**
     * Shallow copy: both regions and the OCR list are assigned by reference. Adding a line to the
     * copy's OCR list therefore also shows up in this object's list.
     */
    public PictureTaken copy() {
        PictureTaken p = new PictureTaken();
        p.setPageRegion(this.getPageRegion());
        p.setDetectedPageRegion(this.getDetectedPageRegion());
        p.setPreviewImagePath(this.getPreviewImagePath());
        p.setOriginalImagePath(this.getOriginalImagePath());
        p.setCroppedImagePath(this.getCroppedImagePath());
        p.setPageId(this.getPageId());
        p.setDocId(this.getDocId());
        p.setId(this.getId());
        p.setOriginalHeight(this.getOriginalHeight());
        p.setOriginalWidth(this.getOriginalWidth());
        p.setOcrTextList(this.getOcrTextList());
        return p;
    }

    /**
     * Fills an existing instance with the same eleven fields and the same reference sharing as
     * copy, overwriting whatever the target held.
     */
    public void copyTo(PictureTaken p) {
        p.setPageRegion(this.getPageRegion());
        p.setPreviewImagePath(this.getPreviewImagePath());
        p.setOriginalImagePath(this.getOriginalImagePath());
        p.setCroppedImagePath(this.getCroppedImagePath());
        p.setDetectedPageRegion(this.getDetectedPageRegion());
        p.setPageId(this.getPageId());
        p.setDocId(this.getDocId());
        p.setId(this.getId());
        p.setOriginalHeight(this.getOriginalHeight());
        p.setOriginalWidth(this.getOriginalWidth());
        p.setOcrTextList(this.getOcrTextList());
    }

    public long getDocId() {
        return long_DocId;
    }

    public void setDocId(long docId) {
        this.long_DocId = docId;
    }

    public long getPageId() {
        return long_PageId;
    }

    public void setPageId(long pageId) {
        this.long_PageId = pageId;
    }

    public long getId() {
        return long_Id;
    }

    public void setId(long id) {
        this.long_Id = id;
    }

    public int getOriginalWidth() {
        return int_OriginalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.int_OriginalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return int_OriginalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.int_OriginalHeight = originalHeight;
    }

    public PageRegion getDetectedPageRegion() {
        return Detect_Page_Region;
    }

    public ArrayList<String> getOcrTextList() {
        return Ocr_textList;
    }

    /**
     * Stores the given list itself, not a copy; later changes by the caller are visible here.
     */
    public void setOcrTextList(ArrayList<String> Ocr_textList) {
        this.Ocr_textList = Ocr_textList;
    }

    public void setDetectedPageRegion(PageRegion Detected_Page_Region) {
        this.Detect_Page_Region = Detected_Page_Region;
    }
}
