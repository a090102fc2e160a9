package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers for the saved signature list and the document list rows.
 */
public class StringImageUtils {

    /**
     * Each path followed by ';', e.g. "a.png;b.png;", the form parse_doc_Path reads.
     */
    public static String encode_doc_Paths(List<String> paths) {
        StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            builder.append(path).append(";");
        }
        return builder.toString();
    }

    /**
     * Empty parts are dropped, so "" gives an empty list. The list can be added to.
     */
    public static List<String> parse_doc_Path(String encoded) {
        List<String> paths = new ArrayList<>();
        for (String path : encoded.split(";")) {
            if (!path.isEmpty()) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The upper-case first letter of the name, or "#" when the name is empty or starts with
     * anything else, such as a digit.
     */
    public static String get_Header_doc_Char(String name) {
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        return String.valueOf(Character.toUpperCase(name.charAt(0)));
    }

    public static String to_Date_String(long time) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(time));
    }

    public static String to_doc_DateHour_String(long time) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
