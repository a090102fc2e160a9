/*
 * Bottom sheet base that builds itself through a fixed series of overridable hooks in onCreate and
 * forwards its own show and dismiss events to an optional BaseDocDialog.DialogStateListener, the
 * interface BasedocActivity implements.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BaseDocBottomSheetDialog extends BottomSheetDialog
        implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private BaseDocDialog.DialogStateListener Dg_doc_StateList;

    public BaseDocBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDocBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate the hooks run in order: pre-create, setContentView, initViews,
        // bindEvents, loadData, post-create, so views from the layout already exist when initViews
        // runs.
        onPreCreate();
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        bindEvents();
        loadData();
        onPostCreate();

        // The dialog listens to itself; a subclass that later calls setOnShowListener or
        // setOnDismissListener replaces these, and the state listener stops being told.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    public void onPreCreate() {

    }

    public void onPostCreate() {

    }

    public void initViews(Bundle savedInstanceState) {

    }

    public void bindEvents() {

    }

    public void loadData() {

    }

    public abstract int getLayoutId();

    public void setDialogStateListener(BaseDocDialog.DialogStateListener dg_listener) {
        this.Dg_doc_StateList = dg_listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (Dg_doc_StateList != null) {
            Dg_doc_StateList.onDialogDismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (Dg_doc_StateList != null) {
            Dg_doc_StateList.onDialogShowing();
        }
    }
}
