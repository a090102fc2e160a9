/*
 * Lets the user position a signature image over a page image, recolor it, and save the placement
 * onto the page. A caller starts it with startActivityForResult, passing a page id and a signature
 * path. onPostCreate has the presenter load the page and hands the page's mixed image and the
 * signature bitmap to the edit view. The color buttons replace the signature bitmap with a
 * recolored copy. OK turns the edit view's crop rectangle into a FloatingImage, and the presenter
 * saves it together with the current signature bitmap; the result code reports whether that save
 * succeeded.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.SignaturePaceDocPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.SignatureImageEditView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;

public class SignaturePlaceDataActivity extends LoadingDataActivity implements View.OnClickListener
{
    private ImageView img_buttonCancel;
    private ImageView img_buttonOk;
    private SignatureImageEditView sign_editView;
    public static final String EXTRA_SIGNATURE_PATH = "EXTRA_SIGNATURE_PATH";
    private ImageView img_buttonBlack;
    private ImageView img_buttonRed;
    private ImageView img_buttonBlue;
    private SignaturePaceDocPresenter doc_presenter;
    private String str_signaturePath;
    private long pageId;

    /**
     * Sends the page id under "EXTRA_PAGE_ID" and the signature path, which load_Page_data reads
     * back; the caller gets RESULT_OK only when the presenter reports a successful save.
     */
    public static void startActivityForResult(Activity from, long pageId, String signature_path, int requestCode) {
        Intent it = new Intent(from, SignaturePlaceDataActivity.class);
        it.putExtra("EXTRA_PAGE_ID", pageId);
        it.putExtra(EXTRA_SIGNATURE_PATH,signature_path);
        from.startActivityForResult(it, requestCode);
    }


    @Override
    public void initViews(Bundle state) {
        img_buttonCancel = (ImageView) findViewById(R.id.signature_place_button_cancel_doc);
        img_buttonOk = (ImageView) findViewById(R.id.signature_place_button_ok_doc);
        sign_editView = (SignatureImageEditView) findViewById(R.id.signature_place_edit_view_doc);
        img_buttonBlack = (ImageView) findViewById(R.id.signature_button_black_doc);
        img_buttonBlue = (ImageView) findViewById(R.id.signature_button_blue_doc);
        img_buttonRed = (ImageView) findViewById(R.id.signature_button_red_doc);
        // Black starts as the selected color; afterwards onClick clears all three buttons and then
        // selects the one that was tapped.
        img_buttonBlack.setSelected(true);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        img_buttonCancel.setOnClickListener(this);
        img_buttonOk.setOnClickListener(this);
        img_buttonBlue.setOnClickListener(this);
        img_buttonBlack.setOnClickListener(this);
        img_buttonRed.setOnClickListener(this);
    }

    @Override
    public void onPostCreate() {
        load_Page_data();
    }

    private void load_Page_data()
    {
        // The presenter is created before the early returns below, so doc_presenter is assigned
        // even when the extras are missing.
        doc_presenter = new SignaturePaceDocPresenter(this);
        if(getIntent()==null)return;
        pageId = getIntent().getLongExtra("EXTRA_PAGE_ID",-1);
        String signature_path = getIntent().getStringExtra(EXTRA_SIGNATURE_PATH);
        // A missing page id reads as the default -1 and fails this check, as does a null or empty
        // path; then neither bitmap is set and str_signaturePath stays null.
        if(pageId<=-1||signature_path==null||signature_path.isEmpty())return;
        doc_presenter.load(pageId);
        str_signaturePath = signature_path;
        sign_editView.setImageBitmap(LocalStorageDocManager.get().readImage(doc_presenter.getPageItem().getMixedImagePath()));
        sign_editView.setSignatureBitmap(LocalStorageDocManager.get().readImage(signature_path));
    }

    private void deselectColorButton(){
        img_buttonBlack.setSelected(false);
        img_buttonBlue.setSelected(false);
        img_buttonRed.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signature_button_black_doc:{
                // The current signature bitmap is recolored and replaces itself, so each tap
                // starts from the previous color's result rather than from the file.
                sign_editView.setSignatureBitmap(ImageEditorView.change_Sign_Image(sign_editView.getSignatureBitmap(), getResources().getColor(R.color.colorSignatureBlack)));
                deselectColorButton();
                img_buttonBlack.setSelected(true);
            }break;
            case R.id.signature_button_blue_doc:{
                sign_editView.setSignatureBitmap(ImageEditorView.change_Sign_Image(sign_editView.getSignatureBitmap(), getResources().getColor(R.color.colorSignatureBlue)));
                deselectColorButton();
                img_buttonBlue.setSelected(true);
            }break;
            case R.id.signature_button_red_doc:{
                sign_editView.setSignatureBitmap(ImageEditorView.change_Sign_Image(sign_editView.getSignatureBitmap(), getResources().getColor(R.color.colorSignatureRed)));
                deselectColorButton();
                img_buttonRed.setSelected(true);
            }break;
            case R.id.signature_place_button_cancel_doc:{
                onBackPressed();
            }break;
            case R.id.signature_place_button_ok_doc:{
                // The result depends only on place_sign's return value; the activity finishes in
                // both cases.
                if(place_sign()){
                    Bundle bundle = new Bundle();
                    bundle.putLong("EXTRA_PAGE_ID",pageId);
                    setResult(RESULT_OK);
                }else
                    setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Copies the crop rectangle's corners into an axis-aligned quad, e.g. rect (10,20,110,70)
     * gives topLeft (10,20), topRight (110,20), bottomRight (110,70), bottomLeft (10,70). The
     * background bitmap's width and height are stored with it.
     */
    private boolean place_sign()
    {
        Rect rect_crop = sign_editView.crop();
        PageItem itemPage = doc_presenter.getPageItem();
        FloatingImage floatingImage = new FloatingImage();
        floatingImage.setImagePath(str_signaturePath);
        floatingImage.setTopLeft(new Point(rect_crop.left, rect_crop.top));
        floatingImage.setBottomRight(new Point(rect_crop.right, rect_crop.bottom));
        floatingImage.setBottomLeft(new Point(rect_crop.left, rect_crop.bottom));
        floatingImage.setTopRight(new Point(rect_crop.right, rect_crop.top));
        floatingImage.setParentWidth(sign_editView.getBitmap().getWidth());
        floatingImage.setParentHeight(sign_editView.getBitmap().getHeight());
        itemPage.setSignatureImage(floatingImage);
        // The presenter receives the page item with the FloatingImage attached, plus the possibly
        // recolored signature bitmap.
        return doc_presenter.signAndUpdatePage(itemPage,sign_editView.getSignatureBitmap());
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED here makes both the cancel button and the system back key report
        // a cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_place;
    }
}
