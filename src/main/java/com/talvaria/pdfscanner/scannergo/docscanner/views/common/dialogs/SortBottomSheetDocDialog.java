/*
 * Bottom sheet for choosing how the document list is sorted, backed by two stored preferences: the
 * sort type and an ascending flag. initViews reads both, labels each option with the current
 * direction and checks the active type. A click on the active option flips the direction; a click
 * on another option stores that type and keeps the direction. Either way the sheet closes and the
 * listener, if any, is told to re-read the preferences. bindEvents uses the views found in
 * initViews, so it must run after it.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocListPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocBottomSheetDialog;

public class SortBottomSheetDocDialog extends BaseDocBottomSheetDialog implements View.OnClickListener {
    private static final String TAG = "SortBottomSheetDocDialog";

    private CheckedTextView textSortName;
    private CheckedTextView textSortDateCreated;
    private CheckedTextView textSortDateModified;
    private SortEventListener listener;
    private DocListPresenter.SortType sortType;
    private boolean asc;

    public SortBottomSheetDocDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_main_sort_bottom_sheet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        textSortDateCreated = findViewById(R.id.bottom_sheet_sort_date_created_doc);
        textSortDateModified = findViewById(R.id.bottom_sheet_sort_date_modified_doc);
        textSortName = findViewById(R.id.bottom_sheet_sort_name_doc);

        // With nothing stored yet, sorting defaults to ascending by NAME.
        asc = PreferencesDocHelper.get().getBoolean("KEY_SORT_ASC", true);
        sortType = DocListPresenter.SortType.valueOf(PreferencesDocHelper.get()
                .getString("KEY_SORT_TYPE", DocListPresenter.SortType.NAME.name()));

        // All three labels share the one ascending flag, so each shows the direction currently in
        // force, not the one a click would pick.
        textSortName.setText(asc ? getContext().getString(R.string.sort_name_asc)
                : getContext().getString(R.string.sort_name_dsc));
        textSortDateCreated.setText(asc ? getContext().getString(R.string.sort_created_asc) :
                getContext().getString(R.string.sort_created_dsc));
        textSortDateModified.setText(asc ? getContext().getString(R.string.sort_modified_asc) :
                getContext().getString(R.string.sort_modified_dsc));

        textSortName.setChecked(sortType == DocListPresenter.SortType.NAME);
        textSortDateCreated.setChecked(sortType == DocListPresenter.SortType.CREATED);
        textSortDateModified.setChecked(sortType == DocListPresenter.SortType.MODIFIED);
    }

    @Override
    public void bindEvents() {
        textSortName.setOnClickListener(this);
        textSortDateCreated.setOnClickListener(this);
        textSortDateModified.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // NAME is preset, so an unexpected view id behaves like a click on the name option.
        DocListPresenter.SortType sortType1 = DocListPresenter.SortType.NAME;
        switch (v.getId()) {
            case R.id.bottom_sheet_sort_name_doc:
                sortType1 = DocListPresenter.SortType.NAME;
                break;
            case R.id.bottom_sheet_sort_date_created_doc:
                sortType1 = DocListPresenter.SortType.CREATED;
                break;
            case R.id.bottom_sheet_sort_date_modified_doc:
                sortType1 = DocListPresenter.SortType.MODIFIED;
                break;
        }
        // Example: stored NAME ascending; tapping Name stores asc=false and keeps NAME, while
        // tapping Created stores CREATED and leaves asc=true.
        if (sortType1 == sortType) {
            PreferencesDocHelper.get().putBoolean("KEY_SORT_ASC", !asc);
            dismiss();
            // dismiss() runs before the callback, so the listener reacts after the sheet is
            // closing and the new preference is already written.
            if (listener != null) {
                listener.onSortTypeConfirmed();
            }
        } else {
            PreferencesDocHelper.get().putString("KEY_SORT_TYPE", sortType1.name());
            dismiss();
            if (listener != null) {
                listener.onSortTypeConfirmed();
            }
        }
    }

    /**
     * Optional; without a listener the choice is still saved but nobody is notified.
     */
    public void setListener(SortEventListener listener) {
        this.listener = listener;
    }

    public interface SortEventListener {
        void onSortTypeConfirmed();
    }
}
