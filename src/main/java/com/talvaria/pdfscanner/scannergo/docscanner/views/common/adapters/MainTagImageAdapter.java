/*
 * Feeds tag names into an AdapterView, such as a spinner drop-down, using one recycled text row
 * per tag. A row is inflated only when no view is passed in for reuse; the tag's name is then
 * written into the standard text1 field at 12sp.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;

import java.util.List;

public class MainTagImageAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private final List<Tag> tagnewList;

    public MainTagImageAdapter(Context context, List<Tag> list) {

        this.context = context;
        tagnewList = list;
    }

    @Override
    public int getCount() {
        return this.tagnewList.size();
    }

    @Override
    public Tag getItem(int position) {
        return this.tagnewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so IDs cannot tell rows apart.
        return 0L;
    }

    public View getView(int itemPosition, View itemView, ViewGroup listView) {

        if (itemView == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.simple_spinner_dropdown_item, listView, false);
        }

        TextView textName =  itemView.findViewById(android.R.id.text1);
        textName.setText(this.getItem(itemPosition).getName());
        // A fixed size in scaled pixels, so the text still follows the user's font-scale setting.
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

        // setTextAlignment exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        return itemView;
    }
}
