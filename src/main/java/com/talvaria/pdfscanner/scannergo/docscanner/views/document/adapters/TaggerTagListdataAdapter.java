/*
 * Lists TagItem rows whose name, edit icon and trash icon each report taps to one OnItemListener.
 * The caller supplies the list and the listener. RecyclerView inflates item_tag_edit_tag rows in
 * onCreateViewHolder. onBindViewHolder sets the name, shows or hides the two icons by the item's
 * editable flag, and attaches three click handlers that pass the bound TagItem to the matching
 * listener method.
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

public class TaggerTagListdataAdapter extends RecyclerView.Adapter<TaggerTagListdataAdapter.ItemViewHolder> {
    private LayoutInflater lay_Inflater;
    public OnItemListener OnItem_listener;
    private final Context mContext;
    /**
     * Kept by reference, not copied, and getItemCount reports its current size; for example, three
     * tags give positions 0 to 2.
     */
    private final List<TagItem> Dataset_list;

    public void setOnItemListener(OnItemListener onItemListener) {
        OnItem_listener = onItemListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_editTagView;
        ImageView img_removeTagView;
        TextView txt_tagNameView;

        public ItemViewHolder(View view) {
            super(view);
            this.img_removeTagView = view.findViewById(R.id.tag_editor_iv_trash_view_doc);
            this.txt_tagNameView = view.findViewById(R.id.tag_editor_tv_tag_name_doc);
            this.img_editTagView = view.findViewById(R.id.tag_editor_iv_edit_view_doc);
        }
    }

    public interface OnItemListener {
        void onClickTagName(TagItem tagItem);
        void onClickedEditTag(TagItem tagItem);
        void onClickedRemoveTag(TagItem tagItem);
    }

    public TaggerTagListdataAdapter(Context context, List<TagItem> list) {
        this.Dataset_list = list;
        this.mContext = context;
        this.lay_Inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(this.lay_Inflater.inflate(R.layout.item_tag_edit_tag, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        TagItem tagItem = this.Dataset_list.get(i);
        itemViewHolder.txt_tagNameView.setText(tagItem.getName());
        // Both branches set visibility because holders are recycled. Without the else, a
        // non-editable row that reuses an editable row's holder would keep showing the icons.
        // INVISIBLE, unlike GONE, keeps the icons' space, so the rows line up.
        if (tagItem.editable) {
            itemViewHolder.img_removeTagView.setVisibility(View.VISIBLE);
            itemViewHolder.img_editTagView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.img_removeTagView.setVisibility(View.INVISIBLE);
            itemViewHolder.img_editTagView.setVisibility(View.INVISIBLE);
        }

        // Each handler reads OnItem_listener at tap time and does nothing while it is null. The
        // TagItem it reports is the one bound here.
        itemViewHolder.txt_tagNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TaggerTagListdataAdapter.this.OnItem_listener != null) {
                    TaggerTagListdataAdapter.this.OnItem_listener.onClickTagName(tagItem);
                }
            }
        });

        // The handlers stay attached on non-editable rows, but a parent does not pass touch events
        // to invisible children, so only editable rows can report edit or remove.
        itemViewHolder.img_removeTagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TaggerTagListdataAdapter.this.OnItem_listener != null) {
                    TaggerTagListdataAdapter.this.OnItem_listener.onClickedRemoveTag(tagItem);
                }
            }
        });

        itemViewHolder.img_editTagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TaggerTagListdataAdapter.this.OnItem_listener != null) {
                    TaggerTagListdataAdapter.this.OnItem_listener.onClickedEditTag(tagItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.Dataset_list.size();
    }
}
