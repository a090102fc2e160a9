/*
 * Tracks live BasedocActivity instances in a static list, in the order their onCreate ran;
 * BasedocActivity adds itself there on create and removes itself in onDestroy.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BackStackDocManager {
    private static List<BasedocActivity> Back_Stack_list = new ArrayList<>();

    static void add(BasedocActivity baseActivity) {
        Back_Stack_list.add(baseActivity);
    }

    static void remove(BasedocActivity baseActivity) {
        Back_Stack_list.remove(baseActivity);
    }

    public static int size() {
        return Back_Stack_list.size();
    }

    @Nullable
    public static String getPrevActivityName() {
        if (size() > 1) {
            // Index size-2 is the second newest entry: with three activities listed, index 1 is
            // read.
            return Back_Stack_list.get(size() -2).getClass().getSimpleName();
        }
        return null;
    }
}
