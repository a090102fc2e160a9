package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class DocMimeTypes {

    // The type of the file name's extension, any type ("*" + "/*") when it is unknown, and the
    // directory type for a directory.
    public static String getMimeType(String path, boolean isDirectory) {
        if (isDirectory) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }
        String name = new File(path).getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "*/*" : mimeType;
    }
}
