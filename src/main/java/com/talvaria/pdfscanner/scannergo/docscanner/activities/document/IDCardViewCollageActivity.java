/*
 * Shows a collage preview of the ID card or passport pictures passed in PICTURE_TAKEN_LIST_KEY,
 * and lets the user save it, edit its pages in BatchCardIdViewActivity, or add or remove a
 * watermark. Presenter work (creating and loading the presenter, saving, watermark changes, card
 * updates) is posted to one lazily created background HandlerThread from get_back_handler, so
 * those tasks run one at a time in the order they were posted. Results come back through the
 * PreviewCollageViewCallback methods, which hide the loading dialog. Edits return through
 * onActivityResult with request code 3, and onDestroy quits the background looper.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.BatchCardIdViewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.IDCardViewPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.IDCardTabViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.PreviewCollageViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.AntiCounterfeitBottomSheetDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeleteAntiCounterfeitDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.EditAntiConterfeitDocDialog;

import java.util.ArrayList;

/*
    for both ID Card
    and Passport
 */
public class IDCardViewCollageActivity extends LoadingDataActivity implements View.OnClickListener, PreviewCollageViewCallback {
//    Activity extras keys
    public static final String PICTURE_TAKEN_LIST_KEY = "PICTURE_TAKEN_LIST_KEY";

    /**
     * Toolbar icons and action layouts looked up in initViews; bindEvents makes this activity
     * their click listener, and onClick tells them apart by view id.
     */
    private ImageView BackView_img;
    private ImageView SaveView_img;
    private LinearLayout EditIDCardView_lay;
    private LinearLayout MarkIDCardView_lay;

//  Presenter instance
    public volatile IDCardViewPresenter IDCardTabHandler_Presenter_doc;

//  Views id
    private ImageView IdCardPreview_img;

//  background Handler
    private Handler Back_Handler;


//  ***************************************** AppCompat Activity Lifecycle And init components  ****************************************

    @Override
    public void onPostCreate() {
    }

    @Override
    public int getLayoutId() {
       return R.layout.activity_id_card_view_collage;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
//      Init Card preview image view
        IdCardPreview_img = findViewById(R.id.id_card_preview_collage_id_card_preview_doc);
//      Init Save view icon
        SaveView_img = findViewById(R.id.id_card_preview_collage_save_view_doc);
//      Init Back view icon
        BackView_img = findViewById(R.id.id_card_preview_collage_back_view_doc);
//      Init Edit IDCard view View
        EditIDCardView_lay = findViewById(R.id.id_card_preview_collage_edit_view_doc);
//      Init Mark IDcard view lay
        MarkIDCardView_lay = findViewById(R.id.id_card_preview_collage_mark_view_doc);

//      Load Card Data
        load_Doc_Data();
    }

    private void load_Doc_Data() {
        if(getIntent() != null){
            get_back_handler().post(new Runnable() {
                @Override
                public void run() {
                    // The presenter is created and assigned on the background thread, so clicks
                    // handled before this task runs see a null presenter; the edit and mark cases
                    // check for that, and the field is volatile so the UI thread sees the
                    // assignment.
                    IDCardTabHandler_Presenter_doc = new IDCardViewPresenter(IDCardViewCollageActivity.this, IDCardViewCollageActivity.this);

                    // Three pictures use the three-argument load and two pictures use the
                    // two-argument load. A missing extra or any other count leaves the presenter
                    // created but never loaded.
                    ArrayList<PictureTaken> picturesReceived = getIntent().getParcelableArrayListExtra(PICTURE_TAKEN_LIST_KEY);
                    if(picturesReceived != null && picturesReceived.size() == 3) {
                        IDCardTabHandler_Presenter_doc.load(picturesReceived.get(0), picturesReceived.get(1), picturesReceived.get(2));
                    }

                    if(picturesReceived != null && picturesReceived.size() == 2) {
                        IDCardTabHandler_Presenter_doc.load(picturesReceived.get(0), picturesReceived.get(1));
                    }
                }
            });
        }
    }

    @Override
    public void bindEvents() {
        // Listeners are attached only after initViews has looked up every view, since each
        // reference here must be non-null.
        super.bindEvents();
        IdCardPreview_img.setOnClickListener(this);
        SaveView_img.setOnClickListener(this);
        BackView_img.setOnClickListener(this);
        EditIDCardView_lay.setOnClickListener(this);
        MarkIDCardView_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int idx = view.getId();
        // While another window is pending, every click is ignored. The edit case and the watermark
        // edit dialog set this flag before opening their window, and onSaveFailed clears it.
        if (!isWaitingForShowingWindow()) {
            switch (idx){
                case R.id.id_card_preview_collage_back_view_doc:
//                    Back Icon Clicked
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case R.id.id_card_preview_collage_save_view_doc:
//                  Save Icon Clicked
//                  show Loading dialog
                    show_Loading_Dg();
                    // The save runs on the background thread behind the load task posted in
                    // initViews. The presenter then calls onSaveDone or onSaveFailed, and both
                    // hide the loading dialog shown just above.
                    get_back_handler().post(new Runnable() {
                        @Override
                        public void run() {
                            IDCardTabHandler_Presenter_doc.save();
                        }
                    });
                    break;

                case R.id.id_card_preview_collage_edit_view_doc:
//                  Edit Icon clicked
                    if (IDCardTabHandler_Presenter_doc == null) break;
                    setWaitingForShowingWindow(true);
                    Intent editIntent = new Intent(IDCardViewCollageActivity.this, BatchCardIdViewActivity.class);
                        ArrayList<PictureTaken> pictureTakenArray = new ArrayList<>();

                    // An ID card sends front then back (two pictures), and a passport sends only
                    // the front. onActivityResult reads the returned list back at those same
                    // positions.
                    if(IDCardTabHandler_Presenter_doc.getType() == IDCardTabViewCallback.Type.ID_CARD){
                        pictureTakenArray.add(IDCardTabHandler_Presenter_doc.getFontCard());
                        pictureTakenArray.add(IDCardTabHandler_Presenter_doc.getBackCard());
                    }else {
                        pictureTakenArray.add(IDCardTabHandler_Presenter_doc.getFontCard());
                    }

                    editIntent.putParcelableArrayListExtra("DOC_PICTURE_LIST_KEY", pictureTakenArray);
                    editIntent.putExtra("DOC_NAME_KEY", IDCardTabHandler_Presenter_doc.getDocumentName());
                    // Request code 3 is the one onActivityResult matches to apply the edited pages
                    // and document name.
                    startActivityForResult(editIntent, 3);
                    break;

                case R.id.id_card_preview_collage_mark_view_doc:
//                  Mark Icon Clicked
                    if (IDCardTabHandler_Presenter_doc == null) break;
                    // The dialog receives whether a watermark is already set. Its delete action
                    // opens a confirmation dialog, and its add action opens the text editor.
                    AntiCounterfeitBottomSheetDocDialog AntiCounterfeitBottomSheetDocDialog = com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.AntiCounterfeitBottomSheetDocDialog.newInstance(this, IDCardTabHandler_Presenter_doc.isWatermarkSet());
                    AntiCounterfeitBottomSheetDocDialog.setDialogStateListener(this);
                    AntiCounterfeitBottomSheetDocDialog.setActionListener(new AntiCounterfeitBottomSheetDocDialog.ActionListener() {
                        @Override
                        public void onDeleteAntiCounterfeit() {
                            show_delete_watarmark_dg();
                        }

                        @Override
                        public void onAddAntiCounterfeit() {
                            // Adding starts the editor from an empty string, not from the current
                            // watermark text.
                            show_edit_watarmark_dg("");
                        }
                    });
                    AntiCounterfeitBottomSheetDocDialog.show();
                    break;
            }
        }
    }


//  *******************************************  Dialogs Logic part ******************************************
    public void show_delete_watarmark_dg() {
        // After the user confirms, the watermark is removed on the background thread, and the
        // loading dialog is hidden from that same task once removal returns.
        com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeleteAntiCounterfeitDocDialog deleteAntiCounterfeitDocDialog = com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeleteAntiCounterfeitDocDialog.newInstance(this);
        deleteAntiCounterfeitDocDialog.setDialogStateListener(this);
        deleteAntiCounterfeitDocDialog.setActionListener(new DeleteAntiCounterfeitDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                show_Loading_Dg();
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        IDCardTabHandler_Presenter_doc.removeWaterMarkToIDCard();
                        hideLoadingDialog();
                    }
                });
            }
        });
        deleteAntiCounterfeitDocDialog.show(getSupportFragmentManager(), DeleteAntiCounterfeitDocDialog.class.getSimpleName());
    }

    public void show_edit_watarmark_dg(String watermark){
        // Setting the waiting flag first makes onClick ignore clicks while the editor is open.
        // This activity is the dialog state listener for both dialogs.
        setWaitingForShowingWindow(true);
        EditAntiConterfeitDocDialog editAntiConterfeitDocDialog = EditAntiConterfeitDocDialog.newInstance(watermark);
        editAntiConterfeitDocDialog.setDialogStateListener(this);
        editAntiConterfeitDocDialog.setActionListener(new EditAntiConterfeitDocDialog.ActionListener() {
            @Override
            public void onEditMarkName(final String watermark) {

//              Show Loading dialog
                show_Loading_Dg();
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the text the user entered in the dialog, captured as a final
                        // parameter, not the watermark argument passed to show_edit_watarmark_dg.
                        IDCardTabHandler_Presenter_doc.addWaterMarkToIDCard(watermark);
                        hideLoadingDialog();
                    }
                });
            }
        });
        editAntiConterfeitDocDialog.show(getSupportFragmentManager(), "EditAntiConterfeitDocDialog");
    }



//  *******************************************  Background Thread Logic *****************************************
    public Handler get_back_handler() {
        // The thread is created on first use only. Every later post goes to the same looper, so,
        // for example, a save posted after initViews runs after the presenter has been created and
        // loaded.
        if(Back_Handler == null){
            HandlerThread ht = new HandlerThread(IDCardViewCollageActivity.class.getSimpleName()+ " background");
            ht.start();
            Back_Handler = new Handler(ht.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(Back_Handler != null){
            // quitSafely (API 18 and up) lets messages already due finish before the looper stops,
            // while quit drops every pending message. Clearing the field means a later call would
            // start a fresh thread.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Back_Handler.getLooper().quitSafely();
            }else {
                Back_Handler.getLooper().quit();
            }
            Back_Handler = null;
        }
    }


//  AppCompat activity callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit result is handled here; a canceled edit changes nothing.
        if(requestCode == 3 && resultCode == RESULT_OK) {
//          get changes done data
//          Get the new PictureTaken
            final ArrayList<PictureTaken> changedCardsArray = data.getParcelableArrayListExtra("DOC_PICTURE_LIST_KEY");
            // The document name is applied directly, even when the pictures turn out to be
            // unchanged.
            IDCardTabHandler_Presenter_doc.setDocumentName(data.getStringExtra("DOC_NAME_KEY"));

            boolean shouldChangeCard = false;

            // A passport compares only the first returned picture, and an ID card compares the
            // first two. The card is rebuilt only when the presenter reports a difference.
            switch (IDCardTabHandler_Presenter_doc.getType()){
                case PASSPORT: shouldChangeCard = IDCardTabHandler_Presenter_doc.isChanged(changedCardsArray.get(0));
                    break;

                case ID_CARD: shouldChangeCard = IDCardTabHandler_Presenter_doc.isChanged(changedCardsArray.get(0), changedCardsArray.get(1));
                    break;
            }


            if(shouldChangeCard){
//              show Loading dg
                IdCardPreview_img.post(new Runnable() {
                    @Override
                    public void run() {
                        show_Loading_Dg();
                    }
                });
//              Update the card
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        IDCardTabHandler_Presenter_doc.updateCard(changedCardsArray);
                    }
                });
            }


        }else {
            // Results for other request codes or non-OK results go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


//  ***************************************  PreviewCallback implementation part ************************************
    @Override
    public void onSaveDone() {
//      Hide Loading dg
        hideLoadingDialog();

        // A new document returns to MainActivity, and a new page opens the preview of the current
        // document id. Both use NEW_TASK and CLEAR_TOP. For any other state, the save only hides
        // the dialog.
        if(DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC){
//          Go to MainActivity
            Intent mainIntent = new Intent(IDCardViewCollageActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);

        }

        if(DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE){
//          go to  DocumentPreviewActivity
            Intent previewPageIntent = DocumentPreviewActivity.buildIntentToStartActivity(IDCardViewCollageActivity.this, DocCreatorCurrentDocState.getDocId());
            previewPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(previewPageIntent);
        }
    }

    @Override
    public void onSaveFailed() {
//      hide loading dg
        hideLoadingDialog();
        // Clearing the waiting flag lets onClick accept clicks again, so the user can retry the
        // save.
        setWaitingForShowingWindow(false);
//      show message of failure
        Toast.makeText(IDCardViewCollageActivity.this, R.string.message_save_document_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after load, card updates and watermark changes to show the redrawn collage bitmap.
     */
    @Override
    public void onRefreshPreview(Bitmap doc) {
//        hide loading dg
        hideLoadingDialog();

//      set views with image
        IdCardPreview_img.setImageBitmap(doc);
    }
}
