/*
 * Holds one scanned document's metadata: id, name, timestamps, folder id, lock flag, tag ids, PDF
 * settings and preview path. addTagId keeps the tag id list free of duplicates, and copy returns a
 * second Document that reuses some of the original's objects.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

import java.util.ArrayList;
import java.util.List;

public class Document {
    private long mId;
    private long mModified;
    private long mCreated;
    private String mName;
    private List<Long> mTagIdList;
    private long mFolderId;
    private boolean mLocked;
    private PDFSettings mPDFSettings;
    private String mPreviewPath;

    /**
     * Id starts at -1 and the strings and tag list start empty; PDF settings stay null until set,
     * and the times and folder id stay zero.
     */
    public Document() {
        this.mId = -1;
        this.mLocked = false;
        this.mName = "";
        this.mPDFSettings = null;
        this.mPreviewPath = "";
        this.mTagIdList = new ArrayList<>();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getModified() {
        return mModified;
    }

    public void setModified(long modified) {
        this.mModified = modified;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        this.mCreated = created;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<Long> getTagIdList() {
        return mTagIdList;
    }

    public void setTagIdList(List<Long> tagIdList) {
        this.mTagIdList = tagIdList;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        this.mFolderId = folderId;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
    }

    /**
     * contains boxes the id and compares Long values, so an id already present is not added again.
     */
    public void addTagId(long id) {
        if (!mTagIdList.contains(id)) {
            mTagIdList.add(id);
        }
    }

    public void setPDFSettings(PDFSettings pdfSettings) {
        this.mPDFSettings = pdfSettings;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.mPreviewPath = previewPath;
    }

    public PDFSettings getPDFSettings() {
        return mPDFSettings;
    }

    /**
     * A long cannot narrow to the int index overload, so this calls remove(Object) with a boxed
     * Long and removes the matching id; an absent id changes nothing.
     */
    public void removeTagId(long id) {
        mTagIdList.remove(id);
    }

    /**
     * The copy holds the same tag list and PDFSettings objects, so tag edits on either show in
     * both; the lock flag and preview path keep the new object's defaults.
     */
    public Document copy() {
        Document document = new Document();
        document.setId(getId());
        document.setModified(getModified());
        document.setCreated(getCreated());
        document.setName(getName());
        document.setTagIdList(getTagIdList());
        document.setFolderId(getFolderId());
        document.setTagIdList(getTagIdList());
        document.setPDFSettings(getPDFSettings());
        return document;
    }
}
