/*
 * Asks the user to confirm leaving the document creator, showing a title and a text with one
 * caller-supplied string inserted. OK is forwarded to a listener the caller sets, and cancel is
 * ignored.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public class DocCreatorExitConfirmDocDialog extends ConfirmDocDialog implements ConfirmDocDialog.ActionListener {

    private ActionListener Action_listener;

    public interface ActionListener {
        void onOkButtonClicked();
    }

    public static DocCreatorExitConfirmDocDialog newInstance(Context context, String str) {
        // str is passed as the format argument of the content string resource.
        return new DocCreatorExitConfirmDocDialog(context.getResources().getString(R.string.dg_creator_exit_confirm_title), context.getResources().getString(R.string.dg_creator_exit_confirm_content, str));
    }

    public DocCreatorExitConfirmDocDialog() {
        // Runs when the framework re-creates the dialog, and the title and text then come from the
        // restored arguments. Like the private constructor, it hands itself to the inherited
        // setActionListener, because it implements ConfirmDocDialog.ActionListener.
        setActionListener(this);
    }

    private DocCreatorExitConfirmDocDialog(String str, String str2) {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", str);
        bundle.putString("DES", str2);
        bundle.putBoolean("HIDE_CANCEL", false);
        setArguments(bundle);
        setActionListener(this);
    }

    @Override
    public void onOkButtonClicked() {
        ActionListener actionListener = this.Action_listener;
        if (actionListener != null) {
            actionListener.onOkButtonClicked();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.Action_listener = actionListener;
    }

    @Override
    public void onCancelButtonClicked() {
    }
}
