/*
 * Builds the region-adjust screen from a PictureTaken for a 300x400 JPEG written into the public
 * Pictures folder, under a new-document insert state. Tests move corners with synthetic touches,
 * switch between the whole picture and the detected corners, and rotate. They then press next and
 * check the PictureTaken passed on: the cropped image size and the page region. A concave frame
 * must instead raise an error toast and start nothing. Corners run top left, top right, bottom
 * right, bottom left, as the asserted arrays show.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ScanFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The crop corners of one page, opened as the main screen opens a gallery picture: the detected
 * page (corners {@link com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ScanFixtures#PAGE_CORNERS})
 * on a 300x400 picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePageRegionAdjustActivityTest {
    private SinglePageRegionAdjustActivity region;
    private CropImageView crop;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        File picture = writePageJpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "page.jpg");
        // Set before the activity is built so it starts under a new-document insert.
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        // The same key next() reads back from the intent sent to the following screen.
        Intent intent = new Intent().putExtra("PICTURE_TAKEN_KEY", PageDocBuilder.get().buildPictureTaken(picture.getAbsolutePath(), false, true));
        region = Robolectric.buildActivity(SinglePageRegionAdjustActivity.class, delivered(intent)).setup().get();
        // Lets pending work finish so the crop view has its corners before tests touch it.
        idle(region);
        crop = region.findViewById(R.id.doc_region_adjustment_crop_view_doc);
    }

    /** Next crops the picture; returns what goes on to the colour mode screen. */
    private PictureTaken next() {
        region.findViewById(R.id.doc_region_adjustment_next_view_doc).performClick();
        idle(region);
        // The PictureTaken comes from the extra of the next activity the screen started.
        return shadowOf(region).getNextStartedActivity().getParcelableExtra("PICTURE_TAKEN_KEY");
    }

    /** Drags a corner by (dx, dy) picture pixels, in two moves of whole screen pixels. */
    private void drag(int corner, int dx, int dy) {
        // Read by field name: the screen-space touch rectangle of the chosen corner.
        Rect anchor = ((Rect[]) ReflectionHelpers.getField(crop, "anchorRects"))[corner];
        // Screen pixels per picture pixel: the shown image width over the picture's 300 px width.
        float scale = ((Rect) ReflectionHelpers.getField(crop, "imageRect")).width() / 300f;
        // Half the move per step, rounded to whole screen pixels, so the total may be off by up to
        // a pixel per step; the region checks allow 3. With scale 2, dx 30 gives steps of 30 px,
        // 60 in total, which is 30 picture px.
        int stepX = Math.round(dx / 2f * scale);
        int stepY = Math.round(dy / 2f * scale);
        float x = anchor.centerX();
        float y = anchor.centerY();
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + stepX, y + stepY, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 2 * stepX, y + 2 * stepY, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 2 * stepX, y + 2 * stepY, 0));
    }

    @Test
    public void aDraggedCornerMovesAloneAndThePageIsCroppedToIt() {
        // Bottom right (index 2) moves by (30, 50) picture px, from (260,340) to the asserted
        // (290,390).
        drag(2, 30, 50);
        assertCorners(new int[][]{PAGE_CORNERS[0], PAGE_CORNERS[1], {290, 390}, PAGE_CORNERS[3]}, crop);
        PictureTaken cropped = next();
        // The longer of each pair of opposite sides: bottom (40,340)-(290,390), left (40,60)-(40,340).
        assertSize(255, 331, image(cropped.getCroppedImagePath()));
        assertEquals(290, cropped.getPageRegion().getBottomRight().getX(), 3);
        assertEquals(390, cropped.getPageRegion().getBottomRight().getY(), 3);
    }

    @Test
    public void allAutoAndRotateReframeTheCorners() {
        TextView allOrAuto = region.findViewById(R.id.doc_region_adjustment_all_view_title_doc);
        region.findViewById(R.id.doc_region_adjustment_all_view_doc).performClick();
        // The first click frames the whole 300x400 picture and relabels the button auto; the
        // second click restores the detected corners and the label all.
        assertCorners(new int[][]{{0, 0}, {300, 0}, {300, 400}, {0, 400}}, crop);
        assertEquals(region.getString(R.string.document_region_adjustment_auto), allOrAuto.getText().toString());
        region.findViewById(R.id.doc_region_adjustment_all_view_doc).performClick();
        assertCorners(PAGE_CORNERS, crop);
        assertEquals(region.getString(R.string.document_region_adjustment_all), allOrAuto.getText().toString());

        // A quarter turn clockwise: the picture is 400x300 and the page lies across it.
        region.findViewById(R.id.doc_region_adjustment_rotate_view_doc).performClick();
        // A clockwise turn maps (x, y) to (400 − y, x): top left (40,60) becomes (340,40) and
        // bottom left (40,340) becomes (60,40).
        assertCorners(new int[][]{{60, 40}, {340, 40}, {340, 260}, {60, 260}}, crop);
        PictureTaken cropped = next();
        // 340 − 60 = 280 wide, 260 − 40 = 220 high.
        assertSize(280, 220, image(cropped.getCroppedImagePath()));
        // The region's top left is expected at (40,60), the detected corner before the turn, not
        // the rotated frame's (60,40).
        assertEquals(40, cropped.getPageRegion().getTopLeft().getX(), 3);
        assertEquals(60, cropped.getPageRegion().getTopLeft().getY(), 3);
    }

    @Test
    public void aFrameMadeConcaveIsNotCropped() {
        // The top left corner pulled inside the page: (180, 260).
        drag(0, 140, 200);
        // Next is clicked directly, not through next(), because no activity may start.
        region.findViewById(R.id.doc_region_adjustment_next_view_doc).performClick();
        idle(region);
        assertEquals(region.getString(R.string.error_messgae_cannot_crop_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(region).getNextStartedActivity());
    }
}
