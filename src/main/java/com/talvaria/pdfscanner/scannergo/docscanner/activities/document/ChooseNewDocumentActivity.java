/*
 * Lets the user browse a folder tree from the root and hands a chosen id back to the caller as an
 * activity result. `list_doc` is a navigation stack: a null entry stands for the root and the last
 * entry is the folder now shown. `load_Folder_Data` pushes onto it and `back_Folder_data` pops it;
 * each call refreshes the path label and asks the presenter to load that folder. In folder mode,
 * OK returns the current folder's id, or -1 at the root. Otherwise it returns the first selected
 * item's id from the presenter's list, and the presenter's `onValidateData` callback redraws the
 * adapter.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocChoosePresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.IDocListViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.ChooseDocAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseNewDocumentActivity extends BasedocActivity implements IDocListViewCallback, ChooseDocAdapter.ChooseItemEventListener {
    /**
     * Read in `int_components` with a default of false, so a caller that omits it gets document
     * mode.
     */
    public static final String EXTRA_CHOOSE_FOLDER_MODE = "EXTRA_CHOOSE_FOLDER_MODE";
    /**
     * After the first load, index 0 is null for the root and the last element is the folder being
     * shown.
     */
    private List<DocItem> list_doc;
    private boolean chooseFolder_Mode_bool;
    private DocChoosePresenter doc_presenter;
    private RecyclerView recycler_view;
    private ChooseDocAdapter chooseadapter;
    /**
     * Decides in `onBackPressed` whether Back leaves the activity or goes up one level.
     */
    private boolean isIn_Root_bool;
    private MenuItem menu_item_Ok;
    private TextView txt_Path;
    /**
     * Adapter position of the last folder opened, used to scroll back to it after going up.
     */
    private int last_selected_index;

    /**
     * Start activity
     *
     * @param activity         activity
     * @param requestCode      requestCode
     * @param chooseFolderMode chooseFolderMode
     */
    public static void start(Activity activity, int requestCode, boolean chooseFolderMode) {
        // The caller receives the `EXTRA_DOCUMENT_ID` result in `onActivityResult` under
        // `requestCode`.
        Intent s = new Intent(activity, ChooseNewDocumentActivity.class);
        s.putExtra(EXTRA_CHOOSE_FOLDER_MODE, chooseFolderMode);
        activity.startActivityForResult(s, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_document;
    }

    @Override
    public void initViews(Bundle bn) {
        init_toolbar_view();
        recycler_view = findViewById(R.id.choose_document_list_doc);
        txt_Path = findViewById(R.id.choose_document_path_doc);
    }

    @Override
    public void onPostCreate() {
        if (getIntent() != null) {
            int_components();
        } else {
            finish();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onZipSelectedDocumentList(List<File> files) {
    }

    private void int_components() {
        list_doc = new ArrayList<>();
        chooseFolder_Mode_bool = getIntent().getBooleanExtra(EXTRA_CHOOSE_FOLDER_MODE, false);
        // The presenter must exist before the next line, because loading a folder calls
        // `doc_presenter.load`.
        doc_presenter = new DocChoosePresenter(this, this);
        // The cast selects the `DocItem` overload, which resets the stack to a single null entry
        // and opens the root.
        load_Folder_Data((DocItem) null);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        showData_scanner();
    }

    private void showData_scanner() {
        // The adapter is only created here; later folder loads redraw it through `onValidateData`.
        chooseadapter = new ChooseDocAdapter(doc_presenter.getListDocumentForChoose(chooseFolder_Mode_bool), this, chooseFolder_Mode_bool);
        recycler_view.setAdapter(chooseadapter);
    }

    private void init_toolbar_view() {
        Toolbar toolbar = findViewById(R.id.toolbar_doc);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Load data for folder
     *
     * @param documentItem documentItem
     */
    private void load_Folder_Data(DocItem documentItem) {
        // A null item means going to the root, so the stack is cleared and reseeded with the null
        // root marker.
        if (documentItem == null) {
            list_doc.clear();
            list_doc.add(null);
            // open root folder
            load_Folder_Data((Folder) null);
        } else {
            // Pushes the opened item, then casts its document to `Folder`, which assumes folder
            // items wrap a `Folder`.
            list_doc.add(documentItem);
            load_Folder_Data((Folder) documentItem.getDocument());
        }
    }

    /**
     * @param inputFolder folder
     */
    private void load_Folder_Data(Folder inputFolder) {
        if (inputFolder != null) {
            // The label is built from the whole stack; for example, `[null, A, B]` yields "Root
            // folder/A/B".
            final StringBuilder stringBuilder = new StringBuilder();
            for (DocItem doc : list_doc) {
                if (doc != null) {
                    stringBuilder.append("/");
                    stringBuilder.append(doc.getName());
                } else {
                    stringBuilder.append("Root folder");
                }
            }
            txt_Path.setText(stringBuilder.toString());
            isIn_Root_bool = false;
        } else {
            // A null folder is the root, for which the presenter is also called with null.
            isIn_Root_bool = true;
            txt_Path.setText(R.string.choose_root_folder_doc);
        }

        doc_presenter.load(inputFolder);
    }

    private void back_Folder_data() {
        try {
            // Requiring more than one entry keeps the root marker from being popped.
            if (list_doc.size() > 1) {
                list_doc.remove(list_doc.size() - 1);
                // The parent is reloaded through the `Folder` overload so it is not pushed again;
                // a null top goes through the `DocItem` overload to reset to the root.
                if (list_doc.get(list_doc.size() - 1) != null) {
                    load_Folder_Data((Folder) list_doc.get(list_doc.size() - 1).getDocument());
                } else {
                    load_Folder_Data((DocItem) null);
                }
            }
            // Scrolls only if the remembered position still fits the presenter's list; any
            // exception in going back is ignored.
            if (last_selected_index < doc_presenter.getDocumentList().size()) {
                recycler_view.scrollToPosition(last_selected_index);
            }
        } catch (Exception ignored) {
        }
    }

    private void returen_chosen_doc() {
        if (chooseFolder_Mode_bool) {
            Intent result = new Intent();
            // A null top of stack means the user is at the root, reported as -1.
            if (list_doc.get(list_doc.size() - 1) == null) {
                result.putExtra("EXTRA_DOCUMENT_ID", -1);
            } else {
                result.putExtra("EXTRA_DOCUMENT_ID", list_doc.get(list_doc.size() - 1).getId());
            }
            setResult(RESULT_OK, result);
            finish();
        } else {
            long id_select = -1;
            boolean found = false;
            // Only the first selected item is returned, even if several are selected.
            for (DocItem item : doc_presenter.getDocumentList()) {
                if (item.isSelected()) {
                    id_select = item.getId();
                    found = true;
                    break;
                }
            }
            if (found) {
                Intent result = new Intent();
                result.putExtra("EXTRA_DOCUMENT_ID", id_select);
                setResult(RESULT_OK, result);
                finish();
            } else {
                // With nothing selected, the activity stays open and only a toast is shown.
                Toast.makeText(this, getString(R.string.choose_no_doc), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose_document, menu);
        menu_item_Ok = menu.findItem(R.id.choose_document_ok_doc);
        // In document mode, OK stays hidden until `onDocumentSelect` sees a selection.
        menu_item_Ok.setVisible(chooseFolder_Mode_bool);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.choose_document_ok_doc) {
            returen_chosen_doc();
        }
        // The item is still passed to the superclass after handling OK.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the same folder-aware back logic.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only from the root; otherwise it moves up one folder.
        if (isIn_Root_bool) {
            super.onBackPressed();
        } else {
            back_Folder_data();
        }
    }

    private int getSelectedCount() {
        return doc_presenter.getSelectedCount(chooseFolder_Mode_bool);
    }

    /**
     * Called when a folder item is clicked
     *
     * @param folderSelect folderSelect
     * @param position     position
     */
    @Override
    public void onFolderClicked(DocItem folderSelect, int position) {
        // Remembered before navigating, so going back can scroll to this row.
        last_selected_index = position;
        load_Folder_Data(folderSelect);
    }

    /**
     * Called when a document item is selected
     *
     * @param selectedDocItem selectedDocItem
     * @param position        position
     */
    @Override
    public void onDocumentSelect(DocItem selectedDocItem, int position) {
        // `menu_item_Ok` is set in `onCreateOptionsMenu`; here it is shown while at least one item
        // is selected.
        menu_item_Ok.setVisible(getSelectedCount() > 0);
    }

    @Override
    public void onValidateData() {
        if (chooseadapter != null) {
            // Skipped if the presenter reports before `showData_scanner` has created the adapter.
            chooseadapter.notifyDataSetChanged();
        }
    }


}
