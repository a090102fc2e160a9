/*
 * Builds a vertical, centred stack with a bold green single-line label above a mark image.
 * setSelected stores the flag and rotates the mark to 180 degrees when selected, or back to 0,
 * over 200 ms. setSelectedTagName changes only the label text.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

public class MainTagSpinner extends LinearLayout {

    private TextView name;
    private ImageView mark;
    /**
     * Private flag of this class. Because setSelected does not call super, View's own selected
     * state is not changed by it.
     */
    private boolean selected = false;

    public MainTagSpinner(Context context) {
        super(context);
        init();
    }

    public MainTagSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainTagSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        name = new TextView(getContext());
        name.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setGravity(Gravity.CENTER);
        // Long tag names stay on one line and are cut with an ellipsis at the end.
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);

        mark = new ImageView(getContext());
        mark.setScaleType(ImageView.ScaleType.CENTER);
        mark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.main_ic_spinner_mark));

        addView(name);
        addView(mark);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        animateMark();
    }

    public void setSelectedTagName(String tagName) {
        name.setText(tagName);
    }

    private void animateMark() {
        // The rotation target is absolute, so calling again with the same state leaves the mark
        // where it is.
        mark.clearAnimation();
        mark.animate().rotation(selected ? 180 : 0).setDuration(200).start();
    }
}
