/*
 * Feeds a fragment pager one OCRPageResultDocFragment per OCR result in the list given at
 * construction. The list is kept by reference rather than copied, so getCount and getItem both
 * read its current contents.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRRecogResultCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.CtxFragPagerAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments.OCRPageResultDocFragment;

import java.util.List;

public class FragStateOCRResultAdapter extends CtxFragPagerAdapter<OCRPageResultDocFragment> {

    private List<OCRRecogResultCallback.OCRResult> OCR_Result_List;

    public FragStateOCRResultAdapter(FragmentManager fm, List<OCRRecogResultCallback.OCRResult> list) {
        super(fm);
        this.OCR_Result_List = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call from the result at that index; position must lie in
        // 0..size-1 or List.get throws.
        return OCRPageResultDocFragment.newInstance(this.OCR_Result_List.get(position));
    }

    @Override
    public int getCount() {
        return this.OCR_Result_List.size();
    }
}
