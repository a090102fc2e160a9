/*
 * Shows the pages of a document as grid cards, each with its name, a 1-based number, an image
 * loaded by Glide from the page's mixed image path, and an optional note. selectingMode_data
 * switches between two behaviours. In normal mode a tap reports onDocumentItemClick. In selecting
 * mode checkboxes are shown, and a tap flips the checkbox, whose listener writes
 * PageItem.setSelected, and then reports onDocumentItemSelect. A long press in normal mode turns
 * on selecting mode, selects that page, tells the listener, and rebinds every row so all the
 * checkboxes appear. setSelectingMode changes the flag without refreshing any row, so the caller
 * has to trigger the rebind.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.PageItem;

import java.util.List;

public class PageItemDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int GRID_VIEW = 1;
    private final Context context;
    private final List<PageItem> listDoc_page;
    public PageItemListEventListener listener;
    /**
     * Read by bindView and by the click handlers, so a change only shows on rows after they are
     * rebound.
     */
    public boolean selectingMode_data;

    public PageItemDocAdapter(Context context2, List<PageItem> list, PageItemListEventListener listener2) {
        context = context2;
        listDoc_page = list;
        listener = listener2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every position uses this one grid layout and holder type.
        return new PageItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_page_grid_data,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        viewHolder.getItemViewType();
        // The cast holds because onCreateViewHolder only ever creates PageItemViewHolder.
        PageItemViewHolder viewHolder2 = (PageItemViewHolder) viewHolder;
        viewHolder2.item_page = listDoc_page.get(i);
        bindView(viewHolder2);
    }

    private void bindView(final PageItemViewHolder viewHolder) {
        viewHolder.txt_pageName.setText(viewHolder.item_page.getPage().getName());
        TextView textView = viewHolder.txt_pageNumber;
        // The number comes from the holder's adapter position, not from the page, so position 0
        // shows "1" and moved pages renumber when rebound.
        textView.setText(String.valueOf(viewHolder.getAdapterPosition() + 1));
        if (selectingMode_data) {
            viewHolder.checkBox_item.setVisibility(View.VISIBLE);
            // The checkbox mirrors the PageItem's flag, and the listener writes the user's changes
            // back to that same item.
            viewHolder.checkBox_item.setChecked(viewHolder.item_page.isSelected());
            viewHolder.checkBox_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    viewHolder.item_page.setSelected(z);
                }
            });
        } else {
            viewHolder.checkBox_item.setVisibility(View.GONE);
        }
        // An empty note counts as no note. With a note, the icon is shown and tapping it toggles
        // the note text between visible and invisible.
        if (!viewHolder.item_page.getPage().getNote().isEmpty()) {
            viewHolder.textNote.setText(viewHolder.item_page.getPage().getNote());
            viewHolder.img_note.setVisibility(View.VISIBLE);
            viewHolder.img_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.textNote.setVisibility(viewHolder.textNote.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            });
        } else {
            // Every note view and the icon's listener are reset, because this holder may have
            // shown a page with a note before.
            viewHolder.textNote.setText("");
            viewHolder.textNote.setVisibility(View.INVISIBLE);
            viewHolder.img_note.setVisibility(View.GONE);
            viewHolder.img_note.setOnClickListener(null);
        }
        // DiskCacheStrategy.NONE keeps no disk cache for these page images.
        Glide.with(context).load(viewHolder.item_page.getPage().getMixedImagePath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.image_view);
        viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press while already selecting does nothing, but returning true still
                // consumes it, so no click follows.
                if (!selectingMode_data) {
                    selectingMode_data = true;
                    viewHolder.item_page.setSelected(true);
                    if (listener != null) {
                        listener.onDocumentSelectingModeToggled(selectingMode_data);
                        listener.onDocumentItemSelect(viewHolder.item_page, viewHolder.getAdapterPosition());
                    }
                    // A full refresh is needed because every row has to show its checkbox now.
                    notifyDataSetChanged();
                }
                return true;
            }
        });
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectingMode_data) {
                    // Flipping the checkbox runs its listener, which updates item_page before
                    // onDocumentItemSelect reads it.
                    viewHolder.checkBox_item.setChecked(!viewHolder.checkBox_item.isChecked());
                    if (listener != null) {
                        listener.onDocumentItemSelect(viewHolder.item_page, viewHolder.getAdapterPosition());
                    }
                } else if (listener != null) {
                    listener.onDocumentItemClick(viewHolder.item_page, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listDoc_page.size();
    }

    public boolean isSelectingMode() {
        return selectingMode_data;
    }

    /**
     * Only sets the flag and leaves the rows as they are.
     */
    public void setSelectingMode(boolean selecting) {
        selectingMode_data = selecting;
    }

    public interface PageItemListEventListener {
        void onDocumentItemClick(PageItem pageItem, int position);

        void onDocumentItemSelect(PageItem pageItem, int position);

        void onDocumentSelectingModeToggled(boolean selectingMode);
    }

    static class PageItemViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox checkBox_item;
        public ImageView image_view;
        public TextView txt_pageName;
        ImageView img_note;
        PageItem item_page;
        TextView txt_pageNumber;
        TextView textNote;
        View view;

        PageItemViewHolder(View v) {
            super(v);
            view = v;
            checkBox_item = v.findViewById(R.id.doc_view_list_page_item_checkbox_doc);
            image_view = view.findViewById(R.id.doc_view_list_page_item_image_doc);
            img_note = view.findViewById(R.id.doc_view_list_page_item_note_doc);
            txt_pageName = view.findViewById(R.id.doc_view_list_page_item_page_name_doc);
            txt_pageNumber = view.findViewById(R.id.doc_view_list_page_item_page_number_doc);
            textNote = view.findViewById(R.id.doc_view_list_page_item_text_note_doc);
        }
    }
}
