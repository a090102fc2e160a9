/*
 * Four page corners kept in a fixed order, top-left, top-right, bottom-right, bottom-left, which
 * the constructors, mul and toString all follow.
 */
package com.garterix.lib.page.detection;

import java.util.List;

public class PageRegion {
    private PagePoint mTopLeft;
    private PagePoint mTopRight;
    private PagePoint mBottomRight;
    private PagePoint mBottomLeft;

    /**
     * The list must hold at least four points in corner order; any further points are ignored.
     */
    public PageRegion(List<PagePoint> points) {
        mTopLeft = points.get(0);
        mTopRight = points.get(1);
        mBottomRight = points.get(2);
        mBottomLeft = points.get(3);
    }

    public PageRegion(PagePoint topLeft,
               PagePoint topRight,
               PagePoint bottomRight,
               PagePoint bottomLeft) {
        mTopLeft = topLeft;
        mTopRight = topRight;
        mBottomRight = bottomRight;
        mBottomLeft = bottomLeft;
    }

    /**
     * Scales every corner through PagePoint.mul, so coordinates are truncated; scaling (3, 3) by
     * 0.5 gives (1, 1).
     */
    public PageRegion mul(float value) {
        return new PageRegion(mTopLeft.mul(value),
                mTopRight.mul(value),
                mBottomRight.mul(value),
                mBottomLeft.mul(value));
    }

    public PagePoint getTopLeft() {
        return mTopLeft;
    }

    public PagePoint getTopRight() {
        return mTopRight;
    }

    public PagePoint getBottomRight() {
        return mBottomRight;
    }

    public PagePoint getBottomLeft() {
        return mBottomLeft;
    }

    /**
     * Builds a new region but reuses the same PagePoint objects, so changing a point's
     * package-visible fields affects both regions.
     */
    public PageRegion copy() {
        return new PageRegion(getTopLeft(),
                getTopRight(),
                getBottomRight(),
                getBottomLeft());
    }


    @Override
    public String toString() {
        return String.format("[%s, %s, %s, %s]", mTopLeft, mTopRight, mBottomRight, mBottomLeft);
    }
}
