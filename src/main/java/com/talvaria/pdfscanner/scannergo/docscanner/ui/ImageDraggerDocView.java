/*
 * Grid of page thumbnails that the user can reorder by dragging and remove by swiping. The first
 * setItemList call builds the adapter, the grid layout manager and the ItemTouchHelper. Later
 * calls only replace the adapter's list contents. Drag moves set isMove; on the next down or up
 * touch event the listener rebinds every item so the page numbers catch up, then clears the flag.
 * getItemList hands out the adapter's own list, so it reflects drag and swipe changes and needs
 * setItemList to have run first.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ImageDraggerDocView extends RecyclerView {

    public ImageDraggerViewAdapter mPageDraggerAdapter;
    /**
     * True after at least one drag move, until the next down or up touch event.
     */
    public boolean isMove;
    public ImageDraggerDocView(Context context) {
        super(context);
    }

    public ImageDraggerDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemList(List<Item> item_list){
        if(mPageDraggerAdapter==null) {
            // The adapter keeps the list object passed on this first call. Later calls clear it
            // and copy the new items into it.
            mPageDraggerAdapter = new ImageDraggerViewAdapter(item_list,getContext());
            // Columns = screen width in dp / 102, with integer division. Example: 1080 px at
            // density 3 is 360 dp, which gives 3 columns.
            setLayoutManager(new GridLayoutManager(getContext(), (int) (getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().density) / 102));
            setHasFixedSize(true);
            setAdapter(mPageDraggerAdapter);
            addItemTouchCallback();
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The full rebind refreshes the numbers left stale by notifyItemMoved.
                    // Returning false leaves touch handling to the RecyclerView and the drag
                    // helper.
                    if(isMove) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                mPageDraggerAdapter.notifyDataSetChanged();
                                isMove=false;
                                break;

                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }else{
            // The adapter, layout manager and touch helper from the first call are reused, so only
            // the contents change here.
            mPageDraggerAdapter.mItems.clear();
            mPageDraggerAdapter.mItems.addAll(item_list);
            mPageDraggerAdapter.notifyDataSetChanged();
        }
    }

    private void addItemTouchCallback() {

        // Forwards drags and swipes to the adapter. Marking isMove here is what triggers the
        // renumbering rebind.
        ItemTouchHelper.Callback callback = new SimpleItemTouchDataCallback(new SimpleItemTouchDataCallback.ItemTouchListenner() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                isMove=true;
                mPageDraggerAdapter.onMove(fromPosition, toPosition);
            }

            @Override
            public void swipe(int position, int direction) {
                mPageDraggerAdapter.swipe(position,direction);
            }

        });

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(this);
    }

    /**
     * Mutable pair of an int id and a page bitmap, held in the list the adapter binds.
     */
    public static class Item{
        private int mID;
        private Bitmap mBitmap;

        public Item(int id,Bitmap bitmap){
            mID=id;
            mBitmap=bitmap;
        }

        public int getID() {
            return mID;
        }

        public void setID(int ID) {
            this.mID = ID;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.mBitmap = bitmap;
        }
    }

    /**
     * Returns the live list, not a copy. It is only valid after setItemList has created the
     * adapter.
     */
    public List<Item> getItemList(){
        return mPageDraggerAdapter.mItems;
    }
}
