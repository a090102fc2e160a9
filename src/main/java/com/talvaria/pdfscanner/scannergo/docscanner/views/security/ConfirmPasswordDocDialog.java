/*
 * Confirms the user's password by comparing the typed text with the value stored under
 * KEY_PASSWORD_SECURITY in preferences. The field gets focus and the soft keyboard when the dialog
 * opens. A match calls onDialogConfirmPassword and dismisses the dialog. Cancel, Back and the
 * cancel button call onDialogDismiss instead. Empty or wrong input only shows a toast and leaves
 * the dialog open.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.security;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

/**
 * Asks for the stored password. A match is reported to OnDialogConfirmPassword; cancel and Back
 * report onDialogDismiss.
 */
public class ConfirmPasswordDocDialog extends BaseDocDialog implements View.OnClickListener {
    /**
     * Called without null checks, so it must be set through setConfirmPasswordLister before the
     * dialog is shown.
     */
    private OnDialogConfirmPassword onDialogConfirmpwd;
    public EditText edt_pwd;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    public void setConfirmPasswordLister(OnDialogConfirmPassword onDialogConfirmPassword) {
        this.onDialogConfirmpwd = onDialogConfirmPassword;
    }

    public void initViews(View view, @Nullable Bundle savedInstanceState) {

        findViewById(view);
        edt_pwd.requestFocus();
        // Posting defers the keyboard request until the view has been attached, so the focused
        // field can receive it.
        edt_pwd.post(new Runnable() {
            @Override
            public void run() {
                Utils.show_keyboard_doc(getContext(), edt_pwd);
            }
        });
    }

    private void findViewById(View view) {

        edt_pwd = view.findViewById(R.id.password_create_edt_repassword_doc);
        // The field is cleared every time the views are built, so earlier input is not shown
        // again.
        edt_pwd.setText("");
        view.findViewById(R.id.password_create_btn_ok_doc).setOnClickListener(this);
        view.findViewById(R.id.password_create_btn_cancel_doc).setOnClickListener(this);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDialogConfirmpwd.onDialogDismiss();
    }

    public int getLayoutId() {
        return R.layout.dg_comfirm_password_layout;
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.password_create_layout_parent_doc: {
                onDialogConfirmpwd.onDialogDismiss();
                dismissAllowingStateLoss();
                break;
            }
            case R.id.password_create_btn_ok_doc: {
                checkPassword();
                break;
            }
            case R.id.password_create_btn_cancel_doc: {
                onDialogConfirmpwd.onDialogDismiss();
                dismissAllowingStateLoss();
                break;
            }
        }
    }


    private void checkPassword() {

        // Empty input is rejected with a toast before any comparison.
        if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_password_not_emtpy), Toast.LENGTH_SHORT).show();
            return;
        }

        // get password
        PreferencesDocHelper.create(getActivity());
        // Defaults to an empty string when no password is stored; because empty input was already
        // rejected, no input can match in that case.
        String pass_word = PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", "");
        if (!edt_pwd.getText().toString().equals(pass_word)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_message_password_not_matching), Toast.LENGTH_SHORT).show();
            return;
        }

        // The listener is told of success before dismiss(), and dismiss() does not trigger
        // onCancel.
        onDialogConfirmpwd.onDialogConfirmPassword();
        dismiss();
    }

    /**
     * Exactly one of the two methods is called for each outcome that closes the dialog through the
     * shown paths.
     */
    public interface OnDialogConfirmPassword {
        void onDialogDismiss();

        void onDialogConfirmPassword();
    }
}
