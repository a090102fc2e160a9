/*
 * Edits the tags of the documents whose ids arrive as a long array under DOC_ID_LIST_KEY.
 * TaggerPresenter loads and owns two lists, all tags and selected tags, shown by two RecyclerView
 * adapters: selected tags in a horizontal row and all tags in a vertical list. Each edit goes to
 * the presenter first: typing a new name, selecting, deselecting, renaming or deleting. Both
 * adapters are refreshed only when the presenter reports success, since one change can show in
 * both lists. Rename and delete open dialogs guarded by the base activity's waiting flag, and
 * leaving always returns RESULT_OK.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.TaggerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.TagItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.TaggerSelectedAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.TaggerTagListdataAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs.DeleteTagConfirmDocDialog;

public class TagActivity extends BasedocActivity implements View.OnClickListener, TaggerSelectedAdapter.OnItemListener,
        TaggerTagListdataAdapter.OnItemListener, BaseDocDialog.DialogStateListener{

    /**
     * Intent extra key under which the caller passes the document ids as a long array.
     */
    public static final String DOC_ID_LIST_KEY = "DOC_ID_LIST_KEY";

    private ImageView img_BackView;
    public ImageView img_ClearTagNameView;

    private EditText TagName_Placeholder;

    private RecyclerView recycler_SelectedTagListView;
    private RecyclerView recycler_AllTagListView;

    public TaggerPresenter TagEditor_Presenter_doc;
    private TaggerSelectedAdapter TagEditor_TagListAdapter;
    private TaggerTagListdataAdapter TagListAdapter;

    private static final String TAG = "TagActivity";

    @Override
    public int getLayoutId() {
        return R.layout.activity_tagger;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        img_BackView = findViewById(R.id.tagger_iv_back_view_doc);
        img_ClearTagNameView = findViewById(R.id.tagger_iv_clear_tag_name_view_doc);
        TagName_Placeholder = findViewById(R.id.tagger_et_tag_name_placeholder_view_doc);
        recycler_SelectedTagListView = findViewById(R.id.tagger_all_selected_tags_view_doc);
        recycler_AllTagListView = findViewById(R.id.tagger_all_tags_view);

        // Created before load_Data, which uses it.
        TagEditor_Presenter_doc = new TaggerPresenter();

        // The clear button starts hidden; the text watcher in bindEvents toggles it afterwards.
        img_ClearTagNameView.setVisibility(View.GONE);
        TagName_Placeholder.setSelected(false);

        load_Data();
    }

    private void load_Data(){
        // If load returns false, both adapters stay null. The lists then show nothing, the two
        // notify methods do nothing, and bindEvents attaches no item listeners.
        boolean loaded = TagEditor_Presenter_doc.load(getIntent().getLongArrayExtra(DOC_ID_LIST_KEY));
        if(loaded){
            // The adapters receive the presenter's lists only here; later edits reach the screen
            // through notifyDataSetChanged alone.
            TagListAdapter = new TaggerTagListdataAdapter(this, TagEditor_Presenter_doc.getAllTagItemList());
            TagEditor_TagListAdapter = new TaggerSelectedAdapter(this, TagEditor_Presenter_doc.getSelectedTagItemList());

            recycler_SelectedTagListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycler_AllTagListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            recycler_SelectedTagListView.setAdapter(TagEditor_TagListAdapter);
            recycler_AllTagListView.setAdapter(TagListAdapter);
        }
    }

    public void onTypeTagNameDone(){
        // Trims first, so "  invoice " is added as "invoice", and a name made only of spaces is
        // ignored with no message.
        String tagName = TagName_Placeholder.getText().toString().trim();
        if(!tagName.isEmpty()){
            // A false result is reported as an already existing tag name, and the typed text is
            // left in place for the user to correct.
            boolean added = TagEditor_Presenter_doc.addTagName(tagName);
            if(added){
                onTagListChanged();
                // Both lists are refreshed because the presenter may have changed both.
                onSelectedTagListChanged();
                // Clearing the text also hides the clear button through the text watcher.
                TagName_Placeholder.setText("");
                Utils.hide_Keyboard_From_doc(this, TagName_Placeholder);
            } else {
                Toast.makeText(this, R.string.error_message_this_tag_name_is_existed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onSelectedTagListChanged(){
        if (TagEditor_TagListAdapter != null) {
            TagEditor_TagListAdapter.notifyDataSetChanged();
        }
    }

    public void onTagListChanged(){
        if (TagListAdapter != null) {
            TagListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        img_BackView.setOnClickListener(this);
        img_ClearTagNameView.setOnClickListener(this);
        // Item listeners are attached only when load_Data built both adapters, so this needs
        // initViews to have run before bindEvents.
        if (TagListAdapter != null && TagEditor_TagListAdapter != null) {
            TagListAdapter.setOnItemListener(this);
            TagEditor_TagListAdapter.setOnItemListener(this);
        }
        TagName_Placeholder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text hides the clear button; any character, even a single space, shows it.
                if(charSequence.toString().length() == 0){
                    img_ClearTagNameView.setVisibility(View.GONE);
                } else {
                    img_ClearTagNameView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TagName_Placeholder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME Done action submits the name; returning false for other actions
                // lets the system handle them.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    onTypeTagNameDone();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPostCreate() {
        // Nothing
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the base activity's waiting flag is set, such as while a rename
        // or delete dialog is being shown.
        if (isWaitingForShowingWindow()) {
            return;
        }

        switch (v.getId()){
            case R.id.tagger_iv_back_view_doc:
                onBackPressed();
                break;
            case R.id.tagger_iv_clear_tag_name_view_doc:
                // Setting empty text fires the text watcher, which then hides this button.
                TagName_Placeholder.setText("");
                break;
        }
    }

    @Override
    public void onClickTagName(TagItem item) {
        // Only tags that are not yet selected and are marked editable react to a tap; tapping any
        // other tag does nothing here.
        if(!item.tabNameSelected && item.editable){
            boolean addSelected = TagEditor_Presenter_doc.addSelectedTag(item.getName());
            if(addSelected){
                onSelectedTagListChanged();
                onTagListChanged();
            }
        }
    }

    @Override
    public void onClickedRemoveSelectedTag(TagItem item) {
        // Removal goes by tag name, and the lists refresh only when the presenter reports a
        // change.
        boolean removed = TagEditor_Presenter_doc.deleteSelectedTagName(item.getName());
        if(removed){
            onSelectedTagListChanged();
            onTagListChanged();
        }
    }

    @Override
    public void onClickedEditTag(final TagItem item) {
        if (isWaitingForShowingWindow()) {
            return;
        }

        // The flag is set before the dialog is shown, so a second tap is dropped by the check
        // above. This activity is registered as the dialog's state listener.
        setWaitingForShowingWindow(true);

        // The rename dialog opens prefilled with the tag's current name.
        EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), item.getName());
        dialog.setDialogStateListener(this);
        dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
            @Override
            public void onDialogNameConfirmed(EnterNameDocDialog dialog, String name) {
                // Rename targets the tag by id, unlike selection and deletion, which go by name. A
                // false result is shown as the duplicate-name error.
                boolean updated = TagEditor_Presenter_doc.updateTagName(item.getId(), name);
                if(updated){
                    onSelectedTagListChanged();
                    onTagListChanged();
                } else {
                    Toast.makeText(TagActivity.this, R.string.error_message_this_tag_name_is_existed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
    }

    @Override
    public void onClickedRemoveTag(final TagItem item) {
        if (isWaitingForShowingWindow()) {
            return;
        }

        // Set for the same reason as in onClickedEditTag: it blocks a second dialog while this one
        // is being shown.
        setWaitingForShowingWindow(true);

        DeleteTagConfirmDocDialog deleteDialog = DeleteTagConfirmDocDialog.newInstance(this);
        deleteDialog.setDialogStateListener(this);
        deleteDialog.setActionListener(new DeleteTagConfirmDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                // The presenter is changed only from onOkButtonClicked, after the user confirms;
                // the tag is deleted by name.
                boolean deleted = TagEditor_Presenter_doc.deleteTagName(item.getName());
                if(deleted){
                    onSelectedTagListChanged();
                    onTagListChanged();
                }
            }
        });
        deleteDialog.show(getSupportFragmentManager(), "DeleteTagConfirmDocDialog");
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, whether or not any tag changed, before the base back handling
        // runs.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
