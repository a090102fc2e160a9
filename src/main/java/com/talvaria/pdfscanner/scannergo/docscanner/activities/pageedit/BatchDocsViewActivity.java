/*
 * Shows the captured pages of one document in a swipeable pager. From there the user can delete
 * the current page, switch its crop between the full image and the auto-detected region, edit the
 * crop, and save the whole batch. initViews assigns the presenter before calling the parent, then
 * asks it to load the picture list and name from the intent, and onReady builds the pager from the
 * loaded list. Saving and applying crop edits are posted to the background handler. The
 * waiting-for-window flag makes clicks do nothing while a dialog or a save is pending.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.DocumentPreviewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.AbsBatchPagesViewerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.BatchDocViewerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PagePreviewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters.FragStatePageAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeletePageConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments.BatchPageDocFragment;

import java.util.List;

public class BatchDocsViewActivity extends AbsBatchPageViewActivity implements PagePreviewDocCallback, BaseDocDialog.DialogStateListener, BatchPageDocFragment.BatchPageFragmentController {

	private static final String TAG = "DocPageBatchViewer";
	private ImageView img_AllViewIcon;
	private TextView txt_AllViewTitle;
	private LinearLayout linear_AllView, linear_DeleteView;
	/**
	 * Assigned by newPresenter at the start of initViews and null before that, which onClick
	 * checks.
	 */
	public BatchDocViewerPresenter mDocCreator_Presenter;
	/**
	 * Created only in onReady, and getCurrentPageFragment and onDeleteViewClicked use it directly,
	 * so those must not run before loading has finished.
	 */
	private FragStatePageAdapter DocFragment_Adapter;

	@Override
	public void initViews(Bundle document) {

		// Assigned before super.initViews, so getPresenter already returns it during the parent's
		// setup.
		mDocCreator_Presenter = newPresenter();

		super.initViews(document);

		linear_DeleteView = (LinearLayout) findViewById(R.id.batch_docs_preview_delete_view_doc);

		img_AllViewIcon = (ImageView) findViewById(R.id.doc_page_batch_region_adjustment_all_view_icon_doc);
		txt_AllViewTitle = (TextView) findViewById(R.id.doc_page_batch_region_adjustment_all_view_title_doc);
		linear_AllView = (LinearLayout) findViewById(R.id.doc_page_batch_region_adjustment_all_view_doc);

		// The document name falls back to an empty string when getIntent() returns null.
		mDocCreator_Presenter.load(getIntent().getParcelableArrayListExtra("DOC_PICTURE_LIST_KEY"), getIntent() != null ? getIntent().getStringExtra("DOC_NAME_KEY") : "");
	}

	@Override
	public void bindEvents() {
		super.bindEvents();
		linear_DeleteView.setOnClickListener(this);
		linear_AllView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The parent handles its own buttons first; the checks below then ignore clicks until the
		// presenter exists and while a window is pending.
		super.onClick(view);
		if ((mDocCreator_Presenter != null) && (!isWaitingForShowingWindow())) {
			int i = view.getId();
			if (i == R.id.batch_docs_preview_delete_view_doc) {
				// Set before the dialog is shown, so further taps are ignored until the flag is
				// cleared again.
				setWaitingForShowingWindow(true);
				DeletePageConfirmDocDialog dialog = DeletePageConfirmDocDialog.newInstance(this);
				dialog.setDialogStateListener(this);
				dialog.setActionListener(new DeletePageConfirmDocDialog.ActionListener() {
					@Override
					public void onOkButtonClicked() {
						// The page is deleted only when the user confirms.
						onDeleteViewClicked();
					}
				});
				dialog.show(getSupportFragmentManager(), "DeletePageConfirmDocDialog");

			} else if (i == R.id.doc_page_batch_region_adjustment_all_view_doc) {
				// The label holds the toggle state. When it reads the "all" text, a tap switches
				// the page to the full region and relabels the button "auto"; otherwise it goes
				// back to auto-detection and relabels it "all".
				if (txt_AllViewTitle.getText().toString().equals(getString(R.string.document_region_adjustment_all))) {
					getCurrentPageFragment().clickOnFullDocRegionButton();
					change_all_view_btn(R.string.document_region_adjustment_auto);
				} else {
					getCurrentPageFragment().clickOnAutoDocRegionButton();
					change_all_view_btn(R.string.document_region_adjustment_all);
				}
			}
		}
	}

	@Override
	public void onReady(List<PictureTaken> listPictureTaken) {
		hideLoadingDialog();

		// A new adapter is built from the loaded list every time onReady runs.
		DocFragment_Adapter = new FragStatePageAdapter(getSupportFragmentManager(), listPictureTaken);
		local_PageListViewer.setAdapter(DocFragment_Adapter);

		// The starting page comes from the intent and defaults to 0. A negative value such as -1
		// is clamped to page 0; values past the last page are not checked here.
		int intExtra = getIntent().getIntExtra("CURRENT_POSITION_KEY", 0);

		if (intExtra >= 0) {
			local_PageListViewer.setCurrentItem(intExtra);
		} else {
			local_PageListViewer.setCurrentItem(0);
		}

		txt_DocNameView.setText(mDocCreator_Presenter.getDocumentName());
		// Called only once the pager has both its adapter and its current item.
		requrst_paginatition_view_doc();
	}

	@Override
	public void onLoadDataFailed() {
		hideLoadingDialog();
	}

	@Override
	public void runBackground(Runnable process) {
		getBackgroundHandler().post(process);
	}

	@Override
	public void stop(Runnable process) {
		// Only removes a runnable that is still queued; one already running is not interrupted.
		getBackgroundHandler().removeCallbacks(process);
	}

	/**
	 * Uses the presenter's current index to find the fragment in the adapter, so it depends on
	 * onReady having run.
	 */
	private BatchPageDocFragment getCurrentPageFragment() {

		return DocFragment_Adapter.findItem(mDocCreator_Presenter.getCurrentPageIndex());
	}

	@Override
	public void onEditViewClicked() {

		getCurrentPageFragment().changeCropViewMode(CropImageView.CropViewMode.CROP);
	}

	/**
	 * If deleting leaves no pages, the screen is closed and the method returns early, so the pager
	 * is not refreshed over an empty list.
	 */
	public void onDeleteViewClicked() {
		mDocCreator_Presenter.deleteCurrentPage();
		if (mDocCreator_Presenter.getTotalPages() == 0) {
			onBackPressed();
			return;
		}
		DocFragment_Adapter.notifyDataSetChanged();
		// Setting the same adapter again makes the pager rebuild its pages before it jumps to the
		// index the presenter now reports.
		local_PageListViewer.setAdapter(DocFragment_Adapter);
		local_PageListViewer.setCurrentItem(mDocCreator_Presenter.getCurrentPageIndex());
		requrst_paginatition_view_doc();
	}

	@Override
	public void onSaveAllClicked() {
		// Input is blocked and the loading dialog is shown before the save is queued, so the user
		// cannot start a second save.
		setWaitingForShowingWindow(true);
		show_Loading_Dg();
		getBackgroundHandler().post(new Runnable() {
			@Override
			public void run() {
				// Runs on the background thread. On success the follow-up screen is chosen by
				// onSaveActionDone; on failure the flag is cleared and a toast is shown. The
				// loading dialog is hidden after either outcome.
				if (mDocCreator_Presenter.save()) {
					onSaveActionDone();

				} else {
					onSaveFailed();
				}
				hideLoadingDialog();
			}
		});
	}

	@Override
	public boolean onEditViewDoneClicked() {
		// Captured as final so the runnable saves this same fragment's crop.
		final BatchPageDocFragment currentPageFragment = getCurrentPageFragment();

		// If the shape is invalid, it returns false and leaves both crop mode and the swipe lock
		// as they are.
		if (!currentPageFragment.isValidShape()) {
			return false;
		}

		// Swiping is unlocked and crop mode is left on the main thread. Only the crop is saved and
		// the page is updated in the background.
		local_PageListViewer.setSwipeLocked(false);
		currentPageFragment.changeCropViewMode(CropImageView.CropViewMode.NOCROP);

		getBackgroundHandler().post(new Runnable() {
			@Override
			public void run() {
				mDocCreator_Presenter.editPage(mDocCreator_Presenter.getCurrentPageIndex(), currentPageFragment.save());
			}
		});

		return true;
	}

	@Override
	public AbsBatchPagesViewerPresenter getPresenter() {
		return mDocCreator_Presenter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_docs_preview_doc;
	}

	@Override
	public Type getType() {
		return Type.DOC;
	}

	@Override
	public void onPostCreate() {

	}

	/**
	 * The target depends on the current doc state: a new document goes back to MainActivity, and a
	 * new page goes to that document's preview. For any other type, no activity is started.
	 * CLEAR_TOP removes the activities stacked above the target if it is already running.
	 */
	public void onSaveActionDone() {

		if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_DOC) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		if (DocCreatorCurrentDocState.getType() == DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE) {
			Intent intent = DocumentPreviewActivity.buildIntentToStartActivity(this, DocCreatorCurrentDocState.getDocId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}

	}

	public void onSaveFailed() {
		// Clearing the flag lets the user tap save again after a failure.
		setWaitingForShowingWindow(false);
		Toast.makeText(this, R.string.message_save_document_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The icon follows the label: the "all" text gets the "all" icon, and any other text gets the
	 * "auto" icon.
	 */
	private void change_all_view_btn(int textId) {
		if (textId == R.string.document_region_adjustment_all) {
			img_AllViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.doc_region_adjustment_ic_all));
		} else
			img_AllViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.doc_region_adjustment_ic_auto));
		txt_AllViewTitle.setText(getString(textId));
	}

	/**
	 * A subclass can override this to change the presenter that initViews installs.
	 */
	public BatchDocViewerPresenter newPresenter() {
		return new BatchDocViewerPresenter(this, this);
	}
}
