/*
 * Base row for the picker that carries a selection flag and a focus-enable flag. Subclasses decide
 * through isHeader whether the row is a header.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker;

public abstract class Item {

    /**
     * Rows start enabled for focus and unselected.
     */
    private boolean enableForcus_bool = true;
    private boolean Selected_bool;

    public abstract boolean isHeader();

    public boolean isSelected() {
        return Selected_bool;
    }

    public void setSelected(boolean selected) {
        Selected_bool = selected;
    }

    public boolean isEnableForcus() {
        return enableForcus_bool;
    }

    public void setEnableForcus(boolean enableForcus_bool) {
        this.enableForcus_bool = enableForcus_bool;
    }

}
