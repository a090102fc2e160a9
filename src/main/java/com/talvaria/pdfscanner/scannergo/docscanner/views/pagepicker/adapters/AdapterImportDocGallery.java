/*
 * Shows a grid of images grouped by header and tracks which of them the user has selected. load
 * flattens the map's values into ItemList_data for display and keeps the map to find an item's
 * header later. Tapping the check icon flips the item, and changeItemState updates
 * list_ListSelected, works out whether the header is now fully selected, and reports the selection
 * list to OnSelectItemImageGallery; clickSelectAllButton does the same for a whole header at once.
 * View_Holders records the holders that have been bound, so that check icons can be changed in
 * place without rebinding. enable and disable set the focus flag that controls each item's overlay
 * view, then redraw everything.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pagepicker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.HeaderItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.ImageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AdapterImportDocGallery extends RecyclerView.Adapter<AdapterImportDocGallery.ViewHolder> {
    public static final int HEADER = 1;
    public static final int ITEM = 2;
    public static final String PATH = "file://";
    /**
     * The same live list is returned by getmImageItemListSelected and passed to every selection
     * callback.
     */
    private List<ImageItem> list_ListSelected = new ArrayList<>();
    /**
     * Holds only the values of the map, flattened; the header keys are not added. The order
     * follows HashMap key iteration, which the map does not guarantee.
     */
    private List<Item> ItemList_data = new ArrayList();
    private HashMap<HeaderItem, List<ImageItem>> ItemList_dataHashMap;
    private DisplayImageOptions dp_options;
    private ImageLoader image_loader1 = ImageLoader.getInstance();
    private Context context;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int maxSelect;
    private OnSelectItemImageGallery onSelectItem_imgGallery;
    /**
     * Each bound holder is kept here at most once, so icon updates can reach the rows currently
     * shown.
     */
    private List<ViewHolder> View_Holders = new ArrayList();


    public AdapterImportDocGallery(Context appContext, HashMap<HeaderItem, List<ImageItem>> imgHashMap, int maxPos, OnSelectItemImageGallery onSelectItem) {
        this.context = appContext;
        // The map must be non-null, because load iterates its keys.
        load(imgHashMap);
        this.maxSelect = maxPos;
        onSelectItem_imgGallery = onSelectItem;
        this.dp_options = new DisplayImageOptions.Builder().preProcessor(new BitmapProcessor() {
            public Bitmap process(Bitmap bitmap) {
                if (((float) bitmap.getWidth()) > 320.0f) {
                    return ImageEditorView.resizeFast(bitmap, 320.0f / ((float) bitmap.getWidth()));
                }
                return bitmap;
            }
        }).cacheOnDisc(true).showImageOnLoading(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).considerExifParams(true).build();
        image_loader1.init(ImageLoaderConfiguration.createDefault(appContext));
    }

    public List<ImageItem> getmImageItemListSelected() {
        return this.list_ListSelected;
    }

    public void load(HashMap<HeaderItem, List<ImageItem>> map) {
        // Clears and refills the flat list but does not notify the adapter, so a caller other than
        // the constructor must call a notify method afterwards.
        this.ItemList_data.clear();
        this.ItemList_dataHashMap = map;
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            this.ItemList_data.addAll(map.get((HeaderItem) it.next()));
        }
    }


    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_import_gallery_grid_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        Item item = ItemList_data.get(i);
        // The holder remembers its item so that updateItemState and clickSelectAllButton can find
        // it by object identity.
        viewHolder.position = i;
        viewHolder.item = item;
        if (!item.isHeader()) {
            final ImageItem imageItem = (ImageItem) item;
            // An item whose isEnableForcus is true has its overlay view hidden; otherwise the
            // overlay is shown.
            if (imageItem.isEnableForcus()) {
                viewHolder.view.setVisibility(View.GONE);
            } else {
                viewHolder.view.setVisibility(View.VISIBLE);
            }
            // The icon is set on every bind so that a recycled holder shows this item's selection,
            // not the previous one's.
            if (imageItem.isSelected()) {
                viewHolder.imgCheck.setImageResource(R.drawable.ic_checked_rounded);
            } else {
                viewHolder.imgCheck.setImageResource(R.drawable.checkbox_rounded);
            }
            try {
                // The flag and the icon change at once on tap; changeItemState then updates the
                // selection list and the header.
                viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (!imageItem.isSelected()) {
                            imageItem.setSelected(true);
                            viewHolder.imgCheck.setImageResource(R.drawable.ic_checked_rounded);
                        } else {
                            imageItem.setSelected(false);
                            viewHolder.imgCheck.setImageResource(R.drawable.checkbox_rounded);
                        }
                        changeItemState(imageItem);
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                    }
                });
            } catch (Exception e) {
            }

            String absolutePath = imageItem.getFile().getAbsolutePath();
            ImageLoader.getInstance().displayImage(PATH + absolutePath, viewHolder.image_Thumb, dp_options);
        }
        // Removing before adding keeps each holder in the list only once, since ViewHolder does
        // not override equals and the removal matches by identity.
        View_Holders.remove(viewHolder);
        View_Holders.add(viewHolder);
    }

    /**
     * Clears the focus flag on every unselected item, so their overlays become visible; selected
     * items keep their current flag.
     */
    public void disable() {
        for (Item next : ItemList_data) {
            if (!next.isSelected()) {
                next.setEnableForcus(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the flag on every item, which hides every overlay.
     */
    public void enable() {
        for (Item next : ItemList_data) {
            next.setEnableForcus(true);
        }
        notifyDataSetChanged();
    }


    /**
     * Adds the item to the selection list when it is now selected and removes it otherwise, then
     * reports the list before updating the header.
     */
    public void changeItemState(ImageItem imageItem) {
        List list;
        if (!imageItem.isSelected()) {
            list_ListSelected.remove(imageItem);
        } else {
            list_ListSelected.add(imageItem);
        }
        onSelectItem_imgGallery.onSelectItemGallery(list_ListSelected);
        // Looks for the header whose list holds this item; if none does, headerItem stays null and
        // the header update is skipped.
        HeaderItem headerItem = null;
        Iterator it = this.ItemList_dataHashMap.keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                list = null;
                break;
            }
            HeaderItem headerItem2 = (HeaderItem) it.next();
            list = this.ItemList_dataHashMap.get(headerItem2);
            if (list.contains(imageItem)) {
                headerItem = headerItem2;
                break;
            }
        }
        if (headerItem != null) {
            // 0: nothing checked yet, 1: all items so far selected, 2: all items so far unselected, 3: mixed selection
            int i = 0;
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                ImageItem imageItem2 = (ImageItem) it2.next();
                // Once the selection is mixed, later items cannot change the result, so the scan
                // stops; for example, selected, selected, unselected goes 1, 1, then 3.
                if (i == 3) {
                    break;
                }
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2 && imageItem2.isSelected()) {
                            i = 3;
                        }
                    } else if (!imageItem2.isSelected()) {
                        i = 3;
                    }
                } else if (imageItem2.isSelected()) {
                    i = 1;
                } else {
                    i = 2;
                }
            }
            // All selected marks the header selected; all unselected or mixed marks it unselected.
            if (i == 1) {
                headerItem.setSelected(true);
                updateItemState(headerItem);
            } else if (i != 2) {
                if (i == 3) {
                    headerItem.setSelected(false);
                }
                updateItemState(headerItem);
            } else {
                headerItem.setSelected(false);
                updateItemState(headerItem);
            }
        }
    }

    /**
     * Only holders whose item is this exact object get a new icon; items that are not bound keep
     * their flag and are drawn when next bound.
     */
    private void updateItemState(Item item) {
        for (ViewHolder next : View_Holders) {
            if (next.item == item) {
                ImageView imageView = next.imgCheck;
                if (item.isSelected()) {
                    imageView.setImageResource(R.drawable.ic_checked_rounded);
                } else {
                    imageView.setImageResource(R.drawable.checkbox_rounded);
                }
            }
        }
    }

    /**
     * Each item is removed before it may be added back, so it appears once whatever its earlier
     * state; for example, with 3 items of which 1 is already selected, z true leaves all 3 in the
     * list, 2 more than before. An unknown header does nothing and sends no callback.
     */
    public void clickSelectAllButton(HeaderItem headerItem, boolean z) {
        List<ImageItem> list = this.ItemList_dataHashMap.get(headerItem);
        if (list != null) {
            for (ImageItem next : list) {
                list_ListSelected.remove(next);
                if (z) {
                    list_ListSelected.add(next);
                }
                next.setSelected(z);
            }
            // Refreshes only the tracked holders whose item belongs to this header's list, then
            // reports the whole selection once.
            for (ViewHolder next2 : View_Holders) {
                if (list.contains(next2.item)) {
                    if (z) {
                        next2.imgCheck.setImageResource(R.drawable.ic_checked_rounded);
                    } else {
                        next2.imgCheck.setImageResource(R.drawable.checkbox_rounded);
                    }
                }
            }
            onSelectItem_imgGallery.onSelectItemGallery(this.list_ListSelected);
        }
    }


    public int getItemCount() {
        return this.ItemList_data.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<Item> getItemList() {
        return this.ItemList_data;
    }

    public interface OnSelectItemImageGallery {
        void onSelectItemGallery(List<ImageItem> list);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        Item item;
        public ImageView imgCheck;
        public ImageView image_Thumb;
        int position;
        public View view;

        public ViewHolder(View view2) {
            super(view2);
            image_Thumb = view2.findViewById(R.id.mage_video_music_child_img_thumb);
            imgCheck = view2.findViewById(R.id.mage_video_music_child_img_check_doc);
            view = view2.findViewById(R.id.mage_video_music_child_view_trans_doc);
        }
    }
}
