package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A document of plain pages made through the app's own code, the page editor opened on it as the
 * document screen opens it, and a wait that runs the screens' threads.
 */
final class PageFixture {
    final Application app = ApplicationProvider.getApplicationContext();
    final DocManager docManager;
    final List<Page> pages;
    ActivityController<PageListDataEditorActivity> editorController;

    /** One page of the given size per colour. */
    PageFixture(int width, int height, int... colors) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        docManager = new DocManager(app);
        List<Page> made = new ArrayList<>();
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            made.add(PageDocBuilder.get().buildPage(bitmap, false, PreferencesConstants.PageColorMode.ORIGINAL));
        }
        Document document = new Document();
        assertTrue(docManager.createDocument(document, made));
        pages = docManager.findAndSortPagesByPosition(document.getId());
    }

    Page stored(int index) {
        return docManager.getPage(pages.get(index).getId());
    }

    Bitmap image(int index) {
        return BitmapFactory.decodeFile(stored(index).getMixedImagePath());
    }

    PageListDataEditorActivity openEditor(int index) throws Exception {
        Intent intent = new Intent(app, PageListDataEditorActivity.class);
        intent.putExtra("DOC_ID_KEY", pages.get(index).getDocId());
        intent.putExtra("PAGE_ID_KEY", pages.get(index).getId());
        editorController = Robolectric.buildActivity(PageListDataEditorActivity.class, intent).setup();
        PageListDataEditorActivity editor = editorController.get();
        waitForPage(editor);
        return editor;
    }

    /** Waits until the editor shows its current page image. */
    static void waitForPage(PageListDataEditorActivity editor) throws Exception {
        waitFor(() -> editor.getCurrentFragment() != null && editor.getCurrentFragment().Preview_Bm != null
                && !editor.isLoadingDialogVisible());
    }

    /**
     * Runs the screens' background threads and the main looper (its clock too, for posted delays)
     * until the condition holds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog fragment shown under the tag. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Draws the screen once, as a phone does after a change; view animations advance with it. */
    static void drawFrame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger drag in ten steps, in the view's coordinates. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Counts the pixels of the bitmap within [left, right) x [top, bottom) that match the test. */
    static int count(Bitmap bitmap, int left, int top, int right, int bottom, java.util.function.IntPredicate test) {
        int count = 0;
        for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
            for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
                if (test.test(bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }
}
