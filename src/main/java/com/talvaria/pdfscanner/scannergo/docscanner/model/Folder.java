/*
 * Holds a folder's id, name, creation and modification times and a reference to another Folder as
 * its parent, which lets folders link into a chain and starts null.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

public class Folder {
    private long mId;
    private long mCreated;
    private long mModified;
    private String mName;
    private Folder parentFolder;

    /**
     * Id starts at -1 and the name empty; the times stay zero and the parent reference null until
     * set.
     */
    public Folder() {
        mId = -1;
        mName = "";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        this.mCreated = created;
    }

    public long getModified() {
        return mModified;
    }

    public void setModified(long modified) {
        this.mModified = modified;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Folder getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(Folder parentFolder) {
        this.parentFolder = parentFolder;
    }
}
