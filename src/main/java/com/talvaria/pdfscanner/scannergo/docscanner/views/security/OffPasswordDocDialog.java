/*
 * Turns the app password off after the user re-enters it. The input is compared with the value
 * stored under KEY_PASSWORD_SECURITY. On a match, an empty string is written under the same key, a
 * toast confirms it and the listener is told. Empty or wrong input shows a toast and keeps the
 * dialog open, and cancel closes it without telling the listener.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.security;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class OffPasswordDocDialog extends BaseDocDialog implements View.OnClickListener {

    /**
     * Notified only after a successful turn-off, and it is called without a null check.
     */
    private OnDialogoff_pwdLister off_pwdLister;
    public EditText edt_pwd;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    public void setoff_pwdLister(OnDialogoff_pwdLister onDialogoff_pwdLister) {
        this.off_pwdLister = onDialogoff_pwdLister;
    }

    public void initViews(View view, @Nullable Bundle savedInstanceState) {

        findViewById(view);

        edt_pwd.requestFocus();
        // Posting waits until the view is attached, and SHOW_IMPLICIT then asks the input method
        // to show the keyboard for the focused field.
        edt_pwd.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edt_pwd, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void findViewById(View view) {

        edt_pwd = view.findViewById(R.id.password_create_edt_repassword_doc);
        // Clears any earlier input each time the views are built.
        edt_pwd.setText("");
        view.findViewById(R.id.password_create_btn_ok_doc).setOnClickListener(this);
        view.findViewById(R.id.password_create_btn_cancel_doc).setOnClickListener(this);
    }


    public int getLayoutId() {
        return R.layout.off_password_dg_layout;
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.password_create_layout_parent_doc: {
                dismissAllowingStateLoss();
                break;
            }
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

        if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_password_not_emtpy), Toast.LENGTH_SHORT).show();
            return;
        }
        PreferencesDocHelper.create(getActivity());
        // An empty default means that, with no stored password, the non-empty input checked above
        // can never match.
        String password = PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", "");
        if (!edt_pwd.getText().toString().equals(password)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_password_not_matching), Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is turned off by storing an empty string, which ConfirmPasswordDocDialog
        // also reads as its default, so no confirmation can succeed there afterwards.
        PreferencesDocHelper.get().putString("KEY_PASSWORD_SECURITY", "");
        Toast.makeText(getActivity(), getResources().getString(R.string.password_turn_off), Toast.LENGTH_SHORT).show();
        // Storage is updated before the listener runs, so the listener already sees the password
        // as off.
        off_pwdLister.onTurnOffPassword();
        dismiss();
    }

    public interface OnDialogoff_pwdLister {

        void onTurnOffPassword();

    }
}
