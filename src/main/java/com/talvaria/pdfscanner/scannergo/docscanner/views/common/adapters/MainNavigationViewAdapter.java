/*
 * Shows a list of navigation entries, one row per DocItem, and reports row clicks to a listener. A
 * null entry stands for the root folder. It is labelled with the root_folder string, its mark
 * image is hidden, and it is passed to the listener as null. The list is kept by reference, so
 * changes the caller makes appear only after the caller notifies the adapter.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;

import java.util.List;

public class MainNavigationViewAdapter extends RecyclerView.Adapter<MainNavigationViewAdapter.MainNavigationItemViewHolder> {

    private List<DocItem> doclist;
    public MainNavigationListener navigation_listener;

    public MainNavigationViewAdapter(List<DocItem> list, MainNavigationListener listener) {
        doclist = list;
        navigation_listener = listener;
    }

    public interface MainNavigationListener {
        void onNavigationItemClicked(DocItem item, int position);
    }

    public static class MainNavigationItemViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imgmark;
        TextView txtname;
        DocItem docitem;

        public MainNavigationItemViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.imgmark = itemView.findViewById(R.id.item_main_nav_mark_doc);
            this.txtname = itemView.findViewById(R.id.item_main_nav_name_doc);
        }
    }

    public MainNavigationItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MainNavigationItemViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_navigation, viewGroup, false));
    }

    public void onBindViewHolder(final MainNavigationItemViewHolder NavigationItemHolder, int position) {

        NavigationItemHolder.docitem = this.doclist.get(position);
        // A null entry means the root folder, so it needs a localized label in place of a name.
        if (NavigationItemHolder.docitem == null) {
            NavigationItemHolder.txtname.setText(NavigationItemHolder.view.getContext().getString(R.string.root_folder));
        } else {
            NavigationItemHolder.txtname.setText(NavigationItemHolder.docitem.getName());
        }

        // Non-root entries show the mark image and the root entry hides it.
        NavigationItemHolder.imgmark.setVisibility(NavigationItemHolder.docitem == null ? View.GONE : View.VISIBLE);
        NavigationItemHolder.view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The holder's current item is read at click time, so a recycled holder
                        // reports the entry it was last bound to. This may be null for the root.
                        if (MainNavigationViewAdapter.this.navigation_listener != null) {
                            MainNavigationViewAdapter.this.navigation_listener.onNavigationItemClicked(NavigationItemHolder.docitem, NavigationItemHolder.getAdapterPosition());
                        }
                    }
        });
    }

    public int getItemCount() {
        return this.doclist.size();
    }

}
