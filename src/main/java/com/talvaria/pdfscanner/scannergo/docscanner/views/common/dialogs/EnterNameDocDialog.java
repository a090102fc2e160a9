/*
 * Asks the user for a name in a field prefilled with the trimmed old name, and hands a new,
 * non-empty name to the RenameDialogListener. initViews fills the views from the arguments and
 * opens the keyboard. bindEvents wires the three buttons and a watcher that shows the clear button
 * only while there is text. onClick then chooses between clearing, confirming and closing. Back
 * and outside taps cannot close the dialog; only OK and cancel do.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class EnterNameDocDialog extends BaseDocDialog implements View.OnClickListener {
    private static final String HINT_TEXT_KEY = "HINT_TEXT_KEY";
    private static final String OLD_NAME_KEY = "OLD_NAME_KEY";
    public static final String TAG = "EnterNameDocDialog";
    private static final String TITLE_KEY = "TITLE_KEY";
    private TextView buttonCancel;
    public ImageView buttonClear;
    private TextView buttonOK;

    public AppCompatEditText editTextName;
    private RenameDialogListener listener;

    /**
     * Trimmed old name; an entry that equals it after trimming is not reported.
     */
    private String mOldTagName = "";

    private TextView textTitle;

    public interface RenameDialogListener {
        void onDialogNameConfirmed(EnterNameDocDialog dialog, String str);
    }

    public EnterNameDocDialog() {
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    /**
     * Writes no HINT_TEXT_KEY, so dialogs made here use the default hint string.
     */
    public static EnterNameDocDialog newInstance(String title, String oldName) {
        EnterNameDocDialog enterNameDocDialog = new EnterNameDocDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(OLD_NAME_KEY, oldName);
        enterNameDocDialog.setArguments(bundle);
        return enterNameDocDialog;
    }

    public int getLayoutId() {
        // Turns off closing by back and outside taps as a side step of the layout lookup.
        setCancelable(false);
        return R.layout.dg_enter_name;
    }

    public void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        this.buttonOK = (TextView) view.findViewById(R.id.dialog_rename_button_ok_doc);
        this.buttonCancel = (TextView) view.findViewById(R.id.dialog_rename_button_cancel_doc);
        this.editTextName = (AppCompatEditText) view.findViewById(R.id.dialog_rename_edit_text_doc);
        this.buttonClear = (ImageView) view.findViewById(R.id.dialog_rename_button_clear_doc);
        this.textTitle = (TextView) view.findViewById(R.id.dialog_rename_title_doc);
        // Without arguments, the title and hint stay as in the layout and the field starts empty.
        if (getArguments() != null) {
            String hint = getArguments().getString(HINT_TEXT_KEY, getContext().getResources().getString(R.string.dg_rename_default_hint));
            String oldName = getArguments().getString(OLD_NAME_KEY);
            if (oldName == null) {
                oldName = "";
            }
            this.mOldTagName = oldName.trim();
            this.textTitle.setText(getArguments().getString(TITLE_KEY));
            this.editTextName.setText(this.mOldTagName);
            this.editTextName.setSelection(this.mOldTagName.length());
            this.editTextName.setHint(hint);
            if (this.mOldTagName.isEmpty()) {
                // INVISIBLE keeps the button's space at first; the text watcher later switches
                // between GONE and VISIBLE.
                this.buttonClear.setVisibility(View.INVISIBLE);
            } else {
                this.buttonClear.setVisibility(View.VISIBLE);
            }
        }
        // Posted so the keyboard request runs after the field is attached to the window.
        this.editTextName.post(new Runnable() {
            public void run() {
                Utils.show_keyboard_doc(EnterNameDocDialog.this.getContext(), EnterNameDocDialog.this.editTextName);
            }
        });
    }

    public void bindEvents() {
        super.bindEvents();
        this.buttonClear.setOnClickListener(this);
        this.buttonCancel.setOnClickListener(this);
        this.buttonOK.setOnClickListener(this);
        this.editTextName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only empty text hides the button; a name made only of spaces still shows it.
                if (charSequence.toString().length() == 0) {
                    EnterNameDocDialog.this.buttonClear.setVisibility(View.GONE);
                } else {
                    EnterNameDocDialog.this.buttonClear.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void setActionListener(RenameDialogListener listener2) {
        this.listener = listener2;
    }

    /**
     * An IllegalStateException from the transaction is logged under the given tag instead of being
     * thrown.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(tag, "Exception", e);
        }
    }

    /**
     * Cancel falls through to the closing steps; clear only empties the field and keeps the dialog
     * open; OK reports the name when allowed and then closes; any other view is ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.dialog_rename_button_cancel_doc) {
            if (id != R.id.dialog_rename_button_clear_doc) {
                if (id == R.id.dialog_rename_button_ok_doc) {
                    if (this.listener != null) {
                        String name = this.editTextName.getText().toString().trim();
                        // The dialog closes even when nothing is reported: with old name "Scan 1",
                        // the entry " Scan 1 " trims to an equal string, so the listener is
                        // skipped but the dialog is dismissed.
                        if (!name.isEmpty() && !name.equals(this.mOldTagName)) {
                            this.listener.onDialogNameConfirmed(this, name);
                        }
                    }
                } else {
                    return;
                }
            } else {
                this.editTextName.setText("");
                return;
            }
        }
        Utils.hide_Keyboard_From_doc(getContext(), this.editTextName);
        dismiss();
    }
}
