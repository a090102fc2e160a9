/*
 * A Tag for editing in lists that copies only the id and name of the given tag, and starts
 * editable and not selected.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;

public class TagItem extends Tag {

    public boolean editable;
    public boolean tabNameSelected;

    public TagItem(Tag tag) {
        super();
        editable = true;
        tabNameSelected = false;
        setId(tag.getId());
        setName(tag.getName());
    }
}
