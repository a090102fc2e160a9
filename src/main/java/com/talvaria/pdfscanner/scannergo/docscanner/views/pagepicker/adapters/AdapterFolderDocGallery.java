/*
 * Lists gallery folders in a RecyclerView, one row per Folder, showing a thumbnail, the image
 * count and the folder name; tapping a row passes that Folder to OnClickItemGallery. Thumbnails
 * are loaded through the shared Universal Image Loader instance with the options built in the
 * constructor: the no_image drawable while loading, for an empty URI and on failure, memory and
 * disk caching, EXIF orientation, and a preprocessor that shrinks wide bitmaps. The adapter keeps
 * the caller's list by reference, so the caller must notify the adapter after changing it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.Folder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class AdapterFolderDocGallery extends RecyclerView.Adapter<AdapterFolderDocGallery.ViewHolder> {
    private Context context;
    private DisplayImageOptions dp_options;
    private ImageLoader img_Loader1 = ImageLoader.getInstance();
    /**
     * The empty list here is replaced by the constructor argument, which is stored as given, not
     * copied.
     */
    private List<Folder> Folder_List = new ArrayList();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    public OnClickItemGallery onClickItemGallery;


    public AdapterFolderDocGallery(List<Folder> folderList, Context appContext, OnClickItemGallery onClickItem) {
        Folder_List = folderList;
        context = appContext;
        onClickItemGallery = onClickItem;
        this.dp_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image).preProcessor(new BitmapProcessor() {
            public Bitmap process(Bitmap bitmap) {
                // Only bitmaps wider than 320 pixels are shrunk; the factor is 320 divided by the
                // width, so a 640-pixel-wide image gets 0.5 and ends up 320 wide, while one
                // exactly 320 wide is returned untouched.
                if (bitmap.getWidth() > 320.0f) {
                    return ImageEditorView.resizeFast(bitmap, 320.0f / ((float) bitmap.getWidth()));
                }
                return bitmap;
            }
        }).cacheOnDisc(true).showImageOnFail(R.drawable.no_image).cacheInMemory(true).considerExifParams(true).build();
        // Sets up the shared loader with the library's default configuration for this context;
        // displayImage in loadImage needs the loader set up first.
        img_Loader1.init(ImageLoaderConfiguration.createDefault(appContext));
    }


    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_import_gallery_folder_layout,
                viewGroup, false);
        return new ViewHolder(itemView);
    }

    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final Folder folder = Folder_List.get(position);
        // Hides the divider only on the last row; both branches set the visibility, so a recycled
        // holder does not carry over the state from its previous position.
        if (position == Folder_List.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        loadImage(folder, R.drawable.placeholder, viewHolder);
        // The count is turned into a string so that setText shows the number instead of treating
        // the int as a string resource id.
        viewHolder.txt_Count.setText(folder.getCount() + "");
        viewHolder.txt_folderName.setText(folder.getFolderName());
        // A new listener is set on every bind so it captures the folder for this position, not the
        // one the holder showed before.
        viewHolder.lay_parentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickItemGallery.onClickItemGalleryFolder(folder);
            }
        });
    }

    public int getItemCount() {
        return this.Folder_List.size();
    }

    private void loadImage(Folder folder, int i, ViewHolder viewHolder) {
        String thumbnailPath = folder.getThumbnailPath();
        StringBuilder result = new StringBuilder();
        result.append("file://");
        result.append(thumbnailPath);
        String uri = result.toString();

        ImageLoader.getInstance().displayImage(uri, viewHolder.img_Item, this.dp_options);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_Item;
        public ConstraintLayout lay_parentLayout;
        public View line;
        public TextView txt_Count;
        public TextView txt_folderName;

        public ViewHolder(View itemView) {
            super(itemView);
            img_Item = itemView.findViewById(R.id.item_import_gallery_folder_img_doc);
            txt_Count = itemView.findViewById(R.id.item_import_gallery_txt_count_doc);
            txt_folderName = itemView.findViewById(R.id.item_import_gallery_txt_name_folder_doc);
            lay_parentLayout = itemView.findViewById(R.id.item_import_gallery_parent_layout_doc);
            line = itemView.findViewById(R.id.view3_doc);
        }
    }

    public interface OnClickItemGallery {
        void onClickItemGalleryFolder(Folder folder);
    }
}
