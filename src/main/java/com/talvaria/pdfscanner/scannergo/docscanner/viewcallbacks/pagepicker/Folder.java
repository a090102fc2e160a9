/*
 * Plain value holder for one folder entry: a thumbnail path, a name, an item count and a selection
 * flag. Equality and hashing use only the folder name, so two instances with the same name match
 * in hash-based collections even when their count, thumbnail or selection differ.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker;

public class Folder {

    private String str_ThumbnailPath = "", str_FolderName;
    private int int_Count;
    private boolean selected_bool;

    public String getThumbnailPath() {
        return str_ThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.str_ThumbnailPath = thumbnailPath;
    }

    public String getFolderName() {
        return str_FolderName;
    }

    public void setFolderName(String folderName) {
        this.str_FolderName = folderName;
    }

    public int getCount() {
        return int_Count;
    }

    public void setCount(int int_Count) {
        this.int_Count = int_Count;
    }

    public boolean isSelected() {
        return selected_bool;
    }

    public void setSelected(boolean selected_bool) {
        this.selected_bool = selected_bool;
    }

    @Override
    public int hashCode() {
        // The name must be set before hashing. The result depends only on the name, which keeps it
        // consistent with equals.
        return str_FolderName.hashCode() + 17*31;
    }

    @Override
    public boolean equals(Object o) {

        // Only the folder name is compared. Any non-Folder argument falls back to identity
        // comparison.
        if(o instanceof Folder) {
            return ((Folder) o).getFolderName().equals(this.getFolderName());
        }

        return super.equals(o);
    }

}
