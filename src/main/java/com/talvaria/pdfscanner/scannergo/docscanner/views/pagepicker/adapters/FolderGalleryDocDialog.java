/*
 * Shows a list of folders in a dialog and hands the tapped folder to a callback, then closes.
 * newInstance puts the folder list into the arguments Bundle, and initViews reads it back before
 * building the RecyclerView. The dialog registers itself with AdapterFolderDocGallery as the item
 * click listener, and onClickItemGalleryFolder forwards each tap to the
 * CallBackDialogFolderGallery given through the setter. That callback is called without a null
 * check, so the host sets it before any folder can be tapped.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pagepicker.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderGalleryDocDialog extends BaseDocDialog implements AdapterFolderDocGallery.OnClickItemGallery {

    /**
     * Starts empty and is replaced in initViews by the list from the arguments, if there is an
     * arguments Bundle.
     */
    private List<Folder> modelGalleryFolders = new ArrayList<>();
    private static final String FOLDER_LIST_KEY = "FOLDER_LIST_KEY";
    private CallBackDialogFolderGallery callBackDialogFolderGallery;
    private ConstraintLayout mLayoutParent;
    private RecyclerView rvFolderGallery;


    /**
     * The constructor is public so the framework can recreate the dialog; create instances through
     * newInstance so the folder list always travels in the arguments Bundle.
     */
    public FolderGalleryDocDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the gray dialog style supplies the window theme.
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }


    public static FolderGalleryDocDialog newInstance(List<Folder> folderList) {
        FolderGalleryDocDialog folderGalleryDialog = new FolderGalleryDocDialog();
        Bundle bundle = new Bundle();
        // The cast requires the caller's List implementation to be Serializable (ArrayList is);
        // any other implementation throws ClassCastException here.
        bundle.putSerializable(FOLDER_LIST_KEY, (Serializable) folderList);
        folderGalleryDialog.setArguments(bundle);

        return folderGalleryDialog;
    }

    public void setCallBackDialogFolderGallery(CallBackDialogFolderGallery callBackDialogFolderGallery) {
        this.callBackDialogFolderGallery = callBackDialogFolderGallery;
    }

    @Override
    public void initViews(View view, @Nullable Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        rvFolderGallery = view.findViewById(R.id.dialog_folder_gallery_rv_doc);
        mLayoutParent = view.findViewById(R.id.dialog_folder_parent_layout_doc);
        // Tapping the parent layout closes the dialog with dismissAllowingStateLoss, which does
        // not throw if the host state has already been saved.
        mLayoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast back to the list type that newInstance stored under the same key.
            modelGalleryFolders = (List<Folder>) bundle.getSerializable(FOLDER_LIST_KEY);
        }
        // Runs after the list has been restored, because the adapter is built from
        // modelGalleryFolders.
        setupRecyclerView();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the slide up and down animation on the window before the dialog becomes visible.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SlideUpDownDialogAnimation;

    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Replaces the window's default background with a transparent one, so only the inflated
        // layout draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void setupRecyclerView() {
        AdapterFolderDocGallery adapterFolderGallery = new AdapterFolderDocGallery(modelGalleryFolders, getActivity(), this);
        rvFolderGallery.setHasFixedSize(true);
        // Shows the folders as a single vertical list.
        rvFolderGallery.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFolderGallery.setAdapter(adapterFolderGallery);
    }

    @Override
    public void onClickItemGalleryFolder(Folder itemFolder) {
        // The host is notified before the dialog is dismissed, so it can act on the folder while
        // the dialog is still attached.
        callBackDialogFolderGallery.onClickItemFolder(itemFolder);
        Log.d("onClickFolder", "onClickItemGalleryFolder: "+itemFolder.getFolderName());
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_folder_gallery;//Tên của bố cục
    }

    /**
     * Implemented by the host, which receives the chosen folder.
     */
    public interface CallBackDialogFolderGallery {
        void onClickItemFolder(Folder folder);
    }
}
