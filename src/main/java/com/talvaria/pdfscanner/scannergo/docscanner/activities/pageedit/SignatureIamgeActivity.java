/*
 * Lets the user choose, draw or import a signature image for one page and then hands the chosen
 * image to a placement activity. Saved signature file paths are kept as one encoded string under
 * the "KEY_SAVED_SIGNATURES" preference and shown in a RecyclerView. A null slot at the head of
 * the list stands for the "add" entry. Hand-drawn, gallery and camera signatures are read or saved
 * on a background thread, which sends a code to a main-thread Handler. The Handler then opens the
 * placement screen (0), reloads the list and selects the newest entry (1, 2), or shows an error
 * toast (9). The placement screen's result comes back under the caller's request code and is
 * passed on as this activity's own result.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule.singnaturepad.views.SignaturePadImage;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.StringImageUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SignatureItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ProcessingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters.SignatureItemDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the buttons and popup options, and as the adapter's item
 * listener and the processing dialog's cancel listener.
 */
public class SignatureIamgeActivity extends LoadingDataActivity implements View.OnClickListener,
        SignatureItemDataAdapter.SignatureItemClickListener, ProcessingDocDialog.ProcessingDialogListener {
    /**
     * Extra key holding the request code the caller used; the default branch of onActivityResult
     * compares incoming codes against the value stored under this key.
     */
    public static final String EXTRA_REQUEST_CODE_FOR_RECEIVE_RESULT = "EXTRA_REQUEST_CODE_FOR_RECEIVE_RESULT";
    /**
     * Request codes for the three child screens this activity starts itself; none of them may
     * equal the caller's code, or its branch would take that result instead of forwarding it.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 1256;
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1257;
    public static final int REQUEST_CODE_START_SIGNATURE_REGION_ADJUSTMENT_ACTIVITY = 1258;

    /**
     * Created in onPostCreate; the background runnables post their outcome codes here so that UI
     * work happens on the main thread.
     */
    public Handler main_Handler;
    /**
     * After init_data_doc, index 0 holds null (the add slot) and the saved signatures follow in
     * stored order, so the most recently saved one is at size - 1.
     */
    public List<SignatureItem> listdata;
    public SignaturePadImage signaturePad_img;

    private ImageView img_buttonCancel, img_buttonOk, img_buttonReset, img_Signature;
    private RecyclerView recyclerView_Sign;

    public SignatureItemDataAdapter dataadapter;
    /**
     * Path handed to the placement activity; set both by save_sign_bm (null if the save failed)
     * and by selectItem.
     */
    private String str_selectedPath;
    private PopupWindow popup_Window_doc;
    private Thread save_bm_Thread, loadBm_FromSource_Thread;
    /**
     * True while the drawing pad is shown; perform_save_sign uses it to choose between saving the
     * pad and reusing the selected saved signature.
     */
    private boolean handWriteMode_bool = true;
    /**
     * Holds -1 when the starting intent has no page id.
     */
    private long pageId;
    private Runnable save_HandDrawBm_Runnable,
            loadBm_FromGallery_Runnable;

    /**
     * Puts the page id and the request code into the intent and starts for result with that same
     * code, so the placement result that later arrives under this code can be forwarded back to
     * the caller.
     */
    public static void startActivityForResult(
            Activity caller,
            long pageId,
            int requestCode
    ) {
        Intent intent = new Intent(caller, SignatureIamgeActivity.class);
        intent.putExtra("EXTRA_PAGE_ID", pageId);
        intent.putExtra("EXTRA_REQUEST_CODE_FOR_RECEIVE_RESULT", requestCode);
        caller.startActivityForResult(intent, requestCode);
    }

    /**
     * Only looks up views; the list is filled in onPostCreate, which needs recyclerView_Sign to be
     * set already.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        img_buttonCancel = findViewById(R.id.signature_button_cancel_doc);
        img_buttonOk = findViewById(R.id.signature_button_ok_doc);
        img_buttonReset = findViewById(R.id.signature_button_reset_doc);
        img_Signature = findViewById(R.id.signature_draw_view_doc);
        signaturePad_img = findViewById(R.id.signature_draw_pad_doc);
        recyclerView_Sign = findViewById(R.id.signature_list_signature_doc);

    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        img_buttonCancel.setOnClickListener(this);
        img_buttonOk.setOnClickListener(this);
        img_buttonReset.setOnClickListener(this);
    }

    /**
     * init_data_doc depends on the views from initViews. The Handler has to exist before any save
     * or load thread is started, because those threads post to it.
     */
    @Override
    public void onPostCreate() {
        init_data_doc();
        pageId = getIntent().getLongExtra("EXTRA_PAGE_ID", -1);

        signaturePad_img.setPenColor(ContextCompat.getColor(this, R.color.colorSignatureBlack));

        main_Handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every code first hides the loading dialog; 1 (gallery) and 2 (camera) both
                // reload the list so the newly saved file appears and becomes selected.
                switch (msg.what) {
                    case 0: {
                        hideLoadingDialog();
                        start_sign_place_act();
                        break;
                    }
                    case 1: {
                        hideLoadingDialog();
                        reload_on_new_imported();
                        break;
                    }
                    case 2:{
                        hideLoadingDialog();
                        reload_on_new_imported();
                        break;
                    }
                    case 9: {
                        hideLoadingDialog();
                        Toast.makeText(SignatureIamgeActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Reads the caller's request code (-1 if it is absent) and passes it on, so the placement
     * activity's result arrives back here under that code.
     */
    public void start_sign_place_act() {
        int requestCode = -1;

        Intent intent = getIntent();
        if(intent != null) {
            requestCode = intent.getIntExtra("EXTRA_REQUEST_CODE_FOR_RECEIVE_RESULT", -1);
        }

        SignaturePlaceDataActivity.startActivityForResult(this, pageId, str_selectedPath, requestCode);

    }

    /**
     * Rebuilds the list and a new adapter on every call. The null head slot is inserted after the
     * adapter is created, into the same list object the adapter received. For example, two saved
     * paths give [null, item1, item2].
     */
    private void init_data_doc() {
        listdata = new ArrayList<>();
        List<String> savedPaths = StringImageUtils.
                parse_doc_Path(PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", ""));
        for (String savedPath : savedPaths) {
            listdata.add(new SignatureItem(savedPath));
        }
        dataadapter = new SignatureItemDataAdapter(listdata, this);
        recyclerView_Sign.setAdapter(dataadapter);

        // Slot for the "add signature" entry at the head of the list
        listdata.add(0, null);
    }


    private void dumpSign() {
        if (PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", "").isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();

            int number = 0;
            while (number < 3) {
                String dcimPath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getAbsolutePath();
                number++;
                stringBuilder.append(dcimPath + "/" + number + ".png");
                stringBuilder.append(";");
            }

            PreferencesDocHelper.get().
                    putString("KEY_SAVED_SIGNATURES", stringBuilder.toString());
                    }
    }

    /**
     * Shows the three "add signature" options in a popup, each routed to onClick here. Its bottom
     * edge sits on the top of the signature list: with a decor height of 1920 and a list top of
     * 1600, the y offset from the bottom is 320.
     */
    private void showMenuPopUpWindow(View view) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View popupView = layoutInflater.inflate(R.layout.layout_new_sign, null);
        popupView.findViewById(R.id.signature_add_camera_doc).setOnClickListener(this);
        popupView.findViewById(R.id.signature_add_hand_doc).setOnClickListener(this);
        popupView.findViewById(R.id.signature_add_photo_doc).setOnClickListener(this);

        Rect rect = new Rect();
        recyclerView_Sign.getGlobalVisibleRect(rect);

        popup_Window_doc = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup_Window_doc.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, getWindow().getDecorView().getHeight() - rect.top);
        } else {
            popup_Window_doc.showAsDropDown(view, view.getWidth() - popup_Window_doc.getWidth(), 0);
        }
    }

    /**
     * Also safe to call before any popup has been created, because of the null check.
     */
    private void dismissMenuPopUp() {
        if (popup_Window_doc != null) {
            popup_Window_doc.dismiss();
        }
    }

    /**
     * Called from background threads. Writes the bitmap as a PNG into the signature folder and
     * appends the new path to the stored list, persisting it only when the save returned a path.
     * The selected path is set either way, so it becomes null if the save failed.
     */
    public void save_sign_bm(Bitmap bm) {
        String savedPath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.SIGNATURE,
                bm,
                new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG)
        );

        List<String> savedPathList = StringImageUtils.parse_doc_Path(PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", ""));
        savedPathList.add(savedPath);

        this.str_selectedPath = savedPath;

        if (savedPath != null) {
            PreferencesDocHelper.get().putString("KEY_SAVED_SIGNATURES", StringImageUtils.encode_doc_Paths(savedPathList));
        }
    }

    /**
     * Turns the drawn strokes into a transparent-background bitmap and saves it through the shared
     * path-recording logic.
     */
    public void save_sign_from_pad() {
        Bitmap resultBitmap = signaturePad_img.getTransparentSignatureBitmap(true);
        save_sign_bm(resultBitmap);
    }


    /**
     * In hand-write mode the pad is saved on a thread, and Handler code 0 then opens placement.
     * Otherwise a saved signature is already selected, and placement opens at once with
     * str_selectedPath.
     */
    private void perform_save_sign() {
        if (handWriteMode_bool) {
            show_Loading_Dg();
            perform_save_handwrite_sign();
        } else {
            show_Loading_Dg();
            start_sign_place_act();
        }
    }

    /**
     * Loads the region-adjusted image downscaled and saves it as a new signature. Code 1 triggers
     * a reload that selects it; a null bitmap sends the error code 9.
     */
    private void perform_save_sign_gallery(final String sourcePath_file) {
        show_Loading_Dg();

        loadBm_FromGallery_Runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bm = LocalStorageDocManager.get().readImageDownscaled(sourcePath_file);
                if (bm != null) {
                    save_sign_bm(bm);
                    main_Handler.sendEmptyMessage(1);
                } else {
                    main_Handler.sendEmptyMessage(9);
                }
            }
        };
        // Interrupts any earlier load thread before its reference is replaced, so that
        // clear_thread_doc only tracks the latest one.
        if (loadBm_FromSource_Thread != null) {
            loadBm_FromSource_Thread.interrupt();
        }
        loadBm_FromSource_Thread = new Thread(loadBm_FromGallery_Runnable);
        loadBm_FromSource_Thread.start();
    }
    /**
     * Same flow as the gallery path but reads the captured image at full size and reports with
     * code 2. It reuses the same runnable and thread fields, so starting one import interrupts the
     * other.
     */
    public void perform_save_signFromCamera(final String sourcePath_file) {
        show_Loading_Dg();

        loadBm_FromGallery_Runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bm = LocalStorageDocManager.get().readImage(sourcePath_file);
                if (bm != null) {
                    save_sign_bm(bm);
                    main_Handler.sendEmptyMessage(2);
                } else {
                    main_Handler.sendEmptyMessage(9);
                }
            }
        };
        if (loadBm_FromSource_Thread != null) {
            loadBm_FromSource_Thread.interrupt();
        }
        loadBm_FromSource_Thread = new Thread(loadBm_FromGallery_Runnable);
        loadBm_FromSource_Thread.start();
    }


    /**
     * The interrupt check runs after the save, so a cancel or onDestroy stops the placement screen
     * from opening. The file may still have been written by then.
     */
    private void perform_save_handwrite_sign() {
        if (save_bm_Thread != null) {
            save_bm_Thread.interrupt();
        }
        save_HandDrawBm_Runnable = new Runnable() {
            @Override
            public void run() {
                save_sign_from_pad();
                if (!Thread.currentThread().isInterrupted()) {
                    main_Handler.sendEmptyMessage(0);
                }
            }
        };

        save_bm_Thread = new Thread(save_HandDrawBm_Runnable);
        save_bm_Thread.start();
    }


    /**
     * Opens the system chooser for any image type; the choice returns under
     * REQUEST_CODE_CHOOSE_IMAGE.
     */
    private void request_sign_from_img() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_CHOOSE_IMAGE);
    }

    /**
     * Sends the file path on to region adjustment, whose result returns the cropped image path
     * under "SIGNATURE_PATH_KEY".
     */
    private void load_chosen_img(String imagePath) {
        setWaitingForShowingWindow(true);
        SignatureRegionAdjutActivity.startActivityForResult(this,
                imagePath, REQUEST_CODE_START_SIGNATURE_REGION_ADJUSTMENT_ACTIVITY);
    }

    /**
     * Rewrites the stored path list from listdata, skipping the null head slot so it is never
     * persisted.
     */
    public void update_sign() {
        ArrayList<String> paths = new ArrayList<>();
        for (SignatureItem item : listdata) {
            if (item != null) {
                paths.add(item.getPath());
            }
        }
        PreferencesDocHelper.get().
                putString("KEY_SAVED_SIGNATURES", StringImageUtils.encode_doc_Paths(paths));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.signature_button_ok_doc: {
                // The activity finishes with no result only when the pad has no strokes and no
                // saved signature is shown.
                boolean isEmpty = signaturePad_img.isEmpty() && img_Signature.getDrawable() == null;
                if (isEmpty) {
                    finish();
                } else {
                    perform_save_sign();
                }
                break;
            }

            case R.id.signature_button_cancel_doc: {
                onBackPressed();
                break;
            }
            case R.id.signature_button_reset_doc: {
                signaturePad_img.clear();
                break;
            }

            // Each popup option dismisses the popup before starting its action.
            case R.id.signature_add_camera_doc: {
                dismissMenuPopUp();
                SignatureCaptureDataActivity.start(this, REQUEST_CODE_CAPTURE_IMAGE);
                break;
            }
            case R.id.signature_add_hand_doc: {
                dismissMenuPopUp();
                change_to_hand_write_mode();
                break;
            }

            case R.id.signature_add_photo_doc: {
                dismissMenuPopUp();
                request_sign_from_img();
                break;
            }
        }
    }


    /**
     * Skips the null add slot, then refreshes the whole list so the selection marks disappear.
     */
    private void deselectAll() {
        for (SignatureItem item : listdata) {
            if (item != null) {
                item.setSelected(false);
            }
        }

        dataadapter.notifyDataSetChanged();
    }

    /**
     * Clears the preview, shows the pad with its reset button, removes every selection and sets
     * the pen colour again.
     */
    public void change_to_hand_write_mode() {
        handWriteMode_bool = true;
        img_Signature.setImageBitmap(null);
        img_buttonReset.setVisibility(View.VISIBLE);
        img_Signature.setVisibility(View.INVISIBLE);
        signaturePad_img.setVisibility(View.VISIBLE);
        deselectAll();
        signaturePad_img.setPenColor(ContextCompat.getColor(this, R.color.colorSignatureBlack));
    }

    @Override
    public void onAddSignatureClicked(View view) {
        showMenuPopUpWindow(view);
    }

    /**
     * Clears the pad before calling the listener, so the caller can show a saved signature in its
     * place without leftover strokes.
     */
    private void show_discard_alert_dg(final OnDiscardListener onDiscardListener) {
        ConfirmDocDialog confirmDialog = ConfirmDocDialog.newInstance(
                getResources().getString(R.string.sign_discard),
                getResources().getString(R.string.sign_discard_message));
        confirmDialog.setDialogStateListener(this);
        confirmDialog.setActionListener(new ConfirmDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                signaturePad_img.clear();
                if (onDiscardListener != null) {
                    onDiscardListener.onDiscardConfirmed();
                }
            }

            @Override
            public void onCancelButtonClicked() {

            }
        });
        confirmDialog.show(getSupportFragmentManager(), ConfirmDocDialog.class.getSimpleName());
    }

    /**
     * If the pad holds strokes, the user must confirm discarding them before a saved signature
     * replaces the pad.
     */
    @Override
    public void onSignatureClicked(final SignatureItem signatureItem, final int position) {
        boolean isSignatureEmpty = signaturePad_img.isEmpty();

        if (!isSignatureEmpty) {
            show_discard_alert_dg(new OnDiscardListener() {
                @Override
                public void onDiscardConfirmed() {
                    selectItem(signatureItem, position);
                }
            });
        } else {
            selectItem(signatureItem, position);
        }
    }

    /**
     * A selected item first switches the view back to the pad, so the preview no longer shows the
     * file. The file is then deleted, the item removed and the stored list rewritten from the
     * remaining items.
     */
    @Override
    public void onSignatureDeleteClicked(final SignatureItem signatureItem, int position) {
        ConfirmDocDialog confirmDialog = ConfirmDocDialog.newInstance(
                getResources().getString(R.string.dg_delete_title),
                getResources().getString(R.string.dg_delete_signature_message),
                false
        );
        confirmDialog.setActionListener(new ConfirmDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                if (signatureItem.isSelected()) {
                    change_to_hand_write_mode();
                }

                LocalStorageDocManager.get().deleteFile(signatureItem.getPath());
                listdata.remove(signatureItem);
                update_sign();
                dataadapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelButtonClicked() {

            }
        });
        confirmDialog.show(getSupportFragmentManager(), ConfirmDocDialog.class.getSimpleName());
    }

    /**
     * The newest saved path is always last after a rebuild. For example, three stored paths give a
     * list of size 4, and index 3 is selected. If the pad has strokes, the discard dialog appears
     * first.
     */
    public void reload_on_new_imported() {
            init_data_doc();
            onSignatureClicked(listdata.get(listdata.size() - 1), listdata.size() - 1);
    }

    /**
     * Turns hand-write mode off so that OK uses this item's path, marks the item selected, shows
     * its preview and records its path.
     */
    public void selectItem(SignatureItem signatureItem, int position) {
        handWriteMode_bool = false;
        listdata.get(position).setSelected(true);
        show_slected_sign(signatureItem.getPath());
        str_selectedPath = signatureItem.getPath();
        dataadapter.notifyDataSetChanged();
    }

    /**
     * Hides the pad and its reset button, then decodes the file on the calling thread to show it
     * in the preview.
     */
    private void show_slected_sign(String selectPath) {
        img_buttonReset.setVisibility(View.INVISIBLE);
        signaturePad_img.setVisibility(View.INVISIBLE);
        img_Signature.setVisibility(View.VISIBLE);
        img_Signature.setImageBitmap(LocalStorageDocManager.get().readImage(selectPath));
    }

    private interface OnDiscardListener {
        void onDiscardConfirmed();
    }

    /**
     * Posting to a view defers the dialog change to the main thread's queue, whichever thread
     * calls this.
     */
    @Override
    public void show_Loading_Dg() {
        img_buttonCancel.post(new Runnable() {
            @Override
            public void run() {
                superShowLoadingDialog();
            }
        });
    }

    @Override
    public void hideLoadingDialog() {
        img_buttonCancel.post(new Runnable() {
            @Override
            public void run() {
                superHideLoadingDialog();
            }
        });
    }

    /**
     * These wrappers let the posted Runnables reach the base class versions, which the overrides
     * here would otherwise shadow.
     */
    public void superShowLoadingDialog() {
        super.show_Loading_Dg();
    }

    public void superHideLoadingDialog() {
        super.hideLoadingDialog();
    }

    /**
     * Cancelling the processing dialog interrupts any running save or load thread.
     */
    @Override
    public void onProcessingDialogCancelRequested() {
        clear_thread_doc();
    }


    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            final Intent data
    ) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE: {
                // A content Uri is turned into a file path before region adjustment; if no image
                // was chosen, only a toast is shown.
                if (data != null && data.getData() != null) {
                    Uri uriImagePath = data.getData();
                    load_chosen_img(FileAndroidDocUtils.getRealImagePath(this, uriImagePath));
                } else {
                    Toast.makeText(this, R.string.sign_no_image_chosen, Toast.LENGTH_SHORT).show();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }

            case REQUEST_CODE_START_SIGNATURE_REGION_ADJUSTMENT_ACTIVITY: {
                if (resultCode == RESULT_OK && data != null) {
                    perform_save_sign_gallery(
                            data.getStringExtra("SIGNATURE_PATH_KEY"));
                    break;
                }
                break;
            }

            case REQUEST_CODE_CAPTURE_IMAGE: {
                if (resultCode == RESULT_OK && data != null) {
                   // Posted, so the import starts after this callback returns.
                   img_buttonCancel.post(new Runnable() {
                        @Override
                        public void run() {
                            perform_save_signFromCamera(data.getStringExtra("EXTRA_CAPTURED_IMAGE_PATH"));
                        }
                    });
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }

            // Any other code that matches the caller's stored request code is the placement
            // activity's result. It is passed through unchanged and the activity finishes.
            default:
                Intent intent = getIntent();
                if(intent != null && intent.hasExtra(EXTRA_REQUEST_CODE_FOR_RECEIVE_RESULT)) {
                    int requestCodeFromExtra = intent.getIntExtra(EXTRA_REQUEST_CODE_FOR_RECEIVE_RESULT, -1);
                    if(requestCodeFromExtra == requestCode) {
                        setResult(resultCode, data);
                        finish();
                        break;
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Interrupts the threads and drops the references; a thread only sees the flag where it checks
     * it, as the hand-drawn save does.
     */
    private void clear_thread_doc() {
        if (save_bm_Thread != null) {
            save_bm_Thread.interrupt();
            save_bm_Thread = null;
        }
        if (loadBm_FromSource_Thread != null) {
            loadBm_FromSource_Thread.interrupt();
            loadBm_FromSource_Thread = null;
        }
    }

    /**
     * Interrupting the threads here keeps the hand-drawn save from posting the code that opens
     * placement after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        clear_thread_doc();
    }

    /**
     * Layout must contain every view id looked up in initViews.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

}
