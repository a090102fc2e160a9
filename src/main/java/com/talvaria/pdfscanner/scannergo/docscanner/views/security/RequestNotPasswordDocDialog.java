/*
 * Tells the user that no password is set and offers to open the security settings. OK starts
 * SecurityPrivacyActivity and closes the dialog, while cancel only closes it. No listener is
 * involved; the only result is the activity launch.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.SecurityPrivacyActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class RequestNotPasswordDocDialog extends BaseDocDialog implements View.OnClickListener {

    // Tells the user no password is set; OK opens the security settings

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, with the same gray dialog style as the other password dialogs.
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    public void initViews(View view, @Nullable Bundle savedInstanceState) {
        findViewById(view);
    }

    private void findViewById(View view) {

        // Only the OK and cancel buttons get this fragment as their click listener.
        view.findViewById(R.id.password_create_btn_ok_doc).setOnClickListener(this);
        view.findViewById(R.id.password_create_btn_cancel_doc).setOnClickListener(this);
    }


    public int getLayoutId() {
        return R.layout.request_not_have_password_dg_layout;
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.password_create_layout_parent_doc: {
                dismissAllowingStateLoss();
                break;
            }
            case R.id.password_create_btn_ok_doc: {

                // The activity is checked first because the fragment may already be detached; the
                // dialog is dismissed either way.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SecurityPrivacyActivity.class);
                    getActivity().startActivity(intent);
                }
                dismissAllowingStateLoss();
                break;
            }
            case R.id.password_create_btn_cancel_doc: {
                dismissAllowingStateLoss();
                break;
            }
        }
    }

}
