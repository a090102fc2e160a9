/*
 * Describes an image placed over a page by its file path, four corner points and the width and
 * height of a parent area. copy builds an independent instance with fresh Point objects, and
 * equals compares every field by value. Corner points start null, so all four must be set before
 * copy or equals is called, since both read their coordinates.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

import android.graphics.Point;

public class FloatingImage {
    private String mImagePath;
    private Point mTopLeft;
    private Point mTopRight;
    private Point mBottomLeft;
    private Point mBottomRight;
    private int mParentWidth;
    private int mParentHeight;

    /**
     * Only the path gets a default, the empty string; the corners stay null and the parent size
     * stays zero.
     */
    public FloatingImage() {
        this.mImagePath = "";
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    public Point getTopLeft() {
        return mTopLeft;
    }

    public void setTopLeft(Point topLeft) {
        this.mTopLeft = topLeft;
    }

    public Point getTopRight() {
        return mTopRight;
    }

    public void setTopRight(Point topRight) {
        this.mTopRight = topRight;
    }

    public Point getBottomLeft() {
        return mBottomLeft;
    }

    public void setBottomLeft(Point bottomLeft) {
        this.mBottomLeft = bottomLeft;
    }

    public Point getBottomRight() {
        return mBottomRight;
    }

    public void setBottomRight(Point bottomRight) {
        this.mBottomRight = bottomRight;
    }

    public int getParentWidth() {
        return mParentWidth;
    }

    public void setParentWidth(int parentWidth) {
        this.mParentWidth = parentWidth;
    }

    public int getParentHeight() {
        return mParentHeight;
    }

    public void setParentHeight(int parentHeight) {
        this.mParentHeight = parentHeight;
    }

    /**
     * New Points are built from x and y, so later changes to the copy's corners through Point's
     * public fields do not reach this instance.
     */
    public FloatingImage copy() {
        FloatingImage floatingImage = new FloatingImage();
        floatingImage.setImagePath(getImagePath());
        floatingImage.setTopLeft(new Point(getTopLeft().x, getTopLeft().y));
        floatingImage.setTopRight(new Point(getTopRight().x, getTopRight().y));
        floatingImage.setBottomLeft(new Point(getBottomLeft().x, getBottomLeft().y));
        floatingImage.setBottomRight(new Point(getBottomRight().x, getBottomRight().y));
        floatingImage.setParentHeight(getParentHeight());
        floatingImage.setParentWidth(getParentWidth());
        return floatingImage;
    }

    @Override
    public boolean equals(Object obj) {
        // For any other type this falls through to Object's identity test, which is false because
        // obj cannot be this object.
        if (!(obj instanceof FloatingImage)) {
            return super.equals(obj);
        }
        FloatingImage floatingImage = (FloatingImage) obj;
        // Point.equals compares x and y, so two instances whose corners are distinct Point objects
        // with equal coordinates are equal.
        return mImagePath.equals(floatingImage.getImagePath()) && mTopLeft.equals(floatingImage.getTopLeft())
                && mTopRight.equals(floatingImage.getTopRight()) && mBottomLeft.equals(floatingImage.getBottomLeft())
                && mBottomRight.equals(floatingImage.getBottomRight()) && mParentWidth == floatingImage.getParentWidth()
                && mParentHeight == floatingImage.getParentHeight();
    }
}
