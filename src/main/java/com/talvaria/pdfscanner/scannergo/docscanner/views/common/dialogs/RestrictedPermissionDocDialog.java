/*
 * Builds a confirmation dialog with a fixed permission-denied title and message and a single OK
 * button, with the cancel button hidden.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

public class RestrictedPermissionDocDialog extends ConfirmDocDialog
{
    public static ConfirmDocDialog newInstance()
    {
        ConfirmDocDialog dialog = new Builder()
                .setTitle("Restricted Permission")
                .setContent("You don't have permission to perform this action")
                .setHideCancel(true)
                .setPosButtonTitle("OK")
                .build();

        return dialog;
    }
}
