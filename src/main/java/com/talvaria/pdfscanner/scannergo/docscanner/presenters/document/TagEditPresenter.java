/*
 * Keeps an in-memory list of tag items taken from the tag table and applies add, rename and delete
 * to both the list and the table. load must run first, because every lookup searches that list and
 * not the table. Deleting a tag also removes it from each document that carries it. A document
 * left with no tag is moved to the ungrouped tag.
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

public class TagEditPresenter {
    private List<TagItem> mAllTagItemList = new ArrayList<>();
    /**
     * The tables and the ungrouped tag are looked up once, when the presenter is constructed.
     */
    private DocTable mDocumentTable = (DocTable) TableRegister.get().getTable("tbl_document");
    private TagTable mTagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
    private Tag mUngroupedTag = mTagTable.getTagByName(mTagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));

    /**
     * Rebuilds the list from scratch; the ungrouped tag is marked not editable and every other tag
     * is marked editable.
     */
    public void load() {
        mAllTagItemList.clear();
        List<Tag> tagList = mTagTable.findAll();
        for (Tag tag : tagList) {
            TagItem tagItem = new TagItem(tag);
            if (tagItem.getId() == mUngroupedTag.getId())
                tagItem.editable = false;
            else
                tagItem.editable = true;
            mAllTagItemList.add(tagItem);
        }
    }

    /**
     * Names are checked against the cached list with exact, case-sensitive equals. A table insert
     * returning an id below 1 counts as failure and leaves the list unchanged.
     */
    public boolean addTagName(String name) {
        TagItem tagItem = findTagItemByName(name);
        if (tagItem != null)
            return false;

        Tag tag = new Tag();
        tag.setName(name);
        long id = mTagTable.insert(tag);
        if (id < 1)
            return false;

        tag.setId(id);
        mAllTagItemList.add(new TagItem(tag));
        return true;
    }

    /**
     * Renames the cached item in place and writes it to the table. It returns false only when the
     * id is not in the list. Unlike addTagName, it doesn't check the new name against other tags.
     */
    public boolean updateTagName(long id, String name) {
        TagItem tagItem = findTagItemById(id);
        if (tagItem == null)
            return false;

        tagItem.setName(name);
        mTagTable.update(tagItem);
        return true;
    }

    /**
     * The table delete must succeed before any document is touched. Example: a document tagged {5}
     * ends up tagged only with the ungrouped tag when tag 5 is deleted, while one tagged {5, 7}
     * keeps just {7}.
     */
    public boolean deleteTagName(String name) {
        TagItem tagItem = findTagItemByName(name);
        if (tagItem == null)
            return false;

        boolean result = mTagTable.delete(tagItem.getId());
        if (!result)
            return false;

        List<Document> documentList = mDocumentTable.filterByTag(tagItem.getId());
        for (Document document : documentList) {
            document.removeTagId(tagItem.getId());
            if (document.getTagIdList().size() == 0) {
                document.addTagId(mUngroupedTag.getId());
            }
            mDocumentTable.update(document);
        }
        mAllTagItemList.remove(tagItem);
        return true;
    }

    private TagItem findTagItemById(long id) {
        for (TagItem tagItem : mAllTagItemList)
            if (tagItem.getId() == id)
                return tagItem;
        return null;
    }

    /**
     * Returns the first item whose name matches exactly, or null.
     */
    private TagItem findTagItemByName(String name) {
        for (TagItem tagItem : mAllTagItemList)
            if (tagItem.getName().equals(name))
                return tagItem;
        return null;
    }

    /**
     * Returns the live list itself, so changes a caller makes show up in the presenter's lookups.
     */
    public List<TagItem> getAllTagItemList() {
        return mAllTagItemList;
    }
}
