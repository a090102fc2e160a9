package com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview;

/**
 * One corner of the crop quad in bitmap pixels. cropPoint is the corner slot: 0 top-left,
 * 1 top-right, 2 bottom-right, 3 bottom-left.
 */
public class CropViewPoint {
    public int cropPoint;
    public int x;
    public int y;

    public CropViewPoint(int index, int x, int y) {
        this.cropPoint = index;
        this.x = x;
        this.y = y;
    }
}
