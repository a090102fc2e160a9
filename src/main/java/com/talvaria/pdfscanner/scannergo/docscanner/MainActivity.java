/*
 * Runs the main document-library screen: it lists the folders and documents of the current folder,
 * and lets the user navigate folders, search, filter by tag, select items, and delete, copy, move,
 * merge, rename, lock, tag, share or import them. A DocListPresenter owns the list data and
 * reports back through onRefresh and onValidateData. Those calls post message codes to
 * all_processHandler, whose main-looper switch redraws counters and rebuilds the RecyclerView.
 * Long operations run on a fresh Thread or on a lazily started HandlerThread, and report progress
 * and completion by sending those same message codes. Setup needs storage permission and runs
 * once, guarded by all_mDataLoaded. all_exploreTree holds the folder breadcrumb. DocumentLocker
 * stops actions on locked documents until a password dialog confirms, and then replays the action.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ChooseNewDocumentActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.DocumentCreatorActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.DocumentPreviewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ImageGetChooserActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.SettingActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.TagActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.TagEditActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.Authentication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.GarbageViewCollector;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PdfDocExporter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocListPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.DocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.MainTagSpinner;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.IDocListViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.DocItemAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.MainNavigationViewAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.MainTagImageAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.PermissionsDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.DocCreatorProcessingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.LoadingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ProcessingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ShareDocumentDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.SortBottomSheetDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.ConfirmPasswordDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.RequestNotPasswordDocDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for the presenter, the list adapter, the navigation
 * breadcrumb, several dialogs and the PDF exporter, so those objects receive `this` and call back
 * into the methods below.
 */
public class MainActivity extends PermissionsDataActivity implements NavigationView.OnNavigationItemSelectedListener,
        IDocListViewCallback, DocItemAdapter.DocumentItemListEventListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PopupMenu.OnMenuItemClickListener, SortBottomSheetDocDialog.SortEventListener, ShareDocumentDocDialog.OnShareAction, ProcessingDocDialog.ProcessingDialogListener, MainNavigationViewAdapter.MainNavigationListener, PdfDocExporter.PdfExportCallback, DocCreatorProcessingDocDialog.DocumentProcessingDialogListener {

    /**
     * Default shared preferences; in this class they are only read for the "launches" counter in
     * getLaunches.
     */
    private SharedPreferences all_prefs;

    private static final String TAG = "MainActivity";

    /**
     * A single locker per activity, so its lock state is shared by view clicks, popup menu items
     * and list-item callbacks; only one password prompt and replay can be in progress at a time.
     */
    private final DocumentLocker all_documentLocker = new DocumentLocker();
    /**
     * Set before ChooseNewDocumentActivity is started (request code 33), or by performDelete.
     * processPendingRequest and message code 22 read it, and it is cleared when an operation
     * finishes, when the picker is cancelled or when a move is refused. While it is non-null,
     * onResume skips its reload so the selection survives for the operation.
     */
    public PendingRequestAction all_pendingRequestAction;
    /**
     * True while the current folder is null (root); onBackPressed uses it to choose between
     * leaving the screen and popping the breadcrumb.
     */
    private boolean all_isInRoot = true;
    public boolean all_isSearching = false;
    public boolean all_isTogglingViewType = false;
    /**
     * Gates whether codes 11 and 10 create and update the count-based processing dialog. Delete
     * and merge set it to false because they show the loading dialog instead. Copy and move let
     * the presenter decide through the allowShowing flag. Codes 22, 33 and 66 reset it to true for
     * the next operation.
     */
    public boolean all_mAllowShowingDocumentProcessingDialog = true;
    private boolean all_isUsingGrid;
    /**
     * Set only at the end of setup, so onResume calls setup at most once after permission is
     * granted.
     */
    private boolean all_mDataLoaded = false;
    private ActionBarDrawerToggle all_actionBarDrawerToggle;
    /**
     * The current worker thread and its runnable; each perform* method interrupts the previous
     * thread before replacing both, and the processing dialog's cancel action uses them.
     */
    public Thread all_processingThread;
    public Runnable all_processingRunnable;
    public Handler all_processHandler;
    private SearchView all_searchView;
    private MenuItem all_searchMenuItem;
    private SharedPreferences all_update_all_prefs;
    public DrawerLayout all_drawerLayout;
    public NavigationView all_navigationView;
    public MainTagSpinner all_spinnerTag;
    public TextView all_textSelectedCount, all_textTotal;
    public View all_viewEmptyList, all_layoutToggles;
    public View all_buttonMore, all_buttonLock;
    public RelativeLayout all_mListEmptyGroupView;
    public DocItem all_documentItemChooise;
    public DocListPresenter all_mDocumentListPresenter;
    private RecyclerView all_recyclerViewDocument;
    private RecyclerView all_recyclerViewNavigation;
    private View all_buttonDelete;
    private View all_buttonShare;
    private View all_buttonTag;
    public LoadingDocDialog all_mLoadingDialog;
    private ImageView all_buttonToggleViewType;
    public DocItemAdapter all_adapter;
    private AppCompatCheckBox all_checkBoxToggleSelect;
    private ImageView all_buttonNewScan;
    private View all_layoutBottomOptions;
    private Toolbar all_toolbar;
    private int all_lastSelectedIndex;
    private DividerItemDecoration all_dividerItemDecoration;
    private MainTagImageAdapter all_tagAdapter;
    public Folder all_currentFolder;
    /**
     * Breadcrumb of opened folders: index 0 is always null for the root, and each later entry is
     * the folder DocItem that was opened, in depth order. The navigation adapter renders this same
     * list instance, so changes must be followed by notifyDataSetChanged.
     */
    private List<DocItem> all_exploreTree;
    private ShareDocumentDocDialog all_shareDocumentDialog;
    /**
     * Created on first use by getBackgroundHandler and quit in onDestroy; all imports and share
     * exports are queued on its single thread.
     */
    private Handler all_mBackgroundHandler;
    private DocumentBuilder all_mDocumentBuilder;
    public DocCreatorProcessingDocDialog all_documentProcessingDialog;
    private Menu all_mainMenu;
    private MainNavigationViewAdapter all_mainNavigationAdapter;
    public ProcessingDocDialog all_processingDialog;
    public RequestNotPasswordDocDialog all_requestNotHavePasswordDialog;
    /**
     * Posts work back to the UI thread from background callbacks, such as the import path in
     * DocumentBuilder.
     */
    public Handler all_mMainThread = new Handler(Looper.getMainLooper());
    private Folder all_parent = null;

    /**
     * Turns the result of the gallery chooser (request code 3) into new content. One image is
     * converted to a PictureTaken and opened in the region-adjust screen. Several images are built
     * directly into a document in the current folder while a counting dialog shows progress.
     */
    class DocumentBuilder {

        /**
         * Kept as a field so that every callback of the multi-image build, including onProcess and
         * isCancelled, reaches the same dialog instance.
         */
        public DocCreatorProcessingDocDialog mWaitingForCreatingDocFromGalleryDialog;

        public void handle(Intent data) {

            // The chooser result is expected to carry the selected image paths; the list size
            // decides between the single-page and the multi-page path.
            final ArrayList<String> imagePathList = data.getStringArrayListExtra("KEY_IMAGE_PATH_LIST");

            final boolean autoCrop = data.getBooleanExtra("KEY_AUTO_CROP", false);

            // A missing or empty mode string falls back to ORIGINAL; any other value must exactly
            // match a PageColorMode constant name, or Enum.valueOf throws
            // IllegalArgumentException.
            final String pageColorModeValue = data.getStringExtra("KEY_PAGE_COLOR_MODE");
            PreferencesConstants.PageColorMode mode = PreferencesConstants.PageColorMode.ORIGINAL;
            if (pageColorModeValue != null && !pageColorModeValue.isEmpty())
                mode = PreferencesConstants.PageColorMode.valueOf(pageColorModeValue);

            // Copied into an effectively final variable so the anonymous Runnable below can
            // capture it.
            final PreferencesConstants.PageColorMode finalPageColorMode = mode;
            // Single image: the loading dialog is posted to the UI thread through the navigation
            // view, the picture is built on the background thread, and the screen change is posted
            // back to the main thread because it starts an activity.
            if (imagePathList.size() == 1) {
                all_navigationView.post(new Runnable() {
                    @Override
                    public void run() {
                        show_Loading_Dg();
                    }
                });
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final PictureTaken buildPictureTaken = PageDocBuilder.get().buildPictureTaken(imagePathList.get(0), false, true);
                        hideLoadingDialog();
                        // When building the picture yields null, the loading dialog is still
                        // hidden but no screen opens and no message is shown.
                        if (buildPictureTaken != null) {
                            all_mMainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    onNewDocumentTaken(buildPictureTaken);
                                }
                            });
                        }
                    }
                });
            } else {
                // Several images: the whole build is started from the background handler, and the
                // callback below drives the progress dialog and the final list refresh.
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final DocBuilder.BuildDocFromListImagePathCallback callback = new DocBuilder.BuildDocFromListImagePathCallback() {
                            @Override
                            public void onPrepared(int count) {
                                // Any earlier dialog still showing is dismissed before a new one
                                // replaces the field, so at most one progress dialog stays
                                // attached.
                                if (mWaitingForCreatingDocFromGalleryDialog != null && mWaitingForCreatingDocFromGalleryDialog.isVisible()) {
                                    mWaitingForCreatingDocFromGalleryDialog.dismiss();
                                }

                                // The prepared image count becomes the dialog's total, and
                                // onProcess later reports how many of them are done.
                                mWaitingForCreatingDocFromGalleryDialog = DocCreatorProcessingDocDialog.newInstance(count);
                                mWaitingForCreatingDocFromGalleryDialog.show(getSupportFragmentManager(), DocCreatorProcessingDocDialog.class.getSimpleName());
                            }

                            @Override
                            public void onDone(Document document) {
                                if (mWaitingForCreatingDocFromGalleryDialog != null && mWaitingForCreatingDocFromGalleryDialog.isVisible()) {
                                    mWaitingForCreatingDocFromGalleryDialog.dismiss();
                                }
                                // Reloads the current folder so the newly built document appears
                                // and the selection is cleared.
                                refreshUI();
                            }

                            @Override
                            public void onFailed() {
                                Snackbar.make(all_buttonMore, getString(R.string.message_create_docs_from_importing_gallery_failed), Snackbar.LENGTH_SHORT).show();
                                if (mWaitingForCreatingDocFromGalleryDialog != null && mWaitingForCreatingDocFromGalleryDialog.isVisible()) {
                                    mWaitingForCreatingDocFromGalleryDialog.dismiss();
                                }
                            }

                            @Override
                            public void onProcess(int count, int total) {
                                // Relies on onPrepared having created the dialog first; there is
                                // no null check here.
                                mWaitingForCreatingDocFromGalleryDialog.setCountFileDone(count);
                            }

                            @Override
                            public boolean isCancelled() {
                                // Lets the builder ask whether the user cancelled through the
                                // dialog; it answers false before the dialog exists.
                                return mWaitingForCreatingDocFromGalleryDialog != null && mWaitingForCreatingDocFromGalleryDialog.isCancelled();
                            }

                            @Override
                            public void onCancelled() {
                                if (mWaitingForCreatingDocFromGalleryDialog != null && mWaitingForCreatingDocFromGalleryDialog.isVisible()) {
                                    mWaitingForCreatingDocFromGalleryDialog.dismiss();
                                }
                            }
                        };
                        // The current folder id is passed as the destination, with -1 standing for
                        // the root.
                        DocBuilder.get().buildDocFromImportGallery(imagePathList, autoCrop, finalPageColorMode, all_currentFolder == null ? -1 : all_currentFolder.getId(), callback);
                    }
                });
            }
        }

        public void onNewDocumentTaken(PictureTaken pictureTaken) {

            // Marks a window as pending so further toolbar, navigation and button taps are ignored
            // until that state is cleared again.
            setWaitingForShowingWindow(true);
            Intent intent = new Intent(MainActivity.this, SinglePageRegionAdjustActivity.class);
            intent.putExtra("PICTURE_TAKEN_KEY", pictureTaken);
            // Records the destination folder (-1 for root) in the shared creator state before the
            // adjust screen starts, so the page is inserted as a new document in the folder being
            // viewed.
            DocCreatorCurrentDocState.change_state_to_new_doc_insert(all_currentFolder == null ? -1 : all_currentFolder.getId());
            MainActivity.this.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Preferences are read before anything else in this class needs them; getLaunches depends
        // on all_prefs.
        initPreferences();
        GarbageViewCollector.get().collect(this);
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Refreshes the list when the activity is brought back with a new intent; refreshUI does
        // nothing until setup has created the presenter.
        this.refreshUI();
        GarbageViewCollector.get().collect(this);
    }

    @Override
    public void onPreCreate() {

        super.onPreCreate();
        // Grid view is the default when the preference was never saved; the same key is written by
        // toggleViewType and re-read by refreshUI.
        all_isUsingGrid = PreferencesDocHelper.get().getBoolean("KEY_MAIN_LIST_TYPE", true);
        // Created here so that a result for request code 3 can be handled even before setup has
        // run.
        all_mDocumentBuilder = new DocumentBuilder();
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_main;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        initToolbar();
        all_drawerLayout = findViewById(R.id.main_drawer_layout_doc);
        all_navigationView = findViewById(R.id.main_navigation_view_doc);
        all_textTotal = findViewById(R.id.main_text_total_doc);
        all_recyclerViewDocument = findViewById(R.id.main_list_doc_doc);
        all_recyclerViewNavigation = findViewById(R.id.main_folder_navigation_view_doc);
        all_textSelectedCount = findViewById(R.id.main_text_selected_doc);
        all_viewEmptyList = findViewById(R.id.main_list_empty_doc);
        all_buttonToggleViewType = findViewById(R.id.main_button_toggle_view_type_doc);
        all_layoutBottomOptions = findViewById(R.id.main_bottom_view_doc);
        all_layoutToggles = findViewById(R.id.main_layout_toggles_doc);
        all_spinnerTag = findViewById(R.id.main_spinner_tag_doc);
        all_checkBoxToggleSelect = findViewById(R.id.main_checkbox_toggle_select_doc);
        all_buttonNewScan = findViewById(R.id.main_button_new_doc);
        all_buttonShare = findViewById(R.id.main_button_share_doc);
        all_buttonLock = findViewById(R.id.main_button_lock_doc);
        all_buttonTag = findViewById(R.id.main_button_tag_doc);
        all_buttonDelete = findViewById(R.id.main_button_delete_doc);
        all_buttonMore = findViewById(R.id.main_button_more_doc);
        all_mListEmptyGroupView = findViewById(R.id.main_activity_doc_list_empty_group_view_doc);
        // One divider instance is reused; initList removes it before adding it so it is never
        // attached twice.
        all_dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        // The button shows the mode it will switch to: while in grid mode it shows the list icon,
        // and the reverse.
        all_buttonToggleViewType.setImageResource(all_isUsingGrid ? R.drawable.main_ic_toggle_view_mode_list : R.drawable.main_ic_toggle_view_mode_grid);

        // The locker needs the inflated layout, so its view lookups follow the activity's own.
        all_documentLocker.initViews();
    }

    @Override
    public void bindEvents() {

        super.bindEvents();
        all_documentLocker.bindEvents();
        // The drawer toggle turns the toolbar home button into the drawer opener; syncState aligns
        // its indicator with the drawer's current open state.
        all_actionBarDrawerToggle = new ActionBarDrawerToggle(this, all_drawerLayout, R.string.drawer_open, R.string.drawer_close);
        all_drawerLayout.addDrawerListener(all_actionBarDrawerToggle);
        all_actionBarDrawerToggle.syncState();
        all_navigationView.setNavigationItemSelectedListener(this);
        if (this.getSupportActionBar() != null) {
            // Replaces the default indicator with the menu icon after the toggle is created.
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.main_ic_nav_menu);
        }
        all_checkBoxToggleSelect.setOnCheckedChangeListener(this);
        // The view-type button has its own listener, so it never goes through this activity's
        // onClick or its locker checks.
        all_buttonToggleViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleViewType();
            }
        });
        // Share, tag, delete, more and new-scan all go through onClick, which asks DocumentLocker
        // first and then honours the pending-window flag.
        all_buttonShare.setOnClickListener(this);
        all_buttonTag.setOnClickListener(this);
        all_buttonDelete.setOnClickListener(this);
        all_buttonMore.setOnClickListener(this);
        all_buttonNewScan.setOnClickListener(this);
    }

    public void refreshUI() {

        // Before setup the presenter is null, so early callbacks such as onNewIntent or an
        // activity result are ignored here.
        if (all_mDocumentListPresenter != null) {
            // The list mode is re-read because it may have changed while another screen was in
            // front; the header is enabled only in list mode.
            all_isUsingGrid = PreferencesDocHelper.get().getBoolean("KEY_MAIN_LIST_TYPE", true);
            all_mDocumentListPresenter.setHeaderEnabled(!all_isUsingGrid);
            // Reloads the folder currently shown (null for root). The presenter reports back
            // through onRefresh or onValidateData, which post codes 44 or 55.
            all_mDocumentListPresenter.load(all_currentFolder);
            // Every refresh also leaves selection mode and clears the presenter's selection.
            deselectAll();
        }
    }

    public void toggleViewType() {

        // Marks the toggle as in progress until message 55 rebuilds the list; the adapter is
        // detached first so the old layout does not render the new item type.
        all_isTogglingViewType = true;
        all_recyclerViewDocument.setAdapter(null);
        // With the listener attached, unchecking runs onCheckedChanged and therefore deselectAll,
        // which still uses the old adapter instance.
        all_checkBoxToggleSelect.setChecked(false);

        if (all_isUsingGrid) {
            all_isUsingGrid = false;
            all_buttonToggleViewType.setImageResource(R.drawable.main_ic_toggle_view_mode_grid);
        } else {
            all_isUsingGrid = true;
            all_buttonToggleViewType.setImageResource(R.drawable.main_ic_toggle_view_mode_list);
        }
        // The choice is saved so that refreshUI, onPreCreate and later launches keep it.
        PreferencesDocHelper.get().putBoolean("KEY_MAIN_LIST_TYPE", all_isUsingGrid);
        all_mDocumentListPresenter.setHeaderEnabled(!all_isUsingGrid);
        // The actual rebuild happens when the presenter answers through onValidateData, which
        // posts code 55 to call initList.
        all_mDocumentListPresenter.validateData();
    }

    private void initToolbar() {

        all_toolbar = findViewById(R.id.toolbar_doc);
        if (all_toolbar != null) {
            setSupportActionBar(all_toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.main_ic_nav_menu);
            // The toolbar title is hidden; the tag spinner and search view take its place.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void initData() {

        // A fresh breadcrumb list must exist before loadFolder(null) clears it and adds the root
        // entry.
        all_exploreTree = new ArrayList<>();
        // The activity is passed both as context and as the IDocListViewCallback that receives
        // onRefresh and onValidateData.
        all_mDocumentListPresenter = new DocListPresenter(MainActivity.this, MainActivity.this);
        all_mDocumentListPresenter.setHeaderEnabled(!all_isUsingGrid);
        // Cast to DocItem to pick the overload that also resets the breadcrumb and navigation
        // adapter.
        loadFolder((DocItem) null);
    }

    /**
     * Builds the tag filter popup under the toolbar. It runs again after the tag screens return
     * (request codes 1 and 2), and each run replaces the spinner's click listener with one that
     * opens the new popup.
     */
    private void initTags() {

        all_tagAdapter = new MainTagImageAdapter(this, all_mDocumentListPresenter.getAllTag());
        // Height if every tag row were shown; for example, 12 tags of 48 px give 576 px.
        int nFullTagHeight = all_mDocumentListPresenter.getAllTag().size() * getResources().getDimensionPixelSize(R.dimen.main_tag_item_height);
        // Height cap: three fifths of the screen height plus a third of one row. On a 1600 px
        // screen with 48 px rows this is 960 + 16 = 976 px.
        int nFixTagHeight = (((getResources().getDisplayMetrics().heightPixels * 3) / 5)) + ((getResources().getDimensionPixelSize(R.dimen.main_tag_item_height)) / 3);

        final ListPopupWindow listPopupWindow = new ListPopupWindow(MainActivity.this);
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.main_spinner_bg));
        listPopupWindow.setAnchorView(all_toolbar);
        listPopupWindow.setModal(true);
        // Width is three fifths of the screen, and the offset below is one fifth, so the popup is
        // centred: 1/5 + 3/5 + 1/5 of the width.
        listPopupWindow.setWidth((getResources().getDisplayMetrics().widthPixels * 3) / 5);
        // The smaller height wins. With 12 tags 576 px is used; with 25 tags the full 1200 px
        // exceeds 976 px, so the cap applies and the list scrolls.
        listPopupWindow.setHeight(nFullTagHeight > nFixTagHeight ? nFixTagHeight : nFullTagHeight);
        listPopupWindow.setHorizontalOffset(getResources().getDisplayMetrics().widthPixels / 5);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> all_adapterView, View view, int i, long l) {

                // The clicked position indexes the presenter's tag list, the same list the adapter
                // was created from, so both must stay in the same order.
                all_mDocumentListPresenter.filterTag((Tag) all_mDocumentListPresenter.getAllTag().get(i));
                all_spinnerTag.setSelectedTagName(all_mDocumentListPresenter.getFilteringTagName());
                listPopupWindow.dismiss();
            }
        });
        all_spinnerTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listPopupWindow.show();
                all_spinnerTag.setSelected(true);
            }
        });
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                all_spinnerTag.setSelected(false);
            }
        });
        listPopupWindow.setAdapter(all_tagAdapter);
        all_spinnerTag.setSelectedTagName(all_mDocumentListPresenter.getFilteringTagName());
    }

    public void initList() {

        // Rebuilding the list always ends any search, so the search filter and the new adapter
        // cannot disagree.
        collapseSearchView();
        // Both empty views are hidden here; message code 44 decides their visibility after the
        // presenter's next refresh.
        all_viewEmptyList.setVisibility(View.INVISIBLE);
        all_mListEmptyGroupView.setVisibility(View.INVISIBLE);
        List<DocItem> items = all_mDocumentListPresenter.getDocumentList();
        List<DocItem> toBeDeletedItems = new ArrayList<>();

        // Grid mode uses two columns with padding on the sides and top and no dividers; list mode
        // uses a single column with dividers and no side padding. Bottom padding is kept in both
        // modes.
        if (all_isUsingGrid) {
            for (int i = 0; i < items.size(); ++i) {
                DocItem documentItem = items.get(i);
                toBeDeletedItems.add(documentItem);
            }

            final int padding = getResources().getDimensionPixelSize(R.dimen.main_list_padding);

            // The divider is removed in grid mode so it does not draw between grid cells.
            all_recyclerViewDocument.removeItemDecoration(all_dividerItemDecoration);
            all_recyclerViewDocument.setLayoutManager(new GridLayoutManager(this, 2));
            all_recyclerViewDocument.setPadding(padding, padding, padding, all_recyclerViewDocument.getPaddingBottom());
        } else {
            for (int i = 0; i < items.size(); ++i) {
                DocItem documentItem = items.get(i);
                toBeDeletedItems.add(documentItem);
            }

            // Removing before adding keeps exactly one divider when initList runs repeatedly in
            // list mode.
            all_recyclerViewDocument.removeItemDecoration(all_dividerItemDecoration);
            all_recyclerViewDocument.addItemDecoration(all_dividerItemDecoration);
            all_recyclerViewDocument.setLayoutManager(new LinearLayoutManager(this));
            all_recyclerViewDocument.setPadding(0, 0, 0, all_recyclerViewDocument.getPaddingBottom());
        }
        // A new adapter is created on every rebuild, so holders of the old all_adapter reference
        // stop being used after this line.
        all_adapter = new DocItemAdapter(this, items, this, all_isUsingGrid);
        all_recyclerViewDocument.setAdapter(all_adapter);
        // Select-all is usable only when the folder has at least one item.
        all_checkBoxToggleSelect.setEnabled(all_mDocumentListPresenter.getDocumentList().size() > 0);
        // A rebuilt list always starts outside selection mode.
        onDocumentSelectingModeToggled(false);
    }

    @Override
    public void onPostCreate() {

        // Setup is attempted after creation; when storage permission is missing it is retried from
        // onResume or after the settings screen returns.
        setupIfReady();
    }

    public void setupIfReady() {

        // Without storage permission nothing is loaded here; setup runs later from onResume or
        // from the SETTING_APP_RESULT_CODE result.
        if (checkPermissionsStorage()) {
            setup();
        }
    }

    private void setup() {

        // The message handler must exist before initData, because loading the root folder can make
        // the presenter call onRefresh or onValidateData, which send messages to it.
        initBackgroundProcessors();
        initData();
        // Tags are read from the presenter, so this step comes after initData; the list is built
        // last from the loaded documents.
        initTags();
        initList();
        all_mDataLoaded = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // Search wiring needs the inflated menu item; the menu is kept so toggleLayoutSearch can
        // hide the options group while a search is active.
        initSearchView(menu);
        all_mainMenu = menu;
        return true;
    }

    public void collapseSearchView() {

        // The flag is cleared before collapsing, and the collapse listener clears it again, so it
        // ends false whether or not the menu exists yet.
        all_isSearching = false;
        if (all_searchMenuItem != null) {
            all_searchMenuItem.collapseActionView();
        }
        // Called even before the menu exists so the spinner, bottom bar and new-scan button match
        // the non-search state.
        toggleLayoutSearch();
    }

    private void initBackgroundProcessors() {

        // Bound to the main looper, so worker threads and presenter callbacks can change views
        // safely by sending a message code. The existing case comments name each code.
        all_processHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Defaults used when the message carries no DocItem; -1 stands for "no id".
                String rename = null;
                long destId = -1;
                long selectedId = -1;

                switch (msg.what) {
                    // processing cancelled
                    case 33:
                        Toast.makeText(MainActivity.this, getString(R.string.canceled_str), Toast.LENGTH_SHORT).show();
                        refreshUI();

                        if (all_processingDialog != null) {
                            all_processingDialog.dismiss();
                        }

                        // The processing dialog is dismissed only when this operation was allowed
                        // to show it, and the flag then returns to true for the next operation.
                        if (all_mAllowShowingDocumentProcessingDialog && all_documentProcessingDialog != null) {
                            all_documentProcessingDialog.dismiss();
                        }
                        all_mAllowShowingDocumentProcessingDialog = true;
                        break;
                    // list data validated
                    case 55:
                        // Code 55 ends a view-type toggle and rebuilds the adapter and layout
                        // manager for the current mode.
                        if (all_isTogglingViewType) {
                            all_isTogglingViewType = false;
                        }
                        initList();
                        break;
                    // pending request finished
                    case 22:
                        final String folderDesName = getString(R.string.root_folder);
                        // msg.obj is the destination DocItem for copy and move, the new name
                        // String for merge, and the current Folder for delete. A Folder matches
                        // neither check, so delete leaves both ids at -1.
                        if (msg.obj instanceof DocItem) {
                            destId = Utils.get_document_id((DocItem) msg.obj);
                            selectedId = Utils.get_folder_doc_id(all_currentFolder);
                            rename = ((DocItem) msg.obj).getName();
                        }
                        if (msg.obj instanceof String) {
                            rename = (String) msg.obj;
                        }
                        // Only copy and merge compare destination with current folder. Copying
                        // into another folder leaves the view unchanged, while copying into the
                        // folder shown reloads it. Merge posts a String, so both ids stay -1, they
                        // compare equal, and the view always reloads.
                        switch (all_pendingRequestAction) {
                            case DELETE:
                                Snackbar.make(all_buttonMore, getString(R.string.message_deleted_completed), Snackbar.LENGTH_SHORT).show();
                                break;
                            case COPY:
                                Snackbar.make(all_buttonMore, getString(R.string.message_copied_completed), Snackbar.LENGTH_SHORT).show();
                                if (destId == selectedId) {
                                    refreshUI();
                                }
                                break;
                            case MOVE:
                                Snackbar.make(all_buttonMore, getString(R.string.message_moved_completed), Snackbar.LENGTH_SHORT).show();
                                refreshUI();
                                break;
                            case MERGE:
                                Snackbar.make(all_buttonMore, getString(R.string.message_merged_completed), Snackbar.LENGTH_SHORT).show();
                                if (destId == selectedId) {
                                    refreshUI();
                                }
                                break;
                        }
                        // All three dialogs that any operation may have opened are closed here;
                        // dismissing one that was never shown is skipped by the null checks.
                        if (all_mLoadingDialog != null) {
                            all_mLoadingDialog.dismiss();
                        }
                        if (all_processingDialog != null) {
                            all_processingDialog.dismiss();
                        }
                        if (all_mAllowShowingDocumentProcessingDialog && all_documentProcessingDialog != null) {
                            all_documentProcessingDialog.dismiss();
                        }
                        all_mAllowShowingDocumentProcessingDialog = true;
                        // Clearing the action lets onResume refresh normally again, and the
                        // selection and any search are reset after every finished operation.
                        all_pendingRequestAction = null;
                        deselectAll();
                        collapseSearchView();
                        break;
                    // processing started
                    case 11: {
                        // The title comes from msg.obj; arg1 is the total count shown by the
                        // dialog. Delete and merge leave arg1 at 0, but they also clear the allow
                        // flag, so no dialog is built for them.
                        String title = (String) msg.obj;
                        if (all_mAllowShowingDocumentProcessingDialog) {

                            // A dialog left from an earlier operation is dismissed before it is
                            // replaced, so only one counter dialog is shown.
                            if (all_documentProcessingDialog != null) {
                                all_documentProcessingDialog.dismiss();
                            }
                            all_documentProcessingDialog = new DocCreatorProcessingDocDialog.Builder(msg.arg1).setTitle(title).build();
                            all_documentProcessingDialog.setListener(new DocCreatorProcessingDocDialog.DocumentProcessingDialogListener() {
                                @Override
                                public void onDocumentProcessingDialogCancelled() {
                                    Toast.makeText(MainActivity.this, getString(R.string.canceled_str), Toast.LENGTH_SHORT).show();
                                    refreshUI();
                                    // Cancelling removes the runnable from the handler queue and
                                    // interrupts the worker thread; whether the work stops depends
                                    // on the worker noticing the interruption.
                                    all_processHandler.removeCallbacks(all_processingRunnable);
                                    all_processingThread.interrupt();
                                }
                            });
                            all_documentProcessingDialog.show(getSupportFragmentManager(), "DocumentProcessingDialo");
                        }
                        break;
                    }
                    // processing progress
                    case 10:
                        // Progress updates are dropped when the operation hides its dialog or when
                        // no dialog exists yet.
                        if (all_mAllowShowingDocumentProcessingDialog) {
                            if (all_documentProcessingDialog != null) {
                                all_documentProcessingDialog.setCountFileDone(msg.arg1);
                            }
                        }
                        break;
                    // processing failed
                    case 66:
                        Toast.makeText(MainActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();

                        if (all_processingDialog != null) {
                            all_processingDialog.dismiss();
                        }
                        if (all_mAllowShowingDocumentProcessingDialog && all_documentProcessingDialog != null) {
                            all_documentProcessingDialog.dismiss();
                        }
                        all_mAllowShowingDocumentProcessingDialog = true;
                        break;
                    // refresh counters and empty views
                    case 44:
                        // Code 44 refreshes the total and selected counters from the presenter
                        // after any data change.
                        all_textTotal.setText(String.format(getString(R.string.text_total), all_mDocumentListPresenter.count()));
                        all_textSelectedCount.setText(String.format(getString(R.string.selected_count), all_mDocumentListPresenter.countSelected()));

                        // An empty folder shows the empty-group view, except during a search, and
                        // hides the select and view toggles, which need items.
                        if (all_mDocumentListPresenter.getDocumentList().size() == 0) {
                            all_mListEmptyGroupView.setVisibility(all_isSearching ? View.INVISIBLE : View.VISIBLE);
                            all_layoutToggles.setVisibility(View.INVISIBLE);
                        } else {
                            all_mListEmptyGroupView.setVisibility(View.INVISIBLE);
                            all_layoutToggles.setVisibility(View.VISIBLE);
                        }

                        // The "no results" view appears only while searching and the presenter's
                        // filtered count is zero.
                        all_viewEmptyList.setVisibility(all_isSearching && all_mDocumentListPresenter.countFiltered() <= 0 ? View.VISIBLE :
                                View.INVISIBLE);
                        if (all_adapter != null) {
                            all_adapter.notifyDataSetChanged();
                        }
                        break;
                }
                // The base Handler method is still called after every handled code, including
                // unknown ones.
                super.handleMessage(msg);
            }
        };
    }

    private void initSearchView(Menu menu) {

        // The SearchView is the action view of the search menu item; both references are kept so
        // that collapseSearchView can close it from code.
        all_searchView = (SearchView) menu.findItem(R.id.main_menu_search_doc).getActionView();
        all_searchMenuItem = menu.findItem(R.id.main_menu_search_doc);
        // Expanding or collapsing the action view keeps all_isSearching in step and updates the
        // layout to match.
        all_searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                all_isSearching = true;
                toggleLayoutSearch();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                all_isSearching = false;
                toggleLayoutSearch();
                return true;
            }
        });

        // The SearchManager configuration comes from this activity's component, and
        // setIconifiedByDefault(false) keeps the text field open whenever the view is expanded.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        all_searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        all_searchView.setIconifiedByDefault(false);

        // Backgrounds of the SearchView's children and of its internal AppCompat frames are
        // cleared so that only the custom frame background stays visible.
        for (int i = 0; i < all_searchView.getChildCount(); i++) {
            all_searchView.getChildAt(i).setBackground(null);
        }

        all_searchView.findViewById(R.id.search_bar).setBackground(null);
        all_searchView.findViewById(R.id.search_plate).setBackground(null);
        all_searchView.findViewById(R.id.search_edit_frame).setBackground(ContextCompat.getDrawable(this, R.drawable
                .main_search_view_bg));
        ImageView searchViewIcon = all_searchView.findViewById(R.id.search_mag_icon);
        searchViewIcon.setImageResource(R.drawable.dialog_ic_search);
        ImageView closeButtonImage = all_searchView.findViewById(R.id.search_close_btn);
        closeButtonImage.setImageResource(R.drawable.common_ic_clear);
        EditText txtSearch = all_searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(ContextCompat.getColor(this, R.color.colorGray5));
        txtSearch.setBackground(null);
        txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Submitting does nothing special: false leaves the default handling. Every text change
        // filters the list through the presenter.
        all_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                all_mDocumentListPresenter.search(newText);
                return false;
            }
        });

        // Closing the view clears the filter by searching for an empty query.
        all_searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                all_isSearching = false;
                all_mDocumentListPresenter.search("");
                toggleLayoutSearch();
                return true;
            }
        });

        // Tapping the search icon enters search mode the same way as expanding the menu item.
        all_searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                all_isSearching = true;
                toggleLayoutSearch();
            }
        });
    }

    public void toggleLayoutSearch() {

        // Toolbar options are hidden while searching; before the menu is inflated this step is
        // skipped.
        if (all_mainMenu != null) {
            all_mainMenu.setGroupVisible(R.id.main_menu_group_options_doc, !all_isSearching);
        }

        // The other views depend on the adapter's selecting mode, so they are adjusted only after
        // initList has created one.
        if (all_adapter != null) {
            all_spinnerTag.setVisibility(all_isSearching || all_adapter.isSelectingMode() ? View.INVISIBLE : View.VISIBLE);
            all_layoutBottomOptions.setVisibility(all_adapter.isSelectingMode() ? View.VISIBLE : View.GONE);
            // The layout toggles are gone during a search and invisible when the list is empty, so
            // the empty case keeps its space in the layout.
            if (all_mDocumentListPresenter.getDocumentList().size() > 0) {
                all_layoutToggles.setVisibility(all_isSearching ? View.GONE : View.VISIBLE);
            } else {
                all_layoutToggles.setVisibility(View.INVISIBLE);
            }
            // New scan is offered only when neither searching nor selecting.
            all_buttonNewScan.setVisibility(all_isSearching || all_adapter.isSelectingMode() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void initPreferences() {

        // Get preferences objects
        all_prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A separate private preferences file named "Updater" is opened alongside the default one.
        all_update_all_prefs = getSharedPreferences("Updater", MODE_PRIVATE);
    }

    private void showUpgradeItem() {

        if (all_navigationView != null) {
            all_navigationView = findViewById(R.id.main_navigation_view_doc);
            all_navigationView = findViewById(R.id.main_navigation_view_doc);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While another window is pending, menu actions fall straight through to the default
        // handling.
        if (isWaitingForShowingWindow()) {
            return super.onOptionsItemSelected(item);
        }

        // The drawer toggle consumes the home button press to open or close the drawer.
        if (all_actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.main_menu_create_folder_doc) {
            setWaitingForShowingWindow(true);
            EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_create), "");
            // The name dialog cannot be dismissed by tapping outside; it closes itself only after
            // a successful create.
            dialog.setCancelable(false);
            dialog.setDialogStateListener(this);
            dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                @Override
                public void onDialogNameConfirmed(EnterNameDocDialog dialogFragment, String newName) {
                    boolean result = all_mDocumentListPresenter.createFolder(newName, all_currentFolder);
                    // On success the current folder is reloaded so the new folder appears. On a
                    // duplicate name an information dialog is shown over the still-open name
                    // dialog so the user can type another name.
                    if (result) {
                        loadFolder(all_currentFolder);
                        dialogFragment.dismiss();
                        deselectAll();
                    } else {
                        ConfirmDocDialog dialog = ConfirmDocDialog.newInstance(getResources().getString(R.string.dg_name_exist_title),
                                getResources().getString(R.string.dg_name_exist_folder_message), true);
                        dialog.setActionListener(new ConfirmDocDialog.ActionListener() {
                            @Override
                            public void onOkButtonClicked() {

                            }

                            @Override
                            public void onCancelButtonClicked() {

                            }
                        });
                        dialog.show(getSupportFragmentManager(), ConfirmDocDialog.class.getSimpleName());
                    }
                }
            });

            dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
        } else if (id == R.id.main_menu_import_gallery_doc) {
            // The chooser result arrives in onActivityResult under request code 3 and is passed to
            // DocumentBuilder.handle.
            setWaitingForShowingWindow(true);
            Intent intent = new Intent(this, ImageGetChooserActivity.class);
            startActivityForResult(intent, 3);
        } else if (id == R.id.main_menu_sort_doc) {
            // The sort sheet calls onSortTypeConfirmed when the user applies a choice.
            SortBottomSheetDocDialog sortBottomSheetDialog = new SortBottomSheetDocDialog(this);
            sortBottomSheetDialog.setListener(MainActivity.this);
            sortBottomSheetDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Navigation taps are ignored while another window is pending.
        if (isWaitingForShowingWindow()) {
            return false;
        }

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.main_nav_item_all_doc_doc:
                // "All documents" resets the tag filter to the default tag and returns to the
                // root, resetting the breadcrumb.
                all_mDocumentListPresenter.setFilteringTag(all_mDocumentListPresenter.getDefaultTag());
                all_spinnerTag.setSelectedTagName(all_mDocumentListPresenter.getFilteringTagName());
                loadFolder((DocItem) null);
                // This case closes the drawer at once and returns early, skipping the delayed
                // close below.
                if (all_drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    all_drawerLayout.closeDrawer(GravityCompat.START);
                }
                // Returning false means the tapped navigation item is not marked as selected.
                return false;
            case R.id.main_nav_item_setting_doc:
                setWaitingForShowingWindow(true);
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.main_nav_item_tag_doc:
                setWaitingForShowingWindow(true);
                startActivityForResult(new Intent(this, TagEditActivity.class), 2);
                break;
            case R.id.main_nav_item_rate_doc:
                rateUs();
                break;
            case R.id.main_nav_item_policy_doc:
                Intent intent3 = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent3);

            default:
                break;


        }
        // For the other items the drawer closes after 500 ms, once the launched screen or intent
        // has been started.
        all_mMainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (all_drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    all_drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }, 500);

        return false;
    }

    protected void rateUs() {

        // Opens the store app page for this package through the market scheme, with flags that
        // keep it out of this task's history and in a separate document task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" +
                            getPackageName())));
        }
    }

    @Override
    public void onRefresh() {

        // The presenter may call this from a background thread; sending code 44 runs the counter
        // and empty-view update on the main thread.
        all_processHandler.sendEmptyMessage(44);
    }

    @Override
    public void onValidateData() {

        // Code 55 rebuilds the adapter on the main thread after the presenter has revalidated its
        // list.
        all_processHandler.sendEmptyMessage(55);
    }

    @Override
    public void onZipSelectedDocumentList(List<File> files) {

        // The presenter shares the zipped images; the loading dialog opened in onShareAction
        // closes once the zip is handed over.
        all_mDocumentListPresenter.share(files);
        hideLoadingDialog();
    }

    private boolean isCurrentFolder(Folder folder) {

        // Identity also covers two nulls (root is root); otherwise two folder objects count as the
        // same when their ids match, so a reloaded Folder with id 7 equals the current Folder with
        // id 7.
        boolean rs = all_currentFolder == folder;
        // A null and a non-null folder are never the same, so moving between root and a folder
        // always counts as a change.
        if (!rs && all_currentFolder != null && folder != null) {
            rs = all_currentFolder.getId() == folder.getId();
        }
        return rs;
    }

    private void loadFolder(DocItem document) {

        // A null item resets the breadcrumb to just the root entry and replaces the navigation
        // adapter before loading the root.
        if (document == null) {
            all_exploreTree.clear();
            all_exploreTree.add(null);
            all_mainNavigationAdapter = new MainNavigationViewAdapter(all_exploreTree, MainActivity.this);
            all_recyclerViewNavigation.setAdapter(all_mainNavigationAdapter);
            loadFolder((Folder) null);
        } else {
            // The folder is appended to the breadcrumb only when it differs from the one shown, so
            // tapping the current folder again does not duplicate the entry.
            if (!isCurrentFolder((Folder) document.getDocument())) {
                all_exploreTree.add(document);
                all_mainNavigationAdapter.notifyDataSetChanged();
                all_recyclerViewNavigation.smoothScrollToPosition(all_exploreTree.size() - 1);
            }
            loadFolder((Folder) document.getDocument());
        }
        // The select-all checkbox is reset visually, without triggering selectAll or deselectAll.
        toggleSelectButtonStateOnly(false);
    }

    public void loadFolder(Folder folder) {

        // The current folder and root flag change only on a real folder change; the presenter
        // reloads in both cases, so passing the same folder works as a refresh.
        if (!isCurrentFolder(folder)) {
            all_currentFolder = folder;
            if (folder != null) {
                all_parent = folder.getParentFolder();
                all_isInRoot = false;
            } else {
                all_isInRoot = true;
            }
        }
        all_mDocumentListPresenter.load(folder);
    }

    private void backFolder() {

        try {
            // Example: [null, A, B] drops B and loads A. [null, A] drops A, finds the null root
            // entry and calls loadFolder(null), which rebuilds the list as [null]. A tree of size
            // 1 is left untouched.
            if (all_exploreTree.size() > 1) {
                all_exploreTree.remove(all_exploreTree.size() - 1);
                if (all_exploreTree.get(all_exploreTree.size() - 1) != null) {
                    // The Folder overload is used so the breadcrumb, already trimmed above, is not
                    // appended to again.
                    loadFolder((Folder) all_exploreTree.get(all_exploreTree.size() - 1).getDocument());
                } else {
                    loadFolder((DocItem) null);
                }
                all_mainNavigationAdapter.notifyDataSetChanged();
            }
            // Scrolls back to the item tapped before entering the folder, but only when that index
            // exists in the newly loaded list.
            if (all_lastSelectedIndex < all_mDocumentListPresenter.getDocumentList().size()) {
                all_recyclerViewDocument.scrollToPosition(all_lastSelectedIndex);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDocumentSelectingModeToggled(boolean isToggled) {

        // In selection mode the bottom action bar and the selected counter appear, while the tag
        // spinner and new-scan button are hidden; the spinner also stays hidden while searching.
        all_layoutBottomOptions.setVisibility(isToggled ? View.VISIBLE : View.GONE);
        all_textSelectedCount.setVisibility(isToggled ? View.VISIBLE : View.INVISIBLE);
        all_spinnerTag.setVisibility(isToggled || all_isSearching ? View.INVISIBLE : View.VISIBLE);
        all_buttonNewScan.setVisibility(isToggled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDocumentItemClick(DocItem document, int position) {

        // The locker runs first. For a locked document it shows the password dialog, and after
        // confirmation it calls this method again while unlocked.
        all_documentLocker.clickedOnCallBack(document, position, DocumentLocker.CLICK_DOCUMENT_EVENT);
        if (!all_documentLocker.isLocked()) {
            if (document.isFolder()) {
                loadFolder(document);
            } else if (document.isDocument()) {
                DocumentPreviewActivity.start(this, ((Document) document.getDocument()).getId());
            }
            // The tapped position is remembered so backFolder can scroll back to it.
            all_lastSelectedIndex = position;
        }
    }

    @Override
    public void onDocumentItemSelect(DocItem document, int position) {

        // Called after the adapter has changed an item's selection; the counter is taken from the
        // presenter.
        int selectCount = all_mDocumentListPresenter.countSelected();
        all_textSelectedCount.setText(String.format(getString(R.string.selected_count), selectCount));
        // When nothing is selected any more, outside a search the selection is fully cleared and
        // the tag button hidden. During a search only selection mode is left, keeping the
        // presenter's state and the search results.
        if (selectCount == 0) {
            toggleSelectButtonStateOnly(false);
            if (!all_isSearching) {
                deselectAll();
                all_buttonTag.setVisibility(View.GONE);
            } else {
                exitSelectMode();
            }
        } else {
            // A deselection always unchecks select-all; it is checked again only when every
            // document in the list is selected.
            if (!document.isSelected()) {
                toggleSelectButtonStateOnly(false);
            }
            if (selectCount == all_mDocumentListPresenter.countDocument()) {
                toggleSelectButtonStateOnly(true);
            }
            all_buttonTag.setVisibility(View.VISIBLE);
        }

        // The lock button switches between lock and unlock according to whether all selected
        // documents are locked.
        all_documentLocker.updateLockBtn();
    }

    @Override
    public void onDocumentRenameClick(DocItem document, int position) {

        // Same locker gate as a tap: a locked document needs the password before the rename dialog
        // opens.
        all_documentLocker.clickedOnCallBack(document, position, DocumentLocker.RENAME_DOCUMENT_EVENT);
        if (!all_documentLocker.isLocked()) {
            rename(document, position);
        }
    }

    @Override
    public void onDocumentShareClick(DocItem document, int position) {

        all_documentLocker.clickedOnCallBack(document, position, DocumentLocker.SHARE_DOCUMENT_EVENT);
        if (!all_documentLocker.isLocked()) {
            // The item is stored because the share dialog only returns an action and a type, and
            // onShareAction reads the chosen document back from this field.
            all_documentItemChooise = document;
            showDialogShare(ShareDocumentDocDialog.MORE_ITEM);
        }
    }

    @Override
    public void onDocumentDeleteClick(DocItem document, int position) {

        // A single-item delete with its own confirmation text; the locker gates it like the other
        // item actions.
        all_documentLocker.clickedOnCallBack(document, position, DocumentLocker.DELETE_DOCUMENT_EVENT);
        if (!all_documentLocker.isLocked()) {
            delete(false, document);
        }
    }

    public void deselectAll() {

        // Clears the presenter's selection as well as the UI state; it needs all_adapter, so it is
        // only valid after initList.
        all_mDocumentListPresenter.deselectAll();
        // The listener is detached while unchecking so onCheckedChanged does not call back into
        // deselectAll, and reattached afterwards.
        all_checkBoxToggleSelect.setOnCheckedChangeListener(null);
        all_checkBoxToggleSelect.setChecked(false);
        all_adapter.setSelectingMode(false);
        onDocumentSelectingModeToggled(false);
        all_checkBoxToggleSelect.setOnCheckedChangeListener(this);
        all_documentLocker.updateLockBtn();
        all_adapter.notifyDataSetChanged();
    }

    private void exitSelectMode() {

        // Leaves selection mode but keeps the presenter's selection; used when the last item was
        // deselected during a search.
        all_checkBoxToggleSelect.setOnCheckedChangeListener(null);
        all_checkBoxToggleSelect.setChecked(false);
        all_adapter.setSelectingMode(false);
        onDocumentSelectingModeToggled(false);
        all_checkBoxToggleSelect.setOnCheckedChangeListener(this);
        all_documentLocker.updateLockBtn();
        all_adapter.notifyDataSetChanged();
    }

    private void selectAll() {

        // Selects every item in the presenter and turns on selection mode; the checkbox is already
        // checked, since this is reached from its change event.
        all_mDocumentListPresenter.selectAll();
        all_adapter.setSelectingMode(true);
        onDocumentSelectingModeToggled(true);
        all_documentLocker.updateLockBtn();
    }

    private void showMoreMenu() {

        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopUp), all_buttonMore);
        // The multi-item menu is used when more than one item is selected, the single-item menu
        // otherwise.
        popupMenu.inflate(all_mDocumentListPresenter.countSelected() > 1 ? R.menu.main_more_multi : R.menu.main_more_single);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public void onBackPressed() {

        // Back first leaves selection mode, then climbs folders. At root it starts Act_Back rather
        // than finishing this activity.
        if (all_adapter != null && all_adapter.isSelectingMode()) {
            deselectAll();
        } else {
            if (all_isInRoot) {
                Intent intent = new Intent(this, Act_Back.class);
                startActivity(intent);

            } else {
                backFolder();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // For a locked selection the locker shows the password dialog and returns here. After
        // confirmation the locker calls onClick again with the state UNLOCKED, so this check lets
        // the replay through.
        all_documentLocker.clickedOnView(v);
        if (all_documentLocker.isLocked()) {
            return;
        }

        // Blocks a second tap from launching another screen or dialog while one is still being
        // opened.
        if (isWaitingForShowingWindow()) {
            return;
        }

        switch (v.getId()) {
            case R.id.main_button_new_doc:
                // Without camera permission a request is made; once granted,
                // onCameraPermissionIsGranted starts the scanner.
                if (checkPermissionsCamera()) {
                    startActivityCamera();
                } else {
                    requestRequiredPermissionCamera();
                }
                break;
            case R.id.main_button_more_doc:
                showMoreMenu();
                break;
            case R.id.main_button_share_doc:
                // Share and delete act only when at least one item is selected.
                if (all_mDocumentListPresenter.countSelected() > 0) {
                    showDialogShare(0);
                }
                break;
            case R.id.main_button_delete_doc:
                if (all_mDocumentListPresenter.countSelected() > 0) {
                    delete(true, null);
                }
                break;
            case R.id.main_button_tag_doc:
                startTagScreen();
                break;
            default:
                break;
        }
    }

    private void startActivityCamera() {

        setWaitingForShowingWindow(true);
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(all_currentFolder == null ? -1 : all_currentFolder.getId());
        DocumentCreatorActivity.startActivity(this);
    }

    private void showDialogShare(int type) {

        // Type 0 shares the current selection, while MORE_ITEM shares the single document stored
        // by onDocumentShareClick. The size text computed for that choice is passed to the dialog.
        all_shareDocumentDialog = new ShareDocumentDocDialog();
        String sizeList;
        // MORE_ITEM: a single chosen document, otherwise the current selection
        if (type == ShareDocumentDocDialog.MORE_ITEM) {
            ArrayList<DocItem> documentItemArrayList = new ArrayList<>();
            documentItemArrayList.add(all_documentItemChooise);
            sizeList = all_mDocumentListPresenter.calculatorSizeListSelected(documentItemArrayList);
        } else {
            sizeList = all_mDocumentListPresenter.calculatorSizeListSelected(all_mDocumentListPresenter.getSelectedDocumentList());
        }
        Bundle bundle = new Bundle();
        bundle.putString("DATA_SHARE_DIALOG", sizeList);
        bundle.putInt("DATA_SHARE_DIALOG_TYPE", type);
        all_shareDocumentDialog.setArguments(bundle);
        if (all_shareDocumentDialog.isHidden() || all_shareDocumentDialog.isDetached() || !all_shareDocumentDialog.isVisible()) {
            all_shareDocumentDialog.show(getSupportFragmentManager(), ShareDocumentDocDialog.class.getSimpleName());
        }
    }

    private void startTagScreen() {

        // The selected ids go to the tag screen as a long array; its result (request code 1)
        // reloads tags, refreshes the list and rebuilds the tag popup.
        List<DocItem> selectedDocumentList = all_mDocumentListPresenter.getSelectedDocumentList();
        if (selectedDocumentList.size() != 0) {
            setWaitingForShowingWindow(true);
            long[] rs = new long[selectedDocumentList.size()];
            for (int i = 0; i < selectedDocumentList.size(); ++i) {
                DocItem documentItem = selectedDocumentList.get(i);
                rs[i] = documentItem.getId();
            }
            Intent intent = new Intent(this, TagActivity.class);
            intent.putExtra("DOC_ID_LIST_KEY", rs);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Runs only for real user changes to the checkbox, because every change made in code
        // detaches the listener first.
        switch (buttonView.getId()) {
            case R.id.main_checkbox_toggle_select_doc:
                if (isChecked) {
                    selectAll();
                } else {
                    deselectAll();
                }
                break;
        }
    }

    private void rename(final DocItem selectedDocument, int index) {

        // The waiting flag prevents two rename dialogs from opening.
        if (!isWaitingForShowingWindow()) {
            setWaitingForShowingWindow(true);
            EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), selectedDocument
                    .getName());
            dialog.setCancelable(false);
            dialog.setDialogStateListener(this);
            dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                @Override
                public void onDialogNameConfirmed(EnterNameDocDialog dialogFragment, String newName) {
                    boolean result = all_mDocumentListPresenter.rename(selectedDocument, newName);
                    // A successful rename closes the dialog and clears the selection. A taken name
                    // shows an information dialog while the rename dialog stays open for another
                    // try.
                    if (result) {
                        dialogFragment.dismiss();
                        toggleSelectButtonStateOnly(false);
                        deselectAll();
                    } else {
                        ConfirmDocDialog.newInstance(getResources().getString(R.string.document_item_rename),
                                getResources().getString(R.string.dg_name_exist_message), true).show(getSupportFragmentManager(),
                                ConfirmDocDialog.class.getSimpleName());
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
        }
    }

    private void delete(final boolean isDeleteListOrItem, final DocItem selectedDocument) {

        // True deletes the whole selection and false deletes the given item; the two branches
        // differ only in the message shown, and OK runs performDelete.
        if (isDeleteListOrItem) {
            ConfirmDocDialog dialog = ConfirmDocDialog.newInstance(getResources().getString(R.string.dg_delete_title),
                    getResources().getString(R.string.dg_delete_multi_message), false);
            dialog.setActionListener(new ConfirmDocDialog.ActionListener() {
                @Override
                public void onOkButtonClicked() {

                    performDelete(selectedDocument, isDeleteListOrItem);
                }

                @Override
                public void onCancelButtonClicked() {

                }
            });
            dialog.show(getSupportFragmentManager(), ConfirmDocDialog.class.getSimpleName());
        } else {
            ConfirmDocDialog dialog = ConfirmDocDialog.newInstance(getResources().getString(R.string.dg_delete_title),
                    getResources().getString(R.string.dg_delete_single_message), false);
            dialog.setActionListener(new ConfirmDocDialog.ActionListener() {
                @Override
                public void onOkButtonClicked() {

                    performDelete(selectedDocument, isDeleteListOrItem);
                }

                @Override
                public void onCancelButtonClicked() {

                }
            });
            dialog.show(getSupportFragmentManager(), ConfirmDocDialog.class.getSimpleName());
        }
    }

    private void move() {

        if (all_mDocumentListPresenter.countSelected() > 0) {
            // Opens the folder picker with request code 33; its result reaches
            // processPendingRequest, which reads the action stored on the next line.
            ChooseNewDocumentActivity.start(this, 33, true);
            // Setting the action right after the start call still comes before the result, since
            // onActivityResult runs later on the main thread.
            all_pendingRequestAction = PendingRequestAction.MOVE;
        }
    }

    private void copy() {

        if (all_mDocumentListPresenter.countSelected() > 0) {
            ChooseNewDocumentActivity.start(this, 33, true);
            all_pendingRequestAction = PendingRequestAction.COPY;
        }
    }

    private void showMergeActions() {

        // Merge needs at least two selected documents and no pending window.
        if (all_mDocumentListPresenter.countSelected() > 1 && !isWaitingForShowingWindow()) {
            setWaitingForShowingWindow(true);
            ChooseNewDocumentActivity.start(this, 33, true);
            all_pendingRequestAction = PendingRequestAction.MERGE;
        }
    }

    public void merge(String docName, Folder dest, boolean keepOldDocument) {

        if (docName != null) {
            // The presenter's last argument means "delete the originals", the inverse of
            // keepOldDocument; a null name skips the merge.
            all_mDocumentListPresenter.merge(docName, dest, !keepOldDocument);
        }
    }

    private void renameFromMenu() {

        // Renaming from the menu applies to the first selected item in list order.
        for (int i = 0; i < all_mDocumentListPresenter.getDocumentList().size(); ++i) {
            DocItem document = all_mDocumentListPresenter.getDocumentList().get(i);
            if (document.isSelected()) {
                rename(all_mDocumentListPresenter.getDocumentList().get(i), i);
                break;
            }
        }
    }

    public void performDelete(final DocItem selectedDocument, final boolean isDeleteListOrItem) {

        // Any earlier worker is interrupted before its runnable and thread fields are replaced.
        if (all_processingThread != null) {
            all_processingThread.interrupt();
        }

        // Delete uses the loading dialog, so the counting dialog is suppressed for message 11 and
        // reset later by message 22.
        all_mAllowShowingDocumentProcessingDialog = false;
        all_processingRunnable = new Runnable() {
            @Override
            public void run() {

                if (isDeleteListOrItem) {
                    all_mDocumentListPresenter.deleteSelected();
                } else {
                    all_mDocumentListPresenter.delete(selectedDocument);
                }
                // The loading dialog is closed from the worker thread before message 22 is sent.
                hideLoadingDialog();
                Message msg = new Message();
                msg.what = 22;
                // The current Folder is sent as obj; message 22 matches neither DocItem nor String
                // for it, so no ids or name are read.
                msg.obj = all_currentFolder;
                all_processHandler.sendMessage(msg);
            }
        };

        show_Loading_Dg();
        // The action must be DELETE before the thread starts, because message 22 switches on it to
        // choose the completion message.
        all_pendingRequestAction = PendingRequestAction.DELETE;

        // Code 11 is sent for uniformity, but with the allow flag false no processing dialog is
        // built.
        Message processingMsg = new Message();
        processingMsg.what = 11;
        processingMsg.obj = getString(R.string.deleting);
        all_processHandler.sendMessage(processingMsg);

        all_processingThread = new Thread(all_processingRunnable);
        all_processingThread.start();
    }

    private void performCopy(final DocItem dest) {

        if (all_processingThread != null) {
            all_processingThread.interrupt();
        }
        all_processingRunnable = new Runnable() {
            @Override
            public void run() {

                // The copy callbacks are translated into handler messages: 11 with the total, 10
                // per file done, 22 with the destination on success, and 66 on failure. Each one
                // first stores the presenter's allowShowing choice.
                all_mDocumentListPresenter.copy(dest, new DocumentCopyCallback() {
                    @Override
                    public void onDocsCopyPrepare(boolean allowShowing, int totalDocuments) {

                        all_mAllowShowingDocumentProcessingDialog = allowShowing;
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = getString(R.string.copying);
                        msg.arg1 = totalDocuments;
                        all_processHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDocsCopying(boolean allowShowing, int countFile) {

                        all_mAllowShowingDocumentProcessingDialog = allowShowing;
                        Message msg = new Message();
                        msg.what = 10;
                        msg.arg1 = countFile;
                        all_processHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDocsCopySuccess(boolean allowShowing) {

                        all_mAllowShowingDocumentProcessingDialog = allowShowing;
                        Message messageReturn = new Message();
                        messageReturn.what = 22;
                        // The destination DocItem lets message 22 compare its id with the current
                        // folder and refresh only when the copy landed in the folder on screen.
                        messageReturn.obj = dest;
                        all_processHandler.sendMessage(messageReturn);
                    }

                    @Override
                    public void onDocsCopyFailed(boolean allowShowing) {

                        all_mAllowShowingDocumentProcessingDialog = allowShowing;
                        all_processHandler.sendEmptyMessage(66);
                    }
                });
            }
        };
        all_processingThread = new Thread(all_processingRunnable);
        all_processingThread.start();
    }

    private void performMove(final DocItem dest) {

        // Moving into the folder already shown is refused. For example, with both ids equal, a
        // toast is shown and the pending action is cleared without starting a thread.
        if (Utils.get_document_id(dest) != Utils.get_folder_doc_id(all_currentFolder)) {

            if (all_processingThread != null) {
                all_processingThread.interrupt();
            }

            all_processingRunnable = new Runnable() {
                @Override
                public void run() {
                    all_mDocumentListPresenter.move(dest, new DocumentCopyCallback() {
                        @Override
                        public void onDocsCopyPrepare(boolean allowShowing, int totalDocuments) {

                            all_mAllowShowingDocumentProcessingDialog = allowShowing;
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = getString(R.string.moving);
                            msg.arg1 = totalDocuments;
                            all_processHandler.sendMessage(msg);
                        }

                        @Override
                        public void onDocsCopying(boolean allowShowing, int countFile) {

                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = countFile;
                            all_processHandler.sendMessage(msg);
                        }

                        @Override
                        public void onDocsCopySuccess(boolean allowShowing) {

                            Message messageReturn = new Message();
                            messageReturn.what = 22;
                            messageReturn.obj = dest;
                            all_processHandler.sendMessage(messageReturn);
                        }

                        @Override
                        public void onDocsCopyFailed(boolean allowShowing) {

                            all_processHandler.sendEmptyMessage(66);
                        }
                    });
                }
            };
            all_processingThread = new Thread(all_processingRunnable);
            all_processingThread.start();
        } else {
            Toast.makeText(MainActivity.this, R.string.cannot_move, Toast.LENGTH_SHORT).show();
            all_pendingRequestAction = null;
        }
    }

    public void performMerge(final String name, final DocItem dest, final boolean keepOldDocuments) {

        if (all_processingThread != null) {
            all_processingThread.interrupt();
        }
        // Merge shows the loading dialog instead of the counting dialog, as delete does.
        all_mAllowShowingDocumentProcessingDialog = false;

        all_processingRunnable = new Runnable() {
            @Override
            public void run() {

                // A null destination means the root folder.
                if (dest == null) {
                    merge(name, null, keepOldDocuments);
                } else {
                    merge(name, (Folder) dest.getDocument(), keepOldDocuments);
                }

                // The merged name is sent as obj, so message 22 leaves both ids at -1; they
                // compare equal and the list is refreshed.
                Message msg = new Message();
                msg.what = 22;
                msg.obj = name;
                all_processHandler.sendMessage(msg);
                hideLoadingDialog();
            }
        };
        Message processingMsg = new Message();
        processingMsg.what = 11;
        processingMsg.obj = getString(R.string.merging);
        all_processHandler.sendMessage(processingMsg);
        show_Loading_Dg();
        all_processingThread = new Thread(all_processingRunnable);
        all_processingThread.start();
    }

    private void processPendingRequest(long selectedId) {

        // The id from the folder picker is resolved to a folder item; with the -1 default or an
        // unknown id the result depends on the presenter.
        DocItem dest = all_mDocumentListPresenter.findFolderItem(selectedId);

        // DELETE never arrives here, since performDelete does not use the picker; it is listed so
        // the switch covers the enum.
        switch (all_pendingRequestAction) {
            case DELETE:
                break;
            case MOVE:
                performMove(dest);
                break;
            case COPY:
                performCopy(dest);
                break;
            case MERGE:
                // One-element arrays act as mutable holders that the nested listeners can capture;
                // the merged-document default name is replaced by whatever the user types.
                final String[] name = {getString(R.string.merged_document)};
                final DocItem[] destination = {null};
                final boolean[] keepOldDocuments = {false};

                String title = getString(R.string.dg_enter_name_title_create);
                destination[0] = dest;
                EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(title, "");
                dialog.setCancelable(false);
                dialog.setDialogStateListener(this);
                dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                    @Override
                    public void onDialogNameConfirmed(EnterNameDocDialog dialogFragment, String newName) {

                        name[0] = newName;
                        // After the name is entered, a non-cancelable yes/no dialog asks whether
                        // to keep the original documents; either answer starts performMerge.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,
                                R.style.DialogLight));

                        // Setting Dialog Title
                        alertDialogBuilder.setTitle(getString(R.string.keep_old_document));

                        // Setting Dialog Message
                        alertDialogBuilder.setMessage(getString(R.string.do_you_want_to_keep_the_old_document));
                        alertDialogBuilder.setCancelable(false);

                        // Setting Positive "Yes" Button
                        alertDialogBuilder.setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        keepOldDocuments[0] = true;
                                        dialog.dismiss();
                                        performMerge(name[0], destination[0], keepOldDocuments[0]);
                                    }
                                });

                        // Setting Negative "NO" Button
                        alertDialogBuilder.setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        keepOldDocuments[0] = false;
                                        dialog.dismiss();
                                        performMerge(name[0], destination[0], keepOldDocuments[0]);
                                    }
                                });

                        // Showing Alert Message
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        // The positive button is recoloured in the show listener, because
                        // AlertDialog.getButton returns null until the dialog has been shown.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg) {

                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainActivity.this,
                                        R.color.blue));
                            }
                        });
                        alertDialog.show();
                    }
                });
                dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The locker checks locked documents in the selection. When it has opened the password
        // dialog, the item is handled later through the replay in clickedOnMenuItem.
        all_documentLocker.clickedOnMenuItem(item);

        if (all_documentLocker.isLocked()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.main_more_add_home_doc:
                // A home-screen shortcut is added only when something is selected;
                // addShortCutToHomeScreen further requires exactly one item.
                if (all_mDocumentListPresenter.countSelected() > 0) {
                    addShortCutToHomeScreen();
                }
                break;
            case R.id.main_more_copy_doc:
                copy();
                break;
            case R.id.main_more_move_doc:
                move();
                break;
            case R.id.main_more_rename_doc:
                renameFromMenu();
                break;
            case R.id.main_more_merge_doc:
                showMergeActions();
                break;
            case R.id.main_more_save_doc:
                if (all_mDocumentListPresenter.countSelected() > 0) {
                    all_mDocumentListPresenter.saveToGallery(new DocListPresenter.SaveToGalleryListener() {
                        @Override
                        public void onCompleted() {

                            Snackbar.make(all_buttonMore, getString(R.string.save_completed), Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String e) {

                            Snackbar.make(all_buttonMore, e, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                    // Search and selection are reset right after the save starts, without waiting
                    // for the presenter's completion callback.
                    collapseSearchView();
                    deselectAll();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void addShortCutToHomeScreen() {

        List<DocItem> documents = all_mDocumentListPresenter.getSelectedDocumentList();

        // Only a single selected item gets a shortcut; with several selected, nothing happens.
        if (documents.size() == 1) {
            final DocItem document = documents.get(0);

            // The shortcut opens the preview screen with the document id as the EXTRA_DOCUMENT_ID
            // extra.
            Intent shortcutIntent = new Intent(getBaseContext(), DocumentPreviewActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra("EXTRA_DOCUMENT_ID", document.getId());
            // Failures while adding the shortcut are only printed; the user gets no message.
            try {
                Utils.add_Shortcut_Doc_To_homeScreen(this, (Document) document.getDocument(), shortcutIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSortTypeConfirmed() {

        // The sort order was already saved by the bottom sheet; the presenter re-sorts, and
        // select-all is unchecked without changing the selection.
        all_mDocumentListPresenter.sort();
        toggleSelectButtonStateOnly(false);
    }

    public void toggleSelectButtonStateOnly(boolean isChecked) {

        // Changes only the checkbox's look; detaching the listener keeps selectAll or deselectAll
        // from running.
        all_checkBoxToggleSelect.setOnCheckedChangeListener(null);
        all_checkBoxToggleSelect.setChecked(isChecked);
        all_checkBoxToggleSelect.setOnCheckedChangeListener(this);

    }

    public int getLaunches() {

        // Number of times onResume has run, starting from 0 when never stored.
        return all_prefs.getInt("launches", 0);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Each return to the screen starts outside search mode.
        collapseSearchView();

        int launches = getLaunches();
        launches++;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                (this).edit();
        // The counter grows on every resume, not only on cold starts: the first resume stores 1,
        // the next stores 2. commit writes synchronously.
        editor.putInt("launches", launches).commit();

        // While a copy, move, merge or delete is pending, nothing is reloaded so the selection it
        // depends on is kept.
        if (all_pendingRequestAction == null) {
            // The first resume with permission granted runs setup, covering permission granted
            // after creation; later resumes only refresh the list.
            if (isRequiredPermissionGranted() && !all_mDataLoaded) {
                setup();
                showUpgradeItem();
                Authentication.getInstance().setRole(Authentication.Role.NORMAL);
            } else if (all_adapter != null) {
                // A list where the user is selecting is not refreshed, because refreshUI would
                // clear the selection.
                if (!all_adapter.isSelectingMode()) {
                    refreshUI();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SETTING_APP_RESULT_CODE:
                // Setup after returning from the app settings screen is posted so it runs after
                // the activity has finished resuming.
                all_buttonNewScan.post(new Runnable() {
                    @Override
                    public void run() {

                        setupIfReady();
                    }
                });
                break;
            // Codes 1 (tag assignment) and 2 (tag editing) both reload tags, refresh the list and
            // rebuild the tag popup from the new tag list.
            case 1:
            case 2:
                all_mDocumentListPresenter.loadTags();
                refreshUI();
                initTags();
                break;
            // Only a successful chooser result carries image paths for DocumentBuilder.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    all_mDocumentBuilder.handle(data);
                }
                break;
            // Folder picker result. Without data or without RESULT_OK the pending action is
            // dropped. A missing id becomes -1 before processPendingRequest.
            case 33:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    long selectedId = data.getLongExtra("EXTRA_DOCUMENT_ID", -1);
                    processPendingRequest(selectedId);
                } else {
                    all_pendingRequestAction = null;
                }
                break;
            // Coming back from the preview screen reloads the list, in case the document changed
            // there.
            case DocumentPreviewActivity.REQUEST_CODE:
                refreshUI();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShareAction(int action, int shareType) {

        try {
            // Temporary share files from earlier exports are removed before new ones are written.
            LocalStorageDocManager.get().clearTmpFolder();
            // MORE_ITEM: a single chosen document
            if (shareType == ShareDocumentDocDialog.MORE_ITEM) {
                // MORE_ITEM shares the document saved by onDocumentShareClick; when that field is
                // null, nothing happens.
                if (all_documentItemChooise != null) {
                    // JPG sharing zips on the background thread. The presenter then calls
                    // onZipSelectedDocumentList, which shares the files and hides the loading
                    // dialog; an IOException only hides the dialog.
                    if (action == ShareDocumentDocDialog.ACTION_SHARE_JPG) {
                        final ArrayList<DocItem> arrayList = new ArrayList<>();
                        arrayList.add(all_documentItemChooise);
                        show_Loading_Dg();
                        getBackgroundHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    all_mDocumentListPresenter.zipAction(arrayList);
                                } catch (IOException e) {
                                    hideLoadingDialog();
                                }
                            }
                        });
                    } else if (action == ShareDocumentDocDialog.ACTION_SHARE_PDF) {
                        // PDF export runs on the background thread. The exporter reports through
                        // onPdfExportStarted, onPdfExportingUpdate, onPdfExportSuccess and
                        // onPdfExportFailed, which this activity implements.
                        final PdfDocExporter pdfExporter = new PdfDocExporter(this, this);
                        getBackgroundHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<Document> documents = new ArrayList<>();
                                // Only a real Document is exported here, so a folder chosen
                                // through the item menu produces no PDF.
                                if (all_documentItemChooise.getDocument() instanceof Document) {
                                    documents.add((Document) all_documentItemChooise.getDocument());
                                    pdfExporter.processDocument(pdfExporter.convert(documents));
                                }
                            }
                        });
                    }
                }

            } else {
                if (action == ShareDocumentDocDialog.ACTION_SHARE_JPG) {
                    show_Loading_Dg();
                    getBackgroundHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                all_mDocumentListPresenter.zipAction(all_mDocumentListPresenter.getSelectedDocumentList());
                            } catch (IOException e) {
                                hideLoadingDialog();
                            }
                        }
                    });
                } else if (action == ShareDocumentDocDialog.ACTION_SHARE_PDF) {
                    final PdfDocExporter pdfExporter = new PdfDocExporter(this, this);
                    getBackgroundHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<Document> documents = new ArrayList<>();
                            // Every selected item is cast to Document here, unlike the single-item
                            // branch, which checks the type first.
                            for (DocItem docItem : all_mDocumentListPresenter.getSelectedDocumentList()) {
                                documents.add((Document) docItem.getDocument());
                            }
                            pdfExporter.processDocument(pdfExporter.convert(documents));
                        }
                    });

                }
            }
        } catch (Exception e) {
            // Exceptions thrown on this thread, before any background work starts, are shown as a
            // toast with the exception text.
            Toast.makeText(MainActivity.this, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCameraPermissionIsGranted() {

        startActivityCamera();
    }

    @Override
    public void onProcessingDialogCancelRequested() {

        Log.d("pdfexport", "onProcessingDialogCancelRequested");
    }

    @Override
    public void onPdfExportStarted(final int count) {

        // Posted to the main looper because the exporter may call from the background thread; this
        // dialog has no cancel button, so the export cannot be cancelled.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                all_documentProcessingDialog = new DocCreatorProcessingDocDialog.Builder(count).setShowCancelButton(false).build();
                all_documentProcessingDialog.setListener(MainActivity.this);
                all_documentProcessingDialog.show(getSupportFragmentManager(), "DocumentProcessingDialo");
            }
        });
        Log.d("pdfexport", "onPdfExportStarted");
    }

    @Override
    public void onPdfExportingUpdate(final int done) {

        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Assumes onPdfExportStarted has already created the dialog; there is no null
                // check.
                all_documentProcessingDialog.setCountFileDone(done);
            }
        });
    }

    @Override
    public void onPdfExportSuccess(final List<PdfDocExporter.PdfInfo> exportedPath) {

        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // All exported files go into one ACTION_SEND_MULTIPLE intent as a list of content
                // URIs.
                Intent intentShareFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> containerShareFile = new ArrayList<>();
                for (PdfDocExporter.PdfInfo pdfInfo : exportedPath) {
                    File fileWithinMyDir = new File(pdfInfo.getPath());
                    // Each file is exposed through this app's FileProvider, using the authority of
                    // the package name plus ".fileprovider". When that gives null, a content
                    // resolver URI is looked up instead.
                    Uri fileUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".fileprovider",
                            fileWithinMyDir);
                    if (fileUri == null) {
                        fileUri = FileAndroidDocUtils.getUriFromContentResolver(MainActivity.this, fileWithinMyDir);
                    }
                    // setDataAndType runs for every file, so the intent's data ends up as the last
                    // URI, while EXTRA_STREAM carries all of them.
                    intentShareFile.setDataAndType(fileUri, "application/pdf");
                    containerShareFile.add(fileUri);
                }
                // The chooser opens only when at least one file was exported; the progress dialog
                // closes in either case.
                if (containerShareFile.size() > 0) {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, containerShareFile);
                    startActivity(Intent.createChooser(intentShareFile, "Share PDF"));
                }
                all_documentProcessingDialog.dismiss();
            }
        });
    }

    @Override
    public void onPdfExportFailed(String error) {

        Log.d("pdfexport", "onPdfExportFailed :" + error);
        // On failure the dialog is closed on the main thread, but no message is shown to the user.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (all_documentProcessingDialog != null) {
                    all_documentProcessingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onNavigationItemClicked(DocItem document, int position) {

        // Tapping a breadcrumb entry trims every entry from that position onward and reopens the
        // folder, which adds it back. Tapping the last entry does nothing.
        if (position < all_exploreTree.size() - 1) {
            int size = all_exploreTree.size();
            // Example: [null, A, B, C], tap A at position 1. The loop removes 3 entries, leaving
            // [null], and loadFolder(A) appends A, giving [null, A]. Tapping root at position 0
            // empties the list, and loadFolder(null) rebuilds it as [null].
            if (all_exploreTree.size() > 1) {
                while (position < size) {
                    all_exploreTree.remove(all_exploreTree.size() - 1);
                    ++position;
                }
            }
            loadFolder(document);
        }
    }

    public Handler getBackgroundHandler() {

        // One HandlerThread is started on first use and reused, so background tasks run one at a
        // time in the order posted.
        if (all_mBackgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("MainActivity background");
            handlerThread.start();
            all_mBackgroundHandler = new Handler(handlerThread.getLooper());
        }
        return all_mBackgroundHandler;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // On API 18 and later quitSafely lets messages already due finish; older versions use
        // quit, which drops pending work. The field is cleared so a later call would start a new
        // thread.
        if (all_mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                all_mBackgroundHandler.getLooper().quitSafely();
            } else {
                all_mBackgroundHandler.getLooper().quit();
            }
            all_mBackgroundHandler = null;
        }
    }

    /**
     * Left empty: the PDF export dialog is built without a cancel button.
     */
    @Override
    public void onDocumentProcessingDialogCancelled() {

    }

    /**
     * The operation waiting on the folder picker or on a worker thread; see
     * all_pendingRequestAction.
     */
    enum PendingRequestAction {DELETE, MOVE, COPY, MERGE}

    /**
     * Gate for actions on locked documents. In INIT_STATE it checks the target and moves to
     * LOCKED_STATE when a locked document is involved. It then shows the password dialog. On
     * confirmation it sets UNLOCKED_STATE, replays the original action, which passes because
     * isLocked is false, and returns to INIT_STATE. Dismissing the dialog also returns to
     * INIT_STATE.
     */
    class DocumentLocker implements View.OnClickListener {

        static final int RENAME_DOCUMENT_EVENT = 0;
        static final int SHARE_DOCUMENT_EVENT = 1;
        static final int DELETE_DOCUMENT_EVENT = 2;
        static final int CLICK_DOCUMENT_EVENT = 3;

        /**
         * Only INIT_STATE triggers a new lock check, so the replay under UNLOCKED_STATE skips it.
         */
        final int INIT_STATE = 0;
        final int LOCKED_STATE = 1;
        final int UNLOCKED_STATE = 2;
        public int currentState = INIT_STATE;
        public TextView all_txtLock;
        private ImageView all_imgLock;

        public void bindEvents() {

            all_buttonLock.setOnClickListener(this);
        }

        public void initViews() {

            all_imgLock = findViewById(R.id.main_img_lock_doc);
            all_txtLock = findViewById(R.id.main_txt_lock_doc);
        }

        /**
         * Callers return early when this is true and wait for the password dialog's replay.
         */
        public boolean isLocked() {

            return currentState == LOCKED_STATE;
        }

        public void clickedOnView(final View v) {

            // Only these buttons are gated; other views leave the state unchanged.
            switch (v.getId()) {
                case R.id.main_button_delete_doc:
                case R.id.main_button_new_doc:
                case R.id.main_button_share_doc:
                case R.id.main_button_tag_doc:
                case R.id.main_button_toggle_view_type_doc:
                    // The presenter decides whether any locked document is in the selection; the
                    // check runs only from INIT_STATE.
                    if (currentState == INIT_STATE) {
                        if (all_mDocumentListPresenter.checkLockDocumentInsiteListSelected()) {
                            currentState = LOCKED_STATE;
                        }
                    }
                    // The password dialog opens only when something is selected and a locked
                    // document was found.
                    if (all_mDocumentListPresenter.countSelected() > 0 && isLocked()) {

                        setWaitingForShowingWindow(true);
                        ConfirmPasswordDocDialog dialog = new ConfirmPasswordDocDialog();
                        dialog.setDialogStateListener(MainActivity.this);
                        dialog.setConfirmPasswordLister(new ConfirmPasswordDocDialog.OnDialogConfirmPassword() {
                            @Override
                            public void onDialogConfirmPassword() {

                                // The waiting flag is cleared before the replay, because onClick
                                // would otherwise reject the replayed tap.
                                setWaitingForShowingWindow(false);
                                currentState = UNLOCKED_STATE;
                                MainActivity.this.onClick(v);
                                // After the replay the locker is ready for the next action.
                                currentState = INIT_STATE;
                            }

                            @Override
                            public void onDialogDismiss() {

                                // Closing the dialog without the password cancels the action and
                                // resets the state.
                                currentState = INIT_STATE;
                            }
                        });
                        dialog.show(getSupportFragmentManager(), ConfirmPasswordDocDialog.class.getSimpleName());
                    }
            }
        }

        public void clickedOnMenuItem(final MenuItem item) {

            switch (item.getItemId()) {
                case R.id.main_more_add_home_doc:
                case R.id.main_more_copy_doc:
                case R.id.main_more_merge_doc:
                case R.id.main_more_move_doc:
                case R.id.main_more_rename_doc:
                case R.id.main_more_save_doc:
                    // Same rule as for buttons, but the password dialog opens whenever the
                    // selection holds a locked document, and confirmation replays the menu item
                    // through onMenuItemClick.
                    if (currentState == INIT_STATE) {
                        if (all_mDocumentListPresenter.checkLockDocumentInsiteListSelected()) {
                            currentState = LOCKED_STATE;
                        }
                    }
                    if (isLocked()) {
                        setWaitingForShowingWindow(true);
                        ConfirmPasswordDocDialog dialog = new ConfirmPasswordDocDialog();
                        dialog.setDialogStateListener(MainActivity.this);
                        dialog.setConfirmPasswordLister(new ConfirmPasswordDocDialog.OnDialogConfirmPassword() {
                            @Override
                            public void onDialogConfirmPassword() {

                                setWaitingForShowingWindow(false);
                                currentState = UNLOCKED_STATE;
                                onMenuItemClick(item);
                                currentState = INIT_STATE;
                            }

                            @Override
                            public void onDialogDismiss() {

                                currentState = INIT_STATE;
                            }
                        });
                        dialog.show(getSupportFragmentManager(), ConfirmPasswordDocDialog.class.getSimpleName());
                    }
            }
        }

        public void clickedOnCallBack(final DocItem documentItem, int position, final int clickedFrom) {

            // Only Document items are checked, so folders never trigger a password prompt here.
            if (documentItem.getDocument() instanceof Document) {

                if (currentState == INIT_STATE) {
                    if (((Document) documentItem.getDocument()).isLocked()) {
                        currentState = LOCKED_STATE;
                    }
                }
                // When the document is locked the caller returns, and confirmation replays the
                // callback named by clickedFrom with the same item.
                if (isLocked()) {
                    setWaitingForShowingWindow(true);
                    ConfirmPasswordDocDialog dialog = new ConfirmPasswordDocDialog();
                    dialog.setDialogStateListener(MainActivity.this);
                    dialog.setConfirmPasswordLister(new ConfirmPasswordDocDialog.OnDialogConfirmPassword() {

                        @Override
                        public void onDialogConfirmPassword() {

                            setWaitingForShowingWindow(false);
                            currentState = UNLOCKED_STATE;
                            // The event code picks which item callback to replay; only the plain
                            // tap also receives the original list position.
                            switch (clickedFrom) {
                                case RENAME_DOCUMENT_EVENT:
                                    onDocumentRenameClick(documentItem, clickedFrom);
                                    break;
                                case SHARE_DOCUMENT_EVENT:
                                    onDocumentShareClick(documentItem, clickedFrom);
                                    break;
                                case DELETE_DOCUMENT_EVENT:
                                    onDocumentDeleteClick(documentItem, clickedFrom);
                                    break;
                                case CLICK_DOCUMENT_EVENT:
                                    onDocumentItemClick(documentItem, position);
                                    break;
                            }
                            // The state goes back to INIT_STATE after the replayed callback has
                            // run, whatever that callback did.
                            currentState = INIT_STATE;
                        }

                        @Override
                        public void onDialogDismiss() {

                            currentState = INIT_STATE;
                        }
                    });
                    dialog.show(getSupportFragmentManager(), ConfirmPasswordDocDialog.class.getSimpleName());
                }
            }
        }

        public void updateLockBtn() {

            // When every selected document is locked the button offers unlock; otherwise,
            // including mixed selections, it offers lock.
            if (all_mDocumentListPresenter.allSelectedDocumentsLocked()) {
                all_imgLock.setImageResource(R.drawable.main_ic_unlock);
                all_txtLock.setText(getResources().getString(R.string.unlock));
            } else {
                all_imgLock.setImageResource(R.drawable.main_ic_lock);
                all_txtLock.setText(getResources().getString(R.string.lock));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_button_lock_doc:
                    // A stored non-empty password leads to a password dialog first; without one, a
                    // dialog asks the user to set a password and nothing is locked.
                    if (!TextUtils.isEmpty(PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", ""))) {
                        setWaitingForShowingWindow(true);
                        ConfirmPasswordDocDialog notify = new ConfirmPasswordDocDialog();
                        notify.setDialogStateListener(MainActivity.this);
                        notify.setConfirmPasswordLister(new ConfirmPasswordDocDialog.OnDialogConfirmPassword() {
                            @Override
                            public void onDialogConfirmPassword() {

                                // The direction is taken from the button's label, so updateLockBtn
                                // must have run after the last selection change: a "lock" label
                                // locks the selection, anything else unlocks it.
                                if (all_txtLock.getText().toString().equals(getString(R.string.lock))) {
                                    all_mDocumentListPresenter.lockOrUnLockDocument(true);
                                } else {
                                    all_mDocumentListPresenter.lockOrUnLockDocument(false);
                                }

                                // After locking or unlocking, the adapter redraws the lock badges,
                                // the button label is updated and the selection is cleared.
                                all_adapter.updateUI();
                                updateLockBtn();
                                deselectAll();
                            }

                            @Override
                            public void onDialogDismiss() {

                            }
                        });
                        notify.show(getSupportFragmentManager(), ConfirmPasswordDocDialog.class.getSimpleName());
                    } else {
                        // The waiting flag is also set for this dialog, so other actions stay
                        // blocked while it is shown.
                        setWaitingForShowingWindow(true);
                        all_requestNotHavePasswordDialog = new RequestNotPasswordDocDialog();
                        all_requestNotHavePasswordDialog.setDialogStateListener(MainActivity.this);
                        all_requestNotHavePasswordDialog.show(getSupportFragmentManager(), RequestNotPasswordDocDialog.class
                                .getSimpleName());
                    }
                    break;
            }
        }
    }

}
