/*
 * A non-header picker row that holds the file it shows; the file starts null until setFile is
 * called.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker;

import java.io.File;

public class ImageItem extends Item {

    private File docFile;

    @Override
    public boolean isHeader() {
        return false;
    }

    public File getFile() {
        return docFile;
    }

    public void setFile(File file) {
        this.docFile = file;
    }
}
