/*
 * Wraps a Folder or a Document for list display, adding selection, section-header data, a count,
 * tags and a separate id. Name, created time and modified time are read from the wrapped object by
 * its runtime type; any other T yields null or -1. Tags are kept both as a list and as a joined
 * string that is rebuilt only when setTagList runs.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class DocItem<T> {
    private T document;
    private boolean selected;

    private boolean header;
    /**
     * A null headerChar and a headerTime of -1 mean no header value was set.
     */
    private String headerChar = null;
    private long headerTime = -1;
    private String tagInline = "";

    private int count;

    private List<Tag> tagList;
    /**
     * This id starts at -1 and is independent of the wrapped object's own id;
     * Utils.get_document_id reads this field.
     */
    private long id = -1;

    private String previewPath;

    /**
     * The no-argument constructor leaves document and tagList null, so getTagList returns null
     * until a list is set.
     */
    public DocItem() {

    }

    public DocItem(T document) {
        this.document = document;
        this.tagList = new ArrayList<>();
    }

    public boolean isFolder() {
        return document instanceof Folder;
    }

    public boolean isDocument() {
        return document instanceof Document;
    }

    public String getName() {
        if (isFolder())
            return ((Folder) document).getName();
        else if (isDocument())
            return ((Document) document).getName();
        else
            return null;
    }

    /**
     * Does nothing when the wrapped object is neither a Folder nor a Document.
     */
    public void setName(String name) {
        if (isFolder())
            ((Folder) document).setName(name);
        else if (isDocument())
            ((Document) document).setName(name);

    }

    public long getCreatedTime() {
        if (isFolder())
            return ((Folder) document).getCreated();
        else if (isDocument())
            return ((Document) document).getCreated();
        else
            return -1;
    }

    public long getModifiedTime() {
        if (isFolder())
            return ((Folder) document).getModified();
        else if (isDocument())
            return ((Document) document).getModified();
        else
            return -1;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getHeaderChar() {
        return headerChar;
    }

    public void setHeaderChar(String headerChar) {
        this.headerChar = headerChar;
    }

    public long getHeaderTime() {
        return headerTime;
    }

    public void setHeaderTime(long headerTime) {
        this.headerTime = headerTime;
    }

    public T getDocument() {
        return document;
    }

    public void setDocument(T document) {
        this.document = document;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    /**
     * A null list throws here. Tags "Work" and "Tax" give "Work | Tax", and an empty list gives
     * "". Changing the list afterwards does not update the joined string.
     */
    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;

        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < tagList.size(); i++) {
            tags.append(tagList.get(i).getName());

            if (i < tagList.size() - 1) {
                tags.append(" | ");
            }
        }
        tagInline = tags.toString();
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getTagsInline() {
        return tagInline;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
