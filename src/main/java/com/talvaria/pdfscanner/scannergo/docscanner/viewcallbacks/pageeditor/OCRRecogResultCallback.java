/*
 * Callback that hands over a list of OCR results, together with the Parcelable result type. Each
 * result carries an int id, a preview image path and a list of text blocks. Results can be written
 * into and read back from a Parcel, and copied into another instance. Equality between results is
 * decided by id alone.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public interface OCRRecogResultCallback {
    void onReady(List<OCRResult> results);

    /**
     * The CREATOR and the Parcel constructor must read fields in the same order writeToParcel
     * writes them.
     */
    class OCRResult implements Parcelable {
        public static final Creator<OCRResult> CREATOR = new Creator<OCRResult>() {
            @Override
            public OCRResult createFromParcel(Parcel in) {
                return new OCRResult(in);
            }

            @Override
            public OCRResult[] newArray(int size) {
                return new OCRResult[size];
            }
        };
        private ArrayList<String> mTextBlocks;
        private String mImagePreviewPath;
        /**
         * Defaults to 0 for results made with the no-argument constructor; only setId changes it.
         */
        private int mId;

        /**
         * Starts with an empty path and an empty list, so both getters return non-null values
         * until a setter replaces them.
         */
        public OCRResult() {
            mImagePreviewPath = "";
            mTextBlocks = new ArrayList<>();
        }

        /**
         * Reads id, path, then text blocks, which is exactly the order writeToParcel writes them;
         * reordering either side would shift every later field.
         */
        protected OCRResult(Parcel in) {
            mId = in.readInt();
            mImagePreviewPath = in.readString();
            mTextBlocks = in.createStringArrayList();
        }

        public String getImagePreviewPath() {
            return mImagePreviewPath;
        }

        public void setImagePreviewPath(String imagePreviewPath) {
            mImagePreviewPath = imagePreviewPath;
        }

        public ArrayList<String> getTextBlocks() {
            return mTextBlocks;
        }

        public void setTextBlocks(ArrayList<String> textBlocks) {
            mTextBlocks = textBlocks;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeString(mImagePreviewPath);
            dest.writeStringList(mTextBlocks);
        }

        /**
         * Id and path are assigned directly, but the text blocks go into a new ArrayList. Adding
         * or removing blocks on the target therefore leaves this result's list unchanged, while
         * the String elements themselves are shared.
         */
        public void copyTo(OCRResult d) {
            d.setId(getId());
            d.setImagePreviewPath(getImagePreviewPath());
            ArrayList<String> list = new ArrayList<>();
            list.addAll(getTextBlocks());
            d.setTextBlocks(list);
        }

        /**
         * Two results are equal when their ids match, whatever their paths and text. For example,
         * id 7 with path "a" equals id 7 with path "b".
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof OCRResult) {
                return ((OCRResult) obj).getId() == getId();
            }
            // OCRResult extends Object, so this is reference equality; the same-reference case
            // already returned above, so this yields false.
            return super.equals(obj);
        }
    }
}
