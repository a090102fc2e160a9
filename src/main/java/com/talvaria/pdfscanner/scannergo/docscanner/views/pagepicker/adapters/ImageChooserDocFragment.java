/*
 * Shows device images in a grouped three-column grid and lets the user pick some, up to an
 * optional limit, for import. The ImageChooserDoc presenter loads on a private background
 * HandlerThread and calls back onRefresh with images keyed by HeaderItem. The first refresh builds
 * the adapter and grid, and later refreshes only reload the adapter. Selection changes from the
 * adapter arrive in onSelectItemGallery, which shows or hides the import button, enforces the
 * limit, updates the counter and forwards the list to the host activity. A folder picked in
 * FolderGalleryDocDialog triggers a new filtered load and resets the selection state.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pagepicker.adapters;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.ImageChooserDoc;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.HeaderItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.ImageChooserViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.ImageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooserDocFragment extends BaseDocumemtFragment implements ImageChooserViewCallback, AdapterImportDocGallery.OnSelectItemImageGallery,
		FolderGalleryDocDialog.CallBackDialogFolderGallery, View.OnClickListener {

	/**
	 * Created on the first onRefresh and reused by every later refresh.
	 */
	public AdapterImportDocGallery adapter_imp_Gallery;
	public ImageChooserDoc img_ChooserPresenter;
	private RecyclerView recy_Album;
	private OnListSelect onCallBack_clcik_ListSelect;
	private static final String KEY_MAX_PAGE = "key_max_page";
	/**
	 * -1 means no limit; otherwise it holds the maximum page count from newInstance.
	 */
	private int maxSelect = -1;
	private TextView txt_Select;
	private Handler back_Handler;
	private CardView card_BtnImport;
	private ConstraintLayout lay_LayoutWaiting;

	public ImageChooserDocFragment() {
	}

	public static ImageChooserDocFragment newInstance(int maxPage) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_MAX_PAGE, maxPage);
// Tạo một thể hiện mới
		ImageChooserDocFragment fragment = new ImageChooserDocFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// the host activity receives the selection callbacks
		onCallBack_clcik_ListSelect = (OnListSelect) getActivity();
	}

	@Override
	public void initViews(View view, @Nullable Bundle savedInstanceState) {

		// getData runs first so that maxSelect is known before the adapter is created with it.
		getData();
		findViewById(view);// init views of this fragment

		// The presenter is created in findViewById just above, so this order is required; the load
		// itself runs off the main thread.
		getBackgroundHandler().post(new Runnable() {
			@Override
			public void run() {
				img_ChooserPresenter.load();
			}
		});

		// INVISIBLE rather than GONE keeps the button's space in the layout until there is a
		// selection.
		card_BtnImport.setVisibility(View.INVISIBLE);
	}

    private void getData() {
        if(getArguments() != null){
            maxSelect = getArguments().getInt(KEY_MAX_PAGE);
        }
    }

    private void findViewById(View view) {

		// The fragment is passed as the view callback, so the presenter reports results through
		// onRefresh.
		img_ChooserPresenter = new ImageChooserDoc((AppCompatActivity) getActivity(), this);

		recy_Album = view.findViewById(R.id.import_gallery_rv_doc);
		card_BtnImport = view.findViewById(R.id.import_gallery_import_btn_doc);
		card_BtnImport.setOnClickListener(this);
		lay_LayoutWaiting = view.findViewById(R.id.import_gallery_layout_waitting_doc);
		// The waiting layout stays visible until the first onRefresh hides it.
		lay_LayoutWaiting.setVisibility(View.VISIBLE);
		txt_Select = view.findViewById(R.id.import_gallery_txt_number_select_doc);
	}

	private void setupRecyclerView(HashMap<HeaderItem,List<ImageItem>> hashMap_imageGallery) {

		// A missing layout manager marks the first refresh, because it is set only in this branch.
		if (recy_Album.getLayoutManager() == null) {
			adapter_imp_Gallery = new AdapterImportDocGallery(getActivity(), hashMap_imageGallery, maxSelect, this);
			recy_Album.setHasFixedSize(true);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
			recy_Album.setLayoutManager(gridLayoutManager);

			recy_Album.setAdapter(adapter_imp_Gallery);
		} else {
			// Later refreshes, such as the one after a folder filter, swap the data into the
			// existing adapter and redraw everything.
			adapter_imp_Gallery.load(hashMap_imageGallery);
			adapter_imp_Gallery.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.import_gallery_import_btn_doc: {
				// Hands the adapter's current selection to the host when the import button is
				// pressed.
				onCallBack_clcik_ListSelect.onSelectedImageList(adapter_imp_Gallery.getmImageItemListSelected());
				break;
			}
		}
	}

	@Override
	public void onRefresh(HashMap<HeaderItem,List<ImageItem>> hashMap_imageGallery) {

		setupRecyclerView(hashMap_imageGallery);  //setup
		lay_LayoutWaiting.setVisibility(View.GONE);
		// After each refresh the host is told which folder the presenter currently has selected,
		// if there is one.
		Folder folder_Name = img_ChooserPresenter.getFolderSelected(); //get selected folder
		if(folder_Name != null){
			onCallBack_clcik_ListSelect.onFolderSelected(folder_Name);
		}
	}

	private Handler getBackgroundHandler() {
		if (back_Handler == null) {
			// Created lazily once and reused, so every load posted by this fragment runs on the
			// same thread in order.
			HandlerThread thread = new HandlerThread("ImageGetChooserActivity background");
			thread.start();
			back_Handler = new Handler(thread.getLooper());
		}
		return back_Handler;
	}

	@Override
	public void onSelectItemGallery(List<ImageItem> list_Select) {

		// Example: one or more selected items show the import button, and an empty list hides it
		// again.
		if (list_Select.size() > 0) {
			card_BtnImport.setVisibility(View.VISIBLE);
		} else {
			card_BtnImport.setVisibility(View.INVISIBLE);
		}

		// Example: with maxSelect 5, five selected disables further picking and shows "(5/5)",
		// while four re-enables it and shows "(4/5)". Without a limit, four selected shows "(4)".
		if (maxSelect != -1) {
			if (list_Select.size() >= maxSelect) {
				adapter_imp_Gallery.disable();
			} else {
				adapter_imp_Gallery.enable();
			}
			txt_Select.setText( "(" + list_Select.size() + "/" + maxSelect + ")");
		} else {
			txt_Select.setText( "(" + list_Select.size() + ")");
		}

		// The host is notified on every change, not only when the import button is pressed.
		onCallBack_clcik_ListSelect.onSelectedImage(list_Select);

	}

	@Override
	public void onClickItemFolder(Folder itemFolder) {  //filter by the chosen folder and reset the selection
		img_ChooserPresenter.filter(itemFolder);
		// Calling with an empty list hides the import button, re-enables the adapter when there is
		// a limit, and resets the counter to zero.
		onSelectItemGallery(new ArrayList<>());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (back_Handler != null) {
			// On API 18 and newer, quitSafely lets messages already due finish; quit on older
			// versions drops everything pending.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				back_Handler.getLooper().quitSafely();
			} else {
				back_Handler.getLooper().quit();
			}
			// Clearing the field means a later getBackgroundHandler call would start a fresh
			// thread.
			back_Handler = null;
		}
	}

	@Override
	public int getFragmentLayoutId() {
		return R.layout.frag_chooser_layout;
	}

	// callbacks to the host activity for folder and image selection
	public interface OnListSelect {
		void onSelectedImageList(List<ImageItem> list);
		void onFolderSelected(Folder folder);
		void onSelectedImage(List<ImageItem> list);
	}

	 /**
	  * Delegates to the presenter, which exists only after initViews has run.
	  */
	 public List<Folder> getAllFolders() {
		return img_ChooserPresenter.getAllFolders();
	}
}
