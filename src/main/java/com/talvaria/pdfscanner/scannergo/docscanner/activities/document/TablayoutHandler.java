/*
 * Abstract base for a tab handler of DocumentCreatorActivity. It holds the camera-screen controls
 * and which tab index is active. initViews must run first: it looks up the views from the activity
 * and hides them, and hiddenView and onTabSelected use those fields. onTabSelected records the
 * index, hides the controls and notifies the fragment that getTab returns. onTabUnselected
 * notifies the fragment at the stored index and then resets it to -1, so it expects an earlier
 * onTabSelected. The empty hooks are left for subclasses to override.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.DocumentCreatorFragment;
import com.google.android.gms.vision.Frame;

abstract class TablayoutHandler {
    private String mName;
    /**
     * A value of -1 means no tab is active; only onTabSelected stores a real index.
     */
    private int int_TabIndexSelected = -1;
    private boolean TabSelected_bool = false;
    protected DocumentCreatorActivity DocCreatorAct;

    protected ImageView img_TakePictureView;
    protected ImageView img_ImportGalleryView;
    protected ImageView img_SaveView;
    protected RelativeLayout relative_DocPreview;
    protected ImageView img_SingleModeView;
    protected ImageView img_BatchModeView;
    protected CameraSourcePreview CameraView_doc;

    public TablayoutHandler(DocumentCreatorActivity documentActivity, String name){
        mName = name;
        DocCreatorAct = documentActivity;
    }

    public void onDestroy() {
    }

    public void onTabSelected(int index) {
        int_TabIndexSelected = index;
        TabSelected_bool = true;
        // Hides every control before the fragment's onSelectedTab runs, so controls left visible
        // under the previous tab do not carry over.
        hiddenView();
        DocumentCreatorFragment tab = DocCreatorAct.getTab(index);
        // When getTab returns null the fragment callback is skipped, but the index and flag are
        // still recorded.
        if(tab != null) {
            tab.onSelectedTab();
        }
    }

    public void onTabUnselected() {
        TabSelected_bool = false;
        DocumentCreatorFragment tab = DocCreatorAct.getTab(int_TabIndexSelected);
        if(tab != null) {
            tab.onUnselectedTab();
        }
        // Reset only after notifying, because the getTab lookup above needs the old index.
        int_TabIndexSelected = -1;
    }

    public boolean isTabSelected() {
        return TabSelected_bool;
    }

    public float getPictureAspect() {
        return DocCreatorAct.getCameraSource().getPictureAspect();
    }

    public void onResume() {
    }

    public void initViews() {
        img_TakePictureView = DocCreatorAct.findViewById(R.id.document_creator_iv_take_picture_view_doc);
        img_ImportGalleryView = DocCreatorAct.findViewById(R.id.document_creator_iv_import_gallery_view_doc);
        img_SaveView = DocCreatorAct.findViewById(R.id.document_creator_iv_save_view_doc);
        relative_DocPreview = DocCreatorAct.findViewById(R.id.document_creator_doc_preview_doc);
        img_SingleModeView = DocCreatorAct.findViewById(R.id.document_creator_single_mode_view_doc);
        img_BatchModeView = DocCreatorAct.findViewById(R.id.document_creator_batch_mode_view_doc);
        CameraView_doc = DocCreatorAct.findViewById(R.id.camera_view_doc);

        // The controls start hidden until a tab is selected and its fragment runs.
        hiddenView();
    }

    public void hiddenView() {
        img_TakePictureView.setVisibility(View.INVISIBLE);
        img_ImportGalleryView.setVisibility(View.INVISIBLE);
        img_SaveView.setVisibility(View.INVISIBLE);
        relative_DocPreview.setVisibility(View.INVISIBLE);
        img_SingleModeView.setVisibility(View.INVISIBLE);
        img_BatchModeView.setVisibility(View.INVISIBLE);
    }

    public View getView() {
        return CameraView_doc;
    }

    public void onFrameReceived(Frame frame){
    }

    public void onPictureTaken(byte[] bytes){
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
