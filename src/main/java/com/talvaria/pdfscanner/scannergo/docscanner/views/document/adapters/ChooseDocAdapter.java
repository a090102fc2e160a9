/*
 * Shows a list of folders and documents so the user can pick a single document, with each row
 * showing a name, a folder or document icon, the formatted modified time and a checkbox. Selection
 * state is stored in the DocItem objects of the list that was passed in. Checking a box first runs
 * clearSelected, which unselects every item, and then marks the tapped item and reports it through
 * onDocumentSelect. Tapping a document row flips its checkbox, which goes down the same path.
 * Tapping a folder row reports onFolderClicked instead. In folder-choosing mode no row shows a
 * checkbox.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.StringImageUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;

import java.util.List;

public class ChooseDocAdapter extends RecyclerView.Adapter<ChooseDocAdapter.ChooseDocumentItemViewHolder> {
    /**
     * May be null, so every callback checks it before use.
     */
    public ChooseItemEventListener listener_click;
    private boolean choose_Folder_Mode = false;
    /**
     * Adapter position of the row checked last, -1 before any check, so that clearSelected only
     * needs to refresh that one row.
     */
    private int lastChecked_Pos = -1;
    /**
     * Held by reference, so the caller sees the selection flags written into these items.
     */
    private final List<DocItem> list_Folder;

    public ChooseDocAdapter(List<DocItem> List_doc, ChooseItemEventListener listener, boolean choose_Folder_Mode) {
        list_Folder = List_doc;
        listener_click = listener;
        this.choose_Folder_Mode = choose_Folder_Mode;
    }

    @NonNull
    @Override
    public ChooseDocumentItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ChooseDocumentItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_choose_doc, viewGroup, false));
    }

    // Single selection: unselect everything and refresh the previously checked row
    public void clearSelected(int newPos) {
        // Clears every item, not only the one at lastChecked_Pos, so at most one item stays
        // selected once the caller marks the new one.
        for (int i = 0; i <list_Folder.size() ; i++) {
            if ( list_Folder.get(i).isSelected() )
                list_Folder.get(i).setSelected(false);
        }
        // Only the old row has to be rebound, because the tapped row's checkbox already shows the
        // user's change. Example: last is 2 and row 5 is tapped, so row 2 is refreshed and the
        // stored position becomes 5. Tapping row 5 again refreshes nothing.
        if (newPos != lastChecked_Pos) {
            notifyItemChanged(lastChecked_Pos);
            lastChecked_Pos = newPos;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ChooseDocumentItemViewHolder holder, int i) {
        holder.doc_item = list_Folder.get(i);
        holder.txt_name.setText(holder.doc_item.getName());
        holder.img_icon.setImageResource(holder.doc_item.isFolder() ? R.drawable.ic_folder : R.drawable.ic_document);
        holder.txt_date.setText(StringImageUtils.to_Date_String(holder.doc_item.getModifiedTime()));
        // INVISIBLE keeps the checkbox's space, so rows still line up. Folders never get a
        // checkbox.
        if (this.choose_Folder_Mode) {
            holder.checkBox_item.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox_item.setVisibility(holder.doc_item.isFolder() ? View.INVISIBLE : View.VISIBLE);
        }
        // Detaches the listener of the item this recycled holder showed before, so setChecked
        // below does not fire selection logic or callbacks.
        holder.checkBox_item.setOnCheckedChangeListener(null);
        holder.checkBox_item.setChecked(holder.doc_item.isSelected());
        holder.checkBox_item.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                // Unchecking also passes through here, which leaves nothing selected, and the
                // listener still receives the item.
                clearSelected(holder.getAdapterPosition());
                holder.doc_item.setSelected(checked);
                if (listener_click != null) {
                    listener_click.onDocumentSelect(holder.doc_item, holder.getAdapterPosition());
                }
            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the checkbox fires onCheckedChanged above, and that is where selection
                // and the callback happen.
                if (!holder.doc_item.isFolder()) {
                    holder.checkBox_item.setChecked(!holder.checkBox_item.isChecked());
                } else if (listener_click != null) {
                    listener_click.onFolderClicked(holder.doc_item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_Folder.size();
    }

    public interface ChooseItemEventListener {
        void onDocumentSelect(DocItem doc, int position);
        void onFolderClicked(DocItem doc, int position);
    }

    static class ChooseDocumentItemViewHolder extends RecyclerView.ViewHolder {
        DocItem doc_item;
        View view;
        AppCompatCheckBox checkBox_item;
        ImageView img_icon;
        TextView txt_name;
        TextView txt_date;

        ChooseDocumentItemViewHolder(View v) {
            super(v);
            view = v;
            checkBox_item = v.findViewById(R.id.choose_item_check_doc);
            txt_date = view.findViewById(R.id.choose_item_date_doc);
            img_icon = view.findViewById(R.id.choose_item_icon_doc);
            txt_name = view.findViewById(R.id.choose_item_name_doc);
        }
    }
}
