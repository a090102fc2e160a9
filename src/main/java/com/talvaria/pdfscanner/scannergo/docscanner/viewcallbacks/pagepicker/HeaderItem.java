/*
 * A header row in the picker that carries a display name and a count and always reports itself as
 * a header.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker;

public class HeaderItem extends Item {

    private String str_Name;
    private int count_int;

    @Override
    public boolean isHeader() {
        return true;
    }

    public String getName() {
        return str_Name;
    }

    public void setName(String str_Name) {
        this.str_Name = str_Name;
    }

    public int getCount() {
        return count_int;
    }

    public void setCount(int count) {
        this.count_int = count;
    }

    @Override
    public int hashCode() {
        // Hashing uses only the name, but equals is inherited from Object, so as a HashMap key a
        // header matches only the same instance.
        return str_Name.hashCode() + 17*31;
    }

}
