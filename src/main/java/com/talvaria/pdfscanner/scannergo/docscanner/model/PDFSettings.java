/*
 * Holds the PDF export options for a document (password, page orientation, margin flag and a list
 * of page sizes) and turns them into one string and back. encode joins the top-level fields with
 * CR LF and appends each PageSize's own encoding, whose fields use a double LF, so decode splits
 * first into four fields and then into page sizes. The separators are plain text, so decode reads
 * a string back correctly only when no value contains them.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PDFSettings {
    /**
     * split treats these as regular expressions; they hold only literal CR and LF characters, so
     * they match themselves.
     */
    private static final String FIELD_SEP = "\r\n";
    private static final String PAGE_SIZE_SEP = "\n\r";
    private String mPassword;
    private PageOrientation mPageOrientation;
    private List<PageSize> mPageSizeList;
    private boolean mEnablePageMargin;

    public PDFSettings() {
        this.mPassword = "";
        this.mPageOrientation = PageOrientation.AUTO;
        this.mPageSizeList = new ArrayList<>();
        this.mEnablePageMargin = false;
    }

    /**
     * Returns a fixed 15; the context argument is not read.
     */
    public static int getDefaultMargin(Context context) {
        return 15;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Calls isEmpty on the password, so a password set to null throws here rather than counting as
     * unset.
     */
    public boolean isPdfPasswordNotSet() {
        return getPassword().isEmpty();
    }

    public PageOrientation getPageOrientation() {
        return mPageOrientation;
    }

    public List<PageSize> getPageSizeList() {
        return mPageSizeList;
    }

    /**
     * Returns the first entry marked selected in list order, or null when none is selected or the
     * list is empty.
     */
    public PageSize getPageSizeSelected() {
        for (PageSize pageSize : mPageSizeList) {
             if (pageSize.isSelected()) {
                 return pageSize;
             }
        }
        return null;
    }

    public boolean isEnablePageMargin() {
        return mEnablePageMargin;
    }

    // Layout: password, orientation, margin flag, then the page sizes, each followed by PAGE_SIZE_SEP
    public String encode() {
        StringBuilder builder = new StringBuilder();
        // Example: an empty password, AUTO, margin on and one size A4 of height 297 and width 210
        // give CR LF, AUTO, CR LF, 1, CR LF, then A4, LF LF, 297.00, LF LF, 210.00, LF LF, 1, LF
        // CR.
        builder.append(mPassword)
                .append(FIELD_SEP)
                .append(mPageOrientation.name())
                .append(FIELD_SEP)
                .append(String.format("%d", mEnablePageMargin ? 1 : 0))
                .append(FIELD_SEP);
        StringBuilder pageSizeBuilder = new StringBuilder();
        for (PageSize pageSize : mPageSizeList) {
            pageSizeBuilder.append(pageSize.encode());
            pageSizeBuilder.append(PAGE_SIZE_SEP);
        }
        builder.append(pageSizeBuilder.toString());
        return builder.toString();
    }

    // Returns null unless exactly four fields are present; bad values fall back to the defaults
    public static PDFSettings decode(String str) {
        // An empty password still yields an empty first field, because split keeps a leading empty
        // string when the separator follows it.
        String[] fieldList = str.split(FIELD_SEP);
        if (fieldList.length != 4) {
            return null;
        }
        PDFSettings pdfSettings = new PDFSettings();
        pdfSettings.mPassword = fieldList[0];
        // An unknown orientation name or a NumberFormatException from the margin or a page size
        // lands in the catch, which resets only orientation and margin; the password and any page
        // sizes already added are kept.
        try {
            pdfSettings.mPageOrientation = PageOrientation.valueOf(fieldList[1]);
            pdfSettings.mEnablePageMargin = Integer.parseInt(fieldList[2]) == 1;
            String[] pageSizeList = fieldList[3].split(PAGE_SIZE_SEP);
            for (String pageSize : pageSizeList) {
                // Entries without exactly four fields are skipped instead of failing the whole
                // decode.
                PageSize decode = PageSize.decode(pageSize);
                if (decode != null) {
                    pdfSettings.mPageSizeList.add(decode);
                }
            }
        } catch (Exception e) {
            pdfSettings.mPageOrientation = PageOrientation.AUTO;
            pdfSettings.mEnablePageMargin = false;
        }
        return pdfSettings;
    }

    public void setPassword(String str) {
        mPassword = str;
    }

    public void setPageOrientation(PageOrientation pageOrientation) {
        mPageOrientation = pageOrientation;
    }

    public void setPageSizeList(List<PageSize> list) {
        mPageSizeList = list;
    }

    public void setEnablePageMargin(boolean enablePageMargin) {
        this.mEnablePageMargin = enablePageMargin;
    }

    public enum PageOrientation {
        AUTO , PORTRAIT , LANDSCAPE
    }

    public static class PageSize {
        private static final String FIELD_SEP = "\n\n";
        private String mName;
        private float mWidth;
        private float mHeight;
        private boolean mSelected;

        public PageSize() {
            this.mSelected = false;
        }

        /**
         * Two page sizes are equal when their names match, whatever their dimensions or selected
         * flag; a null name on the compared object throws.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof PageSize) {
                return ((PageSize) obj).mName.equals(getName());
            }
            return super.equals(obj);
        }

        public String encode() {
            // Height is written before width, and decode reads them back in that order; both are
            // rounded to two decimals.
            return String.format("%s%s%.2f%s%.2f%s%d", mName, FIELD_SEP, mHeight, FIELD_SEP, mWidth, FIELD_SEP, mSelected ? 1 : 0);
        }

        // Accepts a decimal comma, since encode() formats with the default locale
        public static PageSize decode(String str) {
            String[] fieldList = str.split(FIELD_SEP);
            if (fieldList.length != 4) {
                return null;
            }
            PageSize pageSize = new PageSize();
            pageSize.mName = fieldList[0];
            pageSize.mHeight = Float.parseFloat(fieldList[1].replace(',', '.'));
            pageSize.mWidth = Float.parseFloat(fieldList[2].replace(',', '.'));
            // Malformed numbers throw NumberFormatException, which this method does not catch.
            pageSize.mSelected = Integer.parseInt(fieldList[3]) == 1;
            return pageSize;
        }

        public String getName() {
            return mName;
        }

        public float getWidth() {
            return mWidth;
        }

        public float getHeight() {
            return mHeight;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public void setWidth(float width) {
            this.mWidth = width;
        }

        public void setHeight(float height) {
            this.mHeight = height;
        }

        public void setSelected(boolean selected) {
            this.mSelected = selected;
        }

        public PageSize copy() {
            PageSize pageSize = new PageSize();
            pageSize.setName(getName());
            pageSize.setWidth(getWidth());
            pageSize.setHeight(getHeight());
            pageSize.setSelected(isSelected());
            return pageSize;
        }
    }
}
