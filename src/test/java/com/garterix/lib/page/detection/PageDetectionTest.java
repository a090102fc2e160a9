/*
 * Runs the page-detection classes under Robolectric on drawn 400 by 300 bitmaps: a light slanted
 * page on a dark table, sometimes coloured or split by a spine, a plain paper with a line of ink,
 * or a pen stroke. The tests check the detected corners, the book split at the spine, the
 * straightened crop's size and upright orientation, the colour modes' pixel values, quad validity
 * and signature extraction. setUp calls PageDetectionLoader.init before every test, so each
 * detector and editor call comes after it. All comparisons are on pixel coordinates and exact
 * colours, with small corner tolerances.
 */
package com.garterix.lib.page.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageDetectionTest {
    // a page photographed at a slant: TL, TR, BR, BL
    private static final int[] QUAD = {60, 40, 330, 60, 350, 260, 40, 240};

    @Before
    public void setUp() {
        PageDetectionLoader.init();
    }

    private static Bitmap picture(int background) {
        // QUAD's corners all lie inside this 400 by 300 area. The zoom check expects the whole
        // picture's width of 400 at progress 0.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        return bitmap;
    }

    private static Path quadPath() {
        Path path = new Path();
        path.moveTo(QUAD[0], QUAD[1]);
        // i takes 2, 4 and 6, adding TR, BR and BL after the move to TL. close then draws the left
        // edge back to TL.
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(QUAD[i], QUAD[i + 1]);
        }
        path.close();
        return path;
    }

    /** A light page on a dark table; the page's upper half red, lower half blue when colour is set. */
    private static Bitmap pagePhoto(boolean colour) {
        Bitmap bitmap = picture(Color.rgb(30, 30, 30));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // In colour mode the whole quad is painted blue first. The red rectangle then covers it
        // only down to y 150, so the page's top edge (y 40 to 60) is red and its bottom edge (y
        // 240 to 260) stays blue.
        paint.setColor(colour ? Color.BLUE : Color.rgb(235, 235, 225));
        canvas.drawPath(quadPath(), paint);
        if (colour) {
            // The clip keeps the red rectangle inside the page, so the table around it stays dark.
            canvas.clipPath(quadPath());
            paint.setColor(Color.RED);
            canvas.drawRect(0, 0, 400, 150, paint);
        }
        return bitmap;
    }

    private static PageRegion region(int[] p) {
        // Reads the array as four x,y pairs in QUAD's order, TL, TR, BR and BL.
        return new PageRegion(new PagePoint(p[0], p[1]), new PagePoint(p[2], p[3]),
                new PagePoint(p[4], p[5]), new PagePoint(p[6], p[7]));
    }

    private static void assertNear(PagePoint expected, PagePoint actual, int tolerance) {
        // The tolerance applies to each axis on its own. For example, with tolerance 3, (60, 40)
        // and (62, 43) pass, but (60, 40) and (64, 40) fail.
        assertTrue(expected + " ~ " + actual, Math.abs(expected.x - actual.x) <= tolerance && Math.abs(expected.y - actual.y) <= tolerance);
    }

    @Test
    public void detectFindsThePageCornersAndTheWholePictureWhenBlank() {
        // The light quad on the dark table must give exactly one region.
        List<PageRegion> regions = PageDetector.getInstance().detect(null, pagePhoto(false), true);
        assertEquals(1, regions.size());
        PageRegion expected = region(QUAD);
        PageRegion found = regions.get(0);
        assertNear(expected.getTopLeft(), found.getTopLeft(), 3);
        assertNear(expected.getTopRight(), found.getTopRight(), 3);
        assertNear(expected.getBottomRight(), found.getBottomRight(), 3);
        assertNear(expected.getBottomLeft(), found.getBottomLeft(), 3);

        // A plain grey picture has no page edge, and the expected result is the full picture's
        // corners.
        PageRegion blank = PageDetector.getInstance().detect(null, picture(Color.LTGRAY), true).get(0);
        assertEquals("[(0, 0), (400, 0), (400, 300), (0, 300)]", blank.toString());
    }

    @Test
    public void bookDetectSplitsThePageAtTheSpine() {
        Bitmap book = pagePhoto(false);
        Paint spine = new Paint();
        spine.setColor(Color.rgb(90, 90, 90));
        // The spine is a darker strip 10 px wide, x 190 to 200 and y 70 to 230, lying inside the
        // page, so the split line is expected between x 185 and 205.
        new Canvas(book).drawRect(190, 70, 200, 230, spine);

        List<PageRegion> pages = BookDetector.getInstance().detect(null, book);
        assertEquals(2, pages.size());
        // The left page keeps the photo page's top-left corner, and the right page keeps its
        // bottom-right corner.
        assertNear(new PagePoint(60, 40), pages.get(0).getTopLeft(), 3);
        assertNear(new PagePoint(350, 260), pages.get(1).getBottomRight(), 3);
        int spineX = pages.get(0).getTopRight().x;
        assertTrue("spine at " + spineX, spineX >= 185 && spineX <= 205);
        // The two pages share the spine corner: the first page's top-right is the second page's
        // top-left.
        assertEquals(pages.get(0).getTopRight().toString(), pages.get(1).getTopLeft().toString());
    }

    @Test
    public void cropStraightensTheQuadWithItsTopUp() {
        Bitmap photo = pagePhoto(true);
        Bitmap cropped = ImageProgress.crop(null, photo, region(QUAD), true);
        // the longer of each pair of opposite sides: 311 x 201
        assertEquals(311, cropped.getWidth());
        // Bottom edge: 310 by 20 gives 310.6, which becomes 311, longer than the top's 270.7. Each
        // side edge is 20 by 200, giving 201.0.
        assertEquals(201, cropped.getHeight());
        int w = cropped.getWidth();
        int h = cropped.getHeight();
        // Three columns near the left, the middle and the right, each 3 px in from the top and the
        // bottom. A crop that came out rotated or flipped would swap red and blue.
        for (int x : new int[] {3, w / 2, w - 4}) {
            assertEquals(Color.RED, cropped.getPixel(x, 3));
            assertEquals(Color.BLUE, cropped.getPixel(x, h - 4));
        }

        // the crop animation goes from the whole picture to that crop
        assertEquals(400, ImageProgress.zoomIn(null, photo, region(QUAD), 0, false, true).getWidth());
        // At progress 100 the animation frame matches the crop's width, 311.
        assertEquals(w, ImageProgress.zoomIn(null, photo, region(QUAD), 100, false, true).getWidth());
    }

    @Test
    public void colourModesChangeThePixelsAsNamed() {
        // The paper is (200, 190, 150). The ink line covers y 108 to 112 across x 100 to 300, so
        // (20, 20) samples paper and (200, 110) samples ink.
        Bitmap photo = picture(Color.rgb(200, 190, 150));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(20, 40, 120));
        new Canvas(photo).drawRect(100, 108, 300, 112, ink); // a line of text
        PageColorEditor editor = new PageColorEditor(photo);

        editor.change(PageColorEditor.ColorMode.GRAY);
        int paper = editor.getPreviewImage().getPixel(20, 20);
        // Grey means equal channels. The range 150 to 220 shows the paper stays light rather than
        // being pushed to white or black.
        assertTrue(Color.red(paper) == Color.green(paper) && Color.green(paper) == Color.blue(paper));
        assertTrue(Color.red(paper) > 150 && Color.red(paper) < 220);

        for (PageColorEditor.ColorMode mode : new PageColorEditor.ColorMode[] {PageColorEditor.ColorMode.BW1, PageColorEditor.ColorMode.BW2}) {
            editor.change(mode);
            // Both BW modes must push paper to pure white and ink to pure black, and commit must
            // give the same ink pixel as the preview.
            assertEquals(mode.name(), Color.WHITE, editor.getPreviewImage().getPixel(20, 20));
            assertEquals(mode.name(), Color.BLACK, editor.getPreviewImage().getPixel(200, 110));
            assertEquals(mode.name(), Color.BLACK, editor.commit().getPixel(200, 110));
        }

        editor.change(PageColorEditor.ColorMode.LIGHTEN);
        // The paper's blue starts at 150, so a value above 150 shows that LIGHTEN raised it.
        assertTrue(Color.blue(editor.getPreviewImage().getPixel(20, 20)) > 150);
    }

    @Test
    public void isValidQuadRefusesACrossedQuad() {
        Point tl = new Point(10, 10);
        Point tr = new Point(100, 10);
        Point br = new Point(100, 100);
        Point bl = new Point(10, 100);
        assertTrue(PageDetector.isValidQuad(tl, tr, br, bl));
        // Passing BL in place of BR makes the edges TR to BL and BR to TL cross, drawing a
        // bow-tie.
        assertFalse(PageDetector.isValidQuad(tl, tr, bl, br));
    }

    @Test
    public void createSignatureKeepsTheInkOnATransparentBackground() {
        Bitmap photo = picture(Color.rgb(230, 228, 220));
        Paint pen = new Paint();
        pen.setColor(Color.rgb(10, 20, 90));
        pen.setStrokeWidth(8);
        // The 8 px stroke runs from (50, 200) to (350, 100), so its midpoint (200, 150) is ink.
        // The corners (20, 20) and (380, 280) are far from it and stay paper.
        new Canvas(photo).drawLine(50, 200, 350, 100, pen);

        Bitmap signature = Utils.createSignature(photo);
        // The ink keeps its exact colour, while the paper becomes fully transparent.
        assertEquals(Color.rgb(10, 20, 90), signature.getPixel(200, 150));
        assertEquals(Color.TRANSPARENT, signature.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, signature.getPixel(380, 280));
    }
}
