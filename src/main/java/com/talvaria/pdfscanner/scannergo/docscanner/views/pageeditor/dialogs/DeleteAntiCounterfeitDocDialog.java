/*
 * Confirmation dialog for deleting an anti-counterfeit mark, built on ConfirmDocDialog. It
 * receives the base dialog's button events itself and passes an OK tap on to its own optional
 * ActionListener; cancel does nothing here.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public class DeleteAntiCounterfeitDocDialog extends ConfirmDocDialog implements ConfirmDocDialog.ActionListener {
    private ActionListener Action_clickListener;

    public interface ActionListener {
        void onOkButtonClicked();
    }

    public static DeleteAntiCounterfeitDocDialog newInstance(Context context) {
        return new DeleteAntiCounterfeitDocDialog(context.getResources().getString(R.string.delete), context.getResources().getString(R.string.dg_delete_anti_counterfeit_content));
    }

    /**
     * The no-argument constructor lets the framework re-create the fragment; it still registers
     * the dialog with the base.
     */
    public DeleteAntiCounterfeitDocDialog() {
        setActionListener(this);
    }

    private DeleteAntiCounterfeitDocDialog(String str, String str2) {
        // Title and text go into the arguments Bundle under TITLE and DES, with HIDE_CANCEL false,
        // so they are kept when the fragment is re-created.
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", str);
        bundle.putString("DES", str2);
        bundle.putBoolean("HIDE_CANCEL", false);
        setArguments(bundle);
        // Since this is a ConfirmDocDialog.ActionListener and not this class's own ActionListener,
        // the inherited setter is the one called.
        setActionListener(this);
    }

    public void setActionListener(ActionListener actionListener) {
        this.Action_clickListener = actionListener;
    }

    public void onOkButtonClicked() {
        ActionListener actionListener = this.Action_clickListener;
        if (actionListener != null) {
            actionListener.onOkButtonClicked();
        }
    }

    public void onCancelButtonClicked() {
        /* Nothing */
    }
}
