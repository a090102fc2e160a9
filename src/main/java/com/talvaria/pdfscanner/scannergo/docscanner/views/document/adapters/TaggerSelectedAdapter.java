/*
 * Shows TagItem names as rows, each with a remove icon, and reports taps on that icon to one
 * listener. The caller passes in the list and sets OnItem_Listener. RecyclerView calls
 * onCreateViewHolder to inflate item_tag_edit_selected_tag rows and onBindViewHolder to fill and
 * wire them, and getItemCount sizes the list from the same list object.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.TagItem;

import java.util.List;

public class TaggerSelectedAdapter extends RecyclerView.Adapter<TaggerSelectedAdapter.ItemViewHolder> {
    private LayoutInflater lay_Inflater;
    public OnItemListener OnItem_Listener;
    private final Context mContext;
    /**
     * Held by reference, not copied, so a change the caller makes only shows after the matching
     * RecyclerView notify call.
     */
    private final List<TagItem> Dataset_list;

    public void setOnItemListener(OnItemListener onItemListener) {
        OnItem_Listener = onItemListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_removeTagView;
        TextView txt_tagNameView;

        public ItemViewHolder(View view) {
            super(view);
            this.img_removeTagView = view.findViewById(R.id.tag_editor_selected_tag_item_iv_remove_view_doc);
            this.txt_tagNameView = view.findViewById(R.id.tag_editor_selected_tag_item_tag_name_view_doc);
        }
    }

    public interface OnItemListener {
        void onClickedRemoveSelectedTag(TagItem tagItem);
    }

    public TaggerSelectedAdapter(Context context, List<TagItem> list) {
        this.Dataset_list = list;
        this.mContext = context;
        // Built once from the given context and reused for every row.
        this.lay_Inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public  ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(this.lay_Inflater.inflate(R.layout.item_tag_edit_selected_tag, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        TagItem tagItem = this.Dataset_list.get(i);
        itemViewHolder.txt_tagNameView.setText(tagItem.getName());
        // The handler captures the item bound at this position, and a recycled holder gets a new
        // handler on its next bind. The listener is read at tap time, so one set after binding
        // still applies, and while it is null a tap does nothing.
        itemViewHolder.img_removeTagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TaggerSelectedAdapter.this.OnItem_Listener != null) {
                    TaggerSelectedAdapter.this.OnItem_Listener.onClickedRemoveSelectedTag(tagItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.Dataset_list.size();
    }
}
