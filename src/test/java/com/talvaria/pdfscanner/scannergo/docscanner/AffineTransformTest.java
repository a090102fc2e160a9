package com.talvaria.pdfscanner.scannergo.docscanner;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AffineTransformTest {

    @Test
    public void rotationAboutAnchorMatchesJavaAwt() {
        // Two points, transformed in place as the text mark code does it.
        float[] points = {130f, 40f, -7.5f, 260f};
        float[] expected = new float[4];
        java.awt.geom.AffineTransform.getRotateInstance(Math.toRadians(90), 100f, 50f).transform(points, 0, expected, 0, 2);

        AffineTransform.getRotateInstance(Math.toRadians(90), 100f, 50f).transform(points, 0, points, 0, 2);

        assertArrayEquals(expected, points, 0f);
        // (130, 40) is 30 right of and 10 above the anchor; a quarter turn puts it 10 left of and
        // 30 below it.
        assertArrayEquals(new float[]{110f, 80f}, new float[]{points[0], points[1]}, 0f);
    }

    @Test
    public void overlappingRangesAndOtherAnglesMatchJavaAwt() {
        float[] src = {0f, 0f, 12.25f, -3f, 640f, 480f};
        for (double degrees : new double[]{-37.5, 180, 270, 1000}) {
            float[] expected = new float[src.length + 2];
            java.awt.geom.AffineTransform.getRotateInstance(Math.toRadians(degrees), 320, 240).transform(src, 0, expected, 2, 3);
            // Destination starts one point after the source in the same array.
            float[] actual = new float[src.length + 2];
            System.arraycopy(src, 0, actual, 0, src.length);
            AffineTransform.getRotateInstance(Math.toRadians(degrees), 320, 240).transform(actual, 0, actual, 2, 3);
            assertArrayEquals("degrees " + degrees, java.util.Arrays.copyOfRange(expected, 2, 8), java.util.Arrays.copyOfRange(actual, 2, 8), 0f);
        }
    }
}
