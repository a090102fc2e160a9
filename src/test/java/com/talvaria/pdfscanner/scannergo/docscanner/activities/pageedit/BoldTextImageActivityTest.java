package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.drag;
import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Highlighting a page on the bold-text screen as the page editor opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoldTextImageActivityTest {

    /** Draws the screen, which runs its view animations, until the condition holds. */
    private static void drawUntil(Activity activity, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            PageFixture.drawFrame(activity);
            return condition.call();
        });
    }

    /** Pixels of the page within [left, right) x [top, bottom) tinted blue by the highlight. */
    private static int highlighted(Bitmap page, int left, int top, int right, int bottom) {
        return PageFixture.count(page, left, top, right, bottom, p -> Color.blue(p) > Color.red(p) + 20);
    }

    @Test
    public void widerBlueHighlightIsSavedIntoThePage() throws Exception {
        PageFixture fixture = new PageFixture(120, 160, Color.WHITE);
        PageListDataEditorActivity editor = fixture.openEditor(0);
        editor.findViewById(R.id.page_list_editor_bold_text_view_doc).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        BoldTextImageActivity highlight = Robolectric.buildActivity(BoldTextImageActivity.class, started.intent).setup().get();
        waitFor(() -> highlight.img_HighlightTextBiew.getDrawable() != null && !highlight.isLoadingDialogVisible());

        // The tutorial fades in; Next, then "I got it" fades it out and brings the save button.
        View tutorial = highlight.findViewById(R.id.bold_text_tutorial_layout_doc);
        View save = highlight.findViewById(R.id.bold_text_save_btn_doc);
        drawUntil(highlight, () -> tutorial.getVisibility() == View.VISIBLE);
        highlight.findViewById(R.id.bold_text_tutorial_btn_next_doc).performClick();
        highlight.findViewById(R.id.bold_text_tutorial_btn_next_doc).performClick();
        drawUntil(highlight, () -> save.getVisibility() == View.VISIBLE);

        View slider = highlight.findViewById(R.id.signature_seekbar_line_color_doc);
        drag(slider, slider.getWidth() * 0.2f, slider.getHeight() / 2f, slider.getWidth() * 0.8f, slider.getHeight() / 2f);
        highlight.findViewById(R.id.signature_button_blue_doc).performClick();
        View pad = highlight.img_HighlightTextBiew;
        drag(pad, pad.getWidth() * 0.2f, pad.getHeight() / 2f, pad.getWidth() * 0.8f, pad.getHeight() / 2f);
        save.performClick();
        waitFor(highlight::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(highlight).getResultCode());

        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        PageFixture.waitForPage(editor);
        assertTrue(fixture.stored(0).isHighLighted());
        Bitmap page = fixture.image(0);
        // A band across the middle of the page, about 40 view px thick at the slider's 80 (10 at
        // its start) on a page shown about 2x.
        int rows = highlighted(page, 60, 0, 61, 160);
        assertTrue("rows " + rows, rows >= 14 && rows <= 24);
        assertEquals(0, highlighted(page, 0, 0, 120, 60) + highlighted(page, 0, 100, 120, 160));
    }
}
