package com.talvaria.pdfscanner.scannergo.docscanner.utils;

public class DocumentIcon {
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_IMAGE = 8;

    /**
     * TYPE_IMAGE (8) for a file whose type is image/*, TYPE_OTHER for anything else and for a
     * directory.
     */
    public static int getTypeOfFile(String path, boolean isDirectory) {
        if (!isDirectory && DocMimeTypes.getMimeType(path, false).startsWith("image/")) {
            return TYPE_IMAGE;
        }
        return TYPE_OTHER;
    }
}
