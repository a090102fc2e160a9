/*
 * Drives the document tab of the document creator screen, which lets the user capture or import
 * pages in single or batch mode. Clicks on the shared tab controls go to onClick, which hands mode
 * changes to the presenter, starts camera capture through the activity, or opens chooser and
 * batch-view activities whose results return in onActivityResult. Captured bytes come back in
 * onPictureTaken and are processed by the presenter on the activity's background handler; the
 * presenter then reports through onPictureTakenSuccess or onPictureTakenFailed and through
 * updateThumbnail. The waitingForTakePicture flag and the activity's waiting-for-window flag are
 * shared guards: while either is set, every click is ignored.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.BatchDocsViewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocumentTabHandlerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.DocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.AnimationImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.AnimationTextView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocHandlerViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.DocCreatorProcessingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.DocsTabFragment;

import java.util.ArrayList;

/**
 * Acts as its own click listener, view callback and picture-taken listener, so the presenter and
 * the camera report straight back to this handler.
 */
class DocumentTabHandler extends TablayoutHandler implements View.OnClickListener, DocHandlerViewCallback, DocumentTabHandlerPresenter.onPictureTakenListener {
    /**
     * Created in the constructor with this handler as its view callback; every mode check in this
     * class reads getCurrentMode from it.
     */
    public DocumentTabHandlerPresenter DocsTab_presenter;
    private AnimationImageView pagePreview;
    private AnimationTextView pageCountView;
    /**
     * Set when the take-picture button is clicked and cleared in onPictureTaken, so a second
     * capture cannot start before the first frame arrives.
     */
    private boolean waitingForTakePicture;
    /**
     * Assigned only in onTabSelected; onModeChanged reads it without a null check, so it relies on
     * the tab having been selected first.
     */
    private DocsTabFragment docsTabFragment;

    public DocumentTabHandler(DocumentCreatorActivity activity) {
        super(activity, DocumentTabHandler.class.getSimpleName());
        this.waitingForTakePicture = false;
        this.DocsTab_presenter = new DocumentTabHandlerPresenter(DocCreatorAct, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only single mode unlocks the tab on resume; in batch mode the lock stays as
        // updateThumbnail last set it, based on the page count.
        if (DocsTab_presenter.getCurrentMode() == DocumentTabHandlerPresenter.Mode.SINGLE) {
            DocCreatorAct.unLockTab();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The casts assume the layout declares these ids as the custom animation views.
        pagePreview = (AnimationImageView) DocCreatorAct.findViewById(R.id.document_creator_iv_page_preview_doc);
        pageCountView = (AnimationTextView) DocCreatorAct.findViewById(R.id.document_creator_iv_page_count_view_doc);
        pagePreview.setType(AnimationImageView.Type.CENTER);
        pageCountView.setType(AnimationTextView.Type.CENTER);
        // Listeners are bound before the preview area is shown, so the preview is clickable from
        // the moment it is visible.
        img_ImportGalleryView.setVisibility(View.VISIBLE);
        bind_Events_data();
        relative_DocPreview.setVisibility(View.VISIBLE);
    }


    /**
     * Clears the listeners on the same six shared controls that bind_Events_data sets, so clicks
     * stop reaching this handler while its tab is unselected.
     */
    public void unbind_Events_Data() {
        img_SingleModeView.setOnClickListener(null);
        img_BatchModeView.setOnClickListener(null);
        relative_DocPreview.setOnClickListener(null);
        img_TakePictureView.setOnClickListener(null);
        img_ImportGalleryView.setOnClickListener(null);
        img_SaveView.setOnClickListener(null);

    }

    public void bind_Events_data() {
        img_SingleModeView.setOnClickListener(this);
        img_BatchModeView.setOnClickListener(this);
        relative_DocPreview.setOnClickListener(this);
        img_TakePictureView.setOnClickListener(this);
        img_ImportGalleryView.setOnClickListener(this);
        img_SaveView.setOnClickListener(this);

    }

    @Override
    public void onModeChanged(DocumentTabHandlerPresenter.Mode mode) {
        // The mode toast is shown only while the docs fragment is visible; the icon colours below
        // change either way.
        if (docsTabFragment.isVisible()) {
            docsTabFragment.showToastMode(mode);
        }
        // Single mode highlights its icon, leaves the batch icon white and hides save; batch mode
        // only swaps the colours, leaving save visibility to updateThumbnail and
        // onPictureTakenSuccess.
        switch (mode) {
            case SINGLE:
                img_BatchModeView.setColorFilter(Color.parseColor("#FFFFFF"));
                img_SingleModeView.setColorFilter(Color.parseColor("#FF6B03"));
                img_SaveView.setVisibility(View.INVISIBLE);
                break;
            case BATCH:
                img_BatchModeView.setColorFilter(Color.parseColor("#FF6B03"));
                img_SingleModeView.setColorFilter(Color.parseColor("#FFFFFF"));
                break;
        }
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        // Tab index 1 is expected to hold the DocsTabFragment; this is the only place the field
        // gets its value.
        docsTabFragment = (DocsTabFragment) DocCreatorAct.getTab(1);
        docsTabFragment.hiddenCameraFocusView();
        // Resetting the presenter and then calling updateThumbnail with no bitmap and a count of
        // zero unlocks the tab and hides the preview, count and save controls. In single mode it
        // also shows the gallery and mode buttons.
        DocsTab_presenter.reset();
        img_SingleModeView.setVisibility(View.VISIBLE);
        img_BatchModeView.setVisibility(View.VISIBLE);
        updateThumbnail(null, 0);
        img_TakePictureView.setVisibility(View.VISIBLE);
        bind_Events_data();
    }

    @Override
    public void onTabUnselected() {
        super.onTabUnselected();
        // The take-picture button is left visible here; only the mode toggles and the gallery
        // button are hidden before the listeners are removed.
        img_SingleModeView.setVisibility(View.INVISIBLE);
        img_BatchModeView.setVisibility(View.INVISIBLE);
        img_ImportGalleryView.setVisibility(View.INVISIBLE);
        unbind_Events_Data();
    }

    @Override
    public void onClick(View v) {
        // Three guards run in order: a capture still pending, a window already opening, or the tab
        // not selected. Any one of them drops the click.
        if (waitingForTakePicture) {
            return;
        }

        if (DocCreatorAct.isWaitingForShowingWindow()) {
            return;
        }

        if (!isTabSelected()) {
            return;
        }
        switch (v.getId()) {
            case R.id.document_creator_iv_save_view_doc:
                // The waiting flag is set before the loading dialog so repeated taps cannot queue
                // a second save. The save runs on the background handler, and the flag is cleared
                // again only by onSaveFailed.
                DocCreatorAct.setWaitingForShowingWindow(true);
                DocCreatorAct.show_Loading_Dg();
                DocCreatorAct.get_back_Handler().post(new Runnable() {
                    public void run() {
                        final boolean saveDocumentSuccess = DocsTab_presenter.save();
                        DocCreatorAct.hideLoadingDialog();
                        if (saveDocumentSuccess) {
                            onSaveActionDone();
                        } else {
                            onSaveFailed();
                        }
                    }
                });
                break;

            case R.id.document_creator_iv_take_picture_view_doc:
                // Blocks further clicks until the camera delivers data to onPictureTaken.
                waitingForTakePicture = true;
                DocCreatorAct.takePicture();
                break;

            case R.id.document_creator_iv_import_gallery_view_doc:
                DocCreatorAct.setWaitingForShowingWindow(true);
                Intent intent = new Intent(DocCreatorAct, ImageGetChooserActivity.class);
                // Request code 2 is the image chooser; its result is handled in the second case of
                // onActivityResult.
                DocCreatorAct.startActivityForResult(intent, 2);
                break;

            case R.id.document_creator_single_mode_view_doc:
                DocsTab_presenter.changeMode(DocumentTabHandlerPresenter.Mode.SINGLE);
                break;

            case R.id.document_creator_batch_mode_view_doc:
                DocsTab_presenter.changeMode(DocumentTabHandlerPresenter.Mode.BATCH);
                break;

            case R.id.document_creator_doc_preview_doc:
                // With batch pages present, the preview opens the batch viewer at the last page;
                // for three pages CURRENT_POSITION_KEY is 2. In every other case it opens the same
                // chooser as the gallery button.
                if (DocsTab_presenter.getCurrentMode() == DocumentTabHandlerPresenter.Mode.BATCH && DocsTab_presenter.getDocPictureList().size() > 0) {
                    DocCreatorAct.setWaitingForShowingWindow(true);
                    Intent batchDocsIntent = new Intent(DocCreatorAct, BatchDocsViewActivity.class);
                    // These extra keys must match the ones read back from the result in the first
                    // case of onActivityResult.
                    batchDocsIntent.putParcelableArrayListExtra("DOC_PICTURE_LIST_KEY", DocsTab_presenter.getDocPictureList());
                    batchDocsIntent.putExtra("CURRENT_POSITION_KEY", DocsTab_presenter.getDocPictureList().size() - 1);
                    batchDocsIntent.putExtra("DOC_NAME_KEY", DocsTab_presenter.getDocumentName());
                    DocCreatorAct.startActivityForResult(batchDocsIntent, 1);
                    break;
                } else {
                    DocCreatorAct.setWaitingForShowingWindow(true);
                    Intent i = new Intent(DocCreatorAct, ImageGetChooserActivity.class);
                    DocCreatorAct.startActivityForResult(i, 2);
                }
                break;
        }
    }

    /**
     * The action after a save depends on the shared doc state: a new document returns to the main
     * screen with the back stack cleared above it, and a new page opens the preview of its
     * document. For any other type nothing is started.
     */
    public void onSaveActionDone() {
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
            Intent intent = new Intent(DocCreatorAct, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DocCreatorAct.startActivity(intent);
        }
        if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
            Intent intent = DocumentPreviewActivity.buildIntentToStartActivity(DocCreatorAct, DocCreatorCurrentDocState.getDocId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DocCreatorAct.startActivity(intent);
        }
    }

    /**
     * Clearing the waiting flag re-enables clicks, since the save click set it and a failed save
     * leaves the activity open.
     */
    public void onSaveFailed() {
        DocCreatorAct.setWaitingForShowingWindow(false);
        Toast.makeText(DocCreatorAct, "save document failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNewDocumentTaken(final PictureTaken pictureTaken) {
        DocCreatorAct.hideLoadingDialog();
        DocCreatorAct.setWaitingForShowingWindow(true);

        Intent intent = new Intent(DocCreatorAct, SinglePageRegionAdjustActivity.class);
        intent.putExtra("PICTURE_TAKEN_KEY", pictureTaken);
        DocCreatorAct.startActivity(intent);
    }

    @Override
    public void onPictureTakenSuccess(PictureTaken pictureTaken) {
        DocCreatorAct.hideLoadingDialog();
        // In batch mode the save button follows the page list: visible once it holds at least one
        // page, hidden when empty. A null picture skips this branch, but in single mode it is
        // still passed on to onNewDocumentTaken.
        if (pictureTaken != null && DocsTab_presenter.getCurrentMode() == DocumentTabHandlerPresenter.Mode.BATCH) {
            if (DocsTab_presenter.getDocPictureList().size() > 0) {
                img_SaveView.setVisibility(View.VISIBLE);
            } else {
                img_SaveView.setVisibility(View.INVISIBLE);
            }
        }
        if (DocsTab_presenter.getCurrentMode() == DocumentTabHandlerPresenter.Mode.SINGLE) {
            onNewDocumentTaken(pictureTaken);
        }
    }

    @Override
    public void onPictureTakenFailed() {
        DocCreatorAct.hideLoadingDialog();
        Toast.makeText(DocCreatorAct, "onPictureTakenFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPictureTaken(byte[] data) {
        super.onPictureTaken(data);
        // Only the array reference is captured for the runnable; the bytes are not copied.
        final byte[] finalData = data;
        DocCreatorAct.show_Loading_Dg();
        DocCreatorAct.get_back_Handler().post(new Runnable() {
            public void run() {
                DocsTab_presenter.onPictureTaken(finalData, DocumentTabHandler.this);
            }
        });
        waitingForTakePicture = false;
    }

    @Override
    public void updateThumbnail(Bitmap bitmap, int numberOfDoc) {
        // The tab is locked whenever any page is held and unlocked at zero, whatever the mode.
        if (numberOfDoc > 0) {
            DocCreatorAct.lockTab();
        } else {
            DocCreatorAct.unLockTab();
        }

        // Batch mode always hides the mode toggles. For example, with two pages the preview, count
        // and save controls are shown and the gallery button hidden; with zero pages this is
        // reversed.
        if (DocsTab_presenter.getCurrentMode() == DocumentTabHandlerPresenter.Mode.BATCH) {
            img_BatchModeView.setVisibility(View.INVISIBLE);
            img_SingleModeView.setVisibility(View.INVISIBLE);
            if (numberOfDoc > 0) {
                pageCountView.setVisibility(View.VISIBLE);
                pagePreview.setVisibility(View.VISIBLE);
                img_ImportGalleryView.setVisibility(View.INVISIBLE);
                relative_DocPreview.setVisibility(View.VISIBLE);
                img_SaveView.setVisibility(View.VISIBLE);
                pagePreview.setImageBitmap(bitmap);
                // The count comes from the presenter's list size, not numberOfDoc, and the
                // concatenation yields padded text; three pages display as "  3 ".
                pageCountView.setText("  " + String.valueOf(DocsTab_presenter.getDocPictureList().size() + " "));
                pagePreview.load();
                pageCountView.load();
            } else {
                pageCountView.setVisibility(View.INVISIBLE);
                pagePreview.setVisibility(View.INVISIBLE);
                relative_DocPreview.setVisibility(View.INVISIBLE);
                img_SaveView.setVisibility(View.INVISIBLE);
                img_ImportGalleryView.setVisibility(View.VISIBLE);
            }
        } else {
            img_ImportGalleryView.setVisibility(View.VISIBLE);
            img_BatchModeView.setVisibility(View.VISIBLE);
            img_SingleModeView.setVisibility(View.VISIBLE);
            relative_DocPreview.setVisibility(View.INVISIBLE);
            pageCountView.setVisibility(View.INVISIBLE);
            pagePreview.setVisibility(View.INVISIBLE);
            img_SaveView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                // The batch viewer returns its edits with a cancel result; the name and page list
                // read from the returned intent replace the presenter's state.
                if (resultCode == Activity.RESULT_CANCELED) {
                    DocsTab_presenter.editDoc(data.getStringExtra("DOC_NAME_KEY"),
                            data.<PictureTaken>getParcelableArrayListExtra("DOC_PICTURE_LIST_KEY"));
                }
                break;
            }

            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    final ArrayList<String> imagePathList = data.getStringArrayListExtra("KEY_IMAGE_PATH_LIST");
                    // Auto-crop defaults to false when the chooser omits the extra.
                    final boolean autoCrop = data.getBooleanExtra("KEY_AUTO_CROP", false);
                    final PreferencesConstants.PageColorMode pageColorMode;
                    String pageColorModeString = data.getStringExtra("KEY_PAGE_COLOR_MODE");
                    // A missing or empty mode falls back to ORIGINAL; any other string goes to
                    // Enum.valueOf, which throws IllegalArgumentException for a name that is not a
                    // constant.
                    if (pageColorModeString == null || pageColorModeString.isEmpty()) {
                        pageColorMode = PreferencesConstants.PageColorMode.ORIGINAL;
                    } else {
                        pageColorMode = PreferencesConstants.PageColorMode.valueOf(pageColorModeString);
                    }
                    // Exactly one path uses the single-image builder, which takes no auto-crop or
                    // colour mode. Any other count, including zero, goes to
                    // CreateDocFromGalleryHandler.
                    if (imagePathList.size() == 1) {
                        DocCreatorAct.get_back_Handler().post(new Runnable() {
                            public void run() {
                                // The build runs on the background handler, while the dialog calls
                                // are posted through the camera view so they run on the UI thread.
                                CameraView_doc.post(new Runnable() {
                                    public void run() {
                                        DocCreatorAct.show_Loading_Dg();
                                    }
                                });
                                DocsTab_presenter.buildDocFromImportGallery(
                                        imagePathList.get(0)
                                );
                                CameraView_doc.post(new Runnable() {
                                    public void run() {
                                        DocCreatorAct.hideLoadingDialog();
                                    }
                                });
                            }
                        });
                    } else {
                        DocCreatorAct.get_back_Handler().post(new DocumentTabHandler.CreateDocFromGalleryHandler(imagePathList, autoCrop, pageColorMode));
                    }
                }
                break;
            }
        }
    }

    /**
     * A background job that builds a document from several imported images, keeping one progress
     * dialog across the builder's callbacks.
     */
    class CreateDocFromGalleryHandler implements Runnable {
        /**
         * Null until onPrepared creates it; every other callback reads this reference.
         */
        public DocCreatorProcessingDocDialog DocFromGalleryDg;
        private ArrayList<String> pathList;
        private boolean autoCrop;
        private PreferencesConstants.PageColorMode colorMode;

        public CreateDocFromGalleryHandler(ArrayList<String> pathList, boolean autoCrop, PreferencesConstants.PageColorMode pageColorMode) {
            this.colorMode = pageColorMode;
            this.pathList = pathList;
            this.autoCrop = autoCrop;
        }

        @Override
        public void run() {
            // The builder reports onPrepared with the total, then onProcess for each step, and
            // polls isCancelled. It ends with onDone, onFailed or onCancelled.
            DocsTab_presenter.buildDocFromImportGallery(pathList, autoCrop, colorMode, new DocBuilder.BuildDocFromListImagePathCallback() {
                @Override
                public void onPrepared(int totalItem) {
                    // Any dialog still visible from an earlier prepare is dismissed before the new
                    // one replaces it.
                    if (DocFromGalleryDg != null && DocFromGalleryDg.isVisible()) {
                        DocFromGalleryDg.dismiss();
                    }
                    DocFromGalleryDg = DocCreatorProcessingDocDialog.newInstance(totalItem);
                    DocFromGalleryDg.show(DocCreatorAct.getSupportFragmentManager(), DocCreatorProcessingDocDialog.class.getSimpleName());
                }

                @Override
                public void onDone(Document document) {
                    // For a new document the dialog is dismissed and the creator activity
                    // finishes. For a new page the document preview opens instead, and the dialog
                    // is not dismissed in that branch.
                    if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {

                        if (DocFromGalleryDg != null && DocFromGalleryDg.isVisible()) {
                            DocFromGalleryDg.dismiss();
                        }
                        DocCreatorAct.finish();
                    }
                    if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
                        Intent intent = DocumentPreviewActivity.buildIntentToStartActivity(DocCreatorAct, DocCreatorCurrentDocState.getDocId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        DocCreatorAct.startActivity(intent);
                    }
                }

                @Override
                public void onFailed() {
                    // Uses the application context for the toast because the activity is finished
                    // right after.
                    Toast.makeText(DocCreatorAct.getApplicationContext(), "onPictureTakenFailed ", Toast.LENGTH_SHORT).show();
                    DocCreatorAct.finish();
                    if (DocFromGalleryDg != null && DocFromGalleryDg.isVisible()) {
                        DocFromGalleryDg.dismiss();
                    }
                }

                @Override
                public void onProcess(int process, int totalItem) {
                    // Dereferences the dialog without a null check, so it relies on onPrepared
                    // having run first.
                    DocFromGalleryDg.setCountFileDone(process);
                }

                @Override
                public boolean isCancelled() {
                    // Reports cancellation only while the dialog exists and is visible and its own
                    // cancelled flag is set; once dismissed, it reports false.
                    return DocFromGalleryDg != null && DocFromGalleryDg.isVisible() && DocFromGalleryDg.isCancelled();
                }

                @Override
                public void onCancelled() {
                    if (DocFromGalleryDg != null && DocFromGalleryDg.isVisible()) {
                        DocFromGalleryDg.dismiss();
                    }
                }
            });
        }
    }
}
