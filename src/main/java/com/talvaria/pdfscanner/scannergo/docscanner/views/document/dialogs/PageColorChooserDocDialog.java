/*
 * Bottom sheet that offers four page color modes, reports the chosen one to an OnMagicColor
 * callback, then closes. onCreate applies the StyleBottomSheetTrasDialog style and onCreateView
 * inflates dg_magic_color_layout. onViewCreated makes this fragment the click handler of four
 * views, and onClick maps the tapped view to a PageColorMode before dismissing.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PageColorChooserDocDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private OnMagicColor on_magic_color;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, R.style.StyleBottomSheetTrasDialog);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The hosting activity must implement OnMagicColor, or this cast throws
        // ClassCastException. The cast also replaces any callback set earlier through
        // setDialogStateListener.
        this.on_magic_color = (OnMagicColor) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dg_magic_color_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        findViewById(view);
    }

    private void findViewById(View view) {
        view.findViewById(R.id.constraintLayout6_doc).setOnClickListener(this);
        view.findViewById(R.id.constraintLayout7_doc).setOnClickListener(this);
        view.findViewById(R.id.constraintLayout8_doc).setOnClickListener(this);
        view.findViewById(R.id.trash_idcard_btn_doc).setOnClickListener(this);
    }

    public void onClick(View view) {
        int id = view.getId();
        // The trash_idcard_btn_doc view selects BW1, and the three layouts select ORIGINAL,
        // LIGHTEN and GRAY_MODE. An id matching none of these sends no callback.
        if (id != R.id.trash_idcard_btn_doc) {
            switch (id) {
                case R.id.constraintLayout6_doc:
                    this.on_magic_color.onPageColorSelected(PreferencesConstants.PageColorMode.ORIGINAL);
                    break;
                case R.id.constraintLayout7_doc:
                    this.on_magic_color.onPageColorSelected(PreferencesConstants.PageColorMode.LIGHTEN);
                    break;
                case R.id.constraintLayout8_doc:
                    this.on_magic_color.onPageColorSelected(PreferencesConstants.PageColorMode.GRAY_MODE);
                    break;
            }
        } else {
            this.on_magic_color.onPageColorSelected(PreferencesConstants.PageColorMode.BW1);
        }
        // Dismissal follows every tap, whichever mode was sent.
        dismiss();
    }

    /**
     * A callback set here before onActivityCreated is overwritten by the activity. Only a call
     * made after that step keeps its value for later taps.
     */
    public void setDialogStateListener(OnMagicColor onMagicColor) {
        this.on_magic_color = onMagicColor;
    }

    public interface OnMagicColor {
        void onPageColorSelected(PreferencesConstants.PageColorMode pageColorMode);
    }
}
