/*
 * Opens the batch page viewer for an ID card: it reports the ID_CARD type, uses its own layout,
 * and implements save-all by returning the current pictures and document name.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PagePreviewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments.BatchPageDocFragment;

public class BatchCardIdViewActivity extends BatchDocsViewActivity implements PagePreviewDocCallback, BaseDocDialog.DialogStateListener, BatchPageDocFragment.BatchPageFragmentController {

  @Override
  public void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);
  }

  @Override
  public Type getType() {
    return Type.ID_CARD;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_id_card_view_doc;
  }

  @Override
  public void onSaveAllClicked() {
    Intent backIntent = new Intent();
    backIntent.putParcelableArrayListExtra(DOC_PICTURE_LIST_KEY, getPresenter().getDocPictures());
    backIntent.putExtra(DOC_NAME_KEY, getPresenter().getDocumentName());

    // Unlike Back in the base class, which returns RESULT_CANCELED, this returns RESULT_OK, so the
    // caller can tell an explicit save from leaving the screen.
    setResult(RESULT_OK, backIntent);
    this.finish();
  }
}
