/*
 * Collects a new password typed twice and hands it to a listener once both entries are non-empty
 * and equal. The dialog does not store the password; saving is left to onSavePasswordComplete.
 * findViewById sets the title to the turn-on text, and setTitle can change it once the views
 * exist. Cancel closes the dialog without telling the listener.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.security;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

/**
 * Dialog for creating a password, entered twice for confirmation.
 */
public class PasswordCreateDocDialog extends BaseDocDialog implements View.OnClickListener {

    /**
     * Receives the confirmed password, and it is called without a null check.
     */
    private OnDialogCreatePasswordLister onDialogCreatePasswordLister;
    public EditText edt_pwd;
    private EditText edt_repwd;
    private TextView textView;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    public void setOnDialogCreatePasswordLister(OnDialogCreatePasswordLister onDialogCreatePasswordLister) {
        this.onDialogCreatePasswordLister = onDialogCreatePasswordLister;
    }

    public void initViews(View view, @Nullable Bundle savedInstanceState) {

        findViewById(view);

        edt_pwd.requestFocus();
        // The keyboard request is posted so it runs after the field is attached and focused.
        edt_pwd.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edt_pwd, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void findViewById(View view) {

        edt_pwd = view.findViewById(R.id.password_create_edt_password_doc);
        edt_pwd.setText("");
        edt_repwd = view.findViewById(R.id.password_create_edt_repassword_doc);
        edt_repwd.setText("");

        textView = view.findViewById(R.id.dialog_password_create_title_doc);
        view.findViewById(R.id.password_create_layout_parent_doc).setOnClickListener(this);
        view.findViewById(R.id.password_create_btn_ok_doc).setOnClickListener(this);
        view.findViewById(R.id.password_create_btn_cancel_doc).setOnClickListener(this);


        // Default title; a caller can replace it with setTitle afterwards.
        setTitle(getString(R.string.turn_password_on));
    }

    /**
     * Only works after initViews has bound textView; an earlier call throws NullPointerException.
     */
    public void setTitle(String title) {
       textView.setText(title);
    }


    public int getLayoutId() {
        return R.layout.password_create_dg_layout;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.password_create_btn_ok_doc: {
                check_Password();
                break;
            }
            case R.id.password_create_btn_cancel_doc: {
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    private void check_Password() {

        // The checks run in order: empty password, then empty confirmation, then mismatch. For
        // example, "abc" and "abd" pass the first two checks and fail the third.
        if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_password_not_emtpy), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(edt_repwd.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_repassword_not_emtpy), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!edt_pwd.getText().toString().equals(edt_repwd.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_password_not_matching), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The typed text is passed as is, and the dialog is dismissed only after the listener
            // returns.
            onDialogCreatePasswordLister.onSavePasswordComplete(edt_pwd.getText().toString());
            dismiss();
        }
    }

    public interface OnDialogCreatePasswordLister {

        void onSavePasswordComplete(String password);
    }
}
