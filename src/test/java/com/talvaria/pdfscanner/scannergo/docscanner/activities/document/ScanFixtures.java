/*
 * Static helpers shared by the scanning tests. setUpApp grants the permissions. pagePicture,
 * pageJpeg and writePageJpeg make the synthetic page, in memory and on disk. idle drains a
 * screen's background handler, found by its field name through reflection, together with the main
 * looper. newDocuments, newDocument and pagesOf read the document and page tables from
 * TableRegister. The assert helpers allow small pixel tolerances because the pictures pass through
 * JPEG and cropping. delivered and dialog copy how a phone hands intents between screens and find
 * dialogs by fragment tag.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.PageViewTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropViewPoint;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * Pictures, waiting and reading back for the scanning tests. The page picture is a light 220x280
 * page at (40,60) on a dark 300x400 table.
 */
public final class ScanFixtures {
    /**
     * The corners run clockwise from top left and match the rectangle drawn in pagePicture:
     * (40,60) to (260,340).
     */
    public static final int[][] PAGE_CORNERS = {{40, 60}, {260, 60}, {260, 340}, {40, 340}};

    private ScanFixtures() {
    }

    /** Grants the permissions a user gives. */
    public static void setUpApp() {
        Application app = ApplicationProvider.getApplicationContext();
        // The grants go to the shadowed application, so they must be made before a screen checks
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the background handler held in the given field and the main looper, with its delayed steps, until both are done. */
    public static void idle(Object owner, String handlerField) {
        // Four rounds are run because background work can post to the main thread, which can post
        // back. The handler is read again each round in case the field is set only after the first
        // round, and a null field is skipped.
        for (int i = 0; i < 4; i++) {
            Handler background = ReflectionHelpers.getField(owner, handlerField);
            if (background != null) {
                shadowOf(background.getLooper()).idle();
            }
            // Each round advances the main clock 2 seconds, so delayed posts within that window
            // also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    public static void idle(Object owner) {
        // The default field name is "Back_Handler". Field lookup is case-sensitive, so screens
        // whose field is "back_Handler" pass that name explicitly.
        idle(owner, "Back_Handler");
    }

    public static Bitmap pagePicture() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // A dark 30,30,30 background with a 220x280 light page drawn on it gives crop detection a
        // clear edge.
        bitmap.eraseColor(Color.rgb(30, 30, 30));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 120));
        new Canvas(bitmap).drawRect(40, 60, 260, 340, paint);
        return bitmap;
    }

    public static byte[] pageJpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 shifts colours slightly, which is why the checks use tolerances.
        pagePicture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Writes the page picture as a JPEG file, as a phone's camera app leaves it. */
    public static File writePageJpeg(File folder, String name) throws IOException {
        // The result of mkdirs is not checked, so a folder that already exists is fine.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pageJpeg());
        }
        return file;
    }

    /** The documents the test made. */
    public static List<Document> newDocuments() {
        // "tbl_document" is read whole, so this returns every document in the test's database.
        return ((DocTable) TableRegister.get().getTable("tbl_document")).findAll();
    }

    public static Document newDocument() {
        List<Document> documents = newDocuments();
        // Exactly one document must exist.
        assertEquals(1, documents.size());
        return documents.get(0);
    }

    public static List<Page> pagesOf(long documentId) {
        return ((PageViewTable) TableRegister.get().getTable("tbl_page")).findAllPages(documentId);
    }

    public static Bitmap image(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void assertSize(int width, int height, Bitmap bitmap) {
        // Each side may differ by at most 2 pixels, so 221x279 passes for 220x280. The failure
        // message shows the actual size.
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(),
                Math.abs(bitmap.getWidth() - width) <= 2 && Math.abs(bitmap.getHeight() - height) <= 2);
    }

    public static void assertCorners(int[][] expected, CropImageView crop) {
        CropViewPoint[] corners = crop.getCropPoints();
        for (int i = 0; i < 4; i++) {
            // Each coordinate may differ by up to 3, and the message names the corner index.
            assertEquals("corner " + i, expected[i][0], corners[i].x, 3);
            assertEquals("corner " + i, expected[i][1], corners[i].y, 3);
        }
    }

    public static void assertGray(int pixel) {
        // The red, green and blue channels must be exactly equal.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    /** The intent as the receiving screen gets it on a phone: written to a Parcel and read back. */
    public static Intent delivered(Intent intent) {
        // The intent is written, the parcel rewound to position 0 and a new intent read back, so
        // any extra that cannot be parcelled fails here as it would between screens. The parcel is
        // recycled in finally even when reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        // This returns null when no fragment has that tag, and the cast throws if the fragment is
        // not a DialogFragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
