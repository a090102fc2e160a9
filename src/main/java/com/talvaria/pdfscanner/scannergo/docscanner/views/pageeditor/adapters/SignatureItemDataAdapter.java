/*
 * Lists signatures in a RecyclerView in which a null entry stands for an add tile. Each bind keeps
 * the item in its holder, loads a non-null item's image from LocalStorageDocManager, and sets
 * click handlers that call the SignatureItemClickListener. Before reporting a tap, the adapter
 * clears the selected flag of the other entries through clearSelected; it does not itself set the
 * tapped item's flag or refresh any rows.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SignatureItem;

import java.util.List;

public class SignatureItemDataAdapter extends RecyclerView.Adapter<SignatureItemDataAdapter.SignatureItemViewHolder> {
    private final List<SignatureItem> list_Sign;
    /**
     * Public and may be null; both click handlers check it at click time.
     */
    public SignatureItemClickListener listener_click;

    public static class SignatureItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_view;
        public ImageView img_selected;
        public SignatureItem sign_item;
        public View view;

        public SignatureItemViewHolder(View view) {
            super(view);
            this.view = view;
            this.image_view = (ImageView) view.findViewById(R.id.item_signature_page_image_doc);
            this.img_selected = (ImageView) this.view.findViewById(R.id.item_signature_page_delete_doc);
        }
    }

    public interface SignatureItemClickListener {
        void onAddSignatureClicked(View view);

        void onSignatureClicked(SignatureItem signatureItem, int i);

        void onSignatureDeleteClicked(SignatureItem signatureItem, int i);
    }

    public SignatureItemDataAdapter(List<SignatureItem> list, SignatureItemClickListener signatureItemClickListener) {
        this.list_Sign = list;
        this.listener_click = signatureItemClickListener;
    }

    public SignatureItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SignatureItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sign_page, viewGroup, false));
    }

    public void onBindViewHolder(final SignatureItemViewHolder signatureItemViewHolder, int i) {
        // Stored before any branch so the click handlers, which read it later, see the current
        // item; null marks the add tile.
        signatureItemViewHolder.sign_item = this.list_Sign.get(i);
        if (signatureItemViewHolder.sign_item == null) {
            // A null entry is drawn as the add tile: a fixed add icon on a white background.
            signatureItemViewHolder.image_view.setImageResource(R.drawable.signature_ic_add);
            signatureItemViewHolder.image_view.setBackgroundColor(ContextCompat.getColor(signatureItemViewHolder.view.getContext(), android.R.color.white));
            // The delete icon keeps its space but is hidden on the add tile.
            signatureItemViewHolder.img_selected.setVisibility(View.INVISIBLE);
        } else {
            // The bitmap is read from storage synchronously on each bind, including every time the
            // row is recycled.
            signatureItemViewHolder.image_view.setImageBitmap(LocalStorageDocManager.get().readImage(signatureItemViewHolder.sign_item.getPath()));
            // The view's selected state mirrors the item's flag.
            signatureItemViewHolder.image_view.setSelected(signatureItemViewHolder.sign_item.isSelected());
            signatureItemViewHolder.img_selected.setVisibility(View.VISIBLE);
        }
        // On the add tile the delete icon is INVISIBLE, and Android does not deliver touches to
        // invisible views, so this fires only for real signatures.
        signatureItemViewHolder.img_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SignatureItemDataAdapter.this.listener_click != null) {
                    // getAdapterPosition is taken at click time and can be
                    // RecyclerView.NO_POSITION (-1) while a change is still pending layout.
                    SignatureItemDataAdapter.this.listener_click.onSignatureDeleteClicked(signatureItemViewHolder.sign_item, signatureItemViewHolder.getAdapterPosition());
                }
            }
        });
        signatureItemViewHolder.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SignatureItemDataAdapter.this.listener_click != null) {
                    if (signatureItemViewHolder.sign_item == null) {
                        // Passing 0 keeps index 0 out of the clearing, so every other non-null
                        // entry is deselected before the add request is reported.
                        SignatureItemDataAdapter.this.clearSelected(0);
                        SignatureItemDataAdapter.this.listener_click.onAddSignatureClicked(signatureItemViewHolder.view);
                        return;
                    }
                    // Other entries are deselected before the listener is called, so it sees at
                    // most the tapped item still selected.
                    SignatureItemDataAdapter.this.clearSelected(signatureItemViewHolder.getAdapterPosition());
                    SignatureItemDataAdapter.this.listener_click.onSignatureClicked(signatureItemViewHolder.sign_item, signatureItemViewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Sets selected to false on every non-null entry except index i, skipping null add tiles.
     * Example: with [null, A, B] and i = 2, A is cleared and B keeps its flag; with i = -1 all are
     * cleared. No rows are rebound here, so views show the new flags only after the caller
     * refreshes them.
     */
    public void clearSelected(int i) {
        for (int i2 = 0; i2 < this.list_Sign.size(); i2++) {
            if (i2 != i && this.list_Sign.get(i2) != null) {
                this.list_Sign.get(i2).setSelected(false);
            }
        }
    }

    public int getItemCount() {
        return this.list_Sign.size();
    }
}
