package com.talvaria.pdfscanner.scannergo.docscanner.utils;

public class PreferencesConstants {

    /**
     * Names are stored in preferences and passed in intents, so renaming one breaks saved values.
     */
    public enum PageColorMode {
        ORIGINAL, LIGHTEN, GRAY_MODE, BW1, BW2, MAGIC_COLOR
    }
}
