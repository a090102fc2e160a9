/*
 * Binds each page Item to a row inflated from item_page_dragger_view, showing its bitmap and a
 * number counted from 1. onMove and swipe change the shared item list in place and send item-level
 * notifications so RecyclerView animates the change. mItems is the same list
 * ImageDraggerDocView.getItemList returns and setItemList refills.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

import java.util.Collections;
import java.util.List;

class ImageDraggerViewAdapter extends RecyclerView.Adapter<ImageDraggerViewAdapter.ViewHolder> {
    /**
     * Public so the owning view can clear and refill it. Every change here must be followed by a
     * notify call.
     */
    public List<ImageDraggerDocView.Item> mItems;
    private Context context;

    public ImageDraggerViewAdapter(List<ImageDraggerDocView.Item> items, Context context)
    {
        mItems = items;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textViewNumber;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_page_dragger_item_view_doc);
            textViewNumber = itemView.findViewById(R.id.item_page_dragger_item_number_doc);
        }
    }

    @Override
    public ImageDraggerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_page_dragger_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ImageDraggerViewAdapter.ViewHolder viewHolder, int position) {
        // Shows the adapter position counted from 1. After a move, the numbers stay stale until a
        // full rebind.
        viewHolder.textViewNumber.setText(viewHolder.getAdapterPosition() + 1 + "");
        // The bitmap is looked up by the bind position, so it follows the current list order.
        viewHolder.imageView.setImageBitmap(mItems.get(position).getBitmap());
    }

    /**
     * Adjacent swaps shift the items in between rather than exchanging the two ends. Example:
     * [A,B,C,D] moved 0 to 2 gives [B,A,C,D], then [B,C,A,D]. That matches what notifyItemMoved
     * tells the view.
     */
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The item is removed whichever way it was swiped, and the list shrinks by one.
     */
    public void swipe(int position, int direction) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
