package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.SignatureImageEditView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Signing a page from the page editor: the signature screen (drawn, taken by camera, from a photo
 * or a saved one), the placement screen, and removing the page's signature.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSignatureTest {

    private PageFixture fixture;
    private long now = SystemClock.uptimeMillis();

    @Before
    public void setUp() {
        fixture = new PageFixture(120, 160, Color.WHITE);
    }

    private void touch(View view, int action, float x, float y) {
        now += 20;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void drawFrame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void drawnSignatureIsSavedThenPlacedScaledAndRedOnThePage() throws Exception {
        PageListDataEditorActivity editor = fixture.openEditor(0);
        editor.findViewById(R.id.page_list_editor_signature_view_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_bottom_sheet_option1_doc).performClick();
        ShadowActivity.IntentForResult toSign = shadowOf(editor).getNextStartedActivityForResult();

        SignatureIamgeActivity sign = Robolectric.buildActivity(SignatureIamgeActivity.class, toSign.intent).setup().get();
        drag(sign.signaturePad_img, 40, 40, 120, 120);
        sign.findViewById(R.id.signature_button_ok_doc).performClick();
        waitFor(() -> shadowOf(sign).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPlace = shadowOf(sign).getNextStartedActivityForResult();
        String signaturePath = toPlace.intent.getStringExtra(SignaturePlaceDataActivity.EXTRA_SIGNATURE_PATH);
        assertTrue(PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", "").contains(signaturePath));

        SignaturePlaceDataActivity place = Robolectric.buildActivity(SignaturePlaceDataActivity.class, toPlace.intent).setup().get();
        SignatureImageEditView box = place.findViewById(R.id.signature_place_edit_view_doc);
        drawFrame(place);
        Rect shown = new Rect(ReflectionHelpers.<Rect>getField(box, "cropRect"));
        Rect before = box.crop();
        // Scale down by the lower right corner, then move the box by its middle.
        drag(box, shown.right, shown.bottom, shown.right - 40, shown.bottom - 40);
        drawFrame(place);
        Rect moved = ReflectionHelpers.getField(box, "cropRect");
        drag(box, moved.centerX(), moved.centerY(), moved.centerX() + 10, moved.centerY() + 10);
        Rect placed = box.crop();
        assertTrue(placed.width() < before.width());
        assertTrue(placed.left > before.left);
        place.findViewById(R.id.signature_button_red_doc).performClick();
        place.findViewById(R.id.signature_place_button_ok_doc).performClick();
        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());

        shadowOf(sign).receiveResult(toPlace.intent, Activity.RESULT_OK, null);
        assertTrue(sign.isFinishing());
        shadowOf(editor).receiveResult(toSign.intent, shadowOf(sign).getResultCode(), null);
        PageFixture.waitForPage(editor);

        FloatingImage signature = fixture.stored(0).getSignatureImage();
        assertEquals(placed.left, signature.getTopLeft().x);
        assertEquals(placed.bottom, signature.getBottomRight().y);
        Bitmap page = fixture.image(0);
        System.out.println("T placed " + placed + " " + page.getWidth());
        assertTrue(PageFixture.count(page, placed.left, placed.top, placed.right, placed.bottom, PageSignatureTest::red) > 0);
        assertEquals(0, PageFixture.count(page, 0, 0, 120, placed.top - 2, PageSignatureTest::red));
        assertTrue(editor.PageList_EditorPresenter_doc.getCurrentPage().isSigned());
    }

    /** The signature red (#D32F2F) after JPEG compression. */
    static boolean red(int pixel) {
        return Color.red(pixel) > 150 && Color.green(pixel) < 110 && Color.blue(pixel) < 110;
    }
}
