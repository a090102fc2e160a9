/*
 * Binds a list of DocItem entries to a RecyclerView as header rows and as document or folder rows
 * in either grid or linear layout. onBindViewHolder routes each entry to bindHeader or bindView.
 * bindView fills the text, image and lock icon and wires clicks, long presses and the options
 * popup to the listener. The public selectingMode flag is shared by binding and the click
 * handlers: a long press on a document turns it on and rebinds every row, and while it is on,
 * clicks toggle checkboxes instead of opening items. Bound holders are tracked so updateUI can
 * refresh lock icons without a full rebind.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocListPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.StringImageUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocItemAdapter extends RecyclerView.Adapter<DocItemAdapter.DocumentItemViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_LINEAR = 2;
    public static final int VIEW_TYPE_GRID = 1;

    private final Context context;
    /**
     * Each holder bound so far, listed once, so updateUI can reach rows currently on screen.
     */
    private List<DocItemAdapter.DocumentItemViewHolder> documentItemViewHolders;
    public boolean selectingMode;
    private final List<DocItem> listDocument;
    /**
     * Read once at construction, so a later change to the stored sort preference takes effect only
     * in a new adapter.
     */
    private final DocListPresenter.SortType sortType;
    private boolean isGridView;
    public DocumentItemListEventListener listener;

    public DocItemAdapter(
            Context context,
            List<DocItem> listDocument,
            DocumentItemListEventListener documentItemListEventListener,
            boolean isGridView) {

        documentItemViewHolders = new ArrayList<>();

        this.context = context;
        this.listDocument = listDocument;
        this.listener = documentItemListEventListener;
        this.isGridView = isGridView;

        // Falls back to CREATED when the key is absent. A stored string that names no SortType
        // constant makes valueOf throw IllegalArgumentException.
        this.sortType = DocListPresenter.SortType.valueOf(PreferencesDocHelper.get().getString("KEY_SORT_TYPE", DocListPresenter.SortType.CREATED.name()));
    }

    public DocItemAdapter.DocumentItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The grid layout is inflated first and serves VIEW_TYPE_GRID as well as any unrecognized
        // view type. The linear and header types inflate their own layouts.
        DocItemAdapter.DocumentItemViewHolder holder =
                new DocItemAdapter.DocumentItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_list_doc_grid, viewGroup, false));

        switch (viewType) {
            case VIEW_TYPE_GRID :  return holder;
            case VIEW_TYPE_LINEAR : return new DocItemAdapter.DocumentItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_list_doc_linear, viewGroup, false));
            case VIEW_TYPE_HEADER : return new DocItemAdapter.DocumentItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_list_doc_header, viewGroup, false));

             default: return holder;
        }

    }

    public void onBindViewHolder(
            DocItemAdapter.DocumentItemViewHolder documentItemViewHolder, int position)
    {

        // The item and position stay on the holder so the click handlers and lockDocIfLocked can
        // read them later.
        documentItemViewHolder.item = this.listDocument.get(position);
        documentItemViewHolder.position = position;
        if (documentItemViewHolder.item.isHeader()) {
            this.bindHeader(documentItemViewHolder);
        } else {
            this.bindView(documentItemViewHolder);
        }

        // Removing before adding keeps a recycled holder from being listed twice and moves it to
        // the end.
        this.documentItemViewHolders.remove(documentItemViewHolder);
        this.documentItemViewHolders.add(documentItemViewHolder);
    }

    private void bindHeader(DocItemAdapter.DocumentItemViewHolder documentItemViewHolder) {
        // In grid mode a header is hidden rather than removed, so it still takes a position in the
        // list. In linear mode the header character wins, and the header time is formatted as a
        // date only when there is no character.
        if (this.isGridView) {
            documentItemViewHolder.view.setVisibility(View.GONE);
        } else if (documentItemViewHolder.item.getHeaderChar() != null) {
            documentItemViewHolder.title.setText(documentItemViewHolder.item.getHeaderChar());
        } else {
            documentItemViewHolder.title.setText(StringImageUtils.to_Date_String(documentItemViewHolder.item.getHeaderTime()));
        }

    }

    private void bindView(final DocItemAdapter.DocumentItemViewHolder documentItemViewHolder) {
        documentItemViewHolder.title.setText(documentItemViewHolder.item.getName());

        // Example: with sort type CREATED the row shows the creation time; with any other sort
        // type it shows the modified time.
        long useTime = sortType == DocListPresenter.SortType.CREATED ?
                documentItemViewHolder.item.getCreatedTime() : documentItemViewHolder.item.getModifiedTime();

        // Linear rows show date and hour, while grid rows show the date alone.
        boolean inline = (documentItemViewHolder.getItemViewType() == DocItemAdapter.VIEW_TYPE_LINEAR);
        documentItemViewHolder.date.setText(inline
                ? StringImageUtils.to_doc_DateHour_String(useTime)
                : StringImageUtils.to_Date_String(useTime));

        // The count is formatted with the "total" string for folders and the "pages" string for
        // documents.
        documentItemViewHolder.pages.setText(String.format(
                this.context.getString(documentItemViewHolder.item.isFolder() ?
                R.string.document_item_total :
                R.string.document_item_pages),

                documentItemViewHolder.item.getCount()));

        // Folders get the small icon in linear rows and the big icon in grid rows. The tag view is
        // made INVISIBLE so it still keeps its space.
        if (documentItemViewHolder.item.isFolder()) {
            documentItemViewHolder.image.setImageResource(
                    (documentItemViewHolder.getItemViewType() == VIEW_TYPE_LINEAR)
                            ? R.drawable.ic_folder
                            : R.drawable.ic_folder_big);
            documentItemViewHolder.tags.setVisibility(View.INVISIBLE);
        } else {
            documentItemViewHolder.tags.setVisibility(View.VISIBLE);
            // The item's document must be a Document, or cast throws ClassCastException. Disk
            // caching is off, so the preview file is decoded afresh instead of being served from
            // Glide's disk cache.
            Glide.with(this.context)
                    .load(Document.class
                            .cast(documentItemViewHolder.item.getDocument())
                            .getPreviewPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(documentItemViewHolder.image);

        }

        // In selecting mode folder rows are disabled and have no checkbox, and the options icon is
        // hidden for every row.
        if (this.selectingMode) {
            if (documentItemViewHolder.item.isFolder())
                documentItemViewHolder.view.setEnabled(false);
            else
                documentItemViewHolder.view.setEnabled(true);

            documentItemViewHolder.options.setVisibility(View.INVISIBLE);
            documentItemViewHolder.checkBox.setVisibility(documentItemViewHolder.item.isFolder() ?
                    View.GONE : View.VISIBLE);
            // The checked state is set before the listener is replaced. This is safe because a
            // listener left from an earlier bind reads holder.item, which already points at this
            // item, so it writes back the value it has just been given.
            documentItemViewHolder.checkBox.setChecked(documentItemViewHolder.item.isSelected());
            documentItemViewHolder.checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            documentItemViewHolder.item.setSelected(isChecked);
                        }
                    });

        } else {
            // Leaving selecting mode re-enables the row and swaps the checkbox for the options
            // icon. The old checkbox listener stays attached but cannot fire while the box is
            // GONE.
            documentItemViewHolder.view.setEnabled(true);
            documentItemViewHolder.options.setVisibility(View.VISIBLE);
            documentItemViewHolder.checkBox.setVisibility(View.GONE);
        }

        // Tag text is set only for documents.
        if (documentItemViewHolder.item.isDocument())
            documentItemViewHolder.tags.setText(documentItemViewHolder.item.getTagsInline());

        documentItemViewHolder.options.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        DocItemAdapter.this.popMenu(documentItemViewHolder);
                    }
                });

        // A long press enters selecting mode only from a document row and only when the mode is
        // off. That row is pre-selected, and the listener hears the mode change before the
        // selection. notifyDataSetChanged then rebinds every row so the checkboxes appear.
        // Returning true consumes the long press even when nothing changes.
        documentItemViewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        if (documentItemViewHolder.item.isDocument() && !
                                DocItemAdapter.this.selectingMode) {
                            DocItemAdapter.this.selectingMode = true;
                            if (documentItemViewHolder.item.isDocument()) {
                                documentItemViewHolder.item.setSelected(true);
                            }

                            if (DocItemAdapter.this.listener != null) {
                                DocItemAdapter.this.listener.onDocumentSelectingModeToggled(DocItemAdapter.this.selectingMode);
                                DocItemAdapter.this.listener.onDocumentItemSelect(documentItemViewHolder.item, documentItemViewHolder.getAdapterPosition());
                            }

                            DocItemAdapter.this.notifyDataSetChanged();
                        }

                        return true;
                    }
                });
        // In selecting mode, toggling the checkbox fires its listener, which updates
        // item.isSelected before the listener is told of the selection. Folder rows are disabled
        // in that mode. Outside it, the click is passed on as an open request.
        documentItemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (DocItemAdapter.this.selectingMode) {
                            if (documentItemViewHolder.item.isDocument()) {
                                documentItemViewHolder.checkBox.setChecked(!documentItemViewHolder.checkBox.isChecked());
                            }

                            if (DocItemAdapter.this.listener != null) {
                                DocItemAdapter.this.listener.onDocumentItemSelect(documentItemViewHolder.item, documentItemViewHolder.getAdapterPosition());
                            }
                        } else if (DocItemAdapter.this.listener != null) {
                            DocItemAdapter.this.listener.onDocumentItemClick(documentItemViewHolder.item, documentItemViewHolder.getAdapterPosition());
                        }

                    }
                });

        lockDocIfLocked(documentItemViewHolder);
    }

    private void lockDocIfLocked(DocumentItemViewHolder documentItemViewHolder) {
        // The position check covers tracked holders whose stored position may be past the end of a
        // list that has since shrunk. imageLock is null when the inflated layout has no lock view.
        // The icon shows only for a Document that reports it is locked.
        if (documentItemViewHolder.position < listDocument.size()) {
            Object document = listDocument.get(documentItemViewHolder.position).getDocument();
            if (documentItemViewHolder.imageLock != null) {
                if (!(document instanceof Document)) {
                    documentItemViewHolder.imageLock.setVisibility(View.GONE);
                } else if (((Document) document).isLocked()) {
                    documentItemViewHolder.imageLock.setVisibility(View.VISIBLE);
                } else {
                    documentItemViewHolder.imageLock.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a themed popup anchored on the row's options icon, using the folder menu for folders
     * and the document menu otherwise.
     */
    public void popMenu(final DocumentItemViewHolder documentItemViewHolder) {
        PopupMenu menu = new PopupMenu(
                new ContextThemeWrapper(this.context, R.style.PopUp),
                documentItemViewHolder.options);

        menu.inflate(documentItemViewHolder.item.isFolder() ?
                R.menu.doc_item_folder :
                R.menu.doc_item);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Every path returns true, so the menu click counts as handled even when
                        // no listener is set or the ID is unknown. The share case falls through to
                        // default, which also returns true.
                        switch(menuItem.getItemId()) {
                            case R.id.doc_item_delete_doc:
                                if (DocItemAdapter.this.listener == null) {
                                    return true;
                                }

                                DocItemAdapter.this.listener.onDocumentDeleteClick(documentItemViewHolder.item, documentItemViewHolder.getAdapterPosition());
                                break;
                            case R.id.doc_item_rename_doc:
                                if (DocItemAdapter.this.listener == null) {
                                    return true;
                                }
                                DocItemAdapter.this.listener.onDocumentRenameClick(documentItemViewHolder.item, documentItemViewHolder.getAdapterPosition());
                                break;
                            case R.id.doc_item_share_doc:
                                if (DocItemAdapter.this.listener == null) {
                                    return true;
                                }

                                DocItemAdapter.this.listener.onDocumentShareClick(documentItemViewHolder.item, documentItemViewHolder.getAdapterPosition());

                            default:
                                return true;
                        }
                        return true;
                    }
                });

        menu.show();
    }

    /**
     * Refreshes only the lock icons of tracked holders, which is cheaper than rebinding. Each
     * holder uses the position stored at its last bind.
     */
    public void updateUI() {
        Iterator<DocumentItemViewHolder> iterator = this.documentItemViewHolders.iterator();

        while (iterator.hasNext()) {
            DocumentItemViewHolder holder = iterator.next();
            this.lockDocIfLocked(holder);
        }

    }

    /**
     * Header entries always get the header type whatever the layout mode. Other entries follow
     * isGridView.
     */
    public int getItemViewType(int position) {
        if (this.listDocument.get(position).isHeader()) {
            return VIEW_TYPE_HEADER;
        } else
            return isGridView
                    ? VIEW_TYPE_GRID
                    : VIEW_TYPE_LINEAR;
    }

    public int getItemCount() {
        return this.listDocument.size();
    }

    public boolean isSelectingMode() {
        return this.selectingMode;
    }

    /**
     * Only sets the flag. Rows change after the caller triggers a rebind.
     */
    public void setSelectingMode(boolean bool) {
        this.selectingMode = bool;
    }

    /**
     * Child views are looked up once per holder. A field is null when the inflated layout lacks
     * that ID, as the header layout may. item and position are filled in onBindViewHolder.
     */
    static class DocumentItemViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView image;
        TextView pages;
        TextView date;
        TextView title;
        ImageView options;
        ImageView imageLock;
        AppCompatCheckBox checkBox;
        TextView tags;

        DocItem item;
        int position;

        DocumentItemViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.checkBox = itemView.findViewById(R.id.main_list_doc_item_checkbox_doc);
            this.date = view.findViewById(R.id.main_list_doc_item_date_doc);
            this.image = view.findViewById(R.id.main_list_doc_item_image_doc);
            this.imageLock = view.findViewById(R.id.main_list_doc_item_lock_view_doc);
            this.options = view.findViewById(R.id.main_list_doc_item_options_doc);
            this.pages = view.findViewById(R.id.main_list_doc_item_text_pages_doc);
            this.tags = view.findViewById(R.id.main_list_doc_item_text_tag_doc);
            this.title = view.findViewById(R.id.main_list_doc_item_text_title_doc);
        }
    }

    /**
     * Row events are reported with the holder's adapter position at the moment of the event. The
     * mode-toggle event carries the new mode.
     */
    public interface DocumentItemListEventListener {
        void onDocumentDeleteClick(DocItem item, int position);
        void onDocumentItemClick(DocItem item, int position);
        void onDocumentItemSelect(DocItem item, int position);
        void onDocumentRenameClick(DocItem item, int position);
        void onDocumentSelectingModeToggled(boolean selectingMode);
        void onDocumentShareClick(DocItem item, int position);
    }
}
