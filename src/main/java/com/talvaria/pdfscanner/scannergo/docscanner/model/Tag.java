/*
 * Holds a tag's id and name; equality and hash code depend only on the id, so tags with the same
 * id but different names are equal.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

public class Tag {
    private long mId;
    private String mName;

    public Tag() {
        this.mId = -1;
        this.mName = "";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Tag) {
            return ((Tag) obj).getId() == getId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same value Long.hashCode gives; for the
        // default id -1 the result is 0.
        return (int) (mId ^ (mId >>> 32));
    }
}
