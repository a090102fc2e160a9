/*
 * Shows a loading dialog from the dg_loading layout with the DialogTitle style; isShowing reports
 * whether the fragment is currently visible.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class LoadingDocDialog extends BaseDocDialog {
    public static final String TAG = "LoadingDocDialog";

    /**
     * Sets an empty argument Bundle, so getArguments returns a Bundle rather than null.
     */
    public static LoadingDocDialog newInstance() {
        LoadingDocDialog fragment = new LoadingDocDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTitle);
    }

    public boolean isShowing() {
        return isVisible();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_loading;
    }
}
