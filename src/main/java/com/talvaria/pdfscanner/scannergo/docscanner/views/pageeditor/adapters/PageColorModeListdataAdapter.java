/*
 * Shows color mode choices as a RecyclerView list, each row with a preview bitmap and a title.
 * Rows are styled from each item's selected flag at bind time, and a click hands the item to an
 * optional OnItemListener, which decides what happens next; the adapter itself never changes the
 * flags.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageColorDocModeItem;

import java.util.List;

public class PageColorModeListdataAdapter extends RecyclerView.Adapter<PageColorModeListdataAdapter.ItemViewHolder> {
    /**
     * Public and nullable; clicks are dropped while it is null.
     */
    public OnItemListener On_Item_listener;
    /**
     * Read by reference on each bind, so flag changes show once the rows are rebound.
     */
    private final List<PageColorDocModeItem> Dataset_list;
    private final Context mContext;
    private LayoutInflater lay_Inflater;

    public PageColorModeListdataAdapter(Context context, List<PageColorDocModeItem> list) {
        this.Dataset_list = list;
        this.mContext = context;
        this.lay_Inflater = LayoutInflater.from(context);
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row's XML layout params resolve, with attachToRoot false
        // because RecyclerView attaches rows itself.
        View inflate = lay_Inflater.inflate(R.layout.item_page_color_mode, viewGroup, false);
        // Wrapped width and height replace the params set at inflation.
        RecyclerView.LayoutParams M_layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        ItemViewHolder IV_Holder = new ItemViewHolder(inflate);
        inflate.setLayoutParams(M_layoutParams);
        return IV_Holder;
    }

    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int i) {
        final PageColorDocModeItem page_Color_item = Dataset_list.get(i);
        itemViewHolder.mPreviewImage.setImageBitmap(page_Color_item.getBitmap());
        itemViewHolder.mTitle.setText(page_Color_item.getTitle());
        // Both branches set the title color and the border, because a recycled holder keeps the
        // styling of the item it showed before; without the else branch an unselected row could
        // keep a selected look.
        if (page_Color_item.isSelected()) {
            itemViewHolder.mTitle.setTextColor(Color.parseColor("#FFFFFF"));
            itemViewHolder.mPreviewImageBorderView.setBackgroundColor(Color.parseColor("#26d1ae"));
        } else {
            itemViewHolder.mTitle.setTextColor(Color.parseColor("#AAAAAA"));
            // Clearing the background drops the border color that a selected item sets.
            itemViewHolder.mPreviewImageBorderView.setBackground(null);
        }
        // A new listener is set on every bind so a reused row reports the item it shows now, not
        // an earlier one.
        itemViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The field is read at click time, so a listener set after binding still receives
                // clicks.
                if (On_Item_listener != null) {
                    On_Item_listener.onModeItemClicked(page_Color_item);
                }
            }
        });
    }

    public int getItemCount() {
        return Dataset_list.size();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        On_Item_listener = onItemListener;
    }

    public interface OnItemListener {
        void onModeItemClicked(PageColorDocModeItem item);
    }

    /**
     * Caches the child views once per inflated row; mView is the whole row and takes the clicks.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mPreviewImage;
        TextView mTitle;
        LinearLayout mPreviewImageBorderView;
        View mView;

        public ItemViewHolder(View view) {
            super(view);
            this.mPreviewImage = (ImageView) view.findViewById(R.id.item_page_color_mode_preview_doc);
            this.mTitle = (TextView) view.findViewById(R.id.item_page_color_mode_title_view_doc);
            this.mPreviewImageBorderView = (LinearLayout) view.findViewById(R.id.item_page_color_mode_background_view_doc);
            this.mView = view;
        }
    }
}
