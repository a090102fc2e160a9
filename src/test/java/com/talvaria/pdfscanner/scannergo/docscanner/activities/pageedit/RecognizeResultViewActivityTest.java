/*
 * Opens the page editor on a 60x80 page renamed "Invoice" and feeds it two recognised lines. It
 * then builds the result screen from the intent the editor started. The test checks the screen
 * shows the page name and the lines, each followed by a newline. Through the share button's popup,
 * the copy action must put that same text on the clipboard. The open action must write it to
 * tmp.txt in the temp folder and start a text/plain view intent whose URI reads back the same
 * bytes.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The recognised-text screen as the page editor opens it on a recognition result.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizeResultViewActivityTest {

    @Test
    public void showsCopiesAndOpensRecognisedLinesAsTextFile() throws Exception {
        PageFixture fixture = new PageFixture(60, 80, Color.WHITE);
        fixture.pages.get(0).setName("Invoice");
        // Persisted so the editor loads the page under its new name.
        fixture.docManager.updatePage(fixture.pages.get(0));
        PageListDataEditorActivity editor = fixture.openEditor(0);
        // Called directly instead of running recognition; the editor answers by starting the
        // result screen.
        editor.onRecognizeSuccess(new ArrayList<>(Arrays.asList("Total 12.50", "Thank you")));
        Intent started = shadowOf(editor).getNextStartedActivity();
        RecognizeResultViewActivity result = Robolectric.buildActivity(RecognizeResultViewActivity.class, started).setup().get();

        assertEquals("Invoice", ((TextView) result.findViewById(R.id.recognize_result_name_txt_doc)).getText().toString());
        // Every line, the last included, is followed by "\n": two lines give "Total 12.50\nThank
        // you\n".
        assertEquals("Total 12.50\nThank you\n",
                ((TextView) result.findViewById(R.id.activity_recognize_line_edit_doc)).getText().toString());

        result.findViewById(R.id.recognize_result_share_btn_doc).performClick();
        // The share button shows a popup menu; performIdentifierAction fires the item as a tap
        // would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.dialog_recognize_copy_all_to_board_doc, 0);
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Total 12.50\nThank you\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh popup is opened for the second action.
        result.findViewById(R.id.recognize_result_share_btn_doc).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.dialog_recognize_open_in_doc, 0);
        File text = new File(LocalStorageDocManager.get().getTempFolder(), "tmp.txt");
        assertEquals("Total 12.50\nThank you\n", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // Read through the content resolver, so the URI handed to the viewer must resolve to the
        // file's content, not merely exist.
        try (InputStream shared = result.getContentResolver().openInputStream(open.getData())) {
            assertEquals("Total 12.50\nThank you\n", new String(shared.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
