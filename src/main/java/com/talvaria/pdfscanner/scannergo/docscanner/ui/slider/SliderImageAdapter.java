/*
 * Base adapter for a horizontal image slider. Each bind records the holder's position and attaches
 * a click listener. The listener calls the overridable onItemClicked(int), then passes the item
 * view to the registered Callback. Subclasses report their item width, and SliderImageView uses it
 * to center items.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.slider;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SliderImageAdapter extends RecyclerView.Adapter<SliderImageAdapter.SliderItemViewHolder> {
    public Callback mCallback;

    interface Callback {
        void onItemClicked(View view);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }


    @Override
    public void onBindViewHolder(final SliderItemViewHolder sliderItemViewHolder, int n) {
        // The position is stored on the holder, so the listener reads the position from the latest
        // bind; a rebind overwrites it.
        sliderItemViewHolder.currentPosition = n;
        sliderItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subclass hook always runs first; with no Callback set, it is the only
                // reaction to a tap.
                SliderImageAdapter.this.onItemClicked(sliderItemViewHolder.getCurrentPosition());
                if (SliderImageAdapter.this.mCallback != null) {
                    SliderImageAdapter.this.mCallback.onItemClicked(sliderItemViewHolder.itemView);
                }
            }
        });
    }

    public void onItemClicked(int n) {
    }

    /**
     * Width of one item in pixels; SliderImageView subtracts half of it from half its own width to
     * get the side padding.
     */
    public abstract int getItemWidth();

    public abstract static class SliderItemViewHolder
            extends RecyclerView.ViewHolder {
        public int currentPosition;

        public SliderItemViewHolder(View view) {
            super(view);
        }

        public int getCurrentPosition() {
            return this.currentPosition;
        }
    }

}
