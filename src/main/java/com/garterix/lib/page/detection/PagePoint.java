/*
 * An integer pixel coordinate with a scaling helper.
 */
package com.garterix.lib.page.detection;

import android.graphics.Point;

public class PagePoint {
    int x;
    int y;

    public PagePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public PagePoint(Point point) {
        this.x = (int) point.x;
        this.y = (int) point.y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Scales both coordinates and truncates toward zero; (5, 7).mul(0.5f) gives (2, 3).
     */
    public PagePoint mul(float value) {
        return new PagePoint((int) (this.x *value), (int) (this.y * value));
    }

    @Override
    public String toString() {
        return String.format("(%s, %s)", x, y);
    }
}
