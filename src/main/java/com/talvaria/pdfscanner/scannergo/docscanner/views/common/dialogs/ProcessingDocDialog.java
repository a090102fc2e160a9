/*
 * Shows a non-cancelable dialog with a message and a cancel button; a tap on that button notifies
 * the ProcessingDialogListener and then closes the dialog. The static getDialog factory stores the
 * message and listener in fields, not in arguments, and onViewCreated reads the message when the
 * view is built.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class ProcessingDocDialog extends BaseDocDialog {
    public static final String TAG = "ProcessingDocDialog";
    private AppCompatButton buttonCancel;
    public ProcessingDialogListener listener;
    /**
     * Null makes onViewCreated show the default dg_saving_signature text.
     */
    private String message;
    private TextView textMessage;

    public interface ProcessingDialogListener {
        void onProcessingDialogCancelRequested();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    /**
     * The message is read only here, so setMessage must be called before the view is created to
     * change the shown text.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.textMessage = (TextView) view.findViewById(R.id.dialog_processing_message_doc);
        TextView textView = this.textMessage;
        String str = this.message;
        if (str == null) {
            str = getString(R.string.dg_saving_signature);
        }
        textView.setText(str);
        this.buttonCancel = (AppCompatButton) view.findViewById(R.id.dialog_processing_button_cancel_doc);
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ProcessingDocDialog.this.listener != null) {
                    ProcessingDocDialog.this.listener.onProcessingDialogCancelRequested();
                }
                // Closes whether or not a listener is set.
                ProcessingDocDialog.this.dismiss();
            }
        });
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setListener(ProcessingDialogListener listener2) {
        this.listener = listener2;
    }

    /**
     * Makes the window span the full width once it exists; the height follows the content.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Commits allowing state loss; an IllegalStateException is logged under the tag instead of
     * being thrown.
     */
    public void show(FragmentManager fragmentManager, String str) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, str);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(str, "Exception", e);
        }
    }

    /**
     * Overloads the fragment's no-argument getDialog; this one builds a new dialog instead of
     * returning a window.
     */
    public static ProcessingDocDialog getDialog(String message2, ProcessingDialogListener listener2) {
        ProcessingDocDialog instance = new ProcessingDocDialog();
        instance.setMessage(message2);
        instance.setListener(listener2);
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_processing;
    }
}
