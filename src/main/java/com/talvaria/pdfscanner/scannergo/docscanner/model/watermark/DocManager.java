/*
 * Keeps documents, their pages, folders and tags consistent across the table objects taken from
 * TableRegister, so callers handle whole documents rather than single rows. Creating a document
 * inserts the document row first and then its pages. Most edits that delete, move, reorder or
 * change pages end by pointing the document's preview path at its lowest-position page, and a
 * document left with no pages is deleted. Document names are kept unique within a folder through
 * generate_doc_name, and createDocument and generate_doc_name treat folder ids of zero or below as
 * the root. Copy and move helpers report progress through CopyCallback.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.content.Context;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.PDFSettings;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.FloatingDocImageTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.FolderDocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.PageViewTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocManager {

    private final DocTable documentTable;
    private final FloatingDocImageTable mFloatingImageTable;
    private final FolderDocTable folderTable;
    private final PageViewTable pageTable;
    private final TagTable tagTable;
    private final Context appContext;

    public DocManager(Context context) {
        appContext = context.getApplicationContext();

        // Each table is looked up by its registered name and cast, so TableRegister must already
        // hold tables of these types under these names when a DocManager is built.
        documentTable = (DocTable) TableRegister.get().getTable("tbl_document");
        mFloatingImageTable = (FloatingDocImageTable) TableRegister.get().getTable("tbl_image_floating");
        folderTable = (FolderDocTable) TableRegister.get().getTable("tbl_folder");
        pageTable = (PageViewTable) TableRegister.get().getTable("tbl_page");
        tagTable = (TagTable) TableRegister.get().getTable("tbl_tag");

        // The ungrouped tag is static, so it is shared by all instances and loaded on first
        // construction. The lookup runs under LOCK with a second null check, so concurrent
        // constructors do a single lookup; if the lookup yields null, the next constructor tries
        // again.
        if (ungroupTag == null) {
            synchronized (LOCK) {
                if (ungroupTag == null) {
                    ungroupTag = tagTable.getTagByName(tagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
                }
            }
        }
    }


    /**
     * Folder id stored for documents and folders at the top level; createDocument and
     * generate_doc_name map any id of zero or below to it.
     */
    public static final long ROOT_FOLDER_ID = -1;

    public boolean createDocument(Document document, Page page) {
        return createDocument(document, page, ROOT_FOLDER_ID);
    }

    /**
     * Stamps created and modified with the same time, files the document in folderId and uses the
     * page's mixed image as the preview. When the document has no PDF settings, it gets portrait
     * orientation, an empty password, no margin and every default size, with only A4 selected.
     * Returns true only if the document row got an id above zero; the page is inserted only in
     * that case, and its insert id is stored without being checked.
     */
    public boolean createDocument(Document document, Page page, long folderId) {
        if (folderId <= 0)
            folderId = ROOT_FOLDER_ID;

        document.setCreated(System.currentTimeMillis());
        document.setModified(document.getCreated());
        document.setFolderId(folderId);
        document.setPreviewPath(page.getMixedImagePath());
        PDFSettings pdfSettings = document.getPDFSettings();
        if (pdfSettings == null) {
            pdfSettings = new PDFSettings();
            pdfSettings.setPageOrientation(PDFSettings.PageOrientation.PORTRAIT);
            pdfSettings.setPassword("");
            pdfSettings.setEnablePageMargin(false);
            List<PDFSettings.PageSize> pageSizes = new ArrayList<>();
            for (PdfDocExporter.PdfSize pdfSize : PdfDocExporter.getDefaultPdfSizeList()) {
                PDFSettings.PageSize pageSize = new PDFSettings.PageSize();
                pageSize.setName(pdfSize.name);
                pageSize.setWidth(pdfSize.width);
                pageSize.setHeight(pdfSize.height);
                if (pageSize.getName().equals(PdfDocExporter.A4.name)) {
                    pageSize.setSelected(true);
                } else {
                    pageSize.setSelected(false);
                }
                pageSizes.add(pageSize);

            }

            pdfSettings.setPageSizeList(pageSizes);
            document.setPDFSettings(pdfSettings);
        }
        long insertedId = documentTable.insert(document);
        document.setId(insertedId);
        int resultCode;
        if (insertedId > 0) {
            resultCode = 1;
        } else if (insertedId == 0) {
            resultCode = 0;
        } else {
            resultCode = -1;
        }

        if (resultCode > 0) {
            page.setDocId(insertedId);
            page.setId(pageTable.insert(page));
        }

        return resultCode > 0;
    }

    public boolean createDocument(Document document, List<Page> pages) {
        return createDocument(document, pages, ROOT_FOLDER_ID);
    }

    /**
     * An empty list returns false before anything is written. The document is created with the
     * first page and the rest are added afterwards; if adding them fails, the new document and its
     * pages are deleted again.
     */
    public boolean createDocument(Document document, List<Page> pages, long folderId) {
        if (pages.size() == 0)
            return false;

        // copy a new array list
        pages = new ArrayList<>(pages);

        if (!createDocument(document, pages.get(0), folderId))
            return false;

        // Removing from the copy leaves the caller's list whole.
        pages.remove(0);
        if (!addPages(pages, document.getId())) {
            delete_doc(document.getId());
            return false;
        }

        return true;
    }

    public Document findDocument(long id) {
        return documentTable.get(id);
    }

    /**
     * Sorts the pages in place by ascending position. Equal positions compare as 0, and
     * Collections.sort is stable, so such pages keep the order the table returned.
     */
    public List<Page> findAndSortPagesByPosition(long docId) {
        List<Page> pages = pageTable.findAllPages(docId);

        Collections.sort(pages, new Comparator<Page>() {
            @Override
            public int compare(Page page, Page t1) {
                if (page.getPosition() == t1.getPosition())
                    return 0;

                return page.getPosition() > t1.getPosition() ? 1 : -1;
            }
        });

        return pages;
    }

    /**
     * After the page row is deleted, the document itself is deleted if it has no pages left.
     * Otherwise its preview is set to the page now at the lowest position, and it returns true
     * without a write when the preview already matches.
     */
    public boolean deletePage(Page page) {
        boolean pageDeleted = pageTable.delete(page.getId());
        if (!pageDeleted)
            return false;

        long documentId = page.getDocId();

        List<Page> pages = findAndSortPagesByPosition(documentId);

        if (pages.size() == 0)
            return documentTable.delete(documentId);

        Document document = documentTable.get(documentId);

        if (document == null)
            return false;

        if (document.getPreviewPath().equals(pages.get(0).getMixedImagePath()))
            return true;

        document.setPreviewPath(pages.get(0).getMixedImagePath());

        return documentTable.update(document);
    }

    /**
     * Works like deletePage for a batch, but the document is taken from the first page only, so
     * the list is expected to hold pages of one document. An empty list returns false.
     */
    public boolean deletePages(List<Page> listPages) {
        if (listPages.size() == 0)
            return false;

        boolean pageDeleted = pageTable.delete(listPages);

        if (!pageDeleted)
            return false;

        long documentId = listPages.get(0).getDocId();

        List<Page> pages = findAndSortPagesByPosition(documentId);

        if (pages.size() == 0)
            return documentTable.delete(documentId);

        Document document = documentTable.get(documentId);

        if (document == null)
            return false;

        if (document.getPreviewPath().equals(pages.get(0).getMixedImagePath()))
            return true;

        document.setPreviewPath(pages.get(0).getMixedImagePath());

        return documentTable.update(document);
    }

    /**
     * Returns false without inserting when no document has documentId; the preview is not touched,
     * even if the new page would sort first.
     */
    public boolean addPage(Page page, long documentId) {
        Document document = documentTable.get(documentId);

        if (document == null)
            return false;

        page.setDocId(documentId);
        long insertedPageId = pageTable.insert(page);

        page.setId(insertedPageId);

        return insertedPageId > 0;
    }

    /**
     * Stamps every page with documentId and inserts them in one call with no listener, returning
     * what pageTable.insert returns.
     */
    public boolean addPages(List<Page> pages, long documentId) {
        for (Page page : pages) {
            page.setDocId(documentId);
        }

        return pageTable.insert(pages, null);
    }

    /**
     * Same as the overload above, but reports progress to updatePageListener and returns nothing.
     */
    public void addPages(List<Page> pages, long documentId, PageViewTable.UpdatePageListener updatePageListener) {
        for (Page page : pages) {
            page.setDocId(documentId);
        }

        pageTable.insert(pages, updatePageListener);
    }

    /**
     * newOrder[i] is the index in pages of the page that takes slot i, and that page receives the
     * position pages[i] had. Example: positions 10, 20, 30 with newOrder 2, 0, 1 give the third
     * page 10, the first 20 and the second 30. An empty list or mismatched sizes do nothing.
     */
    public void reorderPages(List<Page> pages, List<Integer> newOrder) {
        if (pages.size() == 0 || pages.size() != newOrder.size())
            return;

        int i = 0;
        for (Integer orderPosition : newOrder) {
            Page page = pages.get(orderPosition).copy();
            Page oldPage = pages.get(i);
            page.setPosition(oldPage.getPosition());
            pageTable.update(page);
            i++;
        }

        // set new document preview
        Page firstPage = pages.get(newOrder.get(0));
        // The page placed in slot 0 becomes the preview; its docId picks the document, and a
        // missing document is skipped.
        Document document = documentTable.get(firstPage.getDocId());
        if (document != null) {
            document.setPreviewPath(firstPage.getMixedImagePath());
            documentTable.update(document);
        }
    }

    /**
     * Returns false if no document has that id. Because of &&, the document row is kept when
     * deleting its pages fails.
     */
    public boolean delete_doc(long documentId) {
        Document document = documentTable.get(documentId);
        if (document == null)
            return false;

        List<Page> pages = pageTable.findAllPages(document.getId());

        return pageTable.delete(pages) && documentTable.delete(document.getId());
    }

    /**
     * Stamps modified with the current time. Only when the name differs from the stored one is it
     * replaced with a free name in the document's folder; for example, renaming to Scan where Scan
     * already exists yields Scan(1). Returns false when no stored document has that id.
     */
    public boolean update_doc(Document document) {
        Document oldDocument = documentTable.get(document.getId());

        if (oldDocument == null)
            return false;

        document.setModified(System.currentTimeMillis());

        if (!oldDocument.getName().equals(document.getName())) {
            document.setName(generate_doc_name(document.getName(), document.getFolderId()));
        }

        return documentTable.update(document);
    }


    /**
     * Returns the folder with whatever id the insert produced; folder names are not made unique.
     */
    public Folder createFolder(String name) {
        Folder folder = new Folder();
        folder.setCreated(System.currentTimeMillis());
        folder.setModified(folder.getCreated());
        folder.setName(name);
        folder.setParentFolder(null);

        long insertedId = folderTable.insert(folder);
        folder.setId(insertedId);

        return folder;
    }

    /**
     * Returns null without inserting when a parent is given but has no stored row; a null parent
     * makes a top-level folder.
     */
    public Folder createFolder(String name, Folder parentFolder) {
        if (parentFolder != null) {
            Folder document = folderTable.get(parentFolder.getId());
            if (document == null)
                return null;
        }

        Folder folder = new Folder();
        folder.setCreated(System.currentTimeMillis());
        folder.setModified(folder.getCreated());
        folder.setName(name);
        folder.setParentFolder(parentFolder);

        long insertedId = folderTable.insert(folder);
        folder.setId(insertedId);

        return folder;
    }

    public Folder findFolder(long id) {
        return folderTable.get(id);
    }

    /**
     * A null folder stands for the root, so the documents filed under ROOT_FOLDER_ID are listed.
     */
    public List<Document> find_all_doc(Folder folder) {

        if (folder == null) {
            return documentTable.filterByFolder(ROOT_FOLDER_ID);
        } else
            return documentTable.filterByFolder(folder.getId());
    }


    /**
     * The copy is unlocked and renamed to a free name in the target folder. A source with no pages
     * is not copied. If adding the remaining pages fails, the new document is deleted and false is
     * returned.
     */
    public boolean copy_doc(Document oldDocument, Folder folder) {
        List<Page> oldPages = pageTable.findAllPages(oldDocument.getId());
        if (oldPages.size() == 0)
            return false;

        Document document = oldDocument.copy();
        document.setLocked(false);

        // folderId mirrors the id written to the copy, so the free name and the insert both target
        // the same folder.
        long folderId = ROOT_FOLDER_ID;
        if (folder == null)
            document.setFolderId(ROOT_FOLDER_ID);
        else {
            document.setFolderId(folder.getId());
            folderId = folder.getId();
        }

        document.setName(generate_doc_name(oldDocument.getName(), folderId));

        // createDocument inserts the copy together with the first old page, which takes the new
        // document id and a new page id and becomes the preview. It also resets created and
        // modified, and keeps the copied PDF settings unless they are null.
        boolean result = createDocument(document, oldPages.get(0), folderId);
        if (!result)
            return false;

        // The remaining old pages are retagged with the new document id and inserted as new rows
        // by addPages.
        int count = oldPages.size();
        List<Page> pages = new ArrayList<>();
        for (int x = 1; x < count; x++) {
            Page oldPage = oldPages.get(x);
            oldPage.setDocId(document.getId());
            pages.add(oldPage);
        }

        if (!addPages(pages, document.getId())) {
            delete_doc(document.getId());
            return false;
        }

        return true;
    }


    /**
     * Copies documents one at a time into folder and stops at the first failure; copies made
     * before it remain. The callback gets onPrepared with the total, onCopiedFile after each
     * success, then onFinish or onFailed. An empty list calls none of them, and copyCallback may
     * be null.
     */
    public void copy_new_doc(List<Document> documentList, Folder folder, CopyCallback copyCallback) {

        if (documentList.size() != 0) {
            if (copyCallback != null)
                copyCallback.onPrepared(documentList.size());

            int copiedFiles = 0;
            boolean copyResult = true;

            for (Document document : documentList) {

                copyResult = copy_doc(document, folder);
                if (!copyResult)
                    break;

                copiedFiles++;

                if (copyCallback != null)
                    copyCallback.onCopiedFile(copiedFiles, documentList.size());
            }

            if (copyCallback != null) {
                if (copyResult)
                    copyCallback.onFinish();
                else
                    copyCallback.onFailed();
            }
        }
    }

    /**
     * Returns wishName if no document in the folder has it; otherwise it tries wishName(1),
     * wishName(2) and so on until one is free. Example: with Scan and Scan(1) present, Scan gives
     * Scan(2). Folder ids of zero or below are looked up as the root.
     */
    private String generate_doc_name(String wishName, long folderId) {
        if (folderId <= 0)
            folderId = ROOT_FOLDER_ID;

        List<Document> documentList = documentTable.filterByFolder(folderId);

        String newName = wishName;
        int count = 1;

        do {
            boolean nameExist = false;
            for (Document document : documentList) {
                if (newName.equals(document.getName())) {
                    nameExist = true;
                    break;
                }
            }

            if (nameExist) {
                newName = String.format("%s(%s)", wishName, count++);
            } else
                return newName;

        } while (true);

    }


    /**
     * A null folder means the root. A document already in the target returns true unchanged;
     * otherwise it is refiled, given a free name there and saved through update_doc.
     */
    public boolean moveDocument(Document document, Folder folder) {
        long containerId = folder != null ? folder.getId() : ROOT_FOLDER_ID;

        if (document.getFolderId() == containerId)
            return true;

        document.setFolderId(containerId);
        document.setName(generate_doc_name(document.getName(), containerId));

        return update_doc(document);
    }

    /**
     * Returns null for fewer than two documents or when the create fails. The merged document is
     * placed in containerId, takes a free name, holds the pages of all sources in list order (each
     * source's pages by position) and carries the union of their tags. Sources are deleted only
     * after the merge succeeds and only when removeOldDocuments is set, and their delete results
     * are ignored.
     */
    public Document mergeDocument(List<Document> documentList, String documentName, Folder folder, boolean removeOldDocuments) {

        if (documentList.size() < 2)
            return null;

        long containerId = folder != null ? folder.getId() : ROOT_FOLDER_ID;

        List<Page> pages = new ArrayList<>();
        Set<Long> tagIdSet = new HashSet<>();

        // The first document sets ALL_LOCKED or ALL_UNLOCKED. Any later mismatch moves the state
        // to ALL_UNLOCKED, which then never changes; for example, locked, unlocked, locked ends as
        // ALL_UNLOCKED, so the merge is locked only when every source is locked.
        final int ALL_LOCKED = 0;
        final int ALL_UNLOCKED = 1;
        final int NOT_INITIALIZED_YET = 65535;

        int lockStatus = NOT_INITIALIZED_YET;
        for (Document document : documentList) {
            pages.addAll(findAndSortPagesByPosition(document.getId()));
            tagIdSet.addAll(document.getTagIdList());

            // A mixed selection is not all locked.
            if ((lockStatus == ALL_LOCKED && !document.isLocked()) ||
                    (lockStatus == ALL_UNLOCKED && document.isLocked()))
                lockStatus = ALL_UNLOCKED;

            if (lockStatus == NOT_INITIALIZED_YET && document.isLocked())
                lockStatus = ALL_LOCKED;

            if (lockStatus == NOT_INITIALIZED_YET && !document.isLocked())
                lockStatus = ALL_UNLOCKED;
        }

        // The pages are inserted as new rows, as copy_doc does, so each gets a new position in
        // this order.
        Document merged = new Document();
        merged.setName(generate_doc_name(documentName, containerId));
        merged.setTagIdList(new ArrayList<>(tagIdSet));
        merged.setLocked(lockStatus == ALL_LOCKED);
        if (!createDocument(merged, pages, containerId))
            return null;

        if (removeOldDocuments) {
            for (Document document : documentList) {
                delete_doc(document.getId());
            }
        }
        return merged;
    }

    /**
     * Moves one page by updating its docId, and returns false if the page is already in
     * targetDocument or the update fails. The source document is then deleted if it is empty, or
     * otherwise gets its preview refreshed; the target's preview is not changed here.
     */
    public boolean movePage(Page page, Document targetDocument) {
        if (page.getDocId() == targetDocument.getId())
            return false;

        Page movedPage = page.copy();
        movedPage.setDocId(targetDocument.getId());

        boolean result = pageTable.update(movedPage);

        if (!result)
            return false;

        // delete the old document if it has no pages left
        List<Page> pages = pageTable.findAllPages(page.getDocId());
        if (pages.size() == 0)
            return delete_doc(page.getDocId());

        return changePreviewPathOfDoc(page.getDocId());
    }

    /**
     * Moves pages from any number of source documents into targetDocument with one onlyUpdate
     * call, given retagged page copies and the set of source ids. When every page already belongs
     * to the target, only onFinish is reported and true is returned.
     */
    public boolean movePages(List<Page> pageList, Document targetDocument, final CopyCallback copyCallback) {
        Set<Long> documentSet = new HashSet<>();

        for (Page page : pageList) {
            documentSet.add(page.getDocId());
        }

        // keep track of changed documents
        Set<Long> changedDocumentIds = new HashSet<>();
        List<Page> pages = new ArrayList<>();

        for (Page page : pageList) {
            changedDocumentIds.add(page.getDocId());
            page = page.copy();
            page.setDocId(targetDocument.getId());
            pages.add(page);
        }


        // changedDocumentIds holds the same source ids as documentSet, so this check passes only
        // when the target is the sole source.
        if (changedDocumentIds.size() == 1 && changedDocumentIds.contains(targetDocument.getId())) {
            if (copyCallback != null)
                copyCallback.onFinish();

            return true;
        }

        // Progress from the table is forwarded to copyCallback, which may be null.
        boolean moved = pageTable.onlyUpdate(pages, documentSet, new PageViewTable.UpdatePageListener() {
            @Override
            public void onPrepared(int count) {
                if (copyCallback != null)
                    copyCallback.onPrepared(count);
            }

            @Override
            public void onPageInserted(Page page, int insertedCount, int totalCount) {
                if (copyCallback != null)
                    copyCallback.onCopiedFile(insertedCount, totalCount);
            }

            @Override
            public void onFinish() {
                if (copyCallback != null)
                    copyCallback.onFinish();
            }

            @Override
            public void onFailed() {
                if (copyCallback != null)
                    copyCallback.onFailed();
            }
        });
        // A source document that keeps pages shows its new first page.
        if (moved) {
            for (Long documentId : documentSet) {
                // Sources left empty are skipped, so they are not passed to
                // changePreviewPathOfDoc, which deletes any document that has no pages.
                if (pageTable.findAllPages(documentId).size() > 0)
                    changePreviewPathOfDoc(documentId);
            }
        }
        return moved;
    }

    public boolean copyPage(Page page, Document document) {
        return addPage(page, document.getId());
    }

    public boolean copyPages(List<Page> pages, Document targetDocument) {
        return addPages(pages, targetDocument.getId());
    }

    /**
     * The listener calls copyCallback without null checks, so a callback must be passed here.
     */
    public void copyPages(List<Page> pages, Document targetDocument, final CopyCallback copyCallback) {
        addPages(pages, targetDocument.getId(), new PageViewTable.UpdatePageListener() {
            @Override
            public void onPrepared(int count) {
                copyCallback.onPrepared(count);
            }

            @Override
            public void onPageInserted(Page page, int insertedCount, int totalCount) {
                copyCallback.onCopiedFile(insertedCount, totalCount);
            }

            @Override
            public void onFinish() {
                copyCallback.onFinish();
            }

            @Override
            public void onFailed() {
                copyCallback.onFailed();
            }
        });
    }

    /**
     * Deletes depth first: every subfolder recursively, then each document in this folder with its
     * pages, then the folder row. A null folder stands for the root and deletes nothing, and the
     * results of the deletes are not checked.
     */
    public void deleteFolder(Folder folder) {
        // check whether folder is root folder
        if (folder == null)
            return;

        List<Folder> documentList = folderTable.listSubfolder(folder.getId());
        for (Folder childFolder : documentList) {
            deleteFolder(childFolder);
        }

        List<Document> documents = documentTable.filterByFolder(folder.getId());

        for (Document document : documents) {
            delete_doc(document.getId());
        }

        folderTable.delete(folder.getId());
    }

    /**
     * The stored page is read before the update so its mixed image path can be compared. When the
     * path changed, the document's preview is recomputed from its first page.
     */
    public boolean updatePage(Page page) {
        Page oldPage = pageTable.get(page.getId());

        boolean result = pageTable.update(page);

        if (!result) {
            return false;
        }

        if (!oldPage.getMixedImagePath().equals(page.getMixedImagePath())) {
            return changePreviewPathOfDoc(page.getDocId());
        }

        return result;
    }

    /**
     * Points the document's preview at its lowest-position page and saves through update_doc,
     * which also bumps modified. A document with no pages is deleted and false is returned, and an
     * unchanged preview returns true without a write.
     */
    private boolean changePreviewPathOfDoc(long documentId) {
        List<Page> pages = findAndSortPagesByPosition(documentId);
        if (pages.size() == 0) {
            delete_doc(documentId);
            return false;
        }

        Page page = pages.get(0);

        Document document = findDocument(page.getDocId());

        // if preview image path is already first page's image, then there is no need to edit it
        if (document.getPreviewPath().equals(page.getMixedImagePath())) {
            return true;
        }

        document.setPreviewPath(page.getMixedImagePath());
        return update_doc(document);
    }

    /**
     * Folder names are not checked for duplicates, unlike document names.
     */
    public boolean renameFolder(long id, String newName) {
        Folder folder = folderTable.get(id);

        if (folder == null)
            return false;

        folder.setName(newName);

        return folderTable.update(folder);
    }

    /**
     * Guards the one-time load of ungroupTag in the constructor.
     */
    private final static Object LOCK = new Object();
    private static Tag ungroupTag;

    public List<Page> findAllPages(long documentId) {
        return pageTable.findAllPages(documentId);
    }

    public int countInFolder(long folderId) {
        return documentTable.countInFolder(folderId);
    }


    public int countPageInDoc(long documentId) {
        return pageTable.countInDoc(documentId);
    }

    public List<Tag> getTagList(Document document) {
        return tagTable.getTagInDoc(document);
    }

    public List<Tag> getAllTag() {
        return tagTable.findAll();
    }

    public List<Folder> getFolderList() {
        return folderTable.findAll();
    }

    /**
     * A null folder lists the top-level folders.
     */
    public List<Folder> getFolderList(Folder folder) {
        if (folder == null) {
            return folderTable.listSubfolder(ROOT_FOLDER_ID);
        }

        return folderTable.listSubfolder(folder.getId());
    }

    /**
     * Only negative ids are mapped to the root here; an id of 0 is passed to listSubfolder as it
     * is.
     */
    public List<Folder> getFolderList(long folderId) {
        if (folderId < 0) {
            return folderTable.listSubfolder(ROOT_FOLDER_ID);
        }

        return folderTable.listSubfolder(folderId);
    }

    public Page getPage(long pageId) {
        return pageTable.get(pageId);
    }


    /**
     * Progress contract used by copy_new_doc, movePages and copyPages: onCopiedFile gets the
     * number of items done so far and the total, and a run ends with onFinish or onFailed.
     */
    public interface CopyCallback {
        void onPrepared(int documentCount);

        void onCopiedFile(int oldNumber, int allNumber);

        void onFinish();

        void onFailed();
    }
}
