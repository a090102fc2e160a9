package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a long-pressed item be dragged in any direction to a new place and an item be swiped off
 * to either side. Both are handed to the ItemTouchListenner, which changes the data.
 */
public class SimpleItemTouchDataCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListenner mItemTouchListenner;

    public interface ItemTouchListenner {
        void onMove(int fromPosition, int toPosition);

        void swipe(int position, int direction);
    }

    public SimpleItemTouchDataCallback(ItemTouchListenner itemTouchListenner) {
        this.mItemTouchListenner = itemTouchListenner;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mItemTouchListenner.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mItemTouchListenner.swipe(viewHolder.getAdapterPosition(), direction);
    }
}
