/*
 * Runs the ID card and passport tab of the document creator. Selecting the tab resets the
 * presenter and hides the capture buttons until the fragment reports a mode; the mode then sets
 * the presenter type. Pictures come either from the camera (takePicture, then onPictureTaken) or
 * from the gallery chooser (request code 2), and are handed to the presenter on the activity's
 * background handler. The presenter reports progress through onStateChanged. DONE opens
 * IDCardViewCollageActivity with request code 3, and a canceled result from it re-initialises the
 * presenter so capture can start over.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.IDCardTableHandlerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.IDCardTabViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.IDCardScannerTabFragment;

import java.util.ArrayList;

/**
 * The presenter is created along with this handler, with this handler as its view callback.
 */
class IdCardTabLayoutHandler extends TablayoutHandler implements IDCardTabViewCallback, View.OnClickListener {
//    Presenter instance
    public IDCardTableHandlerPresenter IDCardTabHandlerPresenter_doc = new IDCardTableHandlerPresenter(IdCardTabLayoutHandler.this);

//    Flag to help us to figure out that we are waiting for taking picture
    private boolean WaitingForTakingPic_bool = false;

    /**
     * Set from tab 0 in onTabSelected. onPictureTaken and onStateChanged use it, so the tab must
     * have been selected first.
     */
    public IDCardScannerTabFragment IDCardScannerTabFragment_doc;

    public IdCardTabLayoutHandler(DocumentCreatorActivity documentCreatorActivity) {
        super(documentCreatorActivity, IdCardTabLayoutHandler.class.getSimpleName());
    }

    @Override
    public void initViews() {
        super.initViews();
        bind_Events_data();
    }

    private void bind_Events_data() {
        // Bound in initViews and again on each tab selection, and cleared in onTabUnselected, so
        // the buttons react only while this tab owns them.
        img_TakePictureView.setOnClickListener(this);
        img_ImportGalleryView.setOnClickListener(this);
    }

    private void unbind_Events_data() {
        img_TakePictureView.setOnClickListener(null);
        img_ImportGalleryView.setOnClickListener(null);
    }


//  *******************************  ViewCallBack implementation event's clicked part to communicate with Presenter part ************************************************
    @Override
    public void onClick(View view) {
        // A click is ignored while a picture is pending, while another window is being opened, or
        // when this tab is not the selected one.
        if (!WaitingForTakingPic_bool && !DocCreatorAct.isWaitingForShowingWindow() && isTabSelected()){
//          If not waiting for another
            int idx = view.getId();
            if(idx == R.id.document_creator_iv_import_gallery_view_doc){
//                          Let's import from gallery our passport or IDCard pages

                DocCreatorAct.setWaitingForShowingWindow(true);
//              Start Activity which helps us to get (Passport or idcard)
                Intent startIntent = new Intent(DocCreatorAct, ImageGetChooserActivity.class);
                // The chooser is capped at two pages for an ID card and one for a passport.
                // onActivityResult requires exactly those counts.
                startIntent.putExtra("KEY_PAGE_COLOR_CHOOSER_VIEW_VISIBILITY", false);
                if (IDCardTabHandlerPresenter_doc.getType() == IDCardTabViewCallback.Type.ID_CARD) {
                    startIntent.putExtra("KEY_MAX_PAGE", 2);
                } else {
                    startIntent.putExtra("KEY_MAX_PAGE", 1);
                }

                DocCreatorAct.startActivityForResult(startIntent, 2);

            }else if(idx == R.id.document_creator_iv_take_picture_view_doc){
//              Scanner Clicked Let's Add new Pages
//                  Hide the import view while waiting for taking picture
                img_ImportGalleryView.setVisibility(View.INVISIBLE);
                WaitingForTakingPic_bool = true;
//              Let's Take a Picture
                DocCreatorAct.takePicture();
            }
        }
    }


//  ***************************  ActivityCallbacks implementation part *********************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the chooser returns no list or the wrong number of paths (two for an ID card, one for
        // a passport), a toast is shown and the method returns without calling super.
        if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK) {
                final ArrayList<String> imagePathList_str = data.getStringArrayListExtra("KEY_IMAGE_PATH_LIST");

                if (IDCardTabHandlerPresenter_doc.getType() == IDCardTabViewCallback.Type.ID_CARD) {
                    if (imagePathList_str == null || (imagePathList_str.size() != 2)) {
                        Toast.makeText(DocCreatorAct, R.string.document_creator_id_card_importing_from_gallery_failed, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
//                                show Loading Dg
                        CameraView_doc.post(new Runnable() {
                            @Override
                            public void run() {
                                DocCreatorAct.show_Loading_Dg();
                            }
                        });
//                                submit the Presenter task to import pages from gallery
                        DocCreatorAct.get_back_Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                IDCardTabHandlerPresenter_doc.importPagesFromGallery(imagePathList_str);
                                CameraView_doc.post(new Runnable() {
                                    @Override
                                    public void run() {
//                                                Hide Loading Dg
                                        DocCreatorAct.hideLoadingDialog();
                                    }
                                });

                            }
                        });
                    }
                } else {
                    if (imagePathList_str == null || (imagePathList_str.size() != 1)) {
                        Toast.makeText(DocCreatorAct, R.string.document_creator_passport_importing_from_gallery_failed, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
//                                show Loading Dg
                        CameraView_doc.post(new Runnable() {
                            @Override
                            public void run() {
                                DocCreatorAct.show_Loading_Dg();
                            }
                        });
//                              submit the Presenter task to import pages from gallery
                        DocCreatorAct.get_back_Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                IDCardTabHandlerPresenter_doc.importPagesFromGallery(imagePathList_str);
                                CameraView_doc.post(new Runnable() {
                                    @Override
                                    public void run() {
//                                                Hide Loading Dg
                                        DocCreatorAct.hideLoadingDialog();
                                    }
                                });
                            }
                        });
                    }
                }
            }
            // Reached for request 2 after a successful import start or a non-OK result.
            super.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == 3){
            // Cancelling the collage preview (request code 3) shows the import button again and
            // re-inits the presenter so capture restarts. Other results for this code are not
            // passed to super.
            if(resultCode == Activity.RESULT_CANCELED){
//              Let's update our Presenter and view depending on the state that we are currently at
                img_ImportGalleryView.post(new Runnable() {
                    @Override
                    public void run() {
//                        show the import view again
                        img_ImportGalleryView.setVisibility(View.VISIBLE);
                        IDCardTabHandlerPresenter_doc.init();
                    }
                });
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


//  ****************************************  Tab Callbacks implementation scope **************************************
    @Override
    public void onPictureTaken(final byte[] data) {
        // The loading dialog is shown before the bytes go to the presenter on the background
        // thread.
        super.onPictureTaken(data);
//      show Loading dg
        DocCreatorAct.show_Loading_Dg();
        DocCreatorAct.get_back_Handler().post(new Runnable() {
            @Override
            public void run() {
                IDCardTabHandlerPresenter_doc.onPictureTaken(data);
                IDCardScannerTabFragment_doc.showFocusTextView();
            }
        });
        // The waiting flag is cleared once the work is posted, not when the presenter finishes
        // with it.
        WaitingForTakingPic_bool = false;
    }

    @Override
    public void onStateChanged(final State state) {
        // The state argument is not read; every branch checks the presenter's current state
        // instead.
        DocCreatorAct.hideLoadingDialog();
        // In INIT, the focus guide matching the chosen type is shown.
        if(IDCardTabHandlerPresenter_doc.getCurrentState() == State.INIT){
            if(IDCardTabHandlerPresenter_doc.getType() == Type.ID_CARD){
                IDCardScannerTabFragment_doc.showIDCardFocusView(true);
            }else {
                IDCardScannerTabFragment_doc.showPassportFocusView();
            }
        }

        // After the front of the card, the tabs are locked so the user cannot leave before the
        // back is taken.
        if(IDCardTabHandlerPresenter_doc.getCurrentState() == State.FONT_CARD){
//          lock the tabs
            DocCreatorAct.lockTab();
            IDCardScannerTabFragment_doc.showIDCardFocusView(false);
        }

        // In DONE, the tabs are unlocked and the presenter's picture list goes to the collage
        // activity. Request code 3 brings the cancel case back to onActivityResult.
        if(IDCardTabHandlerPresenter_doc.getCurrentState() == State.DONE){
//          unlock the tabs
            DocCreatorAct.unLockTab();
//          Go to Card Preview Activity
            Intent cardPreviewAct = new Intent(DocCreatorAct, IDCardViewCollageActivity.class);
            cardPreviewAct.putParcelableArrayListExtra(IDCardViewCollageActivity.PICTURE_TAKEN_LIST_KEY ,IDCardTabHandlerPresenter_doc.getPictureTakenList());
            DocCreatorAct.setWaitingForShowingWindow(true);
            DocCreatorAct.startActivityForResult(cardPreviewAct, 3);
            return;
        }

    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);

//      Init Tab fragment
        IDCardScannerTabFragment_doc = (IDCardScannerTabFragment) DocCreatorAct.getTab(0);
        // Each selection resets the presenter and hides both capture buttons. Capture stays
        // unavailable until the fragment's introduction view reports a mode.
        IDCardTabHandlerPresenter_doc.reset();
//      Hide Scanner Views for the first time
        img_ImportGalleryView.setVisibility(View.INVISIBLE);
        img_TakePictureView.setVisibility(View.INVISIBLE);

        bind_Events_data();

        IDCardScannerTabFragment_doc.showIntroductionView();
        IDCardScannerTabFragment_doc.setIDCardFragmentCallback(new IDCardScannerTabFragment.Callback() {
            @Override
            public void onModeSelected(IDCardScannerTabFragment.Mode mode) {
//              Turn Scanner Views to visible
                img_ImportGalleryView.setVisibility(View.VISIBLE);
                img_TakePictureView.setVisibility(View.VISIBLE);

//              Turn Presenter into ready state
                IDCardTabHandlerPresenter_doc.init();

//              Move to next Process
                switch (mode) {
                    case ID_CARD:
                            IDCardTabHandlerPresenter_doc.setType(Type.ID_CARD);
                        break;
                    case PASSPORT:
                            IDCardTabHandlerPresenter_doc.setType(Type.PASSPORT);
                        break;
                }
            }
        });
    }


    @Override
    public void onTabUnselected() {
        super.onTabUnselected();
        // Removing the listeners keeps this handler from reacting to shared buttons while another
        // tab is active.
        unbind_Events_data();
    }

    @Override
    public void onTakePictureFailed() {
//      Hide loading Dg
        DocCreatorAct.hideLoadingDialog();
        Toast.makeText(DocCreatorAct, "there are some problems while taking picture", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTakePictureDone() {
//      Hide loading Dg
        img_ImportGalleryView.setVisibility(View.INVISIBLE);
        DocCreatorAct.hideLoadingDialog();
    }

}
