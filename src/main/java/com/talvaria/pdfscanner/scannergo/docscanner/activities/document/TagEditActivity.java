/*
 * Shows an editable list of tags where the user can add a tag by typing a name and pressing Done,
 * rename a tag through a name dialog, or delete one after a confirmation dialog. The
 * TagEditPresenter is loaded once, and its tag list backs the RecyclerView adapter; after each
 * change the presenter reports success, and only then is the adapter told to redraw. initViews
 * must run before bindEvents, because bindEvents uses the views and adapter it creates. Dialogs
 * open only while the waiting-for-window flag is clear, and this activity is passed to each dialog
 * as its state listener.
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
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.TagEditPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.TagItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.TaggerTagListdataAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs.DeleteTagConfirmDocDialog;

public class TagEditActivity extends BasedocActivity implements View.OnClickListener, TaggerTagListdataAdapter.OnItemListener, BaseDocDialog.DialogStateListener {

    private ImageView img_BackView;
    public ImageView img_Clear_NameView;
    private EditText et_TagNamePlaceView;
    private RecyclerView AllTag_ListView;

    private TaggerTagListdataAdapter TagEditorAdapter;
    public TagEditPresenter TagEditorPresenter_doc;

    @Override
    public void initViews(Bundle savedInstanceState) {

        img_BackView = (ImageView) findViewById(R.id.tag_editor_iv_back_view_doc);
        img_Clear_NameView = (ImageView) findViewById(R.id.tag_editor_iv_clear_tag_name_view_doc);
        et_TagNamePlaceView = (EditText) findViewById(R.id.tag_editor_et_tag_name_placeholder_view_doc);
        AllTag_ListView = (RecyclerView) findViewById(R.id.tag_editor_all_tags_view_doc);
        img_Clear_NameView.setVisibility(View.GONE);
        et_TagNamePlaceView.setSelected(false);

        /*Presenter*/
        TagEditorPresenter_doc = new TagEditPresenter();
        TagEditorPresenter_doc.load();

        // onTagListChanged only calls notifyDataSetChanged and never hands over a new list, so the
        // adapter can show presenter changes only through the list object passed here.
        TagEditorAdapter = new TaggerTagListdataAdapter(this, TagEditorPresenter_doc.getAllTagItemList());
        AllTag_ListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        AllTag_ListView.setAdapter(TagEditorAdapter);


    }

    /**
     * Registers the listeners on views and the adapter created in initViews, so it must not run
     * before that method.
     */
    @Override
    public void bindEvents() {
        super.bindEvents();

        img_BackView.setOnClickListener(this);
        img_Clear_NameView.setOnClickListener(this);

        TagEditorAdapter.setOnItemListener(this);

        et_TagNamePlaceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String strNewTagName = s.toString();
                // An empty field hides the clear icon and any text shows it, so typing "a" makes
                // it visible and deleting that character hides it again.
                if (strNewTagName.length() == 0) {
                    img_Clear_NameView.setVisibility(View.GONE);
                } else {
                    img_Clear_NameView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_TagNamePlaceView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for every other action leaves
                // it to the default editor handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        onTypeTagNameDone();
                        return true;
                }
                return false;
            }
        });
    }

    public void onTypeTagNameDone() {
        // Trimming means a name of only spaces, such as "   ", becomes empty and is ignored
        // without a message.
        String strTagName = et_TagNamePlaceView.getText().toString().trim();
        if (!strTagName.isEmpty()) {
            // A false result is reported as the name already existing, and the typed text stays in
            // the field so it can be edited.
            boolean res = TagEditorPresenter_doc.addTagName(strTagName);

            if (res) {
                this.onTagListChanged();
                // Clearing the field fires the TextWatcher above, which hides the clear icon.
                et_TagNamePlaceView.setText("");

                Utils.hide_Keyboard_From_doc(this, et_TagNamePlaceView);
            } else {
                Toast.makeText(this, R.string.error_message_this_tag_name_is_existed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onTagListChanged() {

        TagEditorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored while a dialog is pending, so a fast double tap cannot trigger an
        // action twice.
        if (!isWaitingForShowingWindow()) {
            switch (v.getId()) {
                case R.id.tag_editor_iv_back_view_doc:
                    this.onBackPressed();
                    break;
                case R.id.tag_editor_iv_clear_tag_name_view_doc:
                    et_TagNamePlaceView.setText("");
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tag_editor;
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void onClickTagName(TagItem tagItem) {

    }

    @Override
    public void onClickedRemoveTag(final TagItem tagItem) {

        if (!isWaitingForShowingWindow()) {
            // The flag is set before the dialog is created, so further taps on any tag are blocked
            // until the flag is cleared again.
            setWaitingForShowingWindow(true);

            final DeleteTagConfirmDocDialog dg = DeleteTagConfirmDocDialog.newInstance(this);
            dg.setDialogStateListener(this);
            dg.setActionListener(new DeleteTagConfirmDocDialog.ActionListener() {
                @Override
                public void onOkButtonClicked() {
                    // Deletion is by tag name, whereas renaming below is by tag id; the list is
                    // refreshed only when the presenter reports success.
                    boolean res = TagEditorPresenter_doc.deleteTagName(tagItem.getName());

                    if (res) {
                        onTagListChanged();
                    }
                }
            });

            dg.show(getSupportFragmentManager(), "DeleteTagConfirmDocDialog");
        }

    }

    @Override
    public void onClickedEditTag(final TagItem tagItem) {

        if (!isWaitingForShowingWindow()) {
            setWaitingForShowingWindow(true);

            EnterNameDocDialog dg = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), tagItem.getName());
            dg.setDialogStateListener(this);
            dg.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                @Override
                public void onDialogNameConfirmed(EnterNameDocDialog dialog, String newName) {
                    // A false result is shown with the same duplicate-name message used when
                    // adding, and the list is left unchanged.
                    boolean res = TagEditorPresenter_doc.updateTagName(tagItem.getId(), newName);

                    if (res) {
                        onTagListChanged();
                    } else {
                        // Show error message
                        Toast.makeText(TagEditActivity.this, R.string.error_message_this_tag_name_is_existed, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dg.show(getSupportFragmentManager(), "EnterNameDocDialog");
        }
    }
}
