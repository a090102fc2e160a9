/*
 * Lets the user turn an app password on or off. The current state is read from the
 * "KEY_PASSWORD_SECURITY" preference when the views are set up. A non-empty value counts as a
 * stored password, and the single toggle button then opens the turn-off dialog; otherwise it opens
 * the create dialog. The dialogs report back through onSavePasswordComplete and onTurnOffPassword,
 * which update HasPassword_bool and the button label.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.OffPasswordDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.PasswordCreateDocDialog;

public class SecurityPrivacyActivity extends BasedocActivity
        implements View.OnClickListener,
                    PasswordCreateDocDialog.OnDialogCreatePasswordLister,
                    OffPasswordDocDialog.OnDialogoff_pwdLister {

    private PasswordCreateDocDialog password_CreateDg;
    private OffPasswordDocDialog offPasswordDg;

    private TextView txt_TurnOn;
    /**
     * Mirrors whether a password is stored. It is set from preferences once, then kept current by
     * the dialog callbacks rather than by reading preferences again.
     */
    private boolean HasPassword_bool;

    @Override
    public int getLayoutId() {
        return R.layout.activity_security_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        funFindViewById();
    }

    @Override
    public void onPostCreate() {

    }

    private void funFindViewById() {
        findViewById(R.id.secutity_turn_on_btn_doc).setOnClickListener(this);
        findViewById(R.id.secutity_turn_back_btn_doc).setOnClickListener(this);
        txt_TurnOn = findViewById(R.id.secutity_turn_on_txt_doc);
        // Has to run after txt_TurnOn is found, because it writes the label.
        check_Data_Doc();
    }

    private void check_Data_Doc(){
        // The empty default means a missing key is treated as no password.
        String data_string = PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", "");
        if (!TextUtils.isEmpty(data_string)) {
            HasPassword_bool = true;
            txt_TurnOn.setText(getResources().getString(R.string.turn_password_off));
        } else {
            HasPassword_bool = false;
            txt_TurnOn.setText(getResources().getString(R.string.turn_password_on));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // While a dialog is pending, every click is ignored, including the back button.
        if (!isWaitingForShowingWindow()) {
            switch (v.getId()) {
                case R.id.secutity_turn_on_btn_doc:
                    if (HasPassword_bool) {
                        setWaitingForShowingWindow(true);
                        offPasswordDg = new OffPasswordDocDialog();
                        offPasswordDg.setDialogStateListener(this);
                        offPasswordDg.setoff_pwdLister(this);
                        offPasswordDg.show(getSupportFragmentManager(),
                                OffPasswordDocDialog.class.getSimpleName());
                    } else {
                        setWaitingForShowingWindow(true);
                        password_CreateDg = new PasswordCreateDocDialog();
                        // The create dialog cannot be dismissed by back or outside touch, so it
                        // ends only through its own actions.
                        password_CreateDg.setCancelable(false);
                        password_CreateDg.setDialogStateListener(this);
                        password_CreateDg.setOnDialogCreatePasswordLister(this);
                        password_CreateDg.show(getSupportFragmentManager(),PasswordCreateDocDialog.class.getSimpleName());
                    }

                    break;
                case R.id.secutity_turn_back_btn_doc:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onSavePasswordComplete(String passwords) {
        // The button state is updated here by hand because check_Data_Doc is not run again after
        // the dialog closes.
        PreferencesDocHelper.get().savePasswordSecurity(passwords);
        Toast.makeText(this, R.string.message_save_password_completed, Toast.LENGTH_SHORT).show();
        HasPassword_bool = true;
        txt_TurnOn.setText(getResources().getString(R.string.turn_password_off));
    }

    @Override
    public void onTurnOffPassword() {
        // Only the screen state changes here; this method writes nothing to preferences.
        HasPassword_bool = false;
        txt_TurnOn.setText(getResources().getString(R.string.turn_password_on));
    }

}
