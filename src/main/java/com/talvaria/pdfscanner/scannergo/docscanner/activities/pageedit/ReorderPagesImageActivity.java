/*
 * Loads a document's pages on a background HandlerThread, shows their previews in a drag-and-drop
 * view, and lets the user reorder them, rename the document and save the new order. initViews
 * creates the presenter with the document id from the intent, shows a loading dialog and posts
 * load() to the lazily created background handler. The presenter reports back through onDataLoaded
 * or onDataLoadFailed, and both hide the dialog. On save, the dragger's current item order becomes
 * a list of original page indices for the presenter, and the activity finishes with RESULT_OK;
 * onDestroy quits the background looper.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.ReorderPagesDocPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.ImageDraggerDocView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.ReorderPageViewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * activity that handles drag-and-drop pages of the Document.
 */

public class ReorderPagesImageActivity extends LoadingDataActivity implements View.OnClickListener, ReorderPageViewDocCallback {

    /**
     * Intent extra key carrying the document id; when the extra is absent the presenter receives
     * -1.
     */
    public static String DOC_ID_KEY = "DOC_ID_KEY";

    private ImageView img_BackView;
    public ReorderPagesDocPresenter ReorderPagesPresenter_doc;
    public TextView txt_DocNameView;
    private TextView txt_TotalPagesView;
    private ImageView img_EditDocNameView;
    private ImageView img_SaveView;
    private ImageDraggerDocView img_PageDraggerView;
    private android.os.Handler BackHandler;

    @Override
    public void initViews(Bundle savedInst) {

        txt_TotalPagesView = (TextView) findViewById(R.id.reorder_pages_total_pages_view_doc);
        img_BackView = (ImageView) findViewById(R.id.recorder_pages_back_view_doc);
        img_EditDocNameView = (ImageView) findViewById(R.id.reorder_pages_edit_view_doc);
        img_SaveView = (ImageView) findViewById(R.id.reorder_pages_save_view_doc);
        img_PageDraggerView = (ImageDraggerDocView) findViewById(R.id.reorder_pages_page_dragger_view_doc);
        txt_DocNameView = (TextView) findViewById(R.id.recorder_pages_doc_name_view_doc);
        // This activity is passed for both of the presenter's first two arguments, alongside the
        // id read from DOC_ID_KEY.
        ReorderPagesPresenter_doc = new ReorderPagesDocPresenter(this, this, getIntent()
                .getLongExtra(DOC_ID_KEY, -1));
        show_Loading_Dg();
        // load() runs off the main thread, so the loading dialog shown just above stays up until
        // onDataLoaded or onDataLoadFailed hides it.
        get_back_handler().post(new Runnable() {
            @Override
            public void run() {
                ReorderPagesPresenter_doc.load();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reorder_pages;
    }


    @Override
    public void bindEvents() {
        img_BackView.setOnClickListener(this);
        img_EditDocNameView.setOnClickListener(this);
        img_SaveView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clicks are ignored while a dialog window is pending, so repeated taps cannot open a
        // second rename dialog.
        if (isWaitingForShowingWindow()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.recorder_pages_back_view_doc) {
            onBackPressed();
        } else if (id == R.id.reorder_pages_edit_view_doc) {
            setWaitingForShowingWindow(true);
            EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(
                    getString(R.string.dg_enter_name_title_rename),
                    ReorderPagesPresenter_doc.getDocument().getName()
            );
            dialog.setDialogStateListener(this);
            dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                @Override
                public void onDialogNameConfirmed(EnterNameDocDialog enterNameDialog, String name) {
                    boolean success = ReorderPagesPresenter_doc.editDocumentName(name);
                    if (success) {
                        // The title changes only when the presenter reports that the rename
                        // succeeded.
                        txt_DocNameView.setText(name);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
        } else if (id == R.id.reorder_pages_save_view_doc) {
            // Each item's ID is its page's index in the loaded list (set in onDataLoaded). For
            // example, dragging the third of three pages to the front gives orders [2, 0, 1].
            List<ImageDraggerDocView.Item> items = img_PageDraggerView.getItemList();
            ArrayList<Integer> orders = new ArrayList<>();
            for (ImageDraggerDocView.Item item : items) {
                orders.add(item.getID());
            }
            // The new order is handed over before finish(), so the caller sees RESULT_OK only
            // after save() has been called.
            ReorderPagesPresenter_doc.save(orders);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void onDataLoaded() {
        hideLoadingDialog();
        List<PageItem> items = ReorderPagesPresenter_doc.getPageItemList();
        txt_TotalPagesView.setText(
                getString(R.string.actreorder_pages_total_pages, items.size()));
        ArrayList<ImageDraggerDocView.Item> draggerItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // The item ID i ties each dragger item back to its position in the presenter's page
            // list; the save branch relies on this.
            draggerItems.add(new ImageDraggerDocView.Item(i, items.get(i).getPreview()));
        }
        img_PageDraggerView.setItemList(draggerItems);
        txt_DocNameView.setText(ReorderPagesPresenter_doc.getDocument().getName());
    }

    @Override
    public void onDataLoadFailed() {
        hideLoadingDialog();
    }

    /**
     * Creates one HandlerThread on first use and reuses it until onDestroy clears the field.
     */
    private Handler get_back_handler() {
        if (BackHandler == null) {
            HandlerThread thread = new HandlerThread("ReorderPagesImageActivity background");
            thread.start();
            BackHandler = new Handler(thread.getLooper());
        }
        return BackHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BackHandler != null) {
            // quitSafely exists from API 18 and lets messages that are already due finish; quit
            // drops all pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BackHandler.getLooper().quitSafely();
            } else {
                BackHandler.getLooper().quit();
            }
            BackHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back, including the back icon, marks the result as cancelled, so the caller can tell it
        // apart from a save.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
