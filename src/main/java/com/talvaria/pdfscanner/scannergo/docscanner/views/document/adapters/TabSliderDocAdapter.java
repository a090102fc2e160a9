/*
 * Supplies tab titles to a SliderImageAdapter strip, with each item 80dp wide, and highlights the
 * current tab. Every holder that gets bound is kept in Slider_Holders, so updateUI can recolour
 * the visible titles without rebinding: the holder at the current position turns green and the
 * rest turn white.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.slider.SliderImageAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabSliderDocAdapter extends SliderImageAdapter {
    private Context mContext;
    /**
     * Holders that have been bound, each listed once. A rebound holder is moved to the end.
     */
    private List<SliderItemViewHolder> Slider_Holders = new ArrayList<>();
    private List<String> TabNameList_data;

    public TabSliderDocAdapter(Context context, List<String> list) {
        mContext = context;
        TabNameList_data = list;
    }

    public int getItemWidth() {
        return (int) Utils.convert_DpTo_Pixel_size((float) 80, mContext);
    }

    public int getItemCount() {
        return TabNameList_data.size();
    }

    public void onBindViewHolder(com.talvaria.pdfscanner.scannergo.docscanner.ui.slider.SliderImageAdapter.SliderItemViewHolder sliderItemViewHolder, int i) {
        super.onBindViewHolder(sliderItemViewHolder, i);
        // Remove then add, so a recycled holder is never listed twice.
        Slider_Holders.remove(sliderItemViewHolder);
        Slider_Holders.add(sliderItemViewHolder);
        ((TabSliderItemViewHolder) sliderItemViewHolder).txt_tabTitle.setText(TabNameList_data.get(i));
    }

    public com.talvaria.pdfscanner.scannergo.docscanner.ui.slider.SliderImageAdapter.SliderItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TabSliderItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tab_slider, viewGroup, false));
    }


    public void updateUI(int currentPosition) {
        // The raw cast holds because onCreateViewHolder only creates TabSliderItemViewHolder.
        // Every stored holder whose position differs, including ones scrolled away, is set to
        // white.
        for (TabSliderItemViewHolder holder : (List<TabSliderItemViewHolder>) (List) Slider_Holders) {
            if (holder.getCurrentPosition() == currentPosition) {
                holder.txt_tabTitle.setTextColor(mContext.getResources().getColor(R.color.green));
            } else {
                holder.txt_tabTitle.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    static class TabSliderItemViewHolder extends SliderItemViewHolder {
        public TextView txt_tabTitle;

        public TabSliderItemViewHolder(View view) {
            super(view);
            txt_tabTitle = view.findViewById(R.id.tv_tab_title_doc);
        }
    }
}
