/*
 * Static helpers shared across the scanner screens: dp-to-pixel conversion, soft keyboard control,
 * pinning a document shortcut, copying files into the public Pictures folder, timestamped document
 * names, id lookups that yield -1 for null, opening and sharing files through intents, readable
 * byte sizes, clipboard writes, and bitmap crop, overlay and recycle. The class has no fields, so
 * no state is shared between calls.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {

    /**
     * Scales by densityDpi / 160, the baseline density, so 16 dp on a 480 dpi screen gives 16 * 3
     * = 48 px.
     */
    public static float convert_DpTo_Pixel_size(float originDp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics matric = resources.getDisplayMetrics();
        return originDp * (matric.densityDpi / 160f);
    }

    public static void hide_Keyboard_From_doc(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Shows a toast and stops when the launcher can't pin shortcuts, and returns silently when the
     * document has no preview image. Otherwise the preview becomes the icon, and
     * requestPinShortcut gets no callback, so the caller never learns whether the user accepted.
     */
    public static void add_Shortcut_Doc_To_homeScreen(Context context, Document doc, Intent intent) throws Exception {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Toast.makeText(context, "Shortcut is not supported by your launcher", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(doc.getPreviewPath())) {
            return;
        }
        Bitmap bitmap = LocalStorageDocManager.get().readImage(doc.getPreviewPath());
        // The preview is scaled to 96 x 96 before it is used as the shortcut icon.
        bitmap = ImageEditorView.resize(bitmap, 96, 96);

        // The shortcut id is the document id as a string, so pinning the same document again
        // reuses that id.
        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat
                .Builder(context, String.valueOf(doc.getId()))
                .setIntent(intent)
                .setShortLabel(doc.getName())
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .build();

        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
    }


    /**
     * Copies the files straight into the public Pictures directory when it exists. Otherwise
     * FileAndroidDocUtils.mkdirs is called with the app storage path first, and the copy target is
     * still the public directory. Progress goes through onProgressUpdate.
     */
    public static void save_file_from_Gallery(List<File> fileList, Context context, FileAndroidDocUtils.OnProgressUpdate onProgressUpdate) throws Exception {


            String appPath = FileAndroidDocUtils.getStoragePath(context, false);
            File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (FileAndroidDocUtils.exist(publicRoot.getAbsolutePath())) {
                FileAndroidDocUtils.copyFile(fileList, publicRoot, onProgressUpdate);
            } else {
                if (FileAndroidDocUtils.mkdirs(appPath, Environment.DIRECTORY_PICTURES)) {
                    FileAndroidDocUtils.copyFile(fileList, publicRoot, onProgressUpdate);
                } else {
                    // Callers must handle this exception when mkdirs reports failure.
                    throw new Exception("can not create file");
                }
            }

    }

    @SuppressLint("DefaultLocale")
    public static String create_new_document_name(String type) {


        // Fields are not zero-padded and Calendar.HOUR is the 12-hour field, so type "Scan" at
        // 14:05:09 gives "Scan ... 2.5.9" for the time part.
        Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH is zero-based
        return String.format("%s %s-%s-%s %s.%s.%s", type,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    /**
     * Returns -1 for a null item, otherwise the item's own id, which DocItem also leaves at -1
     * until setId is called.
     */
    public static long get_document_id(DocItem document) {
        long id = -1;

        if (document == null) {
            return id;
        }

        id = document.getId();
        return id;
    }


    /**
     * Uses the same -1 sentinel as get_document_id when no folder is given.
     */
    public static long get_folder_doc_id(Folder folder) {
       if (folder==null){

           return -1;
       }


        return folder.getId();
    }


    public static void show_keyboard_doc(Context context, final EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Returns silently when the file is null, missing, or has no content Uri. Every file is
     * offered to viewers as text/plain, whatever its extension.
     */
    public static void open_unknow_doc_file(File picked_doc, Activity activity) throws Exception {
        if (picked_doc == null) {
            return;
        }
        if (!picked_doc.exists()) {
            return;
        }

        Uri uri = FileAndroidDocUtils.getUriFromContentResolver(activity, picked_doc);

        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The read grant lets the receiving app open the content Uri, and NO_HISTORY keeps the
        // viewer out of the back stack.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setDataAndType(uri, "text/plain");

        // A failure to start a viewer, such as no app handling the intent, is printed and
        // swallowed, so callers never see it.
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Builds one ACTION_SEND_MULTIPLE intent. Directories and files without a Uri are skipped, and
     * the chooser opens only if at least one Uri was collected.
     */
    public static void share_list_id_doc(Activity activity, List<File> selected_doc_path) throws Exception {
        Uri uri = null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        List<Uri> uris = new ArrayList<>();


        for (File file : selected_doc_path) {
            // this is for any application
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", file);
            // fall back to a content resolver uri
            if (uri == null) {
                uri = FileAndroidDocUtils.getUriFromContentResolver(activity, file);
            }

            File selected_file = file;

            // This lookup only sets the type when URLConnection can't guess one from the file
            // name.
            String mimeType = DocMimeTypes.getMimeType(selected_file.getAbsolutePath(), selected_file.isDirectory());

            if (uri != null && !selected_file.isDirectory()) {

                if (URLConnection.guessContentTypeFromName(selected_file.getName()) == null) {
                    // The type is set again for each file, so the last file added decides the
                    // intent's type.
                    shareIntent.setType(mimeType);
                } else {
                    shareIntent.setType(URLConnection.guessContentTypeFromName(selected_file.getName()));
                }
                uris.add(uri);
            }
        }
        if (uris.size() > 0) {

            // The cast holds because uris was created as an ArrayList.
            shareIntent.putExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);
            activity.startActivity(Intent.createChooser(shareIntent, "Share File"));
        }
    }

    /**
     * Works on the absolute value, and each unit count is truncated by long division. Because the
     * tests use > 1, exactly one unit stays in the smaller unit: 1536 bytes gives kb = 1, so the
     * result is "1536.00 B", while 3,000,000 bytes gives mb = 2 and "2.00 MB".
     */
    public static String convert_sizeTobyte_doc(long size) {
        String hrSize;

        long absSize = Math.abs(size);
        double value = absSize;

        long kb = (long) (value / 1024);
        long mb = (long) (value / (1024 * 1024));
        long gb = (long) (value / (1024 * 1024 * 1024));

        DecimalFormat dec = new DecimalFormat("0.00");

        if (gb > 1) {
            hrSize = dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            hrSize = dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            hrSize = dec.format(kb).concat(" KB");
        } else {
            hrSize = dec.format(absSize).concat(" B");
        }

        return hrSize;
    }

    /**
     * Below Honeycomb the older text ClipboardManager is used and the label is ignored. Newer
     * versions store a plain-text ClipData carrying the label.
     */
    public static void copy_doc_text(Context context, String label, String text) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Does nothing for null or already recycled bitmaps, so it can be called more than once.
     */
    public static void recycle_Bm_doc(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // Copies the area of src centred on center into dest; parts outside src stay black.
    public static void crop_doc_Bm(Bitmap src, Bitmap dest, Point center) {
        // Clearing dest first is what leaves the parts outside src black.
        dest.eraseColor(Color.BLACK);
        // Halving truncates, so an odd dest width of 5 centred at x = 10 gives ltX 8 and rbX 12, a
        // crop 4 pixels wide.
        int ltX = center.x - dest.getWidth() / 2;
        int rbX = center.x + dest.getWidth() / 2;
        int ltY = center.y - dest.getHeight() / 2;
        int rbY = center.y + dest.getHeight() / 2;
        int left = 0;
        int top = 0;

        // Where the window starts before src, the overhang becomes the draw offset. For example,
        // ltX = -20 gives left = 20, and ltX is then clamped to 0.
        if (ltX < 0) {
            left = 0 - ltX;
        }
        if (ltY < 0) {
            top = 0 - ltY;
        }
        if (ltX < 0) {
            ltX = 0;
        }
        // The right and bottom edges are clamped to the size of src.
        if (rbX >= src.getWidth()) {
            rbX = src.getWidth();
        }
        if (ltY < 0) {
            ltY = 0;
        }
        if (rbY >= src.getHeight()) {
            rbY = src.getHeight();
        }
        // Bitmap.createBitmap throws if the clamped width or height is not positive, as happens
        // when the window lies entirely outside src.
        Bitmap temp = Bitmap.createBitmap(src, ltX, ltY, rbX - ltX, rbY - ltY);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(dest, new Matrix(), null);
        // The crop is drawn at the offset, so it lines up with where the window fell inside dest.
        canvas.drawBitmap(temp, left, top, null);
    }

    /**
     * Returns a new bitmap the size and config of bmp1, with bmp1 at the origin and bmp2 at pos;
     * parts of bmp2 outside that area are clipped. Neither input is changed.
     */
    public static Bitmap overlay_bm(Bitmap bmp1, Bitmap bmp2, Point pos) {
        Bitmap temp = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
                bmp1.getConfig());
        Canvas canvas = new Canvas(temp);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, pos.x, pos.y, null);

        return temp;
    }

    /**
     * Draws bmp2 into bmp1 in place. A Canvas needs a mutable bitmap, so an immutable bmp1 makes
     * it throw.
     */
    public static void overlay_NotCopy_doc(Bitmap bmp1, Bitmap bmp2, Point pos) {
        Canvas canvas = new Canvas(bmp1);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, pos.x, pos.y, null);
    }

}
