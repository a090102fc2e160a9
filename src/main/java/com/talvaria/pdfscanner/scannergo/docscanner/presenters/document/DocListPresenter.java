/*
 * Loads the folders and documents of one list screen from DocManager, sorts them by the sort type
 * and direction stored in preferences, and optionally groups them under header rows. It also
 * filters them by a name search or a tag and runs actions on the selected items: lock, zip, share,
 * copy, move, merge, rename and delete. Data flows from load() or load(Folder) into the private
 * load(List), then sort(), which rewrites mDocumentItemList and calls validateData().
 * validateData() copies that list into mFilteredItemList, adds headers and notifies the view.
 * mDocumentItemList is the master list that selection and actions read, while mFilteredItemList is
 * what the view gets from getDocumentList().
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Filter;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.StringImageUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.IDocListViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocListPresenter {
    /**
     * copy and move compare the total page count of the selected documents against this value: 501
     * pages gives showDialog true, and exactly 500 gives false.
     */
    private final int NUMBER_OF_PAGES_FOR_SHOWING_DIALOG = 500;
    private final String TAG = "DocumentListPresenter";

    private Context context;
    private IDocListViewCallback mDocumentCallBack;

    /**
     * Built in the constructor. Android's Filter runs performFiltering on a worker thread and
     * publishResults on the thread that called filter.
     */
    private Filter searchFilter;

    /**
     * Holds real items only, never header rows. sort() reorders it in place, and selection, name
     * checks and deletion all read it.
     */
    public List<DocItem> mDocumentItemList;
    /**
     * May hold header rows that are absent from mDocumentItemList, so its size and indexes can
     * differ from the master list.
     */
    public List<DocItem> mFilteredItemList;

    /**
     * When true, validateData and publishResults rebuild mFilteredItemList with header rows
     * inserted.
     */
    public boolean headerEnabled;

    private Folder currentFolder;
    private SortType sortType;
    private DocManager mDocumentManager;
    /**
     * Set by validateData and consumed once by notifyDataChange, which calls onValidateData and
     * then clears it.
     */
    private boolean validating;

    private Tag filteringTag;
    private Tag defaultTag;
    private List<Tag> mListAllTag;
    /**
     * Filled only by load(Folder) with the subfolders of that folder; load() leaves it untouched.
     */
    private List<DocItem> mListFolder;
    private boolean cancelled = false;
    /**
     * Written by search on the caller's thread and read by performFiltering on the filter's worker
     * thread, hence volatile. search assigns a fresh copy so later edits to the master list do not
     * reach a running filter.
     */
    private volatile List<DocItem> mSearchSource = new ArrayList<>();
    private Handler mMainThread = new Handler(Looper.getMainLooper());

    public DocListPresenter(Context ctx, IDocListViewCallback view) {
        mDocumentCallBack = view;
        mDocumentItemList = new ArrayList<>();
        mFilteredItemList = new ArrayList<>();
        mListFolder = new ArrayList<>();
        context = ctx;
        mDocumentManager = new DocManager(context);

        // Runs before any load so that defaultTag and filteringTag are set before load(Folder)
        // compares tag ids.
        loadTags();

        searchFilter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                List<DocItem> filteredList = new ArrayList<>();
                List<DocItem> source = mSearchSource;

                // A null constraint keeps every item. An empty string also keeps every item,
                // because contains("") is true for any name.
                if (constraint == null) {
                    filteredList.clear();
                    filteredList.addAll(source);
                } else {

                    filteredList.clear();
                    for (DocItem row : source) {
                        // Case-insensitive substring match on the item name, so "rec" matches
                        // "Receipt 1" and "My record".
                        if (row.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Clears and refills the existing list rather than assigning a new one, so
                // anything holding mFilteredItemList sees the result.
                mFilteredItemList.clear();
                mFilteredItemList.addAll(((List<DocItem>) results.values));

                // The filter results contain only real items, so headers must be regenerated here
                // when grouping is on.
                if (headerEnabled) {
                    generateHeaders(mFilteredItemList);
                }

                notifyDataChange();
            }
        };
    }

    public enum SortType {
        NAME, MODIFIED, CREATED
    }

    /**
     * Only selected Document items contribute their preview image, and folders are skipped.
     * Completion and errors reach the listener through the utility's callback, progress updates
     * are ignored, and an exception thrown synchronously is shown as a toast instead of reaching
     * the listener.
     */
    public void saveToGallery(final SaveToGalleryListener saveToGalleryListener) {
        ArrayList<File> listForAction = new ArrayList<>();
        for (DocItem item : getSelectedDocumentList()) {
            Object obj = item.getDocument();
            if (obj instanceof Document) {
                File filePreview = new File(((Document) obj).getPreviewPath());
                listForAction.add(filePreview);
            }
        }

        try {
            Utils.save_file_from_Gallery(listForAction, context, new FileAndroidDocUtils.OnProgressUpdate() {
                public void onProgressUpdate(int position, long sizeOfFiles) {
                }

                public void onActionComplete() {
                    saveToGalleryListener.onCompleted();
                }

                @Override
                public void onActionError(String error) {
                    saveToGalleryListener.onError(error);
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "" + e, Toast.LENGTH_SHORT).show();
        }

    }

    public interface SaveToGalleryListener {
        void onCompleted();

        void onError(String message);
    }

    /**
     * Expects every selected item to wrap a Document, because the cast fails on a folder. Each
     * document is updated and persisted one by one, and no refresh is triggered.
     */
    public void lockOrUnLockDocument(boolean isLock) {
        List<DocItem> listChecked = getSelectedDocumentList();
        for (DocItem item : listChecked) {
            Document doc = (Document) item.getDocument();
            doc.setLocked(isLock);
            mDocumentManager.update_doc(doc);
        }
    }

    /**
     * Folders are ignored. The result is true only when at least one selected Document exists and
     * all of them are locked: two locked documents give true, locked plus unlocked returns false
     * at the unlocked one, and an empty selection gives false.
     */
    public boolean allSelectedDocumentsLocked() {
        List<DocItem> listChecked = getSelectedDocumentList();
        boolean result = false;
        for (DocItem item : listChecked) {
            Object doc = item.getDocument();
            if (doc instanceof Document) {
                if (((Document) doc).isLocked()) {
                    result = true;
                } else {
                    return false;
                }
            }

        }
        return result;
    }

    /**
     * Returns true at the first selected Document that is locked, and false if none is locked.
     */
    public boolean checkLockDocumentInsiteListSelected() {
        List<DocItem> listChecked = getSelectedDocumentList();
        for (DocItem item : listChecked) {
            Object obj = item.getDocument();
            if (obj instanceof Document && ((Document) obj).isLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each item, the mixed images of its pages go into one archive named after the item in the
     * temp folder, so "Invoice" becomes "Invoice.zip". Items with no pages produce no archive. The
     * resulting files are handed to the view, and an IOException from zipping stops the loop and
     * propagates.
     */
    public void zipAction(List<DocItem> listChecked) throws IOException {
        List<File> listZipFile = new ArrayList<>();
        for (DocItem item : listChecked) {
            List<Page> pageList = mDocumentManager.findAllPages(item.getId());
            if (pageList.size() > 0) {
                List<File> pageFileList = new ArrayList<>();
                for (Page page : pageList) {
                    File file = new File(page.getMixedImagePath());
                    pageFileList.add(file);
                }
                String outPath = LocalStorageDocManager.get().getTempFolder() + File.separator + item.getName() + ".zip";
                File zipFile = new File(outPath);
                FileAndroidDocUtils.zipAction(pageFileList, zipFile);
                listZipFile.add(zipFile);
            }
        }
        Log.d("listZipFileShare", "listZipFileShare: " + listZipFile.size());
        mDocumentCallBack.onZipSelectedDocumentList(listZipFile);

    }

    /**
     * The stored context must be an Activity for the cast to succeed. Any failure, including that
     * cast, is shown as a toast.
     */
    public void share(List<File> listFile) {
        try {
            Utils.share_list_id_doc((Activity) context, listFile);
        } catch (Exception e) {
            Toast.makeText(context, "" + e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Collects the mixed image file of every page of every listed item, sums their sizes in one
     * call, and returns the size formatted as text.
     */
    public String calculatorSizeListSelected(List<DocItem> listSelected) {
        long sizeSelected;
        List<File> allFile = new ArrayList<>();
        for (DocItem item : listSelected) {
            List<Page> pageList = mDocumentManager.findAllPages(item.getId());
            if (pageList.size() > 0) {
                for (Page p : pageList) {
                    File file = new File(p.getMixedImagePath());
                    allFile.add(file);
                }
            }
        }
        sizeSelected = FileAndroidDocUtils.calculatorSizeListDocument(allFile);
        return Utils.convert_sizeTobyte_doc(sizeSelected);
    }

    /**
     * Sums the stored page count of each document. copy and move compare this total with the
     * dialog threshold.
     */
    public int getCountPageDocumentSelected(List<Document> listDocSelected) {
        int pageCount = 0;
        for (Document doc : listDocSelected) {
            pageCount += mDocumentManager.countPageInDoc(doc.getId());
        }
        return pageCount;
    }

    public void loadTags() {

        mListAllTag = mDocumentManager.getAllTag();
        defaultTag = new Tag();
        defaultTag.setId(-1L);
        defaultTag.setName("All");
        // The synthetic "All" tag has id -1 and sits at index 0. Its id is what load(Folder)
        // treats as "no tag filter".
        mListAllTag.add(0, defaultTag);

        if (filteringTag == null) {
            filteringTag = defaultTag;
        } else {
            int count = 1;
            for (Tag tag : mListAllTag) {
                // count starts at 1 and stays 1 only while every tag id differs from the filtering
                // tag's id, and any match turns it to 0. With ids [-1, 3, 7] and a filter id of 7,
                // count ends at 0 and the filter is kept. With a filter id of 5, count stays 1 and
                // the filter falls back to "All".
                count &= tag.getId() != filteringTag.getId() ? 1 : 0;
            }
            if (count == 1) {
                filteringTag = defaultTag;
            }
        }
    }

    /**
     * Lists the folders from getFolderList() and the documents returned for a null folder. No tag
     * filter is applied here, and neither currentFolder nor mListFolder changes. Tags are reloaded
     * before the list is published.
     */
    public void load() {

        ArrayList<DocItem> list = new ArrayList<>();
        // Loading list folder
        List<Folder> mListTmpFolder = mDocumentManager.getFolderList();

        for (Folder folder : mListTmpFolder) {
            DocItem item = new DocItem<>(folder);
            item.setCount(mDocumentManager.countInFolder(folder.getId()));
            item.setId(folder.getId());
            list.add(item);
        }
        List<Document> mTmpListDoc = mDocumentManager.find_all_doc((Folder) null);
        for (Document document : mTmpListDoc) {
            DocItem item = new DocItem<>(document);
            item.setId(document.getId());
            item.setCount(mDocumentManager.countPageInDoc(document.getId()));
            item.setTagList(mDocumentManager.getTagList(document));
            list.add(item);
        }

        loadTags();
        this.load(list);
    }

    public void load(Folder folder) {
        mListFolder.clear();
        // currentFolder is what filterTag reloads, so it must be set before any tag filtering.
        currentFolder = folder;
        if (filteringTag == null) {
            filteringTag = defaultTag;
        }
        ArrayList<DocItem> list = new ArrayList<>();
        List<Folder> mListTmpFolder = mDocumentManager.getFolderList(folder);
        for (Folder folder1 : mListTmpFolder) {
            DocItem item = new DocItem<>(folder1);
            item.setId(folder1.getId());
            item.setCount(mDocumentManager.countInFolder(folder1.getId()));
            list.add(item);
            mListFolder.add(item);
        }
        List<Document> mTmpListDoc = mDocumentManager.find_all_doc(folder);
        for (Document doc : mTmpListDoc) {
            DocItem item = new DocItem<>(doc);
            item.setId(doc.getId());
            item.setCount(mDocumentManager.countPageInDoc(doc.getId()));
            item.setTagList(mDocumentManager.getTagList(doc));
            // Items are compared by tag id against the default, so the default tag keeps every
            // document. Otherwise the document's tag list must contain filteringTag according to
            // Tag's equals.
            if (filteringTag.getId() == defaultTag.getId()) {
                list.add(item);
            } else if (item.getTagList().contains(filteringTag)) {
                list.add(item);
            }
        }
        this.load(list);
    }

    /**
     * Both lists start with the same item references, and sort() then deselects, reorders and
     * publishes them. The view gets onRefresh twice: once with onValidateData inside sort's
     * validateData, which clears the flag, and once more from the call here.
     */
    private void load(List<DocItem> list) {
        mDocumentItemList.clear();
        mFilteredItemList.clear();

        mDocumentItemList.addAll(list);
        mFilteredItemList.addAll(list);

        sort();
        notifyDataChange();
    }

    public void search(String terms) {
        // Snapshots the master list so the background filter never iterates a list that is
        // changing. Results arrive later through publishResults.
        mSearchSource = new ArrayList<>(mDocumentItemList);
        searchFilter.filter(terms);
    }

    public void filterTag(Tag tag) {
        filteringTag = tag;
        // Reloads from the folder set by the last load(Folder), or null if load(Folder) has not
        // run yet.
        load(currentFolder);
    }

    public List<DocItem> sort() {

        List<DocItem> mListTmpDoc = new ArrayList<>();
        // Defaults are NAME and ascending. valueOf throws IllegalArgumentException if the stored
        // name matches no SortType constant.
        sortType = SortType.valueOf(PreferencesDocHelper.get().getString("KEY_SORT_TYPE", SortType.NAME.name()));
        final boolean ascending = PreferencesDocHelper.get().getBoolean("KEY_SORT_ASC", true);

        // Every sort clears all selections, so each reload also drops the current selection.
        for (DocItem item : mDocumentItemList) {
            item.setSelected(false);
        }

        switch (sortType) {
            case NAME:

                mListTmpDoc.addAll(mDocumentItemList);
                Collections.sort(mListTmpDoc, new Comparator<DocItem>() {
                    @Override
                    public int compare(DocItem di1, DocItem di2) {

                        // Folders come before documents in every mode. These branches return
                        // before the direction is applied, so a descending sort still lists
                        // folders first.
                        if (di1.isFolder() && di2.isDocument()) {
                            return -1;
                        }
                        if (di2.isFolder() && di1.isDocument()) {
                            return 1;
                        }
                        return ascending ? di1.getName().compareToIgnoreCase(di2.getName())
                                : di2.getName().compareToIgnoreCase(di1.getName());
                    }
                });
                // NAME falls through to the shared tail below, while the other cases repeat the
                // same write-back and return early.
                break;
            case CREATED:

                mListTmpDoc.addAll(mDocumentItemList);
                Collections.sort(mListTmpDoc, new Comparator<DocItem>() {
                    @Override
                    public int compare(DocItem di1, DocItem di2) {

                        if (di1.isFolder() && di2.isDocument()) {
                            return -1;
                        }
                        if (di2.isFolder() && di1.isDocument()) {
                            return 1;
                        }
                        // Without inversion, a larger time sorts first: times 100 and 200 give 1,
                        // which puts the 200 item ahead. So "ascending" lists newest first, and
                        // false lists oldest first.
                        int result = di1.getCreatedTime() <= di2.getCreatedTime() ? (di1.getCreatedTime() == di2.getCreatedTime() ? 0 : 1) : -1;
                        return ascending ? result : -result;
                    }
                });
                mDocumentItemList.clear();
                mDocumentItemList.addAll(mListTmpDoc);
                validateData();
                return mListTmpDoc;
            case MODIFIED:
                mListTmpDoc.addAll(mDocumentItemList);
                Collections.sort(mListTmpDoc, new Comparator<DocItem>() {
                    @Override
                    public int compare(DocItem di1, DocItem di2) {

                        if (di1.isFolder() && di2.isDocument()) {
                            return -1;
                        }
                        if (di2.isFolder() && di1.isDocument()) {
                            return 1;
                        }
                        int result = di1.getModifiedTime() <= di2.getModifiedTime() ? (di1.getModifiedTime() == di2.getModifiedTime() ? 0 : 1) : -1;
                        return ascending ? result : -result;
                    }
                });
                mDocumentItemList.clear();
                mDocumentItemList.addAll(mListTmpDoc);
                validateData();
                return mListTmpDoc;
            // All three constants have their own case, so this branch is not reached for a valid
            // sortType.
            default:

                mDocumentItemList.clear();
                mDocumentItemList.addAll(mListTmpDoc);

                validateData();
                return mListTmpDoc;
        }

        mDocumentItemList.clear();
        mDocumentItemList.addAll(mListTmpDoc);
        validateData();
        return mListTmpDoc;
    }

    public void generateHeaders(List<DocItem> items) {
        List<DocItem> mTmpListDoc = new ArrayList<>();

        // Reads the sortType field that sort() assigns. Calling this before any sort() leaves it
        // null, and switching on null throws a NullPointerException.
        switch (sortType) {

            case NAME:
                String prevChar = null;
                for (DocItem item : items) {
                    // The first item always gets a header because prevChar starts as null and
                    // equals(null) is false. Later items get a new header only when their group
                    // character changes.
                    String currChar = StringImageUtils.get_Header_doc_Char(item.getName());

                    if (currChar.equals(prevChar)) {
                        mTmpListDoc.add(item);
                        continue;
                    }

                    DocItem header = new DocItem<>();
                    // A header row reuses the id of the first item in its group.
                    header.setId(item.getId());
                    header.setHeader(true);
                    header.setHeaderChar(currChar);
                    mTmpListDoc.add(header);
                    mTmpListDoc.add(item);

                    prevChar = currChar;
                }
                break;

            case CREATED:
                long prevCreatedTime = -1;
                for (DocItem item : items) {
                    long currCreatedTime = item.getCreatedTime();

                    // whole days since epoch; a new header starts on a different day
                    long a = currCreatedTime / 86400000L;
                    // The starting -1 divides to day 0 because integer division truncates toward
                    // zero. A typical time such as 1,700,000,000,000 ms gives day 19675, which
                    // differs and so opens a header. Day boundaries fall at UTC midnight, not
                    // local midnight.
                    long b = prevCreatedTime / 86400000L;
                    // The absolute difference is below 1 only when both times fall on the same day
                    // number.
                    if (Math.abs(a - b) < 1) {
                        mTmpListDoc.add(item);
                        continue;
                    }

                    DocItem header = new DocItem<>();
                    header.setId(item.getId());
                    header.setHeader(true);
                    header.setHeaderTime(currCreatedTime);
                    mTmpListDoc.add(header);
                    mTmpListDoc.add(item);

                    prevCreatedTime = currCreatedTime;
                }
                break;

            case MODIFIED:
                long prevModifiedTime = -1;
                for (DocItem item : items) {
                    long currModifiedTime = item.getModifiedTime();

                    long a = currModifiedTime / 86400000L;
                    long b = prevModifiedTime / 86400000L;

                    // Same rule as the created-time grouping, applied to modification times.
                    if (Math.abs(a - b) < 1) {
                        mTmpListDoc.add(item);
                        continue;
                    }
                    DocItem header = new DocItem<>();
                    header.setId(item.getId());
                    header.setHeader(true);
                    header.setHeaderTime(currModifiedTime);
                    mTmpListDoc.add(header);
                    mTmpListDoc.add(item);

                    prevModifiedTime = currModifiedTime;
                }
                break;
        }

        // The new list is fully built before the target is cleared, so passing mFilteredItemList
        // itself as the items is safe.
        mFilteredItemList.clear();
        mFilteredItemList.addAll(mTmpListDoc);
    }

    public List<DocItem> getDocumentList() {
        // Returns the live list, so the caller sees later changes and any changes it makes affect
        // this presenter.
        return mFilteredItemList;
    }

    public List<Tag> getAllTag() {
        return mListAllTag;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    /**
     * With no callback attached, nothing happens and validating stays set until a later call with
     * a callback.
     */
    public void notifyDataChange() {
        if (mDocumentCallBack != null) {
            mDocumentCallBack.onRefresh();

            if (validating) {
                mDocumentCallBack.onValidateData();
                validating = false;
            }
        }
    }

    public void validateData() {
        validating = true;

        // Discards any active search result: the filtered list is reset to the whole master list.
        mFilteredItemList.clear();
        mFilteredItemList.addAll(mDocumentItemList);
        if (headerEnabled) {
            generateHeaders(mFilteredItemList);
        }

        notifyDataChange();
    }

    /**
     * Returns false when another item of the same kind already has exactly that name, compared
     * case-sensitively. Keeping the current name also returns false, because the item matches
     * itself. Header rows are neither kind, so nothing is persisted for them, yet the method still
     * refreshes and returns true.
     */
    public boolean rename(DocItem item, String name) {

        if (item.isDocument()) {
            if (checkExistence(name, false)) {
                return false;
            }
            item.setName(name);
            mDocumentManager.update_doc((Document) item.getDocument());

        } else if (item.isFolder()) {
            if (checkExistence(name, true)) {
                return false;
            }
            item.setName(name);

            // The new name is read back from the wrapped Folder after item.setName and passed to
            // storage with the folder's id.
            mDocumentManager.renameFolder(((Folder) item.getDocument()).getId(),
                    ((Folder) item.getDocument()).getName());
        }
        validateData();
        return true;
    }

    /**
     * Removes the item from both lists by equality and from storage, but sends no refresh, so the
     * caller must update the view.
     */
    public void delete(DocItem item) {
        mDocumentItemList.remove(item);
        mFilteredItemList.remove(item);

        if (item.isDocument()) {
            mDocumentManager.delete_doc(((Document) item.getDocument()).getId());
        } else if (item.isFolder()) {
            mDocumentManager.deleteFolder((Folder) item.getDocument());
        }
    }

    public void deleteSelected() {
        // Selected items are gathered first because delete removes from mDocumentItemList, which
        // cannot change while it is being iterated.
        List<DocItem> selectedItems = new ArrayList<>();
        for (DocItem document : mDocumentItemList) {
            if (document.isSelected()) {
                selectedItems.add(document);
            }
        }
        for (DocItem item : selectedItems) {
            delete(item);
        }
    }

    public void selectAll() {
        for (DocItem document : mDocumentItemList) {
            // Only documents change selection state, and folders keep theirs. Both lists share the
            // same item objects, so the view sees the flags.
            if (document.isDocument()) {
                document.setSelected(true);
            }
        }
        notifyDataChange();
    }

    public void deselectAll() {
        for (DocItem document : mDocumentItemList) {
            if (document.isDocument()) {
                document.setSelected(false);
            }
        }
        notifyDataChange();
    }

    public void copy(DocItem item, final IDocListViewCallback.DocumentCopyCallback callback) {

        // A null item means a null destination Folder, which is passed through to the document
        // manager.
        Folder destination = null;
        if (item != null) {
            destination = (Folder) item.getDocument();
        }

        List<Document> selectedDocuments = new ArrayList<>();
        for (DocItem docItem : mDocumentItemList) {
            if (docItem.isSelected() && docItem.isDocument()) {
                selectedDocuments.add((Document) docItem.getDocument());
            }
        }

        // With no selected documents, nothing is copied and the callback is never called. The
        // total passed to onCopiedFile is dropped; only the current index reaches the view.
        if (selectedDocuments.size() > 0) {
            final boolean showDialog = getCountPageDocumentSelected(selectedDocuments) > NUMBER_OF_PAGES_FOR_SHOWING_DIALOG;
            mDocumentManager.copy_new_doc(selectedDocuments, destination, new DocManager.CopyCallback() {
                @Override
                public void onPrepared(int total) {
                    callback.onDocsCopyPrepare(showDialog, total);
                }

                @Override
                public void onCopiedFile(int current, int total) {
                    callback.onDocsCopying(showDialog, current);
                }

                @Override
                public void onFinish() {
                    callback.onDocsCopySuccess(showDialog);
                }

                @Override
                public void onFailed() {
                    callback.onDocsCopyFailed(showDialog);
                }
            });
        }
    }

    public Folder findFolder(long id_folder) {
        return mDocumentManager.findFolder(id_folder);
    }

    public DocItem<Folder> findFolderItem(long id_folder) {
        Folder mFolder = mDocumentManager.findFolder(id_folder);
        // Returns null when no folder has this id.
        if (mFolder == null) return null;
        DocItem<Folder> item = new DocItem<>(mFolder);
        item.setId(mFolder.getId());
        item.setCount(mDocumentManager.countInFolder(mFolder.getId()));
        return item;
    }

    public void move(DocItem destinationItem, IDocListViewCallback.DocumentCopyCallback copyCallback) {
        if (destinationItem != null) {
            Folder destinationFolder = (Folder) destinationItem.getDocument();
            move(destinationFolder, copyCallback);
        } else {
            move((Folder) null, copyCallback);
        }
    }

    /**
     * Runs synchronously on the caller's thread. The prepare count covers only Documents, but the
     * loop casts every selected item, so a selected folder makes the cast fail. Progress indexes
     * are zero-based: three documents report 0, 1 and 2. The lists are not reloaded afterwards.
     */
    private void move(Folder destination, IDocListViewCallback.DocumentCopyCallback copyCallback) {
        List<DocItem> listChecked = getSelectedDocumentList();
        List<Document> listDoc = new ArrayList<>();
        for (DocItem doc : listChecked) {
            if (doc.getDocument() instanceof Document) {
                listDoc.add((Document) doc.getDocument());
            }
        }
        boolean isShowDialog = getCountPageDocumentSelected(listDoc) > NUMBER_OF_PAGES_FOR_SHOWING_DIALOG;
        copyCallback.onDocsCopyPrepare(isShowDialog, listDoc.size());
        for (int i = 0; i < listChecked.size(); i++) {
            DocItem item = listChecked.get(i);
            Document mDocument = (Document) item.getDocument();
            mDocumentManager.moveDocument(mDocument, destination);
            copyCallback.onDocsCopying(isShowDialog, i);
        }
        copyCallback.onDocsCopySuccess(isShowDialog);
    }

    public void merge(String title, Folder destination, boolean deleteOld) {
        List<Document> selectedDoc = new ArrayList<>();

        // Documents are merged in the master list's current sorted order. Every selected item must
        // wrap a Document for the cast to succeed.
        for (DocItem doc : mDocumentItemList) {
            if (doc.isSelected()) {
                selectedDoc.add((Document) doc.getDocument());
            }
        }
        mDocumentManager.mergeDocument(selectedDoc, title, destination, deleteOld);
    }

    public boolean createFolder(String folderName, Folder parentFolder) {
        // The name is checked only against items currently loaded, case-sensitively. A successful
        // create reloads parentFolder, which also makes it the currentFolder.
        if (checkExistence(folderName, true)) {
            return false;
        }

        mDocumentManager.createFolder(folderName, parentFolder);
        load(parentFolder);
        return true;
    }

    private boolean checkExistence(String name, boolean isFolder) {
        // Uses exact equals, so "Scans" and "scans" count as different names.
        for (DocItem item : mDocumentItemList) {
            if (isFolder) {
                if (item.isFolder() && item.getName().equals(name)) {
                    return true;
                }
            } else {
                if (item.isDocument() && item.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int count() {
        // Counts real items only, while countFiltered also counts header rows and reflects any
        // active search.
        return mDocumentItemList.size();
    }

    public int countFiltered() {
        return mFilteredItemList.size();
    }

    public List<DocItem> getSelectedDocumentList() {
        List<DocItem> result = new ArrayList<>();
        for (DocItem document : mDocumentItemList) {
            if (document.isSelected()) {
                result.add(document);
            }
        }
        return result;
    }

    public int countSelected() {
        return getSelectedDocumentList().size();
    }

    public int countDocument() {
        int count = 0;
        for (DocItem item : mDocumentItemList) {
            if (item.isDocument()) {
                count++;
            }
        }
        return count;
    }

    public String getFilteringTagName() {
        // Falls back to the localized "all" string only when no filtering tag is set.
        return filteringTag == null ? context.getString(R.string.all) : filteringTag.getName();
    }

    public Tag getFilteringTag() {
        return filteringTag;
    }

    public void setFilteringTag(Tag tag) {
        // Unlike filterTag, this only stores the tag. The list shows the new filter on the next
        // load(Folder).
        filteringTag = tag;
    }

    public Tag getDefaultTag() {
        return defaultTag;
    }

    public List<DocItem> getListFolder() {
        return mListFolder;
    }
}
