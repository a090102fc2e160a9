/*
 * Edits the tags of a set of documents loaded by id and keeps two in-memory lists for the view:
 * every tag in the tag table, and the tags that all loaded documents share. load must run first,
 * because it fills both lists and the document list that the other public methods read. Tag
 * changes are written to the tag and document tables and mirrored in the lists. Each list change
 * goes through a helper that refreshes the selected flag on the all-tag items. The ungrouped
 * default tag is added when a document loses its last tag and is dropped when the document gains a
 * tag.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.document;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.TagItem;

import java.util.ArrayList;
import java.util.List;

public class TaggerPresenter {
    private DocTable mDocumentTable;
    private TagTable mTagTable;
    private List<Document> mDocuments;
    /**
     * Holds the tags that every loaded document carries, without ungrouped; a name found here
     * marks the all-tag item of the same name as selected.
     */
    private List<TagItem> mSelectedTagItemList;//sync
    private List<TagItem> mAllTagItemList;//sync
    /**
     * Looked up once by its default name and compared by id, so it is never offered as a selected
     * tag.
     */
    private Tag mUngroupedTag;

    public TaggerPresenter() {
        mAllTagItemList = new ArrayList<>();
        mDocumentTable = (DocTable) TableRegister.get().getTable("tbl_document");
        mDocuments = new ArrayList<>();
        mSelectedTagItemList = new ArrayList<>();
        mTagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
        mUngroupedTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));

    }

    /**
     * Returns false with no state touched when no ids are given; otherwise all lists are reset
     * first, so a later false from an empty document lookup leaves the all-tag list filled and the
     * selection empty.
     */
    public boolean load(long[] doc_ids) {
        if (doc_ids.length == 0) return false;
        clearAllSelectedTagList();
        clearAllTagList();
        mDocuments.clear();
        for (Tag tag : mTagTable.findAll()) {
            TagItem tagItem = new TagItem(tag);
            if (tagItem.getId() == mUngroupedTag.getId()) {
                tagItem.editable = false;
            } else {
                tagItem.editable = true;

            }
            addTagToAllTagList(tagItem);
        }
        mDocuments = mDocumentTable.find(doc_ids);
        if (mDocuments.size() == 0) return false;
        // Starts from a copy of the first document's ids and narrows it by each later document,
        // stopping once empty since nothing can be added back. Example: [1,4,7], [4,7], [7,9]
        // gives [4,7], then [7].
        List<Long> shareable_tag = new ArrayList<>();
        shareable_tag.addAll(mDocuments.get(0).getTagIdList());

        for (int i = 1; i < mDocuments.size(); i++) {
            shareable_tag = intersect(shareable_tag, mDocuments.get(i).getTagIdList());
            if (shareable_tag.size() == 0) {
                break;
            }
        }

        if (shareable_tag.size() > 0) {
            long[] ids = new long[shareable_tag.size()];
            for (int i = 0; i < shareable_tag.size(); i++) {
                ids[i] = shareable_tag.get(i);
            }
            // These are new TagItem objects, separate from the all-tag items, and ungrouped is
            // left out even when every document has it.
            for (Tag tag : mTagTable.find(ids)) {
                TagItem tagItem = new TagItem(tag);
                if (tag.getId() != mUngroupedTag.getId()) {
                    addTagToSelectedTagList(tagItem);

                }
            }

        }
        return true;
    }

    /**
     * Walks the shorter list, or list1 on equal sizes, and keeps each item the other list
     * contains, so the result has the walked list's order and duplicates; Long values are compared
     * with equals. Example: [5,2,9] and [9,5] walks [9,5] and returns [9,5].
     */
    private List<Long> intersect(List<Long> list1, List<Long> list2) {
        List<Long> list = new ArrayList<Long>();
        List<Long> smallList = list1.size() > list2.size() ? list2 : list1;
        for (int i = 0, size = smallList.size(); i < size; i++) {
            Long item = smallList.get(i);
            if (smallList == list1 ? list2.contains(item) : list1.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this presenter's
     * state.
     */
    public List<TagItem> getSelectedTagItemList() {
        return mSelectedTagItemList;
    }

    public List<TagItem> getAllTagItemList() {
        return mAllTagItemList;
    }

    /**
     * When the table lacks the name, the tag is inserted, placed second in the all-tag list, and
     * the method calls itself; the second call finds the name and takes the assigning branch. That
     * branch gives the tag to each loaded document lacking it, replacing ungrouped, saves each one
     * and puts the tag first in the selected list. Returns false on an insert id below 1, on an
     * already selected name, or when no all-tag item has the name.
     */
    public boolean addTagName(String tn) {//add to tagTable
        if (mTagTable.getTagByName(tn) == null) {
            Tag tag = new Tag();
            tag.setName(tn);
            long id = mTagTable.insert(tag);
            if (id < 1) {
                return false;
            }
            tag.setId(id);
            addTagToAllTagList(1, new TagItem(tag));
            return addTagName(tn);
        } else if (getSelectedTagByName(tn) == null) {//add to doclist
            TagItem tagItem = getTagByName(tn);
            if (tagItem != null) {
                List<Document> documentList = getDocumentsNotAssignedByTagId(tagItem.getId());
                for (Document document : documentList) {
                    document.removeTagId(mUngroupedTag.getId());
                    document.addTagId(tagItem.getId());
                    mDocumentTable.update(document);
                }
                addTagToSelectedTagList(0, tagItem);
                return true;
            }

        }
        return false;
    }

    /**
     * Removes the tag from the selected list and from each loaded document that has it; a document
     * left with no tags gets ungrouped back before it is saved. The tag row itself stays.
     */
    public boolean deleteSelectedTagName(String tn) {//delete document tag relation
        TagItem tagItem = getSelectedTagByName(tn);

        if (tagItem == null) return false;


        // Removal works by building a new TagItem from the tag, so finding the entry depends on
        // TagItem's equality.
        removeTagFromSelectedTagList(tagItem);
        List<Document> documentList = getDocumentsAssignedByTagId(tagItem.getId());

        for (Document document : documentList) {
            document.removeTagId(tagItem.getId());

            if (document.getTagIdList().size() == 0) {
                document.addTagId(mUngroupedTag.getId());
            }
            mDocumentTable.update(document);

        }

        return true;
    }

    /**
     * Fails when no all-tag item has the id or when any tag already uses the new name, this one
     * included, so renaming to the current name returns false.
     */
    public boolean updateTagName(long id, String tagName) {//update tag in tagTable
        Tag target = getTagById(id);
        if (target == null) return false;
        Tag tag = mTagTable.getTagByName(tagName);
        if (tag == null) {
            // target is the all-tag item itself, so this already renames it; the loops also reach
            // the separate selected-list objects.
            target.setName(tagName);
            if (!mTagTable.update(target)) {
                return false;
            }
            for (TagItem tagItem : mSelectedTagItemList) {
                if (tagItem.getId() == id) {
                    tagItem.setName(tagName);
                }
            }
            for (TagItem tagItem : mAllTagItemList) {
                if (tagItem.getId() == id) {
                    tagItem.setName(tagName);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Unlike addTagName this never creates a tag: the name must already be in the table and not
     * yet be selected. Documents already carrying the tag are neither changed nor saved.
     */
    public boolean addSelectedTag(String t) {//assign an existing tag to all loaded documents
        Tag tag = mTagTable.getTagByName(t);
        if (tag == null) return false;
        TagItem tagItem = getSelectedTagByName(t);
        if (tagItem != null) return false;
        tagItem = new TagItem(tag);

        for (Document document : mDocuments) {
            if (!document.getTagIdList().contains(tag.getId())) {
                document.removeTagId(mUngroupedTag.getId());
                document.addTagId(tag.getId());
                mDocumentTable.update(document);

            }
        }
        addTagToSelectedTagList(0, tagItem);

        return true;
    }

    /**
     * Clears the tag from every stored document through filterByTag, not just the loaded ones.
     * The loaded documents drop the tag in memory too, deleteSelectedTagName then updates the
     * selected list, and the item leaves the all-tag list last.
     */
    public boolean deleteTagName(String tagName) {//delete in tagTable and all document no matter of it's selected or not
        Tag tag = mTagTable.getTagByName(tagName);
        if (tag == null) return false;
        if (!mTagTable.delete(tag.getId())) return false;
        // The tag row is deleted before any document changes, so a failed delete leaves every
        // document as it was.
        List<Document> documentList = mDocumentTable.filterByTag(tag.getId());
        for (Document document : documentList) {
            document.removeTagId(tag.getId());
            if (document.getTagIdList().size() == 0) {
                document.addTagId(mUngroupedTag.getId());
            }
            mDocumentTable.update(document);

        }
        // These in-memory edits are not saved here; afterwards no loaded document holds the id, so
        // deleteSelectedTagName writes nothing, only updates the selected list, and its result is
        // ignored.
        for (Document document : getDocumentsAssignedByTagId(tag.getId())) {
            document.removeTagId(tag.getId());
            if (document.getTagIdList().size() == 0) {
                document.addTagId(mUngroupedTag.getId());
            }
        }
        deleteSelectedTagName(tag.getName());
        removeTagFromAllTagList(tag);
        return true;
    }

    private TagItem getSelectedTagByName(String tagName) {
        for (TagItem tagItem : mSelectedTagItemList) {
            if (tagItem.getName().equals(tagName)) return tagItem;
        }
        return null;
    }

    private TagItem getTagByName(String tagName) {
        for (TagItem tagItem : mAllTagItemList) {
            if (tagItem.getName().equals(tagName)) return tagItem;
        }
        return null;
    }


    private List<Document> getDocumentsNotAssignedByTagId(long tagId) {
        List<Document> documentList = new ArrayList<>();
        for (Document document : mDocuments) {
            if (!document.getTagIdList().contains(tagId)) {
                documentList.add(document);
            }
        }
        return documentList;
    }

    private List<Document> getDocumentsAssignedByTagId(long tagId) {
        List<Document> documentList = new ArrayList<>();
        for (Document document : mDocuments) {
            if (document.getTagIdList().contains(tagId)) {
                documentList.add(document);
            }
        }
        return documentList;
    }

    private Tag getTagById(long id) {
        for (TagItem tagItem : mAllTagItemList) {
            if (tagItem.getId() == id) return tagItem;
        }
        return null;
    }

    /**
     * Sets each all-tag item's flag by whether a selected item has the same exact name; every
     * helper below calls it after its change, so the flags follow changes made through them.
     */
    private void syncBetweenSelectedTagListAndAllTagList() {
        for (TagItem tagItem : mAllTagItemList) {
            TagItem selected = getSelectedTagByName(tagItem.getName());
            if (selected == null) {
                tagItem.tabNameSelected = false;
            } else {
                tagItem.tabNameSelected = true;
            }
        }
    }

    private void addTagToSelectedTagList(TagItem tagItem) {
        mSelectedTagItemList.add(tagItem);
        syncBetweenSelectedTagListAndAllTagList();
    }

    private void addTagToSelectedTagList(int i, TagItem tagItem) {
        mSelectedTagItemList.add(i, tagItem);
        syncBetweenSelectedTagListAndAllTagList();
    }

    private void removeTagFromSelectedTagList(Tag tag) {
        mSelectedTagItemList.remove(new TagItem(tag));

        syncBetweenSelectedTagListAndAllTagList();
    }

    private void clearAllTagList() {
        mAllTagItemList.clear();

        syncBetweenSelectedTagListAndAllTagList();
    }

    private void clearAllSelectedTagList() {
        mSelectedTagItemList.clear();

        syncBetweenSelectedTagListAndAllTagList();
    }

    private void addTagToAllTagList(TagItem tagItem) {
        mAllTagItemList.add(tagItem);
        syncBetweenSelectedTagListAndAllTagList();
    }

    private void addTagToAllTagList(int i, TagItem tagItem) {
        mAllTagItemList.add(i, tagItem);
        syncBetweenSelectedTagListAndAllTagList();
    }

    private void removeTagFromAllTagList(Tag tag) {
        mAllTagItemList.remove(new TagItem(tag));
        syncBetweenSelectedTagListAndAllTagList();
    }
}
